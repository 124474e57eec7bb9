/*
 * Validates the card back's validity period as one link of the result chain. A 17-character date
 * pair whose years differ by 5, 10 or 20 passes, and so does an 11-character start date followed
 * by 长期; anything else is blanked and fails.
 */
package com.evtanix.hxocr.rule

import com.evtanix.hxocr.chain.ResultHandler
import com.evtanix.hxocr.model.OcrResult

/**
 * 身份证有效期检测
 */
class IdValidityHandler : ResultHandler() {

    companion object {}

    override fun check(result: OcrResult): Boolean {
        val backCardInfo = getBackCardInfo(result)
        val validPeriod = backCardInfo.duration

        // An empty separator skips both format checks and falls straight through to the failure
        // path.
        val separate = when {
            validPeriod.contains("至") -> {
                "至"
            }
            validPeriod.contains("-") -> {
                "-"
            }
            else -> {
                ""
            }
        }

        if (separate.isNotEmpty()) {
            if (validPeriod.length == 17) {
                // yyyyMMdd-yyyyMMdd
                val strings = validPeriod.split(separate)
                if (strings.size == 2 && strings[0].length == strings[1].length) {
                    val startYear = strings[0].substring(0, 4).toIntOrNull()
                    val endYear = strings[1].substring(0, 4).toIntOrNull()
                    // Example: 20150301-20250301 gives 2025 - 2015 = 10 and passes; an unparsable
                    // year makes distance -1, which never matches.
                    val distance = if (startYear != null && endYear != null) endYear - startYear else -1
                    if (distance == 5 || distance == 10 || distance == 20) {
                        // 正常有效期
                        return true
                    }

                }
            } else if (validPeriod.length == 11) {
                // yyyyMMdd-长期
                val strings = validPeriod.split(separate)
                if (strings.size == 2 && strings[0].length == 8
                        && "长期" == strings[1]) {
                    return true
                }
            }
        }

        // On failure the period is cleared, so later handlers and callers see an empty duration
        // instead of the rejected text.
        backCardInfo.duration = ""

        return false
    }
}
