/*
 * Debug and configuration screen that shows a selectable text report of app, host and device
 * details and runs developer actions from buttons. onClick routes each button id to one action:
 * log viewing through a picker, saving or clearing the logcat buffer via shell commands, a broker
 * lookup, opening a URL, writing prefs, or applying a UI-monitor threshold and then restarting.
 * The two radio groups stay linked through AppPrefs, which holds one environment per broker id.
 * searchQs depends on qsWhitelist: while it is null the method only requests the whitelist, and it
 * checks ids against the list once the field is non-null.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.common.ClientPrefs;
import com.evtanix.plat.kaihu.lifecycle.AppLifecycle;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.IntentUtil;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.view.ClearEditText;
import com.evtanix.plat.kaihu.view.ListPickerDialog;
import com.evtanix.plat.kaihu.view.LocationPickerDialog;

import app.download.task.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    ClearEditText amountEdit;
    TextView infoView;
    private EditText brokerIdEdit;
    private EditText urlEdit;
    private RadioGroup qsGroup;
    private RadioGroup envGroup;
    private EditText fieldOneEdit;
    private EditText fieldTwoEdit;
    private EditText thirdEdit;
    private EditText fieldFourEdit;
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new ConfigCheckedChangeListener(this);
    /**
     * Raw list of broker id strings; null means not loaded yet, and searchQs then requests it
     * instead of searching.
     */
    List qsWhitelist;
    /**
     * Created on first use by getCallback, so every request from this screen shares one handler.
     */
    private MessageHandler callback;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Keeps the soft keyboard hidden on entry even though the screen has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setMidText("配置页面");
        // The layout must be set before initViews and showReport, because both look up views by
        // id.
        setContentView(R.layout.activity_config);
        setLeftLayoutVisible(View.VISIBLE);
        initViews();
        showReport();
    }

    /**
     * Sections are added in order app, host, device; each later section opens with its own blank
     * lines. The text is made selectable so the report can be copied.
     */
    private void showReport() {
        StringBuilder builder = new StringBuilder();
        appendAppInfo(builder);
        appendHexinInfo(builder);
        appendDeviceInfo(builder);
        TextView tvConfig = (TextView) findViewById(R.id.tv_report);
        tvConfig.setText(builder.toString());
        tvConfig.setTextIsSelectable(true);
    }

    /**
     * Only regular files whose names end in .log or .log.backup, or equal the crash log name, are
     * offered; for example "net.log.backup" is listed and "net.txt" is not.
     */
    private void showLogFiles() {
        File dir = FileUtils.getLogDir(that);
        File[] files = dir.listFiles();
        List<String> logNames = new ArrayList<String>();
        for (File file : files) {
            if (file.isFile() &&
                    (file.getName().endsWith(".log")
                            || file.getName().equals("kh_crash_log.txt")
                            || file.getName().endsWith(".log.backup"))) {
                logNames.add(file.getName());
            }
        }
        ListPickerDialog listPickerDialog = new ListPickerDialog(that);
        listPickerDialog.showItems(logNames);
        // The listener is given the same directory and name list that the dialog displays.
        listPickerDialog.setItemSelectedListener(new FileItemClickListener(this, dir, logNames));
        listPickerDialog.show();
    }

    /**
     * super.onClick runs first, then the view id selects at most one action; ids not listed here
     * do nothing in this method.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_config) {
            showOptions();
        } else if (id == R.id.btn_broker_cfg) {
            searchQs();
        } else if (id == R.id.btn_url_cfg) {
            openUrl();
        } else if (id == R.id.btn_view_default_log) {
            // 查看单个日志文件
            showLogFiles();
        } else if (id == R.id.btn_view_default_log2) {
            // 保存实时日志
            saveLogcat(that, "");
        } else if (id == R.id.btn_clear_log) {
            clearLogcat();
        } else if (id == R.id.btn_clean_up) {
            // Saves all four text fields together as one broker record.
            AppPrefs.setBrokerTgInfo(that, fieldOneEdit.getText().toString(), fieldTwoEdit.getText().toString(),
                    thirdEdit.getText().toString(), fieldFourEdit.getText().toString());
        } else if (id == R.id.btn_reset_cfg) {
            // 清除标记位
            AppPrefs.clearLogFlags(that);
        } else if (id == R.id.btn_apply_cfg) {
            // The threshold is written before restartApp, because in non-plugin mode restartApp
            // ends the process.
            applyLimit();
            restartApp();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        String env, qsId;
        if (group == qsGroup) {
            qsId = radioIdToQsId(checkId);
            env = AppPrefs.getBrokerEnv(that, qsId);
            int checkedId;
            if ("production".equals(env)) {
                checkedId = R.id.rb_env_online;
            } else if ("local".equals(env)) {
                checkedId = R.id.rb_env_local;
            } else {
                checkedId = R.id.rb_env_dev;
            }
            envGroup.check(checkedId);
        } else if (group == envGroup) {
            int checkedId = checkId;
            if (checkedId == R.id.rb_env_dev) {
                env = "simulation";
            } else if (checkedId == R.id.rb_env_local) {
                env = "local";
            } else if (checkedId == R.id.rb_env_online) {
                env = "production";
            } else {
                // Any unknown id, such as -1 when the group is cleared, is treated as production.
                env = "production";
            }
            // With no broker checked this is -1, which radioIdToQsId maps to its default id.
            int qsChecked = qsGroup.getCheckedRadioButtonId();
            qsId = radioIdToQsId(qsChecked);
            AppPrefs.setBrokerEnv(that, qsId, env);
        }
    }

    /**
     * Ids other than the two matched buttons, including -1, give the default broker id.
     */
    private String radioIdToQsId(int idRadio) {
        String qsId = "59";
        if (idRadio == R.id.rb_qs_hjs) {
            qsId = "55";
        } else if (idRadio == R.id.rb_qs_xcss) {
            qsId = "127";
        } else {
            qsId = "59";
        }
        return qsId;
    }

    /**
     * Runtime values are compared with the constants baked in at build time, and an extra
     * "modified" line appears only when they differ; if getAppVersion returns the literal, only
     * one version line is written.
     */
    private void appendAppInfo(StringBuilder builder) {
        String appVersion;
        String chanel;
        String userId;
        String appStatus;
        String buildTime;
        String commitId;
        String branch;
        commitId = AppUtils.getGitCommit();
        branch = AppUtils.getGitBranch();
        chanel = StatsReporter.getChannel(that);
        appVersion = AppUtils.getAppVersion(that);
        appStatus = StatsReporter.getChannelKey(that);
        userId = ClientPrefs.getRecommendNo(that);
        buildTime = AppUtils.getBuildTime(that);
        builder.append("====开户应用相关信息====");
        builder.append("\r\n");
        builder.append("渠道:").append(chanel);
        builder.append("\r\n");
        builder.append("渠道key: ").append(appStatus);
        builder.append("\r\n");
        builder.append("首发渠道: ").append("");
        builder.append("\r\n");
        builder.append("git版本: ").append(commitId);
        builder.append("\r\n");
        builder.append("打包git分支: ").append(branch);
        builder.append("\r\n");
        if (!appVersion.equals("V7.70.01")) {
            builder.append("修改后App版本: ").append(appVersion);
            builder.append("\r\n");
        }
        builder.append("App版本: ").append("V7.70.01");
        builder.append("\r\n");
        builder.append("推荐号: ").append(userId);
        builder.append("\r\n");
        builder.append("首次打包时间: ").append("2020/10/27 20:01:45");
        builder.append("\r\n");
        if (!buildTime.equals("2020/10/27 20:01:45")) {
            builder.append("修改后打包时间: ").append(buildTime);
            builder.append("\r\n");
        }
        builder.append("打包系统: ").append("Linux_3.10.0-514.16.1.el7.x86_64_builduser");
        builder.append("\r\n");
        // No trailing line break here; the next section supplies its own separators.
        builder.append("是否混淆： ").append(true);
    }

    /**
     * Appends nothing outside plugin mode, so the report then goes straight to the device section.
     */
    private void appendHexinInfo(StringBuilder builder) {
        // 插件版本下才输出同花顺炒股相关信息
        if (PluginUtils.isPluginMode()) {
            builder.append("\r\n");
            builder.append("\r\n");
            builder.append("====同花顺手炒应用相关信息====");
            builder.append("\r\n");
            builder.append("手炒版本名称: ").append(AppUtils.getHostVersionName(that));
            builder.append("\r\n");
            builder.append("手炒版本号: ").append(AppUtils.getHostVersionCode(that));
            builder.append("\r\n");
            builder.append("手炒的用户id : ").append(AppPrefs.getUserid(that));
            builder.append("\r\n");
            builder.append("手炒的用户名称 : ").append(AppPrefs.getUsername(that));
            builder.append("\r\n");
            builder.append("sdk内部版本: ").append(52004);
            builder.append("\r\n");
            builder.append("是否为YotaPhone: ").append(PluginServiceBridge.checkYoTaPhone());
        }
    }

    private void appendDeviceInfo(StringBuilder builder) {
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("====设备相关信息====");
        builder.append("\r\n");
        String imei;
        imei = AppUtils.getDeviceId(that);
        builder.append("设备号: ").append(imei);
        builder.append("\r\n");
        builder.append("系统版本: ").append(android.os.Build.VERSION.RELEASE);
        builder.append("\r\n");
        builder.append("设备型号: ").append(android.os.Build.MODEL);
        builder.append("\r\n");
        builder.append("CPU型号ABI: ").append(Build.CPU_ABI);
        builder.append("\r\n");
        builder.append("CPU型号ABI2: ").append(Build.CPU_ABI2);
        //获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // On API 17 and above getRealMetrics reports the full display including system bars; older
        // versions use getMetrics, which can leave them out.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        builder.append("\r\n");
        // Prints width then height, e.g. "1080X1920".
        builder.append("屏幕分辨率: " + dm.widthPixels + "X" + dm.heightPixels);

        //获取屏幕密度
        float screenmidu = dm.density;
        builder.append("\r\n");
        builder.append("屏幕密度: ").append(screenmidu);
        //获取屏幕dpi
        int screendpi = dm.densityDpi;
        builder.append("\r\n");
        builder.append("屏幕密度DPI: ").append(screendpi);
        builder.append("\r\n");
    }

    /**
     * Builds "logcat -d -v time", where -d dumps the buffer and exits, and adds "-s tag:V" only
     * for a non-empty tag; a tag "Net" adds "-s" and "Net:V". Standard output is written to
     * logcat.log in the log directory.
     */
    private void saveLogcat(Context context, String tag) {
        try {
            List<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            commandLine.add("-v");
            commandLine.add("time");

            if (!TextUtils.isEmpty(tag)) {
                commandLine.add("-s");
                commandLine.add(tag + ":V");
            }
            Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
            InputStream is = process.getInputStream();
            String fileName = "logcat.log";
            File logFile = new File(FileUtils.getLogDir(context), fileName);
            // destroy runs in finally so the child process is stopped even if writing fails.
            try { FileUtils.writeStreamToFile(logFile, is); } finally { process.destroy(); }
            // Reached only when no exception was thrown; any failure is just printed, with no
            // toast.
            ToastUtil.showToastText(that, "获取实时日志成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs "logcat -c" without waiting for it, so the toast appears once the command starts, not
     * when it finishes.
     */
    private void clearLogcat() {
        try {
            Runtime.getRuntime().exec("logcat -c");
            ToastUtil.showToastText(that, "已清除缓存的实时日志");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private MessageHandler getCallback() {
        if (this.callback == null) {
            this.callback = new ConfigMessageHandler(this, this.that);
        }

        return this.callback;
    }

    /**
     * An empty id is rejected first. An id found in the whitelist opens directly if KaihuManager
     * has an exact cached match, otherwise it is queried from the server; any id not on the list
     * shows a not-found toast.
     */
    final void searchQs() {
        String qsId = this.brokerIdEdit.getText().toString();
        if (TextUtils.isEmpty(qsId)) {
            this.toast("券商ID不能为空");
        } else {
            if (this.qsWhitelist == null) {
                // Only the kvps request for key qsid_whitelist is sent here; the entered id is not
                // looked up in this call.
                this.addTaskId(SessionManager.getInstance(this.that).requestKvps(this.getCallback(),
                        new String[]{"qsid_whitelist"}));
            } else {
                // Membership uses exact string equality, so "055" does not match "55".
                if (this.qsWhitelist.contains(qsId)) {
                    Qs item = KaihuManager.getInstance().findQsExact(qsId);
                    if (item != null) {
                        AppUtils.openKaihu(this.that, item, "",
                                true, false);
                    } else {
                        this.addTaskId(SessionManager.getInstance(this.that).queryQsById(this.getCallback(),
                                        qsId));
                    }
                } else {
                    this.toast("没有查找到对应券商");
                }
            }
        }
    }

    private void openUrl() {
        String url = this.urlEdit.getText().toString();
        if (TextUtils.isEmpty(url)) {
            this.toast("Url不能为空");
        } else {
            String newUrl;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                newUrl = "http://" + url;
            } else {
                newUrl = url;
            }

            this.goTo(BrowserActivity.createIntent(this.that, "", newUrl));
        }
    }

    private void initViews() {
        // Only the broker id field and its search button are wired here; the auth section is
        // hidden.
        findViewById(R.id.layout_auth).setVisibility(View.GONE);
        this.brokerIdEdit = (EditText) this.findViewById(R.id.edit_broker_id);
        findViewById(R.id.btn_broker_cfg).setOnClickListener(this);
    }

    /**
     * Does nothing unless UI monitoring is enabled. Empty input or a value below 100 stores 1000:
     * "50" stores 1000 and "250" stores 250. Text that Long.parseLong rejects, such as "abc" or a
     * number too large for a long, also stores 1000 via the catch.
     */
    private void applyLimit() {
        // UI监控未开启时不处理
        if (!AppPrefs.isUiMonitor(that, false)) {
            return;
        }
        // 为空或小于100时设置为1000
        try {
            if (TextUtils.isEmpty(amountEdit.getText().toString()) ||
                    Long.parseLong(amountEdit.getText().toString()) < 100) {
                AppPrefs.setUiMonitorTime(that, 1000L);
            } else {
                AppPrefs.setUiMonitorTime(that, Long.parseLong(amountEdit.getText().toString()));
            }
        } catch (NumberFormatException e) {
            AppPrefs.setUiMonitorTime(that, 1000L);
        }
    }


    private void showOptions() {
        // The chosen location goes to AddressSelectListener, which holds a reference to this
        // activity.
        LocationPickerDialog dialog = new LocationPickerDialog(that);
        dialog.setLocationListener(new AddressSelectListener(this));
        dialog.show();
    }

    /**
     * exit() runs in both modes. Without plugin mode the lifecycle is stopped and re-initialised,
     * the launch activity starts in a fresh task, and the process is killed; in plugin mode the
     * process stays alive and MainActi is opened.
     */
    private void restartApp() {
        exit();
        if (!PluginUtils.isPluginEnabled(that)) {
            AppLifecycle.stop(that);
            AppLifecycle.init(that);
            Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
            Intent restartIntent = Intent.makeRestartActivityTask(getIntentComponent(i));
            IntentUtil.startIntent(that, restartIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
            // Follows killProcess so the JVM also exits if the kill has not yet taken effect.
            System.exit(0);
        } else {
            goTo(MainActi.class);
        }
    }

}
