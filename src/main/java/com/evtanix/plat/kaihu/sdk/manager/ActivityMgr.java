/*
 * Tracks plugin activities in a process-wide stack so they can be found, counted or finished by
 * class name. Entries are added with push and taken out with remove. The finish methods call
 * finish on matches, but only finishAllActi also empties the stack. Index 0 is the oldest entry,
 * while peek returns the newest. destroy finishes everything and drops the instance, so the next
 * getInstance builds a fresh, empty one.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.sdk.base.BasePluginActivity;
import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityMgr {

    private static ActivityMgr mInstance = null;

    private final static String TAG = "ActivityMgr";

    /**
     * Nulled by release. Every method checks for that, so calls on an instance kept after destroy
     * do nothing or return empty results.
     */
    private Stack<BasePluginActivity> mActiStack;

    private ActivityMgr() {
        mActiStack = new Stack<BasePluginActivity>();
    }

    public static void destroy() {
        if (null != mInstance) {
            mInstance.release();
            mInstance = null;
        }
    }

    /**
     * 单例
     */
    public static ActivityMgr getInstance() {
        if (null == mInstance) {
            mInstance = new ActivityMgr();
        }
        return mInstance;
    }

    /**
     * Scans from the bottom, so with two instances of one class the older one's index is returned;
     * -1 means absent and is logged.
     */
    private int indexofActi(String clsName) {
        if (null == mActiStack || mActiStack.size() == 0) {
            // do nothing
        } else {
            int size = mActiStack.size();
            for (int i = 0; i < size; i++) {
                if (mActiStack.get(i).getClass().getName().equals(clsName)) {
                    return i;
                }
            }
        }
        Logger.debug(TAG, "not exist clsName " + clsName);
        return -1;
    }

    private void release() {
        finishAllActi();
        if (null != mActiStack) {
            mActiStack.clear();
            mActiStack = null;
        }
    }

    public boolean existActi(String clsName) {
        int index = indexofActi(clsName);
        return (index != -1);

    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActiByClsName(String clsName) {
        if (null == mActiStack || mActiStack.size() == 0) {
            return;
        }
        int size = mActiStack.size();
        BasePluginActivity activity = null;
        // Only the oldest match is finished. activity is reset to null on each miss, so a scan
        // with no match finishes nothing.
        for (int i = 0; i < size; i++) {
            activity = mActiStack.get(i);
            if (activity.getClass().getName().equals(clsName)) {
                break;
            } else {
                activity = null;
            }
        }
        if (null != activity) {
            activity.finish();
        }

    }

    /**
     * Copies the entries and clears the stack before calling finish, so the finishing loop runs
     * over the copy, not the stack.
     */
    public void finishAllActi() {
        if (null == mActiStack || mActiStack.size() == 0) {
            return;
        }
        List<BasePluginActivity> deleteList = new ArrayList<BasePluginActivity>();
        int size = mActiStack.size();
        for (int i = 0; i < size; i++) {
            // size is read once; if the stack shrinks while copying, the failed get is logged and
            // skipped instead of aborting.
            try {
                deleteList.add(mActiStack.get(i));
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        mActiStack.clear();

        for (BasePluginActivity acti : deleteList) {
            acti.finish();
        }
        deleteList.clear();
    }

    /**
     * Finishes every entry above the oldest instance of clsName, newest first, keeping that
     * instance. Example: for stack [A, B, C, D] and B, index is 1, so D then C are finished;
     * entries stay in the stack.
     */
    public void finishBeforeActi(String clsName) {
        int index = indexofActi(clsName);
        if (index == -1) {
            return;
        }
        if (null == mActiStack || mActiStack.size() == 0) {
            return;
        }
        int size = mActiStack.size();
        for (int i = size - 1; i > index; i--) {
            mActiStack.get(i).finish();
        }
    }

    public BasePluginActivity getActiByClsName(String clsName) {
        if (null == mActiStack || mActiStack.size() == 0) {
            return null;
        }
        int size = mActiStack.size();
        for (int i = 0; i < size; i++) {
            BasePluginActivity acti = mActiStack.get(i);
            if (acti.getClass().getName().equals(clsName)) {
                return acti;
            }
        }
        return null;

    }

    public int getActiSize() {
        if (null != mActiStack) {
            return mActiStack.size();
        }
        return 0;
    }

    /**
     * 获取指定类的Activity数量
     */
    public int getCountByClassName(String className) {
        // Names must match exactly, so subclasses of className are not counted.
        if (TextUtils.isEmpty(className)) {
            return 0;
        }
        int size = 0;
        if (null != mActiStack) {
            for (BasePluginActivity activity : mActiStack) {
                String clsName = activity.getClass().getName();
                if (className.equals(clsName)) {
                    ++size;
                }
            }
        }
        return size;
    }

    /**
     * 栈顶元素
     */
    public BasePluginActivity getStackTopActivity() {
        if (null != mActiStack && mActiStack.size() > 0) {
            BasePluginActivity activity = mActiStack.peek();
            Logger.debug(TAG, activity.getClass().getSimpleName());
            return activity;
        }
        return null;
    }

    /**
     * 压入任务栈中
     */
    public void push(BasePluginActivity activity) {
        // contains uses equals, so pushing the same activity twice leaves one entry at its first
        // position.
        if (null != mActiStack && !mActiStack.contains(activity)) {
            mActiStack.push(activity);
        }
    }

    /**
     * 从栈中移出
     */
    public void remove(BasePluginActivity activity) {
        // Removes the first equal entry wherever it sits, not only the top.
        if (null != mActiStack && mActiStack.contains(activity)) {
            mActiStack.remove(activity);
        }
    }
}
