/*
 * Fills the message list from each page reply and resets the pull-to-refresh widget. The
 * activity's refreshing flag decides whether the rows replace or extend the list, and the page
 * size decides whether more loading stays possible.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.view.View;

import com.evtanix.plat.kaihu.model.PushMessage;

import java.util.List;

import com.evtanix.plat.kaihu.net.AccountRequest;

/**
 * Page replies of the message list. A refresh replaces the rows, a load-more appends them; a page
 * shorter than 10 rows shows the "no more" footer.
 */
class MsgCenterCallback extends AccountRequest {
    final MsgCenterActivity activity;

    MsgCenterCallback(MsgCenterActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(int taskId, int retcode, Object data) {
        // Anything other than a list counts as no rows, and the adapter skips null when adding.
        List<PushMessage> list = data instanceof List ? (List<PushMessage>) data : null;
        if (activity.refreshing) {
            activity.adapter.setData(list);
            activity.refreshLayout.setRefreshing(false);
        } else {
            activity.adapter.addData(list);
            activity.refreshLayout.setLoading(false);
        }
        // Ten rows makes a full page: 7 rows shows the footer and turns load-more off, while 10
        // rows keeps load-more on.
        boolean noMore = list == null || list.size() < 10;
        activity.footerEmpty.setVisibility(noMore ? View.VISIBLE : View.GONE);
        activity.refreshLayout.setLoadEnabled(!noMore);
    }

    @Override
    public void handleError(int taskId, int retcode, Object data) {
        super.handleError(taskId, retcode, data);
        activity.refreshLayout.setRefreshing(false);
        activity.refreshLayout.setLoading(false);
    }
}
