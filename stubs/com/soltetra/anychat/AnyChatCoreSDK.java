/*
 * Stand-in for the AnyChat video SDK core (vendor native engine, not served). It keeps the state
 * the app reads back (options, login, room, cameras, business objects, file transfers) and
 * answers each call with the event the app waits for, posted on the main looper: Connect ->
 * connected, Login -> logged in with a new user id, EnterRoom -> entered, alone in the room.
 * The server it stands for holds one service area (id 1) with one queue (id 1) where nobody else
 * waits and no agent is on duty. No audio or video is sent or received.
 */
package com.soltetra.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class AnyChatCoreSDK {
    public static final int ANYCHAT_OBJECT_TYPE_AREA = 4;
    public static final int ANYCHAT_OBJECT_TYPE_QUEUE = 5;
    public static final int ANYCHAT_OBJECT_INFO_NAME = 9;
    public static final int ANYCHAT_OBJECT_INFO_GUID = 19;

    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    public static AnyChatAudioHelper mAudioHelper = new AnyChatAudioHelper();
    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();

    private static AnyChatCoreSDK sInstance;
    private static final Map<Integer, Integer> sIntOptions = new HashMap<>();
    private static final Map<Integer, String> sStringOptions = new HashMap<>();
    /** business objects of the server: key type:id -> info name -> value */
    private static final Map<String, Map<Integer, Object>> sObjects = new HashMap<>();
    private static final Map<Integer, List<Integer>> sObjectIds = new HashMap<>();
    private static final AtomicInteger sNextUserId = new AtomicInteger(1001);

    static {
        ObjectPut(ANYCHAT_OBJECT_TYPE_AREA, 1, ANYCHAT_OBJECT_INFO_NAME, "area1");
        ObjectPut(ANYCHAT_OBJECT_TYPE_QUEUE, 1, ANYCHAT_OBJECT_INFO_NAME, "queue1");
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mTransTasks = new HashMap<>();
    private final Map<Integer, Integer> mCameraStates = new HashMap<>();
    private AnyChatBaseEvent mBaseEvent;
    private AnyChatRecordEvent mRecordEvent;
    private boolean mInit;
    private boolean mConnected;
    private int mSelfUserId = -1;
    private String mSelfUserName;
    private int mRoomId = -1;
    private long mRecordStart = -1;

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnyChatCoreSDK();
        }
        return sInstance;
    }

    // ---- options ----
    public static int SetSDKOptionInt(int optName, int value) {
        sIntOptions.put(optName, value);
        return 0;
    }

    public static int GetSDKOptionInt(int optName) {
        Integer value = sIntOptions.get(optName);
        return value == null ? 0 : value;
    }

    public static int SetSDKOptionString(int optName, String value) {
        sStringOptions.put(optName, value);
        return 0;
    }

    public static String GetSDKOptionString(int optName) {
        if (optName == 29) {
            // a new GUID for each call
            return UUID.randomUUID().toString();
        }
        String value = sStringOptions.get(optName);
        return value == null ? "" : value;
    }

    // ---- business objects (areas, queues, users) ----
    private static void ObjectPut(int type, int id, int infoName, Object value) {
        String key = type + ":" + id;
        Map<Integer, Object> info = sObjects.get(key);
        if (info == null) {
            info = new HashMap<>();
            sObjects.put(key, info);
            List<Integer> ids = sObjectIds.get(type);
            if (ids == null) {
                ids = new ArrayList<>();
                sObjectIds.put(type, ids);
            }
            ids.add(id);
        }
        info.put(infoName, value);
    }

    private static Object ObjectGet(int type, int id, int infoName) {
        Map<Integer, Object> info = sObjects.get(type + ":" + id);
        return info == null ? null : info.get(infoName);
    }

    public static int[] ObjectGetIdList(int type) {
        List<Integer> ids = sObjectIds.get(type);
        if (ids == null) {
            return new int[0];
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public static int ObjectGetIntValue(int type, int id, int infoName) {
        Object value = ObjectGet(type, id, infoName);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static String ObjectGetStringValue(int type, int id, int infoName) {
        Object value = ObjectGet(type, id, infoName);
        return value == null ? "" : String.valueOf(value);
    }

    public static int ObjectSetIntValue(int type, int id, int infoName, int value) {
        ObjectPut(type, id, infoName, value);
        return 0;
    }

    public static int ObjectControl(int type, int id, int ctrlCode, int param1, int param2, int param3,
                                    int param4, String strParam) {
        // Only checks that the object is known, or that the id is -1, and returns 0; no command is
        // carried out and no object event follows, whereas the SDK acts on the control code.
        if (id != -1 && !sObjects.containsKey(type + ":" + id)) {
            return -1;
        }
        return 0;
    }

    // ---- events ----
    public void SetBaseEvent(AnyChatBaseEvent e) {
        mBaseEvent = e;
    }

    /**
     * The text message, TransData, video call and object handlers are dropped, so none of those
     * events ever fires here, whereas the SDK calls each registered handler as its events arrive.
     */
    public void SetTextMessageEvent(AnyChatTextMsgEvent e) {
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
    }

    public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
    }

    public void SetObjectEvent(AnyChatObjectEvent e) {
    }

    public void SetRecordSnapShotEvent(AnyChatRecordEvent e) {
        mRecordEvent = e;
    }

    // ---- session ----
    public void InitSDK(int osVersion, int flags) {
        mInit = true;
    }

    /**
     * Fixed version numbers and build text, not read from any library build.
     */
    public int GetSDKMainVersion() {
        return 7;
    }

    public int GetSDKSubVersion() {
        return 0;
    }

    public String GetSDKBuildTime() {
        return "stand-in";
    }

    public int Connect(String ip, int port) {
        // No network is touched: the result depends only on InitSDK having run, a non-empty
        // address and a port from 1 to 65535, whereas the SDK reports the outcome of a real
        // connection attempt.
        final boolean ok = mInit && ip != null && ip.length() > 0 && port > 0 && port < 65536;
        mConnected = ok;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseEvent != null) {
                    mBaseEvent.OnAnyChatConnectMessage(ok);
                }
            }
        });
        return ok ? 0 : -1;
    }

    public int Login(String userName, String password) {
        return LoginEx(userName, -1, userName, "", 0, "", "");
    }

    public int LoginEx(String nickName, int userId, String strUserId, String appId, int timestamp,
                       String signStr, String strParam) {
        final int errorCode = mConnected ? 0 : 208;
        if (errorCode == 0) {
            mSelfUserId = userId != -1 ? userId : sNextUserId.getAndIncrement();
            mSelfUserName = nickName;
        }
        final int uid = mSelfUserId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseEvent != null) {
                    mBaseEvent.OnAnyChatLoginMessage(uid, errorCode);
                }
            }
        });
        return 0;
    }

    public int EnterRoom(final int roomId, String password) {
        final int errorCode = mSelfUserId != -1 ? 0 : 205;
        if (errorCode == 0) {
            mRoomId = roomId;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseEvent != null) {
                    mBaseEvent.OnAnyChatEnterRoomMessage(roomId, errorCode);
                    if (errorCode == 0) {
                        mBaseEvent.OnAnyChatOnlineUserMessage(1, roomId);
                    }
                }
            }
        });
        return 0;
    }

    public int EnterRoomEx(String roomName, String password) {
        return EnterRoom(Math.abs(roomName == null ? 0 : roomName.hashCode()), password);
    }

    public int GetSelfUserId() {
        return mSelfUserId;
    }

    public int LeaveRoom(int roomId) {
        mRoomId = -1;
        return 0;
    }

    public int Logout() {
        mRoomId = -1;
        mSelfUserId = -1;
        mConnected = false;
        return 0;
    }

    public void Release() {
        Logout();
        mInit = false;
        mBaseEvent = null;
        mRecordEvent = null;
        mCameraStates.clear();
        mTransTasks.clear();
    }

    // ---- users and media ----
    public int[] GetOnlineUser() {
        // nobody else is in the room
        return new int[0];
    }

    public String GetUserName(int userId) {
        return userId == mSelfUserId || userId == -1 ? mSelfUserName : "";
    }

    public int GetUserVideoWidth(int userId) {
        return isSelf(userId) && GetCameraState(userId) == 2 ? widthOption() : 0;
    }

    public int GetUserVideoHeight(int userId) {
        return isSelf(userId) && GetCameraState(userId) == 2 ? heightOption() : 0;
    }

    private boolean isSelf(int userId) {
        return userId == -1 || (mSelfUserId != -1 && userId == mSelfUserId);
    }

    private int widthOption() {
        int w = GetSDKOptionInt(38);
        return w > 0 ? w : 320;
    }

    private int heightOption() {
        int h = GetSDKOptionInt(39);
        return h > 0 ? h : 240;
    }

    public int UserCameraControl(int userId, int open) {
        if (!isSelf(userId)) {
            return 205;
        }
        mCameraStates.put(-1, open != 0 ? 2 : 1);
        return 0;
    }

    public int UserSpeakControl(int userId, int open) {
        return isSelf(userId) ? 0 : 205;
    }

    public int GetCameraState(int userId) {
        if (!isSelf(userId)) {
            return 0;
        }
        Integer state = mCameraStates.get(-1);
        return state == null ? 1 : state;
    }

    public int QueryUserStateInt(int userId, int infoName) {
        // Always 0, while the SDK returns the queried state of the user.
        return 0;
    }

    public int SetVideoPos(int userId, Surface surface, int left, int top, int right, int bottom) {
        // Ignores the surface, so no video is drawn, unlike the SDK, which renders the user's
        // stream into it.
        return 0;
    }

    public String[] EnumVideoCapture() {
        int count = Math.max(1, mCameraHelper.GetCameraNumber());
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = i + "-" + (i == 1 ? "Front" : "Back") + " Camera";
        }
        return names;
    }

    public void SelectVideoCapture(String name) {
        String[] names = EnumVideoCapture();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                mCameraHelper.SelectVideoCapture(i);
            }
        }
    }

    public int UserInfoControl(int userId, int ctrlCode, int wParam, int lParam, String strParam) {
        return 0;
    }

    public String QueryInfoFromServer(int infoName, String inParam, int flags) {
        // no agent is on duty for any queue
        return "{\"errorcode\":0,\"relateagentcount\":0}";
    }

    // ---- messages and transfers: there is no other user to send to ----
    public int SendTextMessage(int userId, int secret, String message) {
        return mSelfUserId != -1 ? 0 : 205;
    }

    public int TransBuffer(int userId, byte[] buf, int len) {
        return mSelfUserId != -1 ? 0 : 205;
    }

    public int VideoCallControl(int eventType, int userId, int errorCode, int flags, int param, String userStr) {
        return mSelfUserId != -1 ? 0 : 205;
    }

    public int TransFileEx(String taskGuid, int userId, String localPath, int flags, String strParam) {
        if (localPath == null || !new File(localPath).isFile()) {
            return 709;
        }
        // Nothing is sent; the path is only remembered so QueryTransTaskInfoEx can report the task
        // finished, whereas the SDK transfers the file to the given user in the background.
        mTransTasks.put(taskGuid, localPath);
        return 0;
    }

    public int QueryTransTaskInfoEx(String taskGuid, int infoName, AnyChatOutParam outParam) {
        String path = mTransTasks.get(taskGuid);
        if (path == null) {
            return 710;
        }
        // the whole file goes at once: status 3 (finished), progress 100
        outParam.SetStrValue("{\"status\":3,\"progress\":100,\"bitRate\":0,\"fileLength\":"
                + new File(path).length() + "}");
        return 0;
    }

    public int CancelTransTask(int userId, int taskId) {
        // Cancels nothing and keeps the task, so a later QueryTransTaskInfoEx still reports it
        // finished.
        return 0;
    }

    /**
     * Server-side recording of a user's stream: start (1) notes the time, stop (0) answers with
     * the record event (the name of the file the server would keep and the seconds recorded).
     * Refused (205) outside a room, or when stopping with no recording running.
     */
    public int StreamRecordCtrlEx(int userId, int bStartRecord, final int flags, final int param,
                                  final String userStr) {
        if (mRoomId == -1) {
            return 205;
        }
        if (bStartRecord != 0) {
            mRecordStart = System.currentTimeMillis();
            return 0;
        }
        if (mRecordStart < 0) {
            return 205;
        }
        final int elapse = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
        final int uid = userId == -1 ? mSelfUserId : userId;
        final String fileName = "record_" + uid + "_" + mRecordStart + ".mp4";
        mRecordStart = -1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordEvent != null) {
                    mRecordEvent.OnAnyChatRecordEvent(uid, 0, fileName, elapse, flags, param, userStr);
                }
            }
        });
        return 0;
    }
}
