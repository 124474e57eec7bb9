/*
 * Process-wide entry point that lets a host app run one open-account step. doActionByParam picks
 * an action by the model's runtime type, starts it with a fixed request code, and keeps it so the
 * host can forward onActivityResult to it later. It also holds the host-set qsId and qsName, a
 * flag recording that a step was launched from outside, and the voice SDK setup. The host must
 * route its Activity results here, or actions that depend on onActivityResult never report back.
 */
package com.evtanix.plat.kaihu.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.api.action.AiVideoRecordAction;
import com.evtanix.plat.kaihu.api.action.AnychatAction;
import com.evtanix.plat.kaihu.api.action.LiveDetectorAction;
import com.evtanix.plat.kaihu.api.action.TakePhotoAction;
import com.evtanix.plat.kaihu.api.action.VideoRecordAction;
import com.evtanix.plat.kaihu.api.model.AiVideoRecordModel;
import com.evtanix.plat.kaihu.api.model.AnychatModel;
import com.evtanix.plat.kaihu.api.model.LiveDetectorModel;
import com.evtanix.plat.kaihu.api.model.TakePhotoModel;
import com.evtanix.plat.kaihu.api.model.VideoRecordModel;
import com.zenvivo.customSynthesize.library.SynthesizeSdk;
import com.zenvivo.recognize.library.AsrSdk;

/**
 * description ：三方App传递参数到开户模块总管理器
 */
public class KaiHuOpenApiManager {

    /**
     * Only the most recently started action; a new doActionByParam call replaces it, and later
     * results then go to the new one.
     */
    private IOpenAction iOpenAction;

    private static volatile KaiHuOpenApiManager kaiHuOpenApiMgr;

    private KaiHuOpenApiManager() {
    }

    private boolean isNotInKaiHu = false;

    private String qsId = "";
    private String qsName = "";

    /**
     * Double-checked locking; volatile on the field makes the second null check see a fully built
     * instance.
     */
    public static KaiHuOpenApiManager getInstance() {
        if (kaiHuOpenApiMgr == null) {
            synchronized (KaiHuOpenApiManager.class) {
                if (kaiHuOpenApiMgr == null) {
                    kaiHuOpenApiMgr = new KaiHuOpenApiManager();
                }
            }
        }
        return kaiHuOpenApiMgr;
    }

    public boolean isNotInKaiHu() {
        return isNotInKaiHu;
    }

    public void setNotInKaiHu(boolean notInKaiHu) {
        isNotInKaiHu = notInKaiHu;
    }

    public String getQsId() {
        return qsId;
    }

    public void setQsId(String qsId) {
        this.qsId = qsId;
    }

    public String getQsName() {
        return qsName;
    }

    public void setQsName(String qsName) {
        this.qsName = qsName;
    }

    public static final int VIDEO_RECORD_REQUEST_CODE = 10001;
    public static final int ANYCHAT_REQUEST_CODE = 10002;
    public static final int LIVE_DETECTOR_REQUEST_CODE = 10003;
    public static final int TAKE_PHOTO_REQUEST_CODE = 10004;
    public static final int AI_VIDEO_RECORD_REQUEST_CODE = 10005;

    /**
     * Forwards every result regardless of requestCode, leaving the action to interpret it; nothing
     * happens before the first doActionByParam.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iOpenAction != null) {
            iOpenAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 如果传入以下类型实例，则跳转到对应的 Action
     * <p>
     * {@link VideoRecordModel}  录屏  {@link VideoRecordAction}
     * {@link AnychatModel}      视频  {@link AnychatAction}
     * {@link LiveDetectorModel} 活体  {@link LiveDetectorAction}
     * {@link TakePhotoModel}    拍照  {@link TakePhotoAction}
     * {@link AiVideoRecordModel} AI 录屏 {@link AiVideoRecordAction}
     *
     * @param context
     * @param model
     * @param callBack
     */
    public void doActionByParam(final Activity context, final IModel model, final OpenActionDataCallBack callBack) {
        // Set before the argument check, so even a call rejected for null arguments switches
        // getEnvironmentChannel to "other"; only setNotInKaiHu sets it back.
        isNotInKaiHu = true;
        if (context == null || model == null || callBack == null) return;
        // Checks run in this order and the first match wins; a model matching none is ignored, the
        // callback is never called and iOpenAction keeps its previous action.
        if (model instanceof AnychatModel) {
            iOpenAction = new AnychatAction();
            iOpenAction.doAction(context, model, callBack, ANYCHAT_REQUEST_CODE);
            return;
        }
        if (model instanceof LiveDetectorModel) {
            iOpenAction = new LiveDetectorAction();
            iOpenAction.doAction(context, model, callBack, LIVE_DETECTOR_REQUEST_CODE);
            return;
        }
        if (model instanceof TakePhotoModel) {
            iOpenAction = new TakePhotoAction();
            iOpenAction.doAction(context, model, callBack, TAKE_PHOTO_REQUEST_CODE);
            return;
        }
        if (model instanceof AiVideoRecordModel) {
            iOpenAction = new AiVideoRecordAction();
            iOpenAction.doAction(context, model, callBack, AI_VIDEO_RECORD_REQUEST_CODE);
            return;
        }
        if (model instanceof VideoRecordModel) {
            iOpenAction = new VideoRecordAction();
            iOpenAction.doAction(context, model, callBack, VIDEO_RECORD_REQUEST_CODE);
            return;
        }

    }

    /**
     * Initializes the synthesis and recognition SDKs with the same credentials.
     */
    public void initVoiceSdk(Context context) {
        SynthesizeSdk.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
        AsrSdk.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
    }

    /**
     * "other" once a step has been launched through doActionByParam or setNotInKaiHu(true),
     * otherwise "kh".
     */
    public String getEnvironmentChannel() {
        return (isNotInKaiHu) ? "other" : "kh";
    }

}
