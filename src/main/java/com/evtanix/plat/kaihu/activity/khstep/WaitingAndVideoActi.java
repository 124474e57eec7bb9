/*
 * Shows a waiting screen while AnyChat SDK object events are worked through, then switches to the
 * video layout when the call event of type 3 arrives. After a successful login it sets options and
 * sends a control call. The object events that follow record object ids, send further control
 * calls, show the waiting position, and register this activity for video call events. Call events
 * answer a request, report errors through handleError, and enter the room given by the event. It
 * relies on the inherited anyChat, videoParams, roomId and closeVideo.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatObjectEvent;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.ArrayList;
import java.util.List;

public class WaitingAndVideoActi extends VideoActi implements AnyChatObjectEvent {

    private RelativeLayout waitingLayout;
    private RelativeLayout videoLayout;
    private TextView waitingPromptView;
    private List<Integer> pendingObjectIds = new ArrayList<Integer>();

    private static final String TAG = VideoActi.class.getSimpleName();

    /**
     * The parameters travel as the string from toString, under the key "videoParams".
     */
    public static Intent createIntent(Context context, VideoParams videoParams) {
        Intent intent = new Intent(context, WaitingAndVideoActi.class);
        intent.putExtra("videoParams", videoParams.toString());
        return intent;
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // Only error code zero counts as a successful login; any other code is left to the
        // inherited handling.
        if (dwErrorCode == 0) {
            AnyChatCoreSDK.SetSDKOptionInt(200, 0);
            AnyChatCoreSDK.ObjectSetIntValue(8, dwUserId, 9, 10);
            AnyChatCoreSDK.ObjectSetIntValue(8, dwUserId, 10, -1);
            AnyChatCoreSDK.ObjectControl(4, -1, 3, dwUserId, 0, 0, 0, "");
        } else {
            super.OnAnyChatLoginMessage(dwUserId, dwErrorCode);
        }
    }

    @Override
    public void OnAnyChatObjectEvent(int dwObjectType, int dwObjectId, int dwEventType, int dwParam1, int dwParam2, int dwParam3, int dwParam4, String strParam) {
        KaiHuLogger.debug(TAG, "OnAnyChatObjectEvent: dwObjectType:" + dwObjectType + " dwObjectId:" + dwObjectId + " dwEventType:" + dwEventType + " dwParam1:" + dwParam1 + " dwParam2" + dwParam2 + " dwParam3:" + dwParam3 + " dwParam4" + dwParam4 + " strParam:" + strParam);

        // Cases are chosen by event type alone, except type 2, which also needs object type 4.
        switch (dwEventType) {
            case 1:
                // Ids from type 1 events are kept in arrival order, and only the first is ever
                // used.
                pendingObjectIds.add(dwObjectId);
                break;
            case 2:
                if (dwObjectType == 4) {
                    // A configured area id takes precedence over the recorded ids, with -1 meaning
                    // none is configured; if neither exists, nothing is sent.
                    if (videoParams.isVideoTypeFive() && videoParams.getAreaId() != -1) {
                        AnyChatCoreSDK.ObjectControl(4, videoParams.getAreaId(), 401, 0, 0, 0, 0, "");
                    } else {
                        if (pendingObjectIds.size() > 0) {
                            AnyChatCoreSDK.ObjectControl(4, pendingObjectIds.get(0), 401, 0, 0, 0, 0, "");
                        }
                    }
                }
                break;
            case 402:
                int[] list = AnyChatCoreSDK.ObjectGetIdList(5);
                // Same rule for the queue: the configured queue id when set, otherwise the first
                // id the SDK lists, otherwise nothing.
                if (videoParams.isVideoTypeFive() && videoParams.getQueueId() != -1) {
                    AnyChatCoreSDK.ObjectControl(5, videoParams.getQueueId(), 501, 0, 0, 0, 0, "");
                } else if (list.length > 0) {
                    AnyChatCoreSDK.ObjectControl(5, list[0], 501, 0, 0, 0, 0, "");
                }
                break;
            case 501:
                AnyChatCoreSDK.ObjectGetIntValue(5, dwObjectId, 504);

                int queueLength = AnyChatCoreSDK.ObjectGetIntValue(5, dwObjectId, 502);
                // The value from the SDK is shown plus one, so a length of 2 appears as 3.
                waitingPromptView.setText(getString(R.string.kaihu_text_waiting_notice, queueLength + 1));
                break;
            case 502:
                // Call events reach OnAnyChatVideoCallEvent only after this registration.
                anyChat.SetVideoCallEvent(this);
                break;
            case 604:
                // The reply is sent here only when the parameters have the service call off, and
                // it carries dwParam1 and the parameters' send info.
                if (!videoParams.isServiceCallOn()) {
                    AnyChatCoreSDK.getInstance(null).VideoCallControl(1, dwParam1, 0, 0, 0, videoParams.getSendInfo());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        KaiHuLogger.debug(TAG, "OnAnyChatVideoCallEvent: dwEventType:" + dwEventType + " dwUserId:" + dwUserId
                + " dwErrorCode:" + dwErrorCode + " dwFlags:" + dwFlags + " dwParam:" + dwParam + " userStr:" + userStr);

        switch (dwEventType) {
            case 1:
                // A type 1 call event is answered at once with control type 2 for the same user.
                anyChat.VideoCallControl(2, dwUserId, 0, 0, 0, "");
                break;
            case 2:
                if (dwErrorCode == 0) {
                    // On success, video types four and five send nothing; any other type sends
                    // control type 2 with code 100101 for the user.
                    if (!videoParams.isVideoTypeFour() && !videoParams.isVideoTypeFive()) {
                        anyChat.VideoCallControl(2, dwUserId, 100101, 0, 0, "");
                    }
                } else {
                    // Each known error code is given a readable reason for handleError; any other
                    // non-zero code is ignored.
                    if (dwErrorCode == 100101) {
                        handleError(dwErrorCode, userStr, "源用户主动放弃会话");
                    } else if (dwErrorCode == 100102) {
                        handleError(dwErrorCode, userStr, "目标用户不在线");
                    } else if (dwErrorCode == 100103) {
                        handleError(dwErrorCode, userStr, "目标用户忙");
                    } else if (dwErrorCode == 100104) {
                        handleError(dwErrorCode, userStr, "目标用户拒绝会话");
                    } else if (dwErrorCode == 100105) {
                        handleError(dwErrorCode, userStr, "会话请求超时");
                    } else if (dwErrorCode == 100106) {
                        handleError(dwErrorCode, userStr, "网络断线");
                    }
                }
                break;
            case 3:
                // Swaps the waiting layout for the video layout and reveals the right button,
                // which initViews hid.
                waitingLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                setRightVisibility(View.VISIBLE);

                // The room id from the event is stored in the inherited roomId before the room is
                // entered.
                roomId = dwParam;
                anyChat.EnterRoom(dwParam, "");
                break;
            case 4:
                // Type four sends one of two system texts, chosen by dwParam 0 or 2, and then
                // closes the video; other dwParam values do nothing. Every other type goes through
                // handleError.
                if (videoParams.isVideoTypeFour()) {
                    if (dwParam == 0) {
                        sendTextMessage(-1, "SYS:10001");
                        closeVideo();
                    } else if (dwParam == 2) {
                        sendTextMessage(-1, "SYS:10000");
                        closeVideo();
                    }
                } else {
                    handleError(dwErrorCode, userStr, "SYS:10000");
                }
                break;
        }
    }

    @Override
    protected void initAnyChat() {
        super.initAnyChat();
        // Object events arrive only after this registration, which follows the base setup.
        anyChat.SetObjectEvent(this);
    }

    private void handleError(int dwErrorCode, String userStr, final String result) {
        // Does nothing for video type four; for any other type it reports the error to the
        // inherited onVideoCallError and then closes the video.
        if (!videoParams.isVideoTypeFour()) {
            onVideoCallError(dwErrorCode, result, userStr);
            closeVideo();
        }
    }

    @Override
    protected void initViews() {
        // Replaces the base content with the combined waiting and video layout; the base initViews
        // runs last, after this layout is in place.
        contentLayout.removeAllViews();
        setContentView(R.layout.kaihu_page_waiting_and_video);

        setRightVisibility(View.GONE);

        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        waitingLayout = (RelativeLayout) findViewById(R.id.rl_waiting);
        waitingPromptView = (TextView) findViewById(R.id.tv_wait_prompt);
        // Starts on the waiting half, with the video half hidden until the call start event.
        waitingLayout.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.GONE);

        waitingPromptView.setText(getString(R.string.kaihu_video_connect, "..."));

        super.initViews();
    }
}
