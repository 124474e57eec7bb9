/*
 * A process-wide registry that routes strings by key. Callers register ReqToKaiHuSdk and
 * RspFromKaiHuSdk handlers under keys, and doReqKaiHuSdk and doRspKaiHuSdk look up the handler for
 * a key and pass the string to it. Both maps are created lazily on the first registration.
 * Dispatch before any registration, or to a key with no handler, does nothing. destroy empties
 * both maps and drops the singleton, so the next getInstance builds a fresh, empty manager.
 */
package com.evtanix.plat.kaihu.sdkbridge;

import java.util.HashMap;

public class KaiHuBridgeMgr {
    private static final String TAG = "KaiHuBridgeMgr";

    public static final String EXTERNAL_DATA_CHANNEL = "externalDataChannel";
    public static final String EXTERNAL_KAIHU_STRATEGY_DIALOG = "kaiHuStrategyDialog";
    public static final String EXTERNAL_GOTO_THS = "external_goto_ths";
    public static final String KEY_CLEAN_JY_TAB_KH_RECORD = "clean_jy_tab_kh_record";
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed manager.
     */
    private static volatile KaiHuBridgeMgr mgr;

    private HashMap<String, ReqToKaiHuSdk> reqKaiHuSdkHashMap = null;
    private HashMap<String, RspFromKaiHuSdk> rspKaiHuSdkHashMap = null;

    private KaiHuBridgeMgr() {

    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the manager exists,
     * and the locked re-check stops two racing threads from each creating an instance.
     */
    public static KaiHuBridgeMgr getInstance() {
        if (mgr == null) {
            synchronized (KaiHuBridgeMgr.class) {
                if (mgr == null) {
                    mgr = new KaiHuBridgeMgr();
                }
            }
        }

        return mgr;
    }

    public void addReqKaiHuSdk(String key, ReqToKaiHuSdk reqKaiHuSdk) {
        if (reqKaiHuSdkHashMap == null) {
            reqKaiHuSdkHashMap = new HashMap<>();
        }
        // put replaces any handler already under the same key, so each key routes to at most one
        // request handler.
        reqKaiHuSdkHashMap.put(key, reqKaiHuSdk);
    }

    public void addRspKaiHuSdk(String key, RspFromKaiHuSdk rspKaiHuSdk) {
        if (rspKaiHuSdkHashMap == null) {
            rspKaiHuSdkHashMap = new HashMap<>();
        }
        rspKaiHuSdkHashMap.put(key, rspKaiHuSdk);
    }

    public void destroy() {
        if (reqKaiHuSdkHashMap != null) {
            reqKaiHuSdkHashMap.clear();
            reqKaiHuSdkHashMap = null;
        }

        if (rspKaiHuSdkHashMap != null) {
            rspKaiHuSdkHashMap.clear();
            rspKaiHuSdkHashMap = null;
        }

        // Clearing the singleton means handlers must be registered again on the instance returned
        // by the next getInstance.
        mgr = null;
    }

    public void doReqKaiHuSdk(String key, String reqString) {
        if (reqKaiHuSdkHashMap != null) {
            ReqToKaiHuSdk reqKaiHuSdk = reqKaiHuSdkHashMap.get(key);
            if (reqKaiHuSdk != null) {
                reqKaiHuSdk.reqString(reqString);
            }
        }
    }

    public void doRspKaiHuSdk(String key, String rspString) {
        if (rspKaiHuSdkHashMap != null) {
            RspFromKaiHuSdk rspKaiHuSdk = rspKaiHuSdkHashMap.get(key);
            if (rspKaiHuSdk != null) {
                rspKaiHuSdk.rspString(rspString);
            }
        }
    }
    public String getKaiHuVersionName(){
        return "V10.20.01";
    }
    /**
     * The code mirrors the digits of the version name with the prefix and dots removed:
     * "V10.20.01" gives 102001.
     */
    public int getKaiHuVersionCode() {
        return 102001;
    }
}
