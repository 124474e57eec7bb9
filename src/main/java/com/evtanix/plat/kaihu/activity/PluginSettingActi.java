package com.evtanix.plat.kaihu.activity;

/**
 * This adds nothing to BaseActivity.
 */
public class PluginSettingActi extends BaseActivity {
}
