package com.evtanix.plat.kaihu.util;

/**
 * ChannelUtil under the name AppUpgradeDownloader uses (getChannel/writeChannel).
 */
public class PrefUtils extends ChannelUtil {
}
