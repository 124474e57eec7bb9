/*
 * Base for the SDK's entry screen: on creation it logs every intent extra, and on each resume it
 * refreshes configuration and records a "g_page_main" event. Subclasses call checkUpgrade to
 * request version info. It shows the upgrade dialog for a forced update, or for a normal one when
 * KaihuPrefs says a check is due. handleJump opens the destination encoded in the launch intent.
 * The upgrading flag links the two: once an upgrade dialog has been shown, parseJump returns null
 * and no jump starts. clearSessionData and saveUserInfo clear and store the session values kept in
 * prefs.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.config.ClientPrefs;
import com.evtanix.plat.kaihu.sdk.config.ConfigRefresher;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.jump.Jump;
import com.evtanix.plat.kaihu.sdk.manager.QsConfigUtil;
import com.evtanix.plat.kaihu.sdk.manager.QsManager;
import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager;
import com.evtanix.plat.kaihu.sdk.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.sdk.http.task.ActivityResponseHandler;
import com.evtanix.plat.kaihu.sdk.stat.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.DialogUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.util.Set;

public class BaseMainActi extends BaseActivity {

    /**
     * Set when an upgrade dialog is shown; while true, parseJump returns null.
     */
    protected boolean upgrading;

    /**
     * Each value is read inside its own try, so an exception reading one extra is logged and the
     * loop goes on to the next key.
     */
    private void logIntentData(){
        Bundle data = getExtras();
        if(null != data){
            Set<String> keySet = data.keySet();
            for(String key : keySet){
                try{
                    Logger.log(tag,"intentData:" + key + "=" + data.get(key));
                }catch (Exception e){
                    Logger.log(tag,e.getMessage());
                }
            }
        }
    }
    /**
     * Empties the bank list, cancels pending requests, blanks the stored next-class list, user id
     * and username, and clears client and Qs config prefs.
     */
    protected void clearSessionData() {
        QsManager.getInstance().clearBanks();
        QsRequestManager.getInstance(BaseMainActi.this).cancelPendingTasks();
        KaihuPrefs.setNextClsList(BaseMainActi.this, "");
        KaihuPrefs.setUserId(BaseMainActi.this, "");
        KaihuPrefs.setUsername(BaseMainActi.this, "");
        ClientPrefs.clearClientPrefs(BaseMainActi.this);
        QsConfigUtil.clearQsConfig(BaseMainActi.this);
    }

    protected void checkUpgrade() {
        ActivityResponseHandler mVersionCheckResponseHandler = new ActivityResponseHandler(
                BaseMainActi.this) {

            @Override
            public void handleMessage(int what, int arg1,
                    Object obj) {
                super.handleMessage(what, arg1, obj);
                // Only the message code compared here is handled, and for it obj is treated as an
                // AppUpgradeInfo; a null obj or one without a new version does nothing.
                if (what == 26113) {
                    AppUpgradeInfo newVersion = (AppUpgradeInfo) obj;
                    if (newVersion != null && newVersion.hasNewVersion()) {
                        QsManager qsManager = QsManager.getInstance();
                        qsManager.setNewVersion(true);
                        if (newVersion.isForceUpdate()) {
                            upgrading = true;
                            DialogUtils.showUpgradeDialog(BaseMainActi.this,
                                    newVersion, BaseMainActi.this);
                        } else {
                            // A non-forced update shows the dialog only when a check is due, and
                            // saves the check time first, so later checks inside the interval stay
                            // silent.
                            if (KaihuPrefs.isUpdateDue(BaseMainActi.this)) {
                                KaihuPrefs
                                        .saveUpdateCheckTime(BaseMainActi.this);
                                upgrading = true;
                                DialogUtils.showUpgradeDialog(BaseMainActi.this,
                                        newVersion, BaseMainActi.this);
                            }
                        }
                    }
                }
            }
        };
        // The request id is tracked so onDestroy cancels the check if the screen goes away first.
        trackTask(QsRequestManager.getInstance(BaseMainActi.this).requestTask(
                mVersionCheckResponseHandler));
    }

    public void handleJump() {
        Jump jump = parseJump();
        if (null != jump) {
            AppUtils.startJump(BaseMainActi.this, jump);
        }
    }

    protected Jump parseJump() {
        if (upgrading) {
            return null;
        }
        Jump jump = null;
        Uri uri = getUri();
        if (null != uri) {
            String dataString = uri.getSchemeSpecificPart();
            if(!TextUtils.isEmpty(dataString)) {
                // strip the "//" so that the first part of the jump string
                // is not treated as a host name
                if(dataString.startsWith("//")) {
                    dataString = dataString.substring(2);
                }
                jump = Jump.parseJumpProtocol(dataString);
            }
        }
        // Falls back to the intent's extras when there is no URI, its scheme-specific part is
        // empty, or the protocol string does not parse.
        if (null == jump) {
            Intent reqIntent = getIntent();
            jump = Jump.parseIntent(reqIntent);
        }
        return jump;
    }

    /**
     * Only non-empty values overwrite the stored user id and username; missing or empty extras
     * keep what was saved, and both values are logged either way.
     */
    protected void saveUserInfo(Intent reqIntent ){

        String thsUserId = getStringExtra(reqIntent, "userid");
        if(!TextUtils.isEmpty(thsUserId)) {
            KaihuPrefs.setUserId(this, thsUserId);
        }
        String thsUserName = getStringExtra(reqIntent, "username");
        if(!TextUtils.isEmpty(thsUserName)) {

            KaihuPrefs.setUsername(this, thsUserName);
        }

        Logger.log(tag, "thsUserId " + thsUserId);
        Logger.log(tag, "thsUserName " + thsUserName);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Configuration is refreshed on every resume, not just on creation.
        ConfigRefresher.refresh(this);
        EventTracker.trackEvent(this, "g_page_main");
    }

    @Override
    public void onCreate6(Bundle savedInstanceState) {
        // The base hook is empty; the intent extras are logged once when the screen is created.
        super.onCreate6(savedInstanceState);

        logIntentData();
    }
}
