package com.evtanix.plat.kaihu.sdkbridge;

/**
 * A request the host app sends into the opening module under a KaiHuBridgeMgr key.
 */
public interface ReqToKaiHuSdk {
    void reqString(String string);
}
