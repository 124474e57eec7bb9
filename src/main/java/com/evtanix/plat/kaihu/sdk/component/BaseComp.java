/*
 * Base for host components: a RelativeLayout that supplies empty showData, start and stop hooks
 * for IComp and tracks the ids of request tasks a subclass starts. addTaskId records each id;
 * cancel asks QsRequestManager to cancel every recorded task, unless the manager has been
 * released, and then empties the list. setUnderViewGone hides an optional view that subclasses
 * assign to underView.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseComp extends RelativeLayout implements IComp {

    private List<Integer> mTaskIds = new ArrayList<>();//控件内部用到的任务ID

    protected View underView;

    public boolean isInit = false;

    public BaseComp(Context context) {
        super(context);
    }

    public BaseComp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseComp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void addTaskId(int taskId) {
        if (mTaskIds == null) {
            mTaskIds = new ArrayList<>();
        }

        // Duplicate ids are ignored, so cancel never cancels the same task twice.
        if (!mTaskIds.contains(taskId)) {
            mTaskIds.add(taskId);
        }
    }

    @Override
    public void showData() {
    }

    @Override
    public void cancel() {
        if (mTaskIds != null && !QsRequestManager.isReleased()) {
            int size = mTaskIds.size();
            QsRequestManager manager = QsRequestManager.getInstance(getContext());
            for (int i = 0; i < size; ++i) {
                manager.cancelTask(mTaskIds.get(i));
            }
            mTaskIds.clear();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    public void setUnderViewGone() {
        if (underView != null) {
            underView.setVisibility(GONE);
        }
    }
}
