/*
 * Runs the SDK's About screen. It handles the phone, update-check, hidden-logo, privacy and
 * settlement-query taps, and logs analytics events for some of them. The update check goes through
 * addTask with one handler, built once on first use. That handler closes the loading indicator on
 * every reply or error, then handles message id 26113 by updating QsManager's new-version flag and
 * the prompt. The version prompt is read from QsManager when the screen opens and again after an
 * upgrade is found.
 */
package com.evtanix.plat.kaihu.sdk.activity

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evtanix.plat.kaihu.sdk.R
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs
import com.evtanix.plat.kaihu.sdk.http.task.ActivityResponseHandler
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler
import com.evtanix.plat.kaihu.sdk.manager.QsManager
import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags
import com.evtanix.plat.kaihu.sdk.model.AppUpgradeInfo
import com.evtanix.plat.kaihu.sdk.util.AppUtils
import com.evtanix.plat.kaihu.sdk.util.DialogUtils
import com.evtanix.plat.kaihu.sdk.util.IntentUtil

class FunctionActi : BaseActivity() {
    private var lastClickTime: Long = 0
    private var clickCount: Int = 0
    private var taskHandler: BaseRequestHandler? = null

    /**
     * The handler is created on the first update check and reused afterwards. handleError only
     * closes the loading indicator and adds nothing of its own.
     */
    private fun getTaskHandler(): BaseRequestHandler {
        if (null == taskHandler) {
            taskHandler = object : ActivityResponseHandler(this) {
                override fun handleError(msgId: Int, arg1: Int, obj: Any?) {
                    super.handleError(msgId, arg1, obj)
                    dismissLoading()
                }

                override fun handleMessage(msgId: Int, arg1: Int, obj: Any?) {
                    super.handleMessage(msgId, arg1, obj)
                    dismissLoading()
                    when (msgId) {
                        // update info received
                        26113 -> {
                            val upgradeInfo = obj as AppUpgradeInfo
                            if (upgradeInfo.hasNewVersion()) {
                                // This flag is set before updateVersionPrompt, which reads it back
                                // from QsManager. Otherwise the prompt would keep showing the old
                                // text.
                                QsManager.getInstance().setNewVersion(true)
                                updateVersionPrompt()
                                DialogUtils.showUpgradeDialog(
                                    this@FunctionActi,
                                    upgradeInfo,
                                    this@FunctionActi
                                )
                            } else {
                                showToastRes(R.string.no_need_upgrade)
                            }
                        }
                    }
                }
            }
        }
        return taskHandler!!
    }

    private fun tellFriends() {
        AppUtils.dialDefaultPhone(this)
    }

    private fun checkUpdate() {
        // The loading indicator is shown before the request is queued. Either handler callback
        // closes it.
        showLoadingRes(R.string.checking_update)
        addTask(QsRequestManager.getInstance(this).checkUpgrade(getTaskHandler()))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Only the phone and update-check taps log events. Logo, privacy and settlement taps log
        // nothing here.
        when (v!!.id) {
            R.id.btn_tell -> {
                tellFriends()
                logEvent("g_click_btn_phone")
            }
            R.id.checkUpdateLayout -> {
                checkUpdate()
                logAction("g_click_gy_new")
            }
            R.id.logo -> handleLogoClick()
            R.id.privacyRelativeLayout -> {
                KaihuPrefs.setPrivacyDialogShown(this, true)
                // The flag from SdkConfigFlags picks between the two privacy URL resources. Either
                // way, "?from=about" is appended before the browser page opens.
                val url = if (SdkConfigFlags.checkLoginEnabled(baseContext)) {
                    resources.getString(R.string.web_privacy_url2)
                } else {
                    resources.getString(R.string.web_privacy_url)
                }
                IntentUtil.startIntent(this, BrowserActivity.createIntent(
                      this, resources.getString(R.string.privacy_title),
                      "$url?from=about"
                ))
            }
            // Opens the settlement query page with its URL resource exactly as stored, with no
            // query string added.
            R.id.rlSettlement -> {
                IntentUtil.startIntent(this,
                    BrowserActivity.createIntent(
                        this,
                        resources.getString(R.string.operation_settlement_query),
                        resources.getString(R.string.operation_settlement_query_url)
                    ))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning from the browser or config page records the page
        // view again.
        logEvent("g_page_zh_gy")
    }

    override fun onCreate4(savedInstanceState: Bundle?) {
        setContentView(R.layout.function_page)
        setMidTitle(R.string.kaihu_about)
        initViews()
        updateVersionPrompt()
    }

    private fun handleLogoClick() {
        val curTime = SystemClock.elapsedRealtime()
        // Same triple-tap rule as a 300 ms window between taps. A slow tap resets the count to 1,
        // and the third quick tap opens ConfigActivity and sets the count to 0.
        if (curTime - lastClickTime > 300) {
            clickCount = 0
            clickCount++
        } else {
            if (clickCount >= 2) {
                startPage(ConfigActivity::class.java)
                clickCount = 0
            } else {
                clickCount++
            }
        }
        // Stored on every tap, so each gap is timed from the previous tap.
        lastClickTime = curTime
    }

    fun initViews() {
        findViewById<Button>(R.id.btn_tell).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.checkUpdateLayout).setOnClickListener(this)
        findViewById<ImageView>(R.id.logo).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.privacyRelativeLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSettlement).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVersionName).text = AppUtils.getVersionName(this)
    }

    fun updateVersionPrompt() {
        val promptView = findViewById<View>(R.id.versionPrompt) as TextView
        // If no upgrade has been found yet, the flag is false and the prompt says the app is up to
        // date.
        val isShowNewVersion = QsManager.getInstance().isNewVersion()
        if (isShowNewVersion) {
            promptView.setText(R.string.has_new_version)
        } else {
            promptView.setText(R.string.already_newest_version)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_from_right)
    }
}
