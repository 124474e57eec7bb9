/*
 * Keeps a lazily created singleton stack of plugin activities, oldest at the bottom, filled by
 * push and emptied by remove. Lookups match by fully qualified class name and scan from the
 * bottom, so with duplicate classes the earliest-pushed instance wins. The finish helpers call
 * finish() on chosen entries, mostly those above a target index. Only finishAllActi and destroy
 * also empty the stack, and destroy drops the instance so the next getInstance starts with a fresh
 * empty stack.
 */
package com.evtanix.plat.kaihu.manager;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.activity.MainActi;
import com.evtanix.plat.kaihu.activity.PhoneVerificationActi;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityMgr {
    private static final String TAG = "ActivityMgr";
    private static ActivityMgr mInstance;
    private Stack<BasePluginActivity> mActiStack = new Stack<>();

    private ActivityMgr() {
    }

    /**
     * Finishes every tracked activity, sets the stack to null, then drops the instance; only a
     * later getInstance call yields a working manager again.
     */
    public static void destroy() {
        if (mInstance != null) {
            mInstance.release();
            mInstance = null;
        }
    }

    public static ActivityMgr getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityMgr();
        }
        return mInstance;
    }

    /**
     * Returns the bottom-most index whose class name equals name, or -1 when the stack is null,
     * empty or has no match; e.g. stack [Main, Verify, Detail] with Verify's name gives 1.
     */
    private int indexofActi(String name) {
        if (mActiStack == null || mActiStack.size() == 0) {
            Logger.debug(TAG, "not exist clsName " + name);
            return -1;
        }

        int count = mActiStack.size();
        for (int i = 0; i < count; i++) {
            BasePluginActivity acti = mActiStack.get(i);
            if (acti.getClass().getName().equals(name)) {
                return i;
            }
        }

        Logger.debug(TAG, "not exist clsName " + name);
        return -1;
    }

    private void release() {
        finishAllActi();
        if (mActiStack != null) {
            mActiStack.clear();
            mActiStack = null;
        }
    }

    /**
     * Finishes every activity except MainActi, PhoneVerificationActi and instances of clazz; this
     * method does not itself remove them from the stack.
     */
    public void clearActivity(Class clazz) {
        if (mActiStack != null && clazz != null) {
            for (BasePluginActivity acti : mActiStack) {
                String className = acti.getClass().getName();
                if (className.equals(MainActi.class.getName())
                        || className.equals(PhoneVerificationActi.class.getName())
                        || className.equals(clazz.getName())) {

                } else {
                    acti.finish();
                }
            }
        }
    }

    public boolean existActi(String name) {
        return indexofActi(name) != -1 ? true : false;
    }

    /**
     * acti is reset to null at the end of each non-matching pass, so after the loop it is non-null
     * only when a match broke out early; only that first match is finished.
     */
    public void finishActiByClsName(String clsName) {
        if (mActiStack == null || mActiStack.size() == 0) {
            return;
        }

        BasePluginActivity acti = null;
        int count = mActiStack.size();
        for (int i = 0; i < count; i++) {
            acti = mActiStack.get(i);
            if (acti.getClass().getName().equals(clsName)) {
                break;
            }
            acti = null;
        }

        if (null != acti) {
            acti.finish();
        }
    }

    public void finishAllActi() {
        if (mActiStack == null || mActiStack.size() == 0) {
            return;
        }

        // Copies the entries into a separate list and clears the stack before finishing, so the
        // finish calls run over the copy and not over the stack. An index failure while copying is
        // logged and that entry skipped.
        List<BasePluginActivity> actiList = new ArrayList<BasePluginActivity>();
        final int count = mActiStack.size();
        for (int i = 0; i < count; i++) {
            try {
                actiList.add(mActiStack.get(i));
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.error(TAG, e.getMessage());
            }
        }

        mActiStack.clear();
        for (BasePluginActivity acti : actiList) {
            acti.finish();
        }
        actiList.clear();
    }

    /**
     * 结束栈中位于目标Activity之上的所有Activity（不含目标Activity）
     * 从stack顶部开始往底部遍历，并finish所有遍历到的Activity，直至目标Activity
     */
    public void finishBeforeActi(String clsName) {
        // Example: stack [Main, Verify, A, B] with target Verify (index 1) finishes B and then A,
        // keeping Verify and everything below it; an unknown target finishes nothing.
        int destIndex = indexofActi(clsName);
        if (destIndex == -1) {
            return;
        }

        if (mActiStack == null || mActiStack.size() == 0) {
            return;
        }

        int count = mActiStack.size();
        for (int i = count - 1; i > destIndex; i--) {
            BasePluginActivity acti = mActiStack.get(i);
            acti.finish();
        }
    }


    /**
     * 结束栈中指定目标Activity及位于它之上的所有Activity
     * 目标Activity不存在时，结束PhoneVerificationActi之上的所有Activity
     * 从stack顶部开始往底部遍历，并finish所有遍历到的Activity，直至要finish的目标Activity
     */
    public void finishTopActiIncludeSelf(String clsName) {
        //查找要finish的目标Activity在stack中的位置
        int destIndex = indexofActi(clsName);
        // Fallback when the target is absent: start one above PhoneVerificationActi so that it
        // survives; e.g. [Main, Verify, A, B] gives start index 2 and finishes B and A. If neither
        // activity is found, nothing is finished.
        if (destIndex == -1) {
            destIndex = indexofActi(PhoneVerificationActi.class.getName());
            if (destIndex != -1) {
                destIndex++;
            }
        }
        if (destIndex == -1) {
            return;
        }

        if (mActiStack == null || mActiStack.size() == 0) {
            return;
        }

        int count = mActiStack.size();
        // Unlike finishBeforeActi the bound is inclusive, so the activity at destIndex is finished
        // as well.
        for (int i = count - 1; i >= destIndex; i--) {
            BasePluginActivity acti = mActiStack.get(i);
            acti.finish();
        }
    }

    public BasePluginActivity getActiByClsName(String name) {
        if (mActiStack == null || mActiStack.size() == 0) {
            return null;
        }

        int count = mActiStack.size();
        for (int i = 0; i < count; i++) {
            BasePluginActivity acti = mActiStack.get(i);
            if (acti.getClass().getName().equals(name)) {
                return acti;
            }
        }
        return null;
    }

    public int getActiSize() {
        return mActiStack != null ? mActiStack.size() : 0;
    }

    /**
     * Counts every entry whose class name matches exactly; a null or empty name returns 0 without
     * scanning.
     */
    public int getCountByClassName(String className){
        if (TextUtils.isEmpty(className))
            return 0;

        int count = 0;
        if (mActiStack != null){
            for (BasePluginActivity activity : mActiStack) {
                if (className.equals(activity.getClass().getName())){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * peek gives the most recently pushed entry; the result is null when the stack is null or
     * empty.
     */
    public BasePluginActivity getStackTopActivity() {
        BasePluginActivity activity = null;
        if (mActiStack != null && mActiStack.size() > 0) {
            activity = mActiStack.peek();
            Logger.debug(TAG, activity.getClass().getSimpleName());
        }
        return activity;
    }

    /**
     * Duplicates are ignored, so push adds an activity at most once; both push and remove do
     * nothing after release has set the stack to null.
     */
    public void push(BasePluginActivity acti) {
        if (mActiStack != null && !mActiStack.contains(acti)) {
            mActiStack.push(acti);
        }
    }

    public void remove(BasePluginActivity acti) {
        if (mActiStack != null && mActiStack.contains(acti)) {
            mActiStack.remove(acti);
        }
    }


}
