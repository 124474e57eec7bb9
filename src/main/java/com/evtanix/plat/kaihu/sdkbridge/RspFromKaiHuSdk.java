package com.evtanix.plat.kaihu.sdkbridge;

/**
 * A response the opening module hands back to the host app under a KaiHuBridgeMgr key.
 */
public interface RspFromKaiHuSdk {
    void rspString(String string);
}
