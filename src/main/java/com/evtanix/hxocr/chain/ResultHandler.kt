/*
 * Runs an OCR result through a linked chain of checks. Each handler's check either passes it on,
 * or marks it unverified, sets code 1000 when retryable, and still passes it on unless shouldStop
 * returns true.
 */
package com.evtanix.hxocr.chain

import com.evtanix.hxocr.model.BackCardInfo
import com.evtanix.hxocr.model.CardInfo
import com.evtanix.hxocr.model.OcrResult

/**
 * 责任链：结果处理
 */
abstract class ResultHandler {

    private var next: ResultHandler? = null

    /**
     * Returns the handler just attached, so links can be chained as a.setNext(b).setNext(c).
     */
    fun setNext(next: ResultHandler): ResultHandler {
        this.next = next
        return next
    }

    protected open fun shouldStop(): Boolean {
        return false
    }

    protected fun getFrontCardInfo(result: OcrResult): CardInfo {
        return result.cardInfo as CardInfo
    }

    protected fun getBackCardInfo(result: OcrResult): BackCardInfo {
        return result.cardInfo as BackCardInfo
    }

    fun handle(result: OcrResult) {
        if (!check(result)) {
            result.isVerified = false
            // 校验未通过且可重试时标记结果码
            if (result.isRetryable) {
                result.code = 1000
            }
            if (shouldStop()) {
                return
            }
        }
        next?.handle(result)
    }

    abstract fun check(result: OcrResult): Boolean
}
