/*
 * Decides at exit time whether to show a strategy dialog or a prompt page. It uses the broker's
 * strategies from QsMgr and an AdInfo prompt fetched by requestStrategy. runStrategyCheck shows
 * the first matching strategy when no dialog is flagged; otherwise it opens the prompt link if one
 * was received and calls the exit listener. requestStrategy sets dialogShowing to true, and this
 * class never clears it. So after a request, runStrategyCheck skips strategies until
 * setDialogShowing(false) is called. cancelStrategy cancels the query and forgets the prompt.
 */
package com.evtanix.plat.kaihu.support;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.jump.TabJump;
import com.evtanix.plat.kaihu.model.AdInfo;
import com.evtanix.plat.kaihu.model.Strategy;
import com.evtanix.plat.kaihu.sdkbridge.KaiHuBridgeMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.view.StrategyDialog;

import app.net.task.ResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class StrategyMgr
{
    private AdInfo promptRes;
    private volatile static StrategyMgr instance = null;
    private int taskId;
    private boolean dialogShowing;

    public interface ExitListener
    {
        void doExit();
    }
    
    private StrategyMgr()
    {
    }
    
    /**
     * Returns the index of the first strategy that is complete and matches the stored user id. The
     * list is searched only when ScData exists, the list is non-empty and the channel is exactly
     * "kaihu_plugin"; otherwise, or with no match, lastIndex comes back unchanged.
     */
    private int findStrategyIndex(Context context, List<Strategy> list, String channel, int lastIndex)
    {
        if (ScDataStore.getScData(context) == null || list.size() == 0 || !"kaihu_plugin".equals(channel)) {
            return lastIndex;
        }
        String broker = ScDataStore.getScData(context).getUserId();
        for (int i = 0; i < list.size(); i++) {
            Strategy strategy = list.get(i);
            if (strategy.isComplete() && strategy.matchesUserId(broker)) {
                lastIndex = i;
                break;
            }
        }
        return lastIndex;
    }
    
    public static StrategyMgr getInstance()
    {
        if (instance == null) {
            synchronized (StrategyMgr.class) {
                if (instance == null) {
                    instance = new StrategyMgr();
                }
            }
        }
        return instance;
    }

    private void showStrategyDialog(Activity context, Strategy strategy)
    {
        StrategyDialog dialog = new StrategyDialog(context);
        dialog.setActivity(context);
        dialog.bindStrategy(strategy);
        dialog.show();
        setDialogShowing(true);
    }

    private void showPromptDialog(Context context, AdInfo adInfo)
    {
        Jump promptJumper = TabJump.fromUrl2(adInfo.getLink());
        CommonUtil.loadWebData(context, promptJumper);
    }

    private int getDefaultStrategyIndex(Context context)
    {
        // -1 is the no-match value that hasStrategy and handleStrategy test for.
        int matchIndex = -1;
        List<Strategy> strategies = QsMgr.getQs(context).getStrategies();
 
        return findStrategyIndex(context, strategies, StatUtil.getChannel(context), matchIndex);
    }

    private void handleStrategy(Activity context, ExitListener listener)
    {
        List<Strategy> strategies = QsMgr.getQs(context).getStrategies();
        // The index refers to the same strategy list, since both reads come from QsMgr.getQs.
        int idx = getDefaultStrategyIndex(context);
        if (idx != -1) {
            showStrategyDialog(context, strategies.get(idx));
        } else if (listener != null) {
            listener.doExit();
        }
    }

    private void showPromptIfNeeded(Context context)
    {
        AdInfo info = this.promptRes;
        if (info != null) {
            if (!TextUtils.isEmpty(info.getLink())) {
                showPromptDialog(context, this.promptRes);
            }
        }
    }

    private boolean shouldShowStrategy(Context context)
    {
        return !isDialogShowing() && hasStrategy(context);
    }

    public void runStrategyCheck(Activity context, ExitListener listener)
    {
        if (shouldShowStrategy(context)) {
            handleStrategy(context, listener);
        } else {
            // Shows a prompt only if a response stored an AdInfo with a non-empty link.
            showPromptIfNeeded(context);
            if (listener != null) {
                listener.doExit();
            }
        }
    }
    
    public void cancelStrategy(Context context)
    {
        // 0 marks that no query is pending, so a second cancel does nothing.
        if (taskId != 0) {
            NetworkManager.getInstance(context).cancel(taskId);
            taskId = 0;
        }
        promptRes = null;
    }
    
    public void requestStrategy(Context context, NetworkManager networkManager)
    {
        // Setting the flag before the query makes shouldShowStrategy return false until the flag
        // is reset.
        setDialogShowing(true);
        taskId = networkManager.queryQsById(new ResponseHandler() {
            @Override
            public void handleMessage(int transactionId, int errorCode, Object result)
            {
                // Responses for other transaction ids are ignored. A null result or an error keeps
                // any earlier promptRes.
                if (transactionId != 15619) {
                    return;
                }
                if (result != null) {
                    AdInfo res = (AdInfo)result;
                    promptRes = res;
                }
            }
            
            @Override
            public void handleError(int transactionId, int errorCode, Object result)
            {
            }
        }, QsMgr.getQsId(context));
    }
    
    public void gotoThs(JSONObject params, ExitListener listener)
    {
        // Passes params to the bridge as a JSON string under the action name external_goto_ths,
        // then exits.
        KaiHuBridgeMgr.getInstance().doRspKaiHuSdk("external_goto_ths", params.toString());
        if (listener != null) {
            listener.doExit();
        }
    }
    
    public void setDialogShowing(boolean dialogShow)
    {
        dialogShowing = dialogShow;
    }
    
    public boolean isDialogShowing()
    {
        return dialogShowing;
    }
    
    public boolean hasStrategy(Context context)
    {
        // The checks run in order: null list, empty list, then whether findStrategyIndex finds a
        // match. Each call reloads the BrokerInfo through QsMgr.getQs.
        return QsMgr.getQs(context).getStrategies() != null && QsMgr.getQs(context).getStrategies().size() != 0 && getDefaultStrategyIndex(context) != -1;
    }
}
