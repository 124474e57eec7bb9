/*
 * Builds a debug configuration screen: initContent inflates the layout, initViews wires the
 * controls, and showInfo fills a selectable text block from three append helpers. Most controls
 * exist only in debug mode; they start from DebugSettings values and write changes through
 * SdkConfig, via one shared checkbox listener and the onClick dispatcher. The two RadioGroups work
 * as a pair: the params group picks a storage key through getQsKey, and the host group reads or
 * writes the host saved under that key. Importing a qs id may first fetch a whitelist
 * asynchronously, whose handler stores it and calls importQs again.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.config.ClientPrefs;
import com.evtanix.plat.kaihu.sdk.config.SdkConfig;
import com.evtanix.plat.kaihu.sdk.database.DbManager;
import com.evtanix.plat.kaihu.sdk.manager.BuryPointManager;
import com.evtanix.plat.kaihu.sdk.manager.DebugSettings;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.manager.RequestManager;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.model.TgDetail;
import com.evtanix.plat.kaihu.sdk.network.task.handler.SimpleTaskHandler;
import com.evtanix.plat.kaihu.sdk.network.task.handler.TaskHandler;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.ApkInstaller;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;
import com.evtanix.plat.kaihu.sdk.util.ToastUtil;
import com.evtanix.plat.kaihu.sdk.view.ClearEditText;
import com.evtanix.plat.kaihu.sdk.view.ListSelectDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements the RadioGroup listener itself, while the setOnClickListener(this) calls rely on
 * BaseActivity already acting as a View.OnClickListener, whose onClick is overridden below.
 */
public class ConfigActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {


    private ClearEditText mMsgTestEt;
    private Button mSendMessageBtn;
    private TextView mPackageInfoTv;
    private EditText mQsIdEt;
    /**
     * Stays null until the whitelist request answers; importQs treats null as "not loaded yet" and
     * requests it, and once filled it is reused for the rest of this activity's life.
     */
    private List mQsIdWhitelist;
    /**
     * Created lazily by getTaskHandler and shared by the whitelist request and the qs request, so
     * both results arrive in the same handleMessage.
     */
    private TaskHandler mTaskHandler;
    private EditText mUrlEt;
    private RadioGroup mParamsGroup;
    private RadioGroup mHostGroup;
    private EditText mTgQsIdEt;
    private EditText mTgIdEt;
    private EditText mTgNameEt;
    private EditText mTgYybIdEt;

    @Override
    public void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        // Keeps the soft keyboard closed on entry even though the page contains several edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setMidText("配置页面");
        // The layout must be set before initViews and showInfo, since both look up views in it
        // with findViewById.
        setContentView(R.layout.acti_config);
        setRightButtonVisibility(View.VISIBLE);
        initViews();
        showInfo();
    }

    /**
     * Starts with two line breaks because appendAppInfo and appendHostAppInfo both end without
     * one, so this section is set apart from whatever precedes it.
     */
    private void appendDeviceInfo(StringBuilder sb) {
        sb.append(LINE);
        sb.append(LINE);
        sb.append("====设备相关信息====");
        sb.append(LINE);
        String deviceId = AppUtils.getDeviceId(this);
        sb.append("设备号: ").append(deviceId).append(LINE);
        sb.append("系统版本: ").append(Build.VERSION.RELEASE).append(LINE);
        sb.append("设备型号: ").append(Build.MODEL).append(LINE);
        sb.append("CPU型号ABI: ").append(Build.CPU_ABI).append(LINE);
        sb.append("CPU型号ABI2: ").append(Build.CPU_ABI2);

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics exists only from API 17 and counts system bars, so the resolution is the
        // full panel; older devices fall back to getMetrics, which excludes decorations.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        sb.append(LINE).append("屏幕分辨率: " + dm.widthPixels + "X" + dm.heightPixels);
        sb.append(LINE).append("屏幕密度: ").append(dm.density);
        sb.append(LINE).append("屏幕密度DPI: ").append(dm.densityDpi).append(LINE);
    }


    /**
     * CRLF separator used for every line of the info text built by the append helpers.
     */
    public static final String LINE = "\r\n";


    /**
     * Writes the first section of the info text, mixing values read at runtime with literals fixed
     * in the code; the last line has no trailing LINE.
     */
    private void appendAppInfo(StringBuilder sb) {
        String gitVersion = AppUtils.getGitVersion();
        String gitBranch = AppUtils.getGitBranch();
        String channel = EventTracker.getConfigFirst(this);
        String appVersion = AppUtils.getAppVersion(this);
        String channelKey = EventTracker.getConfigSecond(this);
        String refererNo = ClientPrefs.getReferrerNo(this);
        String packageTime = AppUtils.getPackageTime(this);


        sb.append("====开户应用相关信息====");
        sb.append(LINE);
        sb.append("渠道:").append(channel).append(LINE);
        sb.append("渠道key: ").append(channelKey).append(LINE);
        sb.append("首发渠道: ").append("").append(LINE);
        sb.append("git版本: ").append(gitVersion).append(LINE);
        sb.append("打包git分支: ").append(gitBranch).append(LINE);

        // The runtime app version is compared with the built-in version literal, and an extra
        // "modified" line is written only when they differ.
        if (!appVersion.equals("V10.20.12")) {
            sb.append("修改后App版本: ").append(appVersion).append(LINE);
        }
        sb.append("App版本: ").append("V10.20.12").append(LINE);
        sb.append("推荐号: ").append(refererNo).append(LINE);
        sb.append("首次打包时间: ").append("2025/08/21 14:38:53").append(LINE);
        // Same pattern as the version check: the runtime package time gets its own line only when
        // it differs from the built-in literal.
        if (!packageTime.equals("2025/08/21 14:38:53")) {
            sb.append("修改后打包时间: ").append(packageTime).append(LINE);
        }
        sb.append("打包系统: ").append("Linux_4.14.105-19-0021_root").append(LINE);

        sb.append("是否混淆： ").append(true);
    }

    /**
     * Adds a host app section only when FeatureFlags is enabled; otherwise nothing is appended and
     * the device section follows the app section directly.
     */
    private void appendHostAppInfo(StringBuilder sb) {
        if (FeatureFlags.isEnabled()) {
            sb.append(LINE).append(LINE).append("====示例手炒应用相关信息====").append(LINE);
            sb.append("手炒版本名称: ").append(AppUtils.getHostVersionName(this)).append(LINE);
            sb.append("手炒版本号: ").append(AppUtils.getHostVersionCode(this)).append(LINE);
            sb.append("手炒的用户id : ").append(SdkConfig.getHostUserId(this)).append(LINE);
            sb.append("手炒的用户名称 : ").append(SdkConfig.getHostUserName(this)).append(LINE);
            sb.append("sdk内部版本: ").append(102012).append(LINE);
        }
    }


    /**
     * Starts "logcat -c" as a separate process without waiting for it, so the toast appears once
     * the command is launched; an IOException is only printed and no toast is shown.
     */
    private void clearLogcat() {
        try {
            Runtime.getRuntime().exec("logcat -c");
            ToastUtil.show(this, "已清除缓存的实时日志");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the handler on first use. Message 25345 carries a Map from the config request, and
     * message 8451 carries a Qs from the qs request, which is opened directly.
     */
    private TaskHandler getTaskHandler() {
        if (this.mTaskHandler == null) {
            this.mTaskHandler = new SimpleTaskHandler(this) {
                @Override
                public void handleMessage(int what, int arg1, Object obj) {
                    if (what == 25345) {
                        if (obj instanceof Map) {
                            String value = (String) ((Map) obj).get("qsid_whitelist");
                            if (value != null) {
                                // The pipe is escaped because split takes a regex, where a bare |
                                // is alternation; for example "101|202" becomes ["101", "202"],
                                // and importQs is then called again so it takes the whitelist
                                // branch.
                                ConfigActivity.this.mQsIdWhitelist = Arrays.asList(value.split("\\|"));

                                ConfigActivity.this.importQs();
                            } else {
                                ConfigActivity.this.showToast("后台配置项异常");
                            }
                        }
                    } else if (what == 8451 &&
                            (obj instanceof Qs)) {
                        AppUtils.openQs(ConfigActivity.this, (Qs) obj, "", true, false);
                    }
                }
            };
        }
        return this.mTaskHandler;
    }

    /**
     * Resolves the typed qs id in up to two passes. With no whitelist yet, it only sends the
     * config request, and the handler calls back here once the list arrives. With the list, an id
     * found in it is opened from QsManager's local data or, if unknown there, requested by id and
     * opened in the handler; an id not listed gives a "not found" toast.
     */
    private void importQs() {
        String qsId = this.mQsIdEt.getText().toString();
        if (TextUtils.isEmpty(qsId)) {
            showToast("券商ID不能为空");
            return;
        }
        if (this.mQsIdWhitelist == null) {
            // the whitelist is loaded first; the request handler calls back into this method
            addTask(RequestManager.getInstance(this).requestConfig(getTaskHandler(), "qsid_whitelist"));
        } else if (this.mQsIdWhitelist.contains(qsId)) {
            Qs qs = QsManager.getInstance().findQsById(qsId);
            if (qs != null) {
                AppUtils.openQs(this, qs, "", true, false);
            } else {
                addTask(RequestManager.getInstance(this).requestQs(getTaskHandler(), qsId));
            }
        } else {
            showToast("没有查找到对应券商");
        }
    }

    private void openUrl() {
        String url = this.mUrlEt.getText().toString();
        if (TextUtils.isEmpty(url)) {
            showToast("Url不能为空");
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        goTo(BrowserActivity.createIntent(this, "", url));
    }

    /**
     * In non-debug mode only the qs id field and import button are wired, and every debug field
     * such as mMsgTestEt, mParamsGroup and the tg fields stays null.
     */
    private void initViews() {
        if (!DebugSettings.isDebugMode(this)) {
            findViewById(R.id.msg_test_ll).setVisibility(View.GONE);
        } else {
            this.mMsgTestEt = (ClearEditText) findViewById(R.id.msg_test);
            this.mSendMessageBtn = (Button) findViewById(R.id.btn_send_message);
            this.mSendMessageBtn.setOnClickListener(this);
            if (FeatureFlags.isEnabled()) {
                this.mSendMessageBtn.setVisibility(View.GONE);
            }
            this.mPackageInfoTv = (TextView) findViewById(R.id.tv_package_info);

            CheckBox authList = (CheckBox) findViewById(R.id.account_auth_list);

            View showRealTimeLog = findViewById(R.id.show_log_ll);
            View clearRealTimeCache = findViewById(R.id.clear_real_time_cache);
            CheckBox loginAuthList = (CheckBox) findViewById(R.id.login_auth_list);
            CheckBox pushWorks = (CheckBox) findViewById(R.id.push_works);

            CheckBox useCarema = (CheckBox) findViewById(R.id.use_carema);
            CheckBox useStorage = (CheckBox) findViewById(R.id.use_storage);
            CheckBox msgTest = (CheckBox) findViewById(R.id.msg_test_box);
            CheckBox cacheAuthparam = (CheckBox) findViewById(R.id.cache_authparam);
            this.mParamsGroup = (RadioGroup) findViewById(R.id.rg_params);
            this.mParamsGroup.setOnCheckedChangeListener(this);
            this.mHostGroup = (RadioGroup) findViewById(R.id.rg_url2);
            this.mHostGroup.setOnCheckedChangeListener(this);
            // mHostGroup is assigned above because the listener registered on mParamsGroup reads
            // it as soon as this check fires.
            this.mParamsGroup.check(R.id.rd_release);
            // check() fires no callback when rd_release is already selected in the layout, so the
            // explicit call makes sure the host group always shows the host stored for that key.
            onCheckedChanged(this.mParamsGroup, R.id.rd_release);
            Button scanQSDownloadLogs = (Button) findViewById(R.id.btn_scan_qs_download_logs);
            Button openUrlButton = (Button) findViewById(R.id.btn_url);

            this.mUrlEt = (EditText) findViewById(R.id.et_url_input);

            DebugSettings sdkFlags = DebugSettings.getInstance(this);
            boolean sdkAuthList = sdkFlags.isAccountAuthList();
            boolean sdkLoginAuthList = sdkFlags.isLoginAuthList();
            boolean sdkPushWorks = sdkFlags.isPushWorks();
            boolean sdkUseCarema = sdkFlags.isUseCamera();
            boolean sdkUseStorage = sdkFlags.isUseStorage();
            boolean sdkMsgTest = sdkFlags.isMsgTestEnabled();
            boolean sdkCacheAuthparam = sdkFlags.isCacheAuthParam();

            // The boxes are set before their listener is attached further down, so this initial
            // state does not trigger any SdkConfig writes or the DbManager reset.
            authList.setChecked(sdkAuthList);
            loginAuthList.setChecked(sdkLoginAuthList);
            pushWorks.setChecked(sdkPushWorks);
            useCarema.setChecked(sdkUseCarema);
            useStorage.setChecked(sdkUseStorage);
            msgTest.setChecked(sdkMsgTest);
            cacheAuthparam.setChecked(sdkCacheAuthparam);

            this.mTgQsIdEt = (EditText) findViewById(R.id.config_et_qsid);
            this.mTgIdEt = (EditText) findViewById(R.id.config_et_tgid);
            this.mTgNameEt = (EditText) findViewById(R.id.config_et_tgname);
            this.mTgYybIdEt = (EditText) findViewById(R.id.config_et_yybid);
            // Pre-fills the four tg fields only when a saved TgDetail exists; otherwise they keep
            // the layout's contents.
            TgDetail item = SdkConfig.getTgDetail(this);
            if (null != item) {
                this.mTgQsIdEt.setText(item.getQsId());
                this.mTgIdEt.setText(item.getTgId());
                this.mTgNameEt.setText(item.getTgName());
                this.mTgYybIdEt.setText(item.getTgYybId());
            }

            if (sdkMsgTest) {
                this.mMsgTestEt.setVisibility(View.VISIBLE);
                // Shows the stored message test interval, falling back to 1000 when none is saved.
                this.mMsgTestEt.setText("" + SdkConfig.getMsgTestInterval(this, 1000L));
            }
            authList.setOnCheckedChangeListener(this.mCheckedChangeListener);
            loginAuthList.setOnCheckedChangeListener(this.mCheckedChangeListener);
            pushWorks.setOnCheckedChangeListener(this.mCheckedChangeListener);
            useCarema.setOnCheckedChangeListener(this.mCheckedChangeListener);
            useStorage.setOnCheckedChangeListener(this.mCheckedChangeListener);
            msgTest.setOnCheckedChangeListener(this.mCheckedChangeListener);
            cacheAuthparam.setOnCheckedChangeListener(this.mCheckedChangeListener);


            openUrlButton.setOnClickListener(this);
            scanQSDownloadLogs.setOnClickListener(this);
            showRealTimeLog.setOnClickListener(this);
            clearRealTimeCache.setOnClickListener(this);
            findViewById(R.id.btn_tg_save).setOnClickListener(this);
        }
        // Wired in every mode, unlike the debug controls above.
        this.mQsIdEt = (EditText) findViewById(R.id.et_qsid);
        this.mQsIdEt.addTextChangedListener(new TextWatcher() {
            // hidden commands typed into the qs id field
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Checked on every text change, so it fires when the whole field text matches the
                // keyword, ignoring case; the flag is saved at once but the toast says it only
                // applies after a restart.
                if ("openstockaccount".equals(s.toString().toLowerCase())) {
                    SdkConfig.setLoginAuthList(ConfigActivity.this, true);
                    ConfigActivity.this.showToast("重启才能生效");
                }
                // The second keyword acts only when login auth list is already on. From API 23
                // without overlay permission it opens the system permission screen and stays on
                // this page; otherwise it shows the BuryPointManager overlay and closes this page.
                if (DebugSettings.getInstance(ConfigActivity.this).isLoginAuthList() && s.toString().toLowerCase().equals("maidian")) {
                    if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(ConfigActivity.this)) {
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + ConfigActivity.this.getPackageName()));
                        ConfigActivity.this.startActivity(intent);
                    } else {
                        BuryPointManager.getInstance().show(ConfigActivity.this);
                        ConfigActivity.this.goBack();
                        ConfigActivity.this.finish();
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.btn_import_qs).setOnClickListener(this);
    }

    /**
     * Calls releaseAll first. With FeatureFlags disabled it starts a fresh task from the launcher
     * intent and then kills the process, so stored settings are re-read on startup; with it
     * enabled it only navigates to MainActi.
     */
    private void restartApp() {
        releaseAll();
        if (!FeatureFlags.isEnabled()) {
            Intent systemIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            Intent intent = Intent.makeRestartActivityTask(getComponentOf(systemIntent));
            IntentUtil.startIntent(this, intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            goToActivity(MainActi.class);
        }
    }


    /**
     * Runs only while message test is enabled. An empty, non-numeric or too small value stores
     * 1000: "50" stores 1000, "250" stores 250, and "abc" throws NumberFormatException and stores
     * 1000.
     */
    private void saveMsgTestInterval() {
        if (SdkConfig.isMsgTestEnabled(this, false)) {
            try {
                if (!TextUtils.isEmpty(this.mMsgTestEt.getText().toString()) && Long.parseLong(this.mMsgTestEt.getText().toString()) >= 100L) {
                    SdkConfig.setMsgTestInterval(this, Long.parseLong(this.mMsgTestEt.getText().toString()));
                } else {
                    SdkConfig.setMsgTestInterval(this, 1000L);
                }
            } catch (NumberFormatException e) {
                SdkConfig.setMsgTestInterval(this, 1000L);
            }
        }
    }

    /**
     * Builds "logcat -d -v time", adding "-s tag:V" when a tag is given so only that tag is kept;
     * -d makes logcat dump its buffer and exit, so the stream ends and can be written to
     * logcat.log in the log directory.
     */
    private void dumpLogcat(Context context, String tag) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("logcat");
        arrayList.add("-d");
        arrayList.add("-v");
        arrayList.add("time");
        if (!TextUtils.isEmpty(tag)) {
            arrayList.add("-s");
            arrayList.add(tag + ":V");
        }

        Process process = null;
        try {
            process = Runtime.getRuntime()
                    .exec(arrayList.toArray(new String[arrayList.size()]));
            InputStream inputStream = process.getInputStream();
            FileUtils.writeStreamToFile(new File(FileUtils.getLogDir(context), "logcat.log"), inputStream);
            ToastUtil.show(this, "获取实时日志成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The logcat process is destroyed in every case, including when writing the file
                // fails.
                process.destroy();
            }
        }
    }

    /**
     * Sections are appended in fixed order, app, host, then device, which the line breaks in each
     * helper assume.
     */
    private void showInfo() {
        StringBuilder sb = new StringBuilder();
        appendAppInfo(sb);
        appendHostAppInfo(sb);
        appendDeviceInfo(sb);
        TextView mTvInfo = (TextView) findViewById(R.id.tv_version_info);
        mTvInfo.setText(sb.toString());
        // Selectable text lets the info be copied from the screen.
        mTvInfo.setTextIsSelectable(true);
    }

    private void showLogFiles() {
        final File logDir = FileUtils.getLogDir(this);
        File[] logFiles = logDir.listFiles();
        final List<String> logNames = new ArrayList<>();
        // Keeps plain files named *.log or *.log.backup plus the crash log file; the same logNames
        // list feeds the dialog, so a selected position indexes it directly.
        for (File file : logFiles) {
            if (file.isFile() && (file.getName().endsWith(".log") || file.getName().equals("kh_crash_log.txt") || file.getName().endsWith(".log.backup"))) {
                logNames.add(file.getName());
            }
        }
        ListSelectDialog scanQSDownloadLogsDialog = new ListSelectDialog(this);
        scanQSDownloadLogsDialog.setItems(logNames);
        scanQSDownloadLogsDialog.setOnItemSelectedListener(new ListSelectDialog.OnItemSelectedListener() {
            @Override
            @TargetApi(24)
            public void onItemSelected(int position) {
                ApkInstaller.openFile(ConfigActivity.this, new File(logDir, logNames.get(position)));
            }
        });
        scanQSDownloadLogsDialog.show();
    }

    /**
     * Maps the params radio to a storage key: rd_test gives "127", rd_release gives "55", and any
     * other id gives "59".
     */
    private String getQsKey(int checkedId) {
        if (checkedId == R.id.rd_test) {
            return "127";
        }
        return checkedId == R.id.rd_release ? "55" : "59";
    }


    /**
     * Selecting a params radio reads the host stored under its key and selects the matching host
     * radio, which in turn fires this method for mHostGroup and stores the mapped host back. A
     * stored value other than "production" or "local" selects rd_other, which then stores
     * "simulation" when that check changes the selection.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String host;
        int oppsiteCheckedId = R.id.rd_release1;
        if (group == this.mParamsGroup) {
            host = SdkConfig.getHost(this, getQsKey(checkedId));
            if ("production".equals(host)) {
                oppsiteCheckedId = R.id.rd_release1;
            } else if ("local".equals(host)) {
                oppsiteCheckedId = R.id.rd_local;
            } else {
                oppsiteCheckedId = R.id.rd_other;
            }
            this.mHostGroup.check(oppsiteCheckedId);
        } else if (group == this.mHostGroup) {
            if (checkedId == R.id.rd_release1) {
                host = "production";
            } else if (checkedId == R.id.rd_local) {
                host = "local";
            } else if (checkedId == R.id.rd_other) {
                host = "simulation";
            } else {
                // Any unknown host radio id is stored as "production".
                host = "production";
            }
            SdkConfig.setHost(this, getQsKey(this.mParamsGroup.getCheckedRadioButtonId()), host);
        }
    }

    /**
     * Calls BaseActivity's handling first; btn_send_message matches no branch here, so this method
     * takes no action for it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.clear) {
            // Resets the stored configuration without restarting the app.
            SdkConfig.resetConfig(this);
        } else if (id == R.id.saveConfigExit) {
            // apply the message test interval, then restart
            saveMsgTestInterval();
            // The interval is saved before restartApp because, with FeatureFlags disabled, the
            // process is killed.
            restartApp();
        } else if (id != R.id.btn_send_message) {
            if (id == R.id.btn_import_qs) {
                importQs();
            } else if (id == R.id.btn_url) {
                openUrl();
            } else if (id == R.id.btn_scan_qs_download_logs) {
                showLogFiles();
            } else if (id == R.id.show_log_ll) {
                dumpLogcat(this, "");
            } else if (id == R.id.clear_real_time_cache) {
                clearLogcat();
            } else if (id == R.id.btn_tg_save) {
                // Saves the four tg fields exactly as typed, empty strings included.
                SdkConfig.saveTgDetail(this, this.mTgQsIdEt.getText().toString(), this.mTgIdEt.getText().toString(), this.mTgNameEt.getText().toString(), this.mTgYybIdEt.getText().toString());
            }
        }
    }

    /**
     * One listener for all seven debug checkboxes, dispatching on the view id; each writes its own
     * SdkConfig flag, the login auth list box also resets DbManager, and the message test box
     * shows or hides the interval field.
     */
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.account_auth_list) {
                SdkConfig.setAccountAuthList(ConfigActivity.this, isChecked);
            } else if (id == R.id.login_auth_list) {
                SdkConfig.setLoginAuthList(ConfigActivity.this, isChecked);
                DbManager.getInstance(ConfigActivity.this).reset();
            } else if (id == R.id.use_carema) {
                SdkConfig.setUseCamera(ConfigActivity.this, isChecked);
            } else if (id == R.id.use_storage) {
                SdkConfig.setUseStorage(ConfigActivity.this, isChecked);
            } else if (id == R.id.push_works) {
                SdkConfig.setPushWorks(ConfigActivity.this, isChecked);
            } else if (id == R.id.msg_test_box) {
                SdkConfig.setMsgTestEnabled(ConfigActivity.this, isChecked);
                if (isChecked) {
                    ConfigActivity.this.mMsgTestEt.setVisibility(View.VISIBLE);
                } else {
                    ConfigActivity.this.mMsgTestEt.setVisibility(View.GONE);
                }
            } else if (id == R.id.cache_authparam) {
                SdkConfig.setCacheAuthParam(ConfigActivity.this, isChecked);
            }
        }
    };
}
