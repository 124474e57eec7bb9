package com.evtanix.plat.kaihu.api;

import android.app.Activity;
import android.content.Intent;

public interface IOpenAction {

    /**
     * Receives the result of the activity started by doAction.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 调用具体方法
     *
     * @param context
     * @param model
     * @param callBack
     * @param requestCode
     */
    void doAction(Activity context, IModel model, OpenActionDataCallBack callBack, int requestCode);
}
