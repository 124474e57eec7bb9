/*
 * Single callback fired when a step finishes, such as dismissing a dialog.
 */
package com.evtanix.plat.kaihu.api;

/**
 * 开户步骤完成监听接口
 */
public interface OnActionFinishListener {
    void onActionFinish();
}
