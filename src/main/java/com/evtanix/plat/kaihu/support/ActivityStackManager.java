/*
 * Tracks live plugin activities in a stack that callers push to and remove from, so other code can
 * look them up by fully qualified class name, read the top one, or finish all of them or those
 * above a given one. The stack is held by a lazily created singleton. release() finishes
 * everything and drops both the stack and the instance, after which getInstance() builds a fresh
 * one with a new stack.
 */
package com.evtanix.plat.kaihu.support;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理
 */

public class ActivityStackManager {
	private static final String TAG = "ActivityMgr";

	private static ActivityStackManager instance;

	/**
	 * Index 0 is the oldest pushed activity and the end is the top; only destroyStack() sets it to
	 * null.
	 */
	private Stack<BasePluginActivity> activityStack = new Stack<>();

	private ActivityStackManager() {
	}

	public static void release() {
		if (instance != null) {
			instance.destroyStack();
			// Clearing the instance matters because a manager whose stack is null would silently
			// do nothing on every later call.
			instance = null;
		}
	}

	public static ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	/**
	 * 查找Activity
	 *
	 * @param activityName 活动名
	 * @return index
	 */
	private int findActivityIndex(String activityName) {
		if (activityStack != null && activityStack.size() != 0) {
			int size = activityStack.size();

			// Scans from the bottom, so when several entries share a class name, the index of the
			// oldest one is returned.
			for (int i = 0; i < size; ++i) {
				if (activityStack.get(i).getClass().getName().equals(activityName)) {
					return i;
				}
			}
		}

		KaiHuLogger.debug(TAG, "not exist clsName " + activityName);
		return -1;
	}

	/**
	 * 销毁所有栈中Activity
	 */
	private void destroyStack() {
		finishAll();
		if (activityStack != null) {
			activityStack.clear();
			activityStack = null;
		}
	}

	public boolean hasActivity(String activityClsName) {
		int index = findActivityIndex(activityClsName);
		return index != -1;
	}

	/**
	 * 结束栈中所有activity
	 */
	public void finishAll() {
		if (activityStack != null && activityStack.size() != 0) {
			// The stack is copied and cleared before any finish() call, so the finish loop runs
			// over a list that later changes to the stack cannot disturb.
			List<BasePluginActivity> tempActivityList = new ArrayList<>();
			int length = activityStack.size();
			for (int index = 0; index < length; index++) {
				try {
					tempActivityList.add(activityStack.get(index));
				} catch (ArrayIndexOutOfBoundsException exception) {
					KaiHuLogger.info(TAG, exception.getMessage());
				}
			}

			activityStack.clear();
			for (BasePluginActivity activity : tempActivityList) {
				activity.finish();
			}
			tempActivityList.clear();
		}
	}

	/**
	 * 结束栈中在指定类之上的activity
	 *
	 * @param activityName 基准activity
	 */
	public void finishAbove(String activityName) {
		int index = findActivityIndex(activityName);
		if (index == -1) {
			return;
		}

		if (activityStack != null && activityStack.size() != 0) {
			// Finishes from the top down to just above the match without removing any entries. For
			// example, stack A,B,C,D with B finishes D and then C, and both entries stay until
			// remove() is called.
			for (int c = activityStack.size() - 1; c > index; --c) {
				activityStack.get(c).finish();
			}
		}
	}

	public BasePluginActivity findActivity(String activityClsName) {
		if (activityStack != null && activityStack.size() != 0) {
			int index = 0;

			for (int size = activityStack.size(); index < size; ++index) {
				BasePluginActivity activity = activityStack.get(index);
				if (activity.getClass().getName().equals(activityClsName)) {
					return activity;
				}
			}
		}

		return null;
	}

	public int countActivities(String activityClsName) {
		if (TextUtils.isEmpty(activityClsName)) {
			return 0;
		}
		int count = 0;
		if (activityStack != null) {
			for (BasePluginActivity activity : activityStack) {
				if (activityClsName.equals(activity.getClass().getName())) {
					count++;
				}
			}
		}
		return count;
	}

	public BasePluginActivity getTopActivity() {
		if (activityStack != null && activityStack.size() > 0) {
			BasePluginActivity activity = activityStack.peek();
			KaiHuLogger.debug(TAG, "getStackTopActivity topActivity: "
				+ activity.getClass().getSimpleName());
			return activity;
		}
		return null;
	}

	public void push(BasePluginActivity activity) {
		// contains() keeps the same activity from being pushed twice.
		if (activityStack != null && !activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	public void remove(BasePluginActivity activity) {
		if (activityStack != null && activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
	}
}
