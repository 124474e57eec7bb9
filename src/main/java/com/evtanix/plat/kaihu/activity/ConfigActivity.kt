/*
 * A debug configuration screen. It fills its check boxes from UserSettings and writes each tap
 * back through KaihuPrefs. It also saves four broker fields, opens a typed URL, lists, captures
 * and clears logcat output, and builds a read-only text block of app and device details.
 * onInitContent must set the layout before initLayout looks up views; initLayout hides most of the
 * page when SwitchConfig's static login check fails, but the broker-id command words and the debug
 * text still work. A view-id switch in onClick and another in onToggleChanged route clicks and
 * check changes to the matching action.
 */
package com.evtanix.plat.kaihu.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.evtanix.plat.kaihu.R
import com.evtanix.plat.kaihu.base.AppContextUtil
import com.evtanix.plat.kaihu.bullbridge.BullPluginLoader
import com.evtanix.plat.kaihu.storage.AdvCache
import com.evtanix.plat.kaihu.storage.ClientCache
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs
import com.evtanix.plat.kaihu.database.HistoryDbManager
import com.evtanix.plat.kaihu.stat.StatUtil
import com.evtanix.plat.kaihu.support.BuryPointOverlay
import com.evtanix.plat.kaihu.support.LocationMgr
import com.evtanix.plat.kaihu.support.SwitchConfig
import com.evtanix.plat.kaihu.support.UserSettings
import com.evtanix.plat.kaihu.util.CommonUtil
import com.evtanix.plat.kaihu.util.DeviceInfoUtil
import com.evtanix.plat.kaihu.util.FileIntentHelper
import com.evtanix.plat.kaihu.util.FileUtils
import com.evtanix.plat.kaihu.util.IntentUtils
import com.evtanix.plat.kaihu.util.ToastUtil
import com.evtanix.plat.kaihu.view.ListDialog
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.system.exitProcess

class ConfigActivity : BaseActivity() {

    /**
     * These four fields are filled from the stored broker info by fillTgDetail and read back
     * unchanged when btn_tg_save is clicked.
     */
    private var qsidInput: EditText?=null
    private var tgIdInput: EditText?=null
    private var tgNameInput: EditText?=null
    private var yybIdInput: EditText?=null
    private var jumpUrlInput: EditText?=null
    /**
     * This field holds two roles: typed command words are caught by addBrokerWatcher, and
     * checkBrokerId only tests whether it is empty.
     */
    private var brokerIdInput: EditText?=null

    private var locationText: TextView? = null
    private var openMapButton: Button? = null

    /**
     * One listener is shared by all six check boxes, and onToggleChanged tells them apart by view
     * id.
     */
    private var toggleListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * exec starts "logcat -c" and returns without waiting for it, so the toast appears once the
     * process is launched, not when the buffer is empty; only an IOException from exec is caught.
     */
    private fun clearLogcat() {
        try {
            Runtime.getRuntime().exec("logcat -c")
            ToastUtil.showText(this, "已清除缓存的实时日志")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    //检查配置的券商id
    private fun checkBrokerId() {

        if (TextUtils.isEmpty(brokerIdInput?.text.toString())) {
            showToast("没有查找到对应券商")
        }
    }

    private fun jumpToUrl() {
        val url = jumpUrlInput?.text.toString()
        if (TextUtils.isEmpty(url)) {
            showToast("Url不能为空")
            return
        }

        val newUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) "http://$url" else url

        startIntent(BrowserActivity.createIntent(this@ConfigActivity, "", newUrl))
    }


    /**
     * 初始化页面
     */
    private fun initLayout() {

        // These two steps run before the login check, so the command words typed into the
        // broker-id field work even when the config layout is hidden.
        this.bindViews()
        this.addBrokerWatcher()

        // When the check fails, the toggles, the map button, the location text and the stored
        // broker fields are all left unbound.
        if (!SwitchConfig.isLoginEnabledStatic(this)){
            findViewById<View>(R.id.configLayout)!!.visibility = View.GONE
            return
        }

        this.bindToggles()

        this.fillTgDetail()
        this.bindMapButton()
        this.updateLocation()
    }

    /**
     * The `as` casts throw if any of these ids is missing from the layout or has another view
     * type.
     */
    private fun bindViews() {

        jumpUrlInput = findViewById<View>(R.id.et_jump_url) as EditText
        brokerIdInput = findViewById<View>(R.id.et_qs_id) as EditText

        qsidInput = findViewById<View>(R.id.et_qsid) as EditText
        tgIdInput = findViewById<View>(R.id.et_tgid) as EditText
        tgNameInput = findViewById<View>(R.id.et_tg_name) as EditText
        yybIdInput = findViewById<View>(R.id.et_yybid) as EditText
    }

    /**
     * exitApplication runs first. If AppContextUtil then reports the app as unavailable, the code
     * schedules a fresh launch task and ends this process; otherwise it only opens MainActi.
     */
    private fun saveConfigAndExit() {
        exitApplication()

        if (!AppContextUtil.isAvailable(this)) {
            //重新创建一个app
            val intent = Intent.makeRestartActivityTask(getComponent(packageManager.getLaunchIntentForPackage(packageName)))
            IntentUtils.startIntent(this, intent)

            //杀死进程
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
        startPage(MainActi::class.java)
    }

    /**
     * 本页面的检查项勾选状态
     */
    private fun bindToggles() {

        // The lambda only forwards to onToggleChanged, which holds the per-switch logic.
        toggleListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            // 当开关状态改变时的动作
            onToggleChanged(buttonView, isChecked)
        }

        val toggleLogOpen = findViewById<CheckBox>(R.id.toggleLogOpen)!!
        val toggleServerTest = findViewById<CheckBox>(R.id.toggleServerTest)!!
        val toggleLeakCanary = findViewById<CheckBox>(R.id.toggleLeakCanary)!!
        val toggleUmeng = findViewById<CheckBox>(R.id.toggleUmeng)!!
        val toggleWhiteDevice = findViewById<CheckBox>(R.id.toggleWhiteDevice)!!
        val toggleLocationError = findViewById<CheckBox>(R.id.toggle_location_error)!!

        // 先读取全部开关状态，再设置勾选
        val switchConfig = UserSettings.getInstance(this)
        val logOpen = switchConfig.isOpenLog
        // The server-test box shows isLoginEnabledFlag, but a tap on it is written through
        // KaihuPrefs.setTestServer.
        val serverTest = switchConfig.isLoginEnabledFlag
        val leakCanary = switchConfig.isEnableLeakCanary
        val umeng = switchConfig.isOpenUmengLog
        val whiteDevice = switchConfig.isWhiteDevice
        val locationError = switchConfig.isErrorLocation
        toggleLogOpen.isChecked = logOpen
        toggleServerTest.isChecked = serverTest
        toggleLeakCanary.isChecked = leakCanary
        toggleUmeng.isChecked = umeng
        toggleWhiteDevice.isChecked = whiteDevice
        toggleLocationError.isChecked = locationError

        // Listeners are attached after the states are set, so opening the page writes nothing
        // back and clears no ad data; only the user's own taps pass through onToggleChanged.
        toggleLogOpen.setOnCheckedChangeListener(toggleListener)
        toggleServerTest.setOnCheckedChangeListener(toggleListener)
        toggleLeakCanary.setOnCheckedChangeListener(toggleListener)
        toggleUmeng.setOnCheckedChangeListener(toggleListener)
        toggleWhiteDevice.setOnCheckedChangeListener(toggleListener)
        toggleLocationError.setOnCheckedChangeListener(toggleListener)

        // The activity itself is the click listener, so these buttons are handled in onClick; they
        // only get listeners when the login check passed.
        findViewById<View>(R.id.capture_logcat)!!.setOnClickListener(this)
        findViewById<View>(R.id.clear_logcat)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_open_log)!!.setOnClickListener(this)

        findViewById<View>(R.id.btn_jump_url)!!.setOnClickListener(this)

        findViewById<View>(R.id.btn_go_qs)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_tg_save)!!.setOnClickListener(this)
    }

    private fun updateLocation() {

        this.locationText = findViewById<View>(R.id.tv_location) as TextView
        // When no location is known, the text view keeps whatever the layout defines.
        val location = LocationMgr.getInstance().location

        if (location != null) {
            this.locationText?.text = location.addrDetail
        }
    }

    private fun bindMapButton() {

        this.openMapButton = findViewById<View>(R.id.btn_open_map) as Button
        this.openMapButton?.setOnClickListener(this)

        // The map button gets its listener first and is then hidden when
        // AppContextUtil.isEnabled() is true.
        if (AppContextUtil.isEnabled()) {
            this.openMapButton?.visibility = View.GONE
        }
    }


    private fun addBrokerWatcher() {
        brokerIdInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

                // The whole field is compared in lower case, so "OpenStockAccount" matches too.
                // This word is checked before the flag test below, so it always turns on the test
                // server and logging, and takes effect only after a restart.
                if (charSequence.toString().lowercase(Locale.ROOT) == "openstockaccount") {
                    KaihuPrefs.setTestServer(this@ConfigActivity, true)
                    KaihuPrefs.setOpenLog(this@ConfigActivity, true)

                    showToast("重启才能生效")
                }

                // The next command word is ignored unless SwitchConfig's login flag is set.
                if (!SwitchConfig.getInstance(this@ConfigActivity).isLoginEnabledFlag) {
                    return
                }

                if (charSequence.toString().lowercase(Locale.ROOT) == "maidian") {
                    // From API 23 on, the overlay needs a permission the user grants in system
                    // settings. Nothing retries afterwards, so the word must be typed again once
                    // it is granted. When it can be drawn, the overlay is shown, the keyboard is
                    // hidden and this page closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this@ConfigActivity)) {
                        // 对于Android6.0以上的版本需要检查权限
                        val intent =Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:$packageName"))
                        startActivity(intent)
                    } else {
                        BuryPointOverlay.getInstance().show(this@ConfigActivity)
                        hideKeyboardIfShown()
                        finish()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }

    private fun fillTgDetail() {

        val detail = KaihuPrefs.getBrokerTgInfo(this)

        // With no saved info, the four fields stay empty.
        if (detail != null) {

            qsidInput?.setText(detail.qsId)
            tgIdInput?.setText(detail.tgId)
            tgNameInput?.setText(detail.tgName)
            yybIdInput?.setText(detail.tgYybId)
        }
    }




    /**
     * 在TextView中显示调试信息
     * 1. App信息
     * 2. 手炒App信息
     * 3. 设备信息
     */
    private fun showDebugInfo() {

        val info = StringBuilder()

        // Sections are appended in a fixed order: app, then third-party (empty unless enabled),
        // then device.
        this.appendAppInfo(info)
        this.appendThirdPartyInfo(info)
        this.appendDeviceInfo(info)

        val text = findViewById<TextView>(R.id.extraInfo)
        text!!.text = info.toString()
        // Making the text selectable lets the debug details be copied.
        text.setTextIsSelectable(true)
    }

    /**
     * 显示日志文件列表
     */
    private fun showLogFiles() {

        val dir = FileUtils.getLogDir(this)
        val fileNames = ArrayList<String>()

        for (file in dir.listFiles()) {
            if (file.isFile) {
                val name = file.name
                // Matching example: "a.log" and "a.log.backup" pass, "a.log.1" does not, and the
                // crash file must match its exact name; the list keeps the order listFiles
                // returns.
                if (name.endsWith(".log") || name == "kh_crash_log.txt" || name.endsWith(".log.backup")) {
                    fileNames.add(name)
                }
            }
        }

        val listDialog = ListDialog(this)
        listDialog.setItems(fileNames)

        // The dialog shows this same fileNames list, so a selected position indexes the right
        // name.
        listDialog.setItemSelectedListener { position -> openLogFile(dir, fileNames, position) }
        listDialog.show()
    }

    /**
     * This builds "logcat -d -v time", plus "-s tag:V" when a tag is given. For example, tag
     * "Kaihu" limits the dump to that tag at verbose level, while an empty tag dumps the whole
     * buffer.
     */
    private fun captureLogcat(context: Context, tag: String) {
        try {
            val cmd = ArrayList<String>()
            cmd.add("logcat")
            cmd.add("-d") // 记得加上-d，不然会阻塞进程，

            cmd.add("-v")
            cmd.add("time")
            if (!TextUtils.isEmpty(tag)) {
                cmd.add("-s")
                cmd.add("$tag:V")
            }

            val logPro = Runtime.getRuntime().exec(cmd.toTypedArray())
            val ins = logPro.inputStream
            val file = File(FileUtils.getLogDir(context), "logcat.log")
            // The logcat process is destroyed even if writing fails. An exception skips the
            // success toast, because the catch lies outside.
            try { FileUtils.writeInputStreamToFile(file, ins) } finally { logPro.destroy() }
            ToastUtil.showText(this, "获取实时日志成功")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View) {
        // super.onClick runs first for every click, before this class checks its own ids.
        super.onClick(v)

        val vid = v.id
        if (vid == R.id.clear) {
            KaihuPrefs.clear(this)
        } else if (vid == R.id.saveConfigExit) {
            saveConfigAndExit()
        } else if (vid == R.id.btn_go_qs) {
            checkBrokerId()
        } else if (vid == R.id.btn_jump_url) {
            jumpToUrl()
        } else if (vid == R.id.btn_open_log) {
            showLogFiles()
        } else if (vid == R.id.capture_logcat) {
            captureLogcat(this, "")
        } else if (vid == R.id.clear_logcat) {
            clearLogcat()
        } else if (vid == R.id.btn_tg_save) {
            val qsid = qsidInput?.text.toString()
            val tgid = tgIdInput?.text.toString()
            val tgmc = tgNameInput?.text.toString()
            val yybid = yybIdInput?.text.toString()

            // The four values are stored as typed, empty strings included.
            KaihuPrefs.setBrokerTgInfo(this, qsid, tgid, tgmc, yybid)
        }
    }

    private fun onToggleChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val id = buttonView.id
        if (id == R.id.toggleLogOpen) {
            KaihuPrefs.setOpenLog(this, isChecked)
        } else if (id == R.id.toggleServerTest) {
            // Any change of the server-test box, on or off, also deletes stored ad history in
            // HistoryDbManager and clears AdvCache.
            KaihuPrefs.setTestServer(this, isChecked)
            HistoryDbManager.getInstance(this).clearAdv()
            AdvCache.clear(this)
        } else if (id == R.id.toggleUmeng) {
            KaihuPrefs.setUmengLog(this, isChecked)
        } else if (id == R.id.toggleWhiteDevice) {
            KaihuPrefs.setWhiteDevice(this, isChecked)
        } else if (id == R.id.toggleLeakCanary) {
            KaihuPrefs.setLeakCanaryEnabled(this, isChecked)
        } else if (id == R.id.toggle_location_error) {
            KaihuPrefs.setErrorLocation(this, isChecked)
        }
    }

    override fun onInitContent(bundle: Bundle?) {
        super.onInitContent(bundle)
        // Keeping the soft keyboard hidden on entry stops the text fields from opening it at once.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        this.setMidText("配置页面")
        // setContentView must come before initLayout and showDebugInfo, since both look up views
        // in this layout.
        setContentView(R.layout.kaihu_page_config)
        this.setLeftVisibility(View.VISIBLE)

        this.initLayout()

        this.showDebugInfo()
    }

    private fun openLogFile(dir: File, fileNames: List<String>, position: Int) {
        // Every listed file, whatever its extension, is opened through openHtmlFile.
        FileIntentHelper.openHtmlFile(this, File(dir, fileNames[position]))
    }

    private fun appendDeviceInfo(info: StringBuilder) {

        val deviceId = DeviceInfoUtil.getUniqueDeviceId(this)

        info.append("\r\n")
        info.append("\r\n")
        info.append("====设备相关信息====")
        info.append("\r\n")
        info.append("设备号: ")
        info.append(deviceId)
        info.append("\r\n")

        info.append("系统版本: ")
        info.append(Build.VERSION.RELEASE)
        info.append("\r\n")

        info.append("设备型号: ")
        info.append(Build.MODEL)
        info.append("\r\n")

        info.append("CPU型号ABI: ")
        info.append(Build.CPU_ABI)
        info.append("\r\n")

        info.append("CPU型号ABI2: ")
        // No line break follows this value; the one before the resolution line supplies it.
        info.append(Build.CPU_ABI2)

        //屏幕信息
        val dm = DisplayMetrics()
        // From API 17, getRealMetrics reports the full display size; older devices use getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            this.windowManager.defaultDisplay.getRealMetrics(dm)
        } else {
            this.windowManager.defaultDisplay.getMetrics(dm)
        }

        info.append("\r\n")
        info.append("屏幕分辨率: " + dm.widthPixels + "X" + dm.heightPixels)
        info.append("\r\n")
        info.append("屏幕密度: ")
        info.append(dm.density)
        info.append("\r\n")
        info.append("屏幕密度DPI: ")
        info.append(dm.densityDpi)
        info.append("\r\n")
    }


    /**
     * The app section compares the running version and package time against fixed build-time
     * strings, and adds a "modified" line only when a value differs.
     */
    private fun appendAppInfo(info: StringBuilder) {

        val gitVersion = CommonUtil.getSdkBuildId()
        val gitBranchTag = CommonUtil.getFeatureTag()

        val channelId = StatUtil.getChannel(this)
        val appVersion = CommonUtil.getAppVersion(this)

        val key = StatUtil.getClientId(this)
        val referrerNo = ClientCache.getReferrerNo(this)
        val packageTime = CommonUtil.getPackageTime(this)

        info.append("====开户应用相关信息====").append("\r\n")

        info.append("渠道:").append(channelId).append("\r\n")

        info.append("渠道key: ").append(key).append("\r\n")
        info.append("首发渠道: ").append("").append("\r\n")


        info.append("git版本: ").append(gitVersion).append("\r\n")
        info.append("打包git分支: ").append(gitBranchTag).append("\r\n")

        if (appVersion != "V10.20.01") {
            info.append("修改后App版本: ").append(appVersion).append("\r\n")
        }
        info.append("App版本: ").append("V10.20.01").append("\r\n")

        info.append("推荐号: ").append(referrerNo).append("\r\n")

        info.append("首次打包时间: ").append("2023/12/28 14:49:43").append("\r\n")
        if (packageTime != "2023/12/28 14:49:43") {
            info.append("修改后打包时间: ").append(packageTime).append("\r\n")
        }

        info.append("打包系统: ").append("Windows10_10.0_builder").append("\r\n")
        info.append("是否混淆： ").append("release" != "debug")
    }

    private fun appendThirdPartyInfo(info: StringBuilder) {

        // When disabled, this section adds nothing. Its last line has no trailing break, which the
        // device section's leading breaks cover.
        if (AppContextUtil.isEnabled()) {

            info.append("\r\n")
            info.append("\r\n")
            info.append("====同花顺手炒应用相关信息====")
            info.append("\r\n")

            val versionName = CommonUtil.getVersionName(this)
            val versionCode = CommonUtil.getVersionCode(this)

            val userId = KaihuPrefs.getUserId(this)
            val username = KaihuPrefs.getUsername(this)

            info.append("手炒版本名称: ").append(versionName).append("\r\n")
            info.append("手炒版本号: ").append(versionCode).append("\r\n")
            info.append("手炒的用户id : ").append(userId).append("\r\n")
            info.append("手炒的用户名称 : ").append(username).append("\r\n")

            info.append("sdk内部版本: ").append(102001).append("\r\n")
            info.append("是否为YotaPhone: ").append(BullPluginLoader.isYoTaPhone(this))
        }
    }
}
