package com.evtanix.plat.kaihu.fragment;

import android.content.Context;
import android.os.Message;
import android.view.View;

import message.bus.core.base.handler.center.MessageCenter;
import app.download.task.ErrorDisplayHandler;

import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.sdk.component.OnlineNumLayout;

/**
 * Handles the home screen's data results and the timed messages that initialize components one by
 * one.
 */
class ComponentHandler extends ErrorDisplayHandler {
    final WellChosenFragment fragment;

    ComponentHandler(WellChosenFragment wellchosenfragment, Context context) {
        super(context);
        fragment = wellchosenfragment;
    }

    @Override
    public void handleError(int i, int j, Object obj) {
        super.handleError(i, j, obj);
        // For these error codes, the refresh spinner stops. A progress dialog built from the error
        // payload is shown only when no component has been laid out yet.
        if (i == -3 || i == -2 || i == -4 || i == -6 || i == -1) {
            fragment.refreshLayout.setRefreshing(false);
            if (fragment.contentLayout2.getChildCount() == 0) {
                fragment.showProgressDialog(obj);
            }
        }
    }

    @Override
    public void handleMessage(int i, int j, Object obj) {
        super.handleMessage(i, j, obj);
        // 16388 arrives once the component data has been fetched, and the screen is then rebuilt.
        if (i == 16388) {
            fragment.loadComponents();
        }
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int i = message.what;
        View view;
        int j;
        BaseComp basecomp;
        // Message 10 initializes the component at index `message.obj`. `isInit` is set only after
        // init and showData, and dispatchComponentState relies on it.
        if (i == 10) {
            if (fragment.getActivity() == null) {
                return;
            }
            try {
                Integer index = (Integer)message.obj;
                view = fragment.contentLayout2.getChildAt(index.intValue());
                j = fragment.contentLayout2.getChildCount();
                if (view instanceof BaseComp) {
                    basecomp = (BaseComp)view;
                    basecomp.init();
                    basecomp.showData();
                    basecomp.isInit = true;
                    // When the next sibling is an OnlineNumLayout, this component hides its own
                    // under view.
                    if (index.intValue() < j - 1 && (fragment.contentLayout2.getChildAt(index.intValue() + 1) instanceof OnlineNumLayout)) {
                        basecomp.setUnderViewGone();
                        return;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (i == 11 && fragment.getContext() != null && !fragment.isDetached()) {
            fragment.dismissProgressDialog();
            MessageCenter.getInstance().post(16389, 0, 0, null);
            fragment.refreshLayout.setRefreshing(false);
            return;
        }
    }
}
