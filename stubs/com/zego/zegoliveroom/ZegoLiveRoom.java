/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), written from the calls ZegoActivity makes.
 * The real engine is not available; this keeps the witness page running without video. Rooms are
 * kept in this process: a login returns the streams other instances publish in the same room, and
 * publishing or stopping a stream tells the other members' room callbacks (2001 added, 2002 deleted).
 * Results are delivered on the main looper, as the engine does.
 */
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoChatRoomCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZegoLiveRoom {

    public interface SDKContextEx {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();

        long getLogFileSize();
    }

    private static SDKContextEx sdkContext;
    private static String userId = "";
    private static String userName = "";
    private static final Map<String, List<ZegoLiveRoom>> ROOMS = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean inited;
    private String roomId;
    private ZegoStreamInfo published;
    private IZegoChatRoomCallback chatRoomCallback;
    private IZegoRoomCallback roomCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private View previewView;
    private boolean previewing;
    private final List<String> playing = new ArrayList<>();

    public static void setSDKContext(SDKContextEx context) {
        sdkContext = context;
    }

    public static void setUser(String id, String name) {
        userId = id == null ? "" : id;
        userName = name == null ? "" : name;
    }

    /**
     * setConfig, requireHardwareEncoder, requireHardwareDecoder, setDomainName and setTestEnv do
     * nothing in this stub, whereas in the Zego SDK they configure the engine, for example its
     * codecs or its test environment.
     */
    public static void setConfig(String config) {
    }

    public static void requireHardwareEncoder(boolean require) {
    }

    public static void requireHardwareDecoder(boolean require) {
    }

    public static void setDomainName(String domain, boolean https, boolean strict) {
    }

    public static void setTestEnv(boolean testEnv) {
    }

    /** Fails with code 1 when no SDK context was set or the sign data is empty. */
    public boolean initSDK(long appId, String signData, final IZegoInitSDKCompletionCallback callback) {
        // Only the context and the presence of sign data are checked, and initSDK always returns
        // true; the Zego SDK checks the app id and sign with its service, so a wrong sign that
        // fails there gives code 0 here.
        final int code = (sdkContext == null || signData == null || signData.length() == 0) ? 1 : 0;
        inited = code == 0;
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitSDK(code);
                }
            });
        }
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        inited = false;
        return true;
    }

    /**
     * Ignored here, as is setPreviewViewMode, whereas the SDK applies the latency mode and the
     * preview scaling.
     */
    public void setLatencyMode(int mode) {
    }

    public void setChatRoomCallback(IZegoChatRoomCallback callback) {
        chatRoomCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public boolean loginChatRoom(String token) {
        final int code = inited ? 0 : 1;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (chatRoomCallback != null) {
                    chatRoomCallback.onChatRoomLogin(code);
                }
            }
        });
        return true;
    }

    /** Joins the room and reports the streams the other members publish in it. */
    public boolean loginRoom(String room, String roomName, int role, final IZegoLoginCompletionCallback callback) {
        if (!inited || room == null) {
            post(callback, 1, new ZegoStreamInfo[0]);
            return true;
        }
        logoutRoom();
        roomId = room;
        List<ZegoStreamInfo> streams = new ArrayList<>();
        synchronized (ROOMS) {
            List<ZegoLiveRoom> members = ROOMS.get(room);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(room, members);
            }
            for (ZegoLiveRoom other : members) {
                if (other.published != null) {
                    streams.add(other.published);
                }
            }
            members.add(this);
        }
        post(callback, 0, streams.toArray(new ZegoStreamInfo[0]));
        return true;
    }

    private void post(final IZegoLoginCompletionCallback callback, final int code, final ZegoStreamInfo[] streams) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginCompletion(code, streams);
            }
        });
    }

    public boolean logoutRoom() {
        stopPublishing();
        playing.clear();
        if (roomId != null) {
            synchronized (ROOMS) {
                List<ZegoLiveRoom> members = ROOMS.get(roomId);
                if (members != null) {
                    members.remove(this);
                    if (members.isEmpty()) {
                        ROOMS.remove(roomId);
                    }
                }
            }
            roomId = null;
        }
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean setPreviewView(Object view) {
        previewView = view instanceof View ? (View) view : null;
        return true;
    }

    /**
     * Only records whether a View was set, so it returns false without one; no camera is opened
     * and nothing is drawn, unlike the SDK, which starts the camera preview in that view.
     */
    public boolean startPreview() {
        previewing = previewView != null;
        return previewing;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    /** Publishing needs a room; the other members are told the stream was added (2001). */
    public boolean startPublishing(final String streamId, String title, int flag) {
        final int code = (roomId == null || streamId == null || streamId.length() == 0) ? 1 : 0;
        if (code == 0) {
            ZegoStreamInfo info = new ZegoStreamInfo();
            info.streamID = streamId;
            info.userID = userId;
            info.userName = userName;
            published = info;
            notifyOthers(2001, info);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (publisherCallback != null) {
                    publisherCallback.onPublishStateUpdate(code, streamId, new HashMap<String, Object>());
                }
            }
        });
        return code == 0;
    }

    public boolean stopPublishing() {
        if (published != null) {
            ZegoStreamInfo info = published;
            published = null;
            notifyOthers(2002, info);
        }
        return true;
    }

    private void notifyOthers(final int type, final ZegoStreamInfo info) {
        List<ZegoLiveRoom> others = new ArrayList<>();
        synchronized (ROOMS) {
            List<ZegoLiveRoom> members = ROOMS.get(roomId);
            if (members != null) {
                others.addAll(members);
            }
        }
        final String room = roomId;
        for (final ZegoLiveRoom other : others) {
            if (other == this) {
                continue;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (other.roomCallback != null) {
                        other.roomCallback.onStreamUpdated(type, new ZegoStreamInfo[]{info}, room);
                    }
                }
            });
        }
    }

    /** Plays a stream only if a member of this room publishes it; otherwise reports code 1. */
    public boolean startPlayingStream(final String streamId, Object view) {
        // The view argument is ignored and no video is rendered; a stream counts as found only
        // when an instance in this same process publishes it in this room, so a stream published
        // from another device always gets code 1.
        boolean found = false;
        synchronized (ROOMS) {
            List<ZegoLiveRoom> members = roomId == null ? null : ROOMS.get(roomId);
            if (members != null) {
                for (ZegoLiveRoom other : members) {
                    if (other.published != null && other.published.streamID.equals(streamId)) {
                        found = true;
                    }
                }
            }
        }
        if (found) {
            playing.add(streamId);
        }
        final int code = found ? 0 : 1;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onPlayStateUpdate(code, streamId);
                }
            }
        });
        return found;
    }

    public boolean stopPlayingStream(String streamId) {
        return playing.remove(streamId);
    }
}
