package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

/**
 * Settings: the cache row shows the size of the app's cached files and clears them
 * (ClearCacheClickListener, ClearCacheTask, PluginSettingHandler); the download row asks before
 * downloading the app (PluginSettingClickListener, DownloadClickListener, CancelClickListener).
 */
public class PluginSettingActi extends BaseActivity {

    /** The cache size text, "0B" when there is nothing to clear. */
    String version;
    Handler mHandler = new PluginSettingHandler(this);
    private TextView cacheSizeText;

    @Override
    public void onInitContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plugin_setting);
        setMidTitle(R.string.plugin_setting);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        findViewById(R.id.clear_cache_view).setOnClickListener(new ClearCacheClickListener(this));
        findViewById(R.id.download_app_view).setOnClickListener(new PluginSettingClickListener(this));
        refreshVersion();
    }

    void refreshVersion() {
        version = FileUtils.getAppCacheSizeText(this);
        cacheSizeText.setText(version);
    }

    void showUpdateDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContentRes(R.string.kh_download_app_tips);
        dialog.setPositiveButton(R.string.kh_download, new DownloadClickListener(this));
        dialog.setNegativeButton(R.string.kaihu_cancel, new CancelClickListener(this, dialog));
        dialog.show();
    }
}
