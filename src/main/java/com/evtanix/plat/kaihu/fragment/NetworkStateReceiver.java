/*
 * Turns system broadcasts into refreshes for WellChosenFragment. A home-key press while the
 * fragment is not paused sets pendingRefresh, which onResume or onHiddenChanged consume later. A
 * connectivity change with a network available refreshes at once, showing the pull indicator and
 * dismissing the progress dialog.
 */
package com.evtanix.plat.kaihu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.Logger2;

class NetworkStateReceiver extends BroadcastReceiver {
    final WellChosenFragment fragment;

    NetworkStateReceiver(WellChosenFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = AppUtils.getIntentAction(intent);
        if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
            String reason = AppUtils.getIntentStringExtra(intent, "reason");
            Logger2.log("WellChosenFragment", (new StringBuilder()).append("onReceive reason ").append(reason).toString());
            // The reason extra tells a home press apart from other system-dialog closes; any other
            // reason does nothing.
            if ("homekey".equals(reason)) {
                Logger2.log("WellChosenFragment", "press home");
                if (!fragment.paused) {
                    fragment.pendingRefresh = true;
                }
                return;
            }
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(action)) {
            Logger2.log("WellChosenFragment", "\u7F51\u7EDC\u72B6\u6001\u6539\u53D8\u4E86....");
            // Losing the network is only logged; the components shown stay as they are.
            if (!AppUtils.isNetworkAvailable(fragment.getActivity())) {
                Logger2.log("WellChosenFragment", "\u7F51\u7EDC\u4E0D\u53EF\u7528...");
                return;
            } else {
                Logger2.log("WellChosenFragment", "\u7F51\u7EDC\u5DF2\u8FDE\u63A5...");
                fragment.refreshLayout.setRefreshing(true);
                fragment.dismissProgressDialog();
                fragment.refresh();
                return;
            }
        }
    }
}
