/*
 * Receives the comment pages requested by QsCommentFragment and writes them into its adapter,
 * refresh layout and empty view. The fragment's page field chooses the path: page 1 replaces the
 * list and stops the pull refresh, while later pages append and stop the load-more indicator. A
 * page of fewer than 10 items marks the list as ended.
 */
package com.evtanix.plat.kaihu.fragment;

import android.content.Context;
import android.view.View;

import app.download.task.ErrorDisplayHandler;

import java.util.List;

class ListLoadHandler extends ErrorDisplayHandler {
    final QsCommentFragment fragment;

    ListLoadHandler(QsCommentFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        super.handleError(what, taskId, obj);
        // The error stops whichever indicator the failed request started, chosen by the current
        // page. A failed load-more steps the page back, so the next load-more asks for it again.
        if (fragment.page == 1) {
            fragment.refreshLayout.setRefreshing(false);
            return;
        } else {
            fragment.page--;
            fragment.refreshLayout.setLoading(false);
            return;
        }
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        // Only result 11265 with a non-null list is taken, and only while the activity is alive,
        // so replies arriving after the screen closed are dropped.
        if (what != 11265 || obj == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        obj = (List)obj;
        if (fragment.page == 1) {
            fragment.refreshLayout.setRefreshing(false);
            // Ten is the full page size assumed here: 7 items on page 1 turns further loading off,
            // while 10 items leaves it on.
            if (((List) (obj)).size() < 10) {
                fragment.refreshLayout.setNoMore(true);
            }
            // The empty view is only set on page 1, because an empty later page still leaves the
            // earlier items shown.
            if (((List) (obj)).size() == 0) {
                fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyView.setVisibility(View.GONE);
            }
            fragment.adapter.setItems(((List)obj));
            return;
        } else {
            fragment.refreshLayout.setLoading(false);
            if (((List) (obj)).size() < 10) {
                fragment.refreshLayout.setNoMore(true);
            }
            fragment.adapter.addItems(((List)obj));
            return;
        }
    }
}
