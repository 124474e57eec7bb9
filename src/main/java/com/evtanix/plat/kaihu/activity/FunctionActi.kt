/*
 * Runs the About screen. initViews routes taps on five views to onClick, which starts a share
 * request, the help phone call, an update check, a hidden config page or the privacy page. Both
 * network requests go through addTask with one handler, built once on first use. On every reply or
 * error that handler closes the progress dialog and then branches on the message id. Share data is
 * kept in share after it arrives, so only the first tap on the share row goes to the network. The
 * version prompt is read from KaihuManager when the screen opens and again after an upgrade is
 * found.
 */
package com.evtanix.plat.kaihu.activity

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.net.task.ErrorDisplayHandler
import app.net.task.ResponseHandler
import com.evtanix.plat.kaihu.R
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs
import com.evtanix.plat.kaihu.model.AppUpgradeInfo2
import com.evtanix.plat.kaihu.model.Share
import com.evtanix.plat.kaihu.support.KaihuManager
import com.evtanix.plat.kaihu.support.NetworkManager
import com.evtanix.plat.kaihu.util.CommonUtil
import com.evtanix.plat.kaihu.util.DialogUtil
import com.evtanix.plat.kaihu.util.IntentUtils

class FunctionActi : BaseActivity() {
    /**
     * lastClickTime and clickCount belong only to handleLogoClick, which uses them to count quick
     * taps on the logo.
     */
    private var lastClickTime: Long = 0
    private var clickCount: Int = 0
    private var share: Share? = null
    private var taskHandler: ResponseHandler? = null

    /**
     * The handler is created once and reused by both requestShare and checkUpdate, so replies are
     * told apart only by the what id in handleMessage.
     */
    private fun getTaskHandler(): ResponseHandler {
        if (taskHandler == null) {
            taskHandler = object : ErrorDisplayHandler(this) {
                override fun handleError(what: Int, arg1: Int, obj: Any?) {
                    super.handleError(what, arg1, obj)
                    dismissProgressDialog()
                }

                override fun handleMessage(what: Int, arg1: Int, obj: Any?) {
                    super.handleMessage(what, arg1, obj)
                    dismissProgressDialog()
                    when (what) {
                        // share data received
                        15362 -> {
                            // After this is stored, later taps on the share row call shareWeixin
                            // directly and send no new request.
                            share = obj as Share
                            shareWeixin()
                        }

                        // update info received
                        26113 -> {
                            val info = obj as AppUpgradeInfo2
                            if (info.isUpgradable) {
                                // The flag must be set before updateVersionPrompt, because that
                                // method reads it back from KaihuManager; reversing the two calls
                                // would leave the old prompt text.
                                KaihuManager.getInstance().setShowNewVersion(true)
                                updateVersionPrompt()
                                DialogUtil.showUpdateDialog(this@FunctionActi, info, this@FunctionActi)
                            } else {
                                showToastRes(R.string.kaihu_is_newest_version)
                            }
                        }
                    }
                }
            }
        }
        return taskHandler!!
    }

    private fun tellFriends() {
        CommonUtil.callHelpPhone(this)
    }

    private fun requestShare() {
        // The request is queued before the loading dialog is shown. The handler's
        // dismissProgressDialog closes the dialog on both success and error.
        addTask(NetworkManager.getInstance(this).queryVideoInfo(getTaskHandler()))
        showLoadingRes(R.string.kaihu_get_about_share_ing)
    }

    private fun checkUpdate() {
        showLoadingRes(R.string.kaihu_checking_update)
        addTask(NetworkManager.getInstance(this).queryIdentity(getTaskHandler()))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val id = v!!.id
        if (id == R.id.rlShare) {
            // share is null until the first successful reply. A failed request leaves it null, so
            // the next tap sends the request again.
            if (share == null) {
                requestShare()

            } else {
                shareWeixin()
            }

        } else if (id == R.id.btn_tell) {
            tellFriends()

        } else if (id == R.id.checkUpdateLayout) {
            checkUpdate()

        } else if (id == R.id.logo) {
            handleLogoClick()

        } else if (id == R.id.privacyRelativeLayout) {
            // The flag is set before the privacy page opens. The page address is the privacy URL
            // resource with "?from=about" appended.
            KaihuPrefs.setPrivacyDialogShown(this, true)
            IntentUtils.startIntent(
                    this,
                    BrowserActivity.createIntent(
                            this, resources.getString(R.string.kaihu_privacy_title), resources
                            .getString(R.string.kaihu_privacy_url) + "?from=about"
                    )
            )

        }
    }

    override fun onInitContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.kaihu_page_function)
        setMidTitle(R.string.kaihu_about)
        initViews()
        updateVersionPrompt()
    }

    /**
     * Three taps, each within 300 ms of the one before, open ConfigActivity. Tap 1 (gap over 300)
     * sets clickCount to 1, tap 2 raises it to 2, and tap 3 finds it at 2 or more, so it opens the
     * page and resets the count to 0.
     */
    private fun handleLogoClick() {
        val curTime = SystemClock.elapsedRealtime()
        val deta = curTime - lastClickTime
        // A slow tap restarts the sequence. The count is set to 0 and then raised to 1, because
        // this tap counts as the first.
        if (deta > 300) {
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
        // The time is stored on every tap, so each gap is measured from the previous tap, not from
        // the first tap.
        lastClickTime = curTime
    }

    fun initViews() {
        (findViewById<View>(R.id.rlShare) as RelativeLayout).setOnClickListener(this)
        (findViewById<View>(R.id.btn_tell) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.checkUpdateLayout) as RelativeLayout).setOnClickListener(this)
        (findViewById<View>(R.id.logo) as ImageView).setOnClickListener(this)
        (findViewById<View>(R.id.privacyRelativeLayout) as RelativeLayout).setOnClickListener(this)
        (findViewById<View>(R.id.tvVersionName) as TextView).setText(
                CommonUtil.getAppVersion(this)
        )
    }

    fun updateVersionPrompt() {
        val promptView = findViewById<View>(R.id.versionPrompt) as TextView
        val isShowNewVersion = KaihuManager.getInstance().isShowNewVersion()
        if (isShowNewVersion) {
            promptView.setText(R.string.kaihu_has_new_version)
        } else {
            promptView.setText(R.string.kaihu_already_newest_version)
        }
    }

    private fun shareWeixin() {
        // Title, content and URL must all be non-empty. If any one is empty, the method returns
        // without opening the share page and without telling the user.
        val title = share!!.khAdvTitle
        val content = share!!.wxContent
        val url = share!!.shareUrl
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(
                        content
                ) && !TextUtils.isEmpty(url)
        ) {

            val intent = BrowserActivity.createShareIntent(
                    this, getString(R.string.kaihu_weixin_share), url, share!!, "gy"
            )
            startIntent(intent)
        }

    }

    override fun finish() {
        super.finish()
        // The 0 means no enter animation for the screen underneath, while this screen slides out
        // to the right.
        overridePendingTransition(0, R.anim.kaihu_slide_out_from_right)
    }
}
