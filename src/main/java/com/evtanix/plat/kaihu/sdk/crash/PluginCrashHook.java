package com.evtanix.plat.kaihu.sdk.crash;

/**
 * 插件模块的崩溃hook类
 */
public class PluginCrashHook extends d.b.a.b_2 {
}
