/*
 * Drives the home screen of WellChosenFragment by reaching straight into its fields and methods.
 * Message 10 carries a child index and initializes that component. Message 11 closes the loading
 * state once the last component is due, and result 16388 makes the fragment build its components.
 * Errors stop the pull-to-refresh indicator and, while no component is on screen yet, pass the
 * error object to the fragment's progress dialog.
 */
package com.evtanix.plat.kaihu.fragment;

import android.content.Context;
import android.os.Message;
import android.view.View;

import message.bus.core.base.handler.center.MessageCenter;
import app.download.task.ErrorDisplayHandler;

import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.sdk.component.OnlineNumLayout;

class ComponentHandler extends ErrorDisplayHandler {
    final WellChosenFragment fragment;

    ComponentHandler(WellChosenFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        super.handleError(what, taskId, obj);
        // Only these five error codes touch the layout; any other code is left to the superclass
        // handling alone.
        if (what == -3 || what == -2 || what == -4 || what == -6 || what == -1) {
            fragment.refreshLayout.setRefreshing(false);
            // An empty layout means nothing was ever shown, so the error goes to the dialog rather
            // than leaving a blank screen.
            if (fragment.componentLayout.getChildCount() == 0) {
                fragment.showProgressDialog(obj);
            }
        }
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        super.handleMessage(what, taskId, obj);
        if (what == 16388) {
            fragment.loadComponents();
        }
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
        View view;
        int childCount;
        BaseComp comp;
        if (what == 10) {
            // A delayed message can arrive after the fragment has left its activity; the component
            // is then left untouched.
            if (fragment.getActivity() == null) {
                return;
            }
            try {
                Integer index = (Integer)message.obj;
                view = fragment.componentLayout.getChildAt(index.intValue());
                childCount = fragment.componentLayout.getChildCount();
                if (view instanceof BaseComp) {
                    comp = (BaseComp)view;
                    comp.init();
                    comp.showData();
                    // isInit is what lets the fragment's dispatchComponentState start, stop and
                    // refresh this component later.
                    comp.isInit = true;
                    // The index must not be the last child before the next one is read; for
                    // example, index 2 of 5 children checks child 3, and an OnlineNumLayout there
                    // makes this component hide its lower view.
                    if (index.intValue() < childCount - 1 && (fragment.componentLayout.getChildAt(index.intValue() + 1) instanceof OnlineNumLayout)) {
                        comp.setUnderViewGone();
                        return;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (what == 11 && fragment.getContext() != null && !fragment.isDetached()) {
            fragment.dismissProgressDialog();
            // Posted on the MessageCenter bus with zeros and no payload once loading is finished.
            MessageCenter.getInstance().post(16389, 0, 0, null);
            fragment.refreshLayout.setRefreshing(false);
            return;
        }
    }
}
