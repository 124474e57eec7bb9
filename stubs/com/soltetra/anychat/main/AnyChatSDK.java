/*
 * Stand-in for the AnyChat SDK's queue/session front (vendor code, not served), over the core
 * stand-in: login connects and logs in on the core; areas and queues are the core's business
 * objects (one area with one queue where nobody else waits). Results come back on the main looper.
 * No agent is on duty, so no service notice or video call arrives by itself.
 */
package com.soltetra.anychat.main;

import android.os.Handler;
import android.os.Looper;

import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.queue.AnyChatEnterAreaEvent;
import com.soltetra.anychat.queue.AnyChatEnterQueueEvent;
import com.soltetra.anychat.queue.AnyChatQueueChangeEvent;
import com.soltetra.anychat.queue.AnyChatQueueOpt;
import com.soltetra.anychat.queue.AnyChatSyncAreasEvent;
import com.soltetra.anychat.util.json.JSONArray;
import com.soltetra.anychat.util.json.JSONObject;
import com.soltetra.anychat.video.AnyChatVideoCallEvent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AnyChatSDK {
    private static AnyChatSDK sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<AnyChatLinkCloseEvent> mLinkCloseEvents = new CopyOnWriteArraySet<>();
    private final Set<AnyChatVideoCallEvent> mVideoCallEvents = new CopyOnWriteArraySet<>();
    private final Set<AnyChatQueueChangeEvent> mQueueChangeEvents = new CopyOnWriteArraySet<>();
    private String mAreaId;

    public static synchronized AnyChatSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AnyChatSDK();
        }
        return sInstance;
    }

    private AnyChatCoreSDK core() {
        return AnyChatCoreSDK.getInstance(null);
    }

    public void sdkInit(final AnyChatInitOpt opt) {
        final AnyChatCoreSDK core = core();
        core.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
        if (core.Connect(opt.serverIp, opt.serverPort) != 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (opt.loginEvent != null) {
                        opt.loginEvent.onDisconnect(new AnyChatResult(100, "connect failed"));
                    }
                }
            });
            return;
        }
        core.Login(opt.nickName, opt.password);
        final int userId = core.GetSelfUserId();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (opt.loginEvent != null) {
                    opt.loginEvent.onLogin(userId);
                }
            }
        });
    }

    public void initQueueOpt(AnyChatQueueOpt opt) {
    }

    public void getAreas(final AnyChatSyncAreasEvent event) {
        final JSONObject data = new JSONObject();
        JSONArray areas = new JSONArray();
        for (int id : AnyChatCoreSDK.ObjectGetIdList(AnyChatCoreSDK.ANYCHAT_OBJECT_TYPE_AREA)) {
            areas.put(new JSONObject().put("id", String.valueOf(id)).put("name",
                    AnyChatCoreSDK.ObjectGetStringValue(AnyChatCoreSDK.ANYCHAT_OBJECT_TYPE_AREA, id,
                            AnyChatCoreSDK.ANYCHAT_OBJECT_INFO_NAME)));
        }
        data.put("areas", areas);
        final int code = core().GetSelfUserId() != -1 ? 0 : 205;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                event.onSyncAreasDone(new AnyChatResult(code), data);
            }
        });
    }

    public void enterArea(String areaId, final AnyChatEnterAreaEvent event) {
        final JSONObject data = new JSONObject();
        final int code = known(AnyChatCoreSDK.ANYCHAT_OBJECT_TYPE_AREA, areaId) ? 0 : 100;
        if (code == 0) {
            mAreaId = areaId;
            JSONArray queues = new JSONArray();
            for (int id : AnyChatCoreSDK.ObjectGetIdList(AnyChatCoreSDK.ANYCHAT_OBJECT_TYPE_QUEUE)) {
                queues.put(new JSONObject().put("id", String.valueOf(id)));
            }
            data.put("areaId", areaId).put("queues", queues);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                event.onEnterAreaDone(new AnyChatResult(code), data);
            }
        });
    }

    public void enterQueue(String queueId, final AnyChatEnterQueueEvent event) {
        final JSONObject data = new JSONObject();
        final int code = mAreaId != null && known(AnyChatCoreSDK.ANYCHAT_OBJECT_TYPE_QUEUE, queueId) ? 0 : 100;
        if (code == 0) {
            // nobody else waits: first in line
            data.put("queueId", queueId).put("currentPos", 0).put("queueLength", 1);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                event.onEnqueueDone(new AnyChatResult(code), data);
            }
        });
    }

    private static boolean known(int type, String id) {
        if (id == null) {
            return false;
        }
        for (int known : AnyChatCoreSDK.ObjectGetIdList(type)) {
            if (String.valueOf(known).equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void cancelQueuing(AnyChatCallbackEvent event) {
        done(event);
    }

    public void leaveArea(AnyChatCallbackEvent event) {
        mAreaId = null;
        done(event);
    }

    private void done(final AnyChatCallbackEvent event) {
        if (event != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    event.onCallbackEvent(new AnyChatResult(0), new JSONObject());
                }
            });
        }
    }

    public void enterRoom(final String roomId, String password, final AnyChatCallbackEvent event) {
        int ret;
        try {
            ret = core().EnterRoom(Integer.parseInt(roomId), password);
        } catch (NumberFormatException e) {
            ret = core().EnterRoomEx(roomId, password);
        }
        final int code = core().GetSelfUserId() != -1 ? ret : 205;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (event != null) {
                    event.onCallbackEvent(new AnyChatResult(code), new JSONObject().put("roomId", roomId));
                }
            }
        });
    }

    public void requestVideoCall(int agentId, String param) {
        core().VideoCallControl(1, agentId, 0, 0, 0, param);
    }

    public void cancelVideoCall(int userId) {
        core().VideoCallControl(4, userId, 0, 0, 0, "");
    }

    public void hungupVideoCall(int userId) {
        core().VideoCallControl(4, userId, 0, 0, 0, "");
    }

    public void registerLinkCloseEvent(AnyChatLinkCloseEvent event) {
        if (event != null) {
            mLinkCloseEvents.add(event);
        }
    }

    public void unregisterLinkCloseEvent(AnyChatLinkCloseEvent event) {
        mLinkCloseEvents.remove(event);
    }

    public void registerVideoCallEvent(AnyChatVideoCallEvent event) {
        if (event != null) {
            mVideoCallEvents.add(event);
        }
    }

    public void unregisterVideoCallEvent(AnyChatVideoCallEvent event) {
        mVideoCallEvents.remove(event);
    }

    public void registerQueueChangeEvent(AnyChatQueueChangeEvent event) {
        if (event != null) {
            mQueueChangeEvents.add(event);
        }
    }

    public void unregisterQueueChangeEvent(AnyChatQueueChangeEvent event) {
        mQueueChangeEvents.remove(event);
    }
}
