/*
 * Shared flow for the open actions: doAction stores the activity, callback and request code, lets
 * the subclass read its permission needs from the model, then requests the camera, plus audio when
 * needAudioPermission says so. A full grant calls the subclass's onPermissionGranted. A refusal
 * shows the settings dialog, and an exception from the request reports ERROR_PERMISSION through
 * the callback.
 */
package com.evtanix.plat.kaihu.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.util.PermissionUtils;

public abstract class BaseAction implements IOpenAction {

    public static final String RESULT_DATA_OK = "0";
    public static final String RESULT_DATA_FAIL = "1";
    public static final String ERROR_DATA = "\u8fd4\u56de\u6570\u636e\u5f02\u5e38";
    public static final String ERROR_PERMISSION = "\u6743\u9650\u7533\u8bf7\u9519\u8bef";
    public static final String OK_DATA = "";
    private int id = 0;

    /**
     * Action名字
     */
    protected String actionName = getClass().getSimpleName();
    protected Activity activity;
    protected OpenActionDataCallBack callBack;
    protected int requestCode;

    @Override
    public void doAction(final Activity context, final IModel model, OpenActionDataCallBack callBack, int requestCode) {
        activity = context;
        this.callBack = callBack;
        this.requestCode = requestCode;
        // Must run before requestPermission, because a subclass may set here the flags that
        // needAudioPermission reads.
        parseModelPermission(model);
        requestPermission(context, model);
    }

    private void onPermissionResult(Activity context, final IModel model, @NonNull PermissionResult t) {
        if (t.isAllGranted()) {
            onPermissionGranted(model);
        } else {
            doPermissionRefuse(context);
        }
    }

    private void requestPermission(final Activity context, final IModel model) {
        PermissionResultListener listener = new PermissionResultListener() {
            @Override
            public void onResult(@NonNull PermissionResult permissionResult) {
                onPermissionResult(context, model, permissionResult);
            }

            public void onException(@NonNull Exception e) {
                onPermissionException();
            }
        };
        // The cast needs a FragmentActivity; any other Activity throws ClassCastException.
        if (needAudioPermission()) {
            PermissionUtils.requestCameraAndAudio((FragmentActivity) context, listener);
        } else {
            PermissionUtils.requestCamera((FragmentActivity) context, listener);
        }
    }

    private void doPermissionRefuse(Context context) {
        // No dialog is shown once the activity is finishing, and the callback is not called on
        // refusal.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            PermissionUtils.showPermissionSettingDialog(context, null, PermissionUtils.getCameraAudioNames(context), null);
        }
    }

    protected void onPermissionException() {
        if (callBack != null) {
            callBack.onError(ERROR_PERMISSION);
        }
    }

    protected abstract void onPermissionGranted(IModel model);

    protected abstract boolean needAudioPermission();

    protected void parseModelPermission(IModel model) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Null or empty input becomes OK_DATA, so result maps never carry null for these keys.
     */
    protected String getDataString(String data) {
        if (TextUtils.isEmpty(data)) {
            return OK_DATA;
        }
        return data;
    }

    protected synchronized int getId() {
        // Wraps before overflow: when id reaches Integer.MAX_VALUE it resets to 0, so the next id
        // returned is 1; synchronized keeps ids unique across threads.
        if (id >= Integer.MAX_VALUE) {
            id = 0;
        }

        return ++id;
    }
}
