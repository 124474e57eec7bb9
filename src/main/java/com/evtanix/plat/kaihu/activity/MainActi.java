/*
 * Entry activity of the account-opening module: it stores incoming ScData, keeps a single
 * instance, initializes the speech SDKs and analytics, and registers a MessageCenter handler. The
 * "action" extra and whether BullPluginLoader returns a back-weituo object decide whether the
 * intent is handled at once, deferred to message 16389, or followed by clearing old user data.
 * Otherwise BrokerLoadingFragment is shown. The handler is added in onInitContent and removed in
 * onDestroy.
 */
package com.evtanix.plat.kaihu.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.bullbridge.BullPluginLoader;
import com.evtanix.plat.kaihu.fragment.BaseFragment;
import com.evtanix.plat.kaihu.fragment.BrokerLoadingFragment;
import com.evtanix.plat.kaihu.sdkbridge.KaiHuBridgeMgr;
import com.evtanix.plat.kaihu.sdkbridge.ReqToKaiHuSdk;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.AnalyticsInitializer;
import com.evtanix.plat.kaihu.support.KaihuIntentHandler;
import com.zenvivo.customSynthesize.library.SynthesizeSdk;
import com.zenvivo.recognize.library.AsrSdk;

import message.bus.core.base.handler.center.MessageCenter;
import message.bus.core.base.handler.center.MessageHandler;

public class MainActi extends BaseMainActi {
    @Override
    public void initPage(Bundle savedInstanceState) {
        // ScData is saved from the intent only when none is held yet, before the base page setup
        // runs.
        if(!ScDataStore.hasScData()){
            ScDataStore.saveScData(this, getIntent());
        }
        super.initPage(savedInstanceState);
    }

    class MainMessageHandler extends MessageHandler {
        @Override
        public void handleMessage(int messageId, int param1, int param2, Object object) {
            // On 16389 the handler removes that message's filter first, so the intent is handed to
            // KaihuIntentHandler only once.
            if(messageId == 16389){
                removeFilterMessage(16389);
                KaihuIntentHandler.getInstance().handleIntent(MainActi.this, getIntent(), MainActi.this);
            }
        }
    }
    private MainMessageHandler messageHandler;

    @Override
    public void onBackAction() {
        exitApplication();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().removeHandler(messageHandler);
    }


    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);

        // A second MainActi on the stack closes itself before any SDK, handler or fragment setup.
        if (ActivityStackManager.getInstance().countActivities(MainActi.class.getName()) > 1) {// 防止在同时打开其它Activity时重复打开MainActi
            finish();
            return;
        }

        SynthesizeSdk.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        AsrSdk.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");


        AnalyticsInitializer.init(getApplication());

        KaiHuBridgeMgr.getInstance().addReqKaiHuSdk("externalDataChannel", new ReqToKaiHuSdk(){
            @Override
            public void reqString(String string) {

            }
        });

        setTitleVisibility(View.GONE);

        messageHandler = new MainMessageHandler();
        MessageCenter.getInstance().addHandler(messageHandler);

        boolean isCollected =  isCollected(savedInstanceState);
        // User data is kept when isCollected reports true for the saved state, and cleared
        // otherwise.
        boolean needClear = !isCollected;
        String action = getIntent().getStringExtra("action");
        if(BullPluginLoader.getKaihuBackWeituo(this) != null) {
            // These three actions are handled directly and the activity closes without showing any
            // UI; this applies only when a back-weituo object exists.
            if ("query_verify_code".equals(action) || "query_result".equals(action) || "cancel_req".equals(action)) {
                KaihuIntentHandler.getInstance().handleIntent(this, getIntent(), this);
                finish();
                return;
            } else if("change_kaihu_info".equals(action)){
                // "change_kaihu_info" keeps existing data and defers intent handling until message
                // 16389 arrives at the handler.
                messageHandler.addFilterMessage(16389);
                needClear = false;
            }
        }
        // Clearing comes before saveUserInfo and the check below, so that check can then store
        // this intent's ScData in place of the cleared data.
        if(needClear) {
            clearUserData();
            ScDataStore.clearScData(this);
        }
        saveUserInfo(getIntent());
        if(!ScDataStore.hasScData()){
            ScDataStore.saveScData(this, getIntent());
        }

        BrokerLoadingFragment fragment = BaseFragment.newInstance2(BrokerLoadingFragment.class, MainActi.this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.contentLayout, fragment, "startFragment");
        // Committing while allowing state loss avoids an exception if the activity's state has
        // already been saved.
        transaction.commitAllowingStateLoss();
    }
}
