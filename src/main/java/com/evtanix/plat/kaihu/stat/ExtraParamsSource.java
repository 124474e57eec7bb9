package com.evtanix.plat.kaihu.stat;

/**
 * Marks a request factory that adds the common parameters (app_version, platform, deviceid,
 * ths_userid, channel, sys_version) to each request it builds.
 */
public interface ExtraParamsSource {
}
