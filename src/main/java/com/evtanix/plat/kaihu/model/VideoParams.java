/*
 * Collects what a video witness session needs: AnyChat server address and login, room and remote
 * peer, queue area and queue ids, and display and mode flags. Values arrive from a server answer
 * (loadFromParam reads its nested "param" object), from the JSON text toString produces
 * (loadFromJson reads the same keys back), or through setters; loadQueueSettings can then replace
 * login and room data with values derived from the broker settings. The object also crosses
 * Android components as a Parcel, which, unlike the JSON form, carries supportJiqun.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.support.QsMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于表达视频的用户／视频／排队相关的信息
 */
public class VideoParams implements Parcelable
{

    private String anychatIp;
    private int anychatPort;
    private String loginName;
    private String loginPwd;
    private int roomId;// 房间号
    private String roomName;
    private String roomPwd;// 房间密码
    private int remoteId;
    private String empId;
    /**
     * -1 marks an area or queue not yet loaded. Both loaders overwrite it with optInt, which gives
     * 0 for a missing key, and isQueueVideo treats -1 and 0 alike.
     */
    private int areaId = -1;
    private int queueId = -1;
    public boolean webVideo;
    private String showInfo;
    private String showTips;
    private String appGuid;
    private String userId;
    /**
     * Compared against 1 through 5 by the isVideoTypeX helpers.
     */
    private int videoType;
    private int toId;
    private String secondTime;
    private int seatInfoType;
    private int unSupportP2P;
    private String sendInfo;
    /**
     * Set only by loadQueueSettings, its setter or a Parcel; toString and both JSON loaders leave
     * it out.
     */
    private boolean supportJiqun;
    private String serviceCall;

    public VideoParams()
    {
        super();
    }

    /**
     * Room id is the broker's base id plus a per-user number chosen by the broker's add type: 1
     * uses empId, 2 uses the cached client id, any other value adds 0. Example: base 1000, type 1,
     * empId "25" gives 1025. A null or non-numeric value makes Integer.valueOf throw
     * NumberFormatException, which is caught, so the base is returned unchanged.
     */
    private int calcQueueOffset(Context con, BrokerInfo qs)
    {
        int offset = qs.getAnychatRoomBaseId();
        int scanBy = qs.getAnychatRoomAddType();
        int detailId = 0;
        try
        {
            if (scanBy == 1)
            {
                detailId = Integer.valueOf(getEmpId());
            } else if (scanBy == 2)
            {
                String strClientId = ClientCache.getClientId(con);
                detailId = Integer.valueOf(strClientId);
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return offset + detailId;
    }

    /**
     * Prefers "appGuid" over "AppGuid" and returns "" when neither key holds a non-empty value.
     */
    private String readAppGuid(JSONObject logininfo)
    {
        if (!TextUtils.isEmpty(logininfo.optString("appGuid")))
        {
            return logininfo.optString("appGuid");
        } else if (!TextUtils.isEmpty(logininfo.optString("AppGuid")))
        {
            return logininfo.optString("AppGuid");
        }
        return "";
    }

    /**
     * 拼anychat登录名
     *
     * @return anychat登录名
     */
    private String buildUserName(Context con, BrokerInfo qs)
    {
        // The name is "user" plus the numeric broker prefix (10000000 when it is not a number)
        // plus the numeric client id (100 when it is not a number); prefix "20000000" and client
        // id "123" give "user20000123".
        String prefix = qs.getAnychatLoginUsername();
        int num = 10000000;
        try
        {
            num = Integer.valueOf(prefix);
        } catch (NumberFormatException e1)
        {
            e1.printStackTrace();
        }
        int scanBy = 100;
        try
        {
            String strClientId = ClientCache.getClientId(con);
            scanBy = Integer.valueOf(strClientId);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return "user" + (num + scanBy);
    }

    public boolean isWebVideo()
    {
        return webVideo;
    }

    public boolean isVideoTypeTwo()
    {
        return videoType == 2;
    }

    public boolean isVideoTypeFive()
    {
        return videoType == 5;
    }

    public boolean isVideoTypeOne()
    {
        return videoType == 1;
    }

    /**
     * Both loaders default showTips to "1", so tips are on unless the server sends some other
     * value.
     */
    public boolean isShowTipsOn()
    {
        return "1".equals(showTips);
    }

    public boolean isVideoTypeFour()
    {
        return videoType == 4;
    }

    public boolean isVideoTypeThree()
    {
        return videoType == 3;
    }

    public void loadFromParam(JSONObject json)
    {
        // The answer must contain a "param" object: optJSONObject returns null otherwise, and the
        // reads below would then throw NullPointerException.
        JSONObject result = json.optJSONObject("param");
        loginName = result.optString("loginName");
        loginPwd = result.optString("loginPwd");
        roomName = result.optString("roomName");
        roomId = result.optInt("roomId");
        roomPwd = result.optString("roomPwd");
        anychatIp = result.optString("anychatIp");
        anychatPort = result.optInt("anychatPort");
        showInfo = result.optString("showInfo");
        showTips = result.optString("showTips", "1");
        appGuid = readAppGuid(result);
        userId = result.optString("userId");
        videoType = result.optInt("videoType");
        toId = result.optInt("toid");
        secondTime = result.optString("second");
        seatInfoType = result.optInt("seatInfoType", 0);
        unSupportP2P = result.optInt("unSupportP2P");
        areaId = result.optInt("areaId");
        queueId = result.optInt("queueId");
        sendInfo = result.optString("sendInfo");
        // Anything loaded from a server answer is marked as web video, so a later
        // loadQueueSettings only sets supportJiqun.
        webVideo = true;
        // Defaults to "0", so isServiceCallOn stays false unless the server sends "1".
        serviceCall = result.optString("serviceCall", "0");
    }

    public void setAppGuid(String appGuid)
    {
        this.appGuid = appGuid;
    }

    public void setAreaId(int areaId)
    {
        this.areaId = areaId;
    }

    public void setEmpId(String empId)
    {
        this.empId = empId;
    }

    public void setAnychatIp(String ip)
    {
        anychatIp = ip;
    }

    public void setServiceCall(String isServiceCallStr)
    {
        serviceCall = isServiceCallStr;
    }

    public void setLoginPwd(String loginPassword)
    {
        loginPwd = loginPassword;
    }

    public void setLoginName(String loginUserName)
    {
        loginName = loginUserName;
    }

    public void setAnychatPort(int port)
    {
        anychatPort = port;
    }

    public void setQueueId(int queueId)
    {
        this.queueId = queueId;
    }

    public void setRemoteId(int remoteId)
    {
        this.remoteId = remoteId;
    }

    public void setRoomId(int roomId)
    {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }

    public void setRoomPwd(String roomPassword)
    {
        roomPwd = roomPassword;
    }

    public void setSeatInfoType(int seatInfoType)
    {
        this.seatInfoType = seatInfoType;
    }

    public void setSecondTime(String secondTime)
    {
        this.secondTime = secondTime;
    }

    public void setSendInfo(String sendInfo)
    {
        this.sendInfo = sendInfo;
    }

    public void setShowInfo(String showInfo)
    {
        this.showInfo = showInfo;
    }

    public void setShowTips(String showTips) {
        this.showTips = showTips;
    }

    public void setSupportJiqun(boolean supportAnychatJiqun)
    {
        supportJiqun = supportAnychatJiqun;
    }

    public String getAppGuid()
    {
        return appGuid;
    }

    public void setToId(int toIdValue)
    {
        toId = toIdValue;
    }

    public void setUnSupportP2P(int unSupportP2P)
    {
        this.unSupportP2P = unSupportP2P;
    }

    /**
     * True when the witness goes through the AnyChat queue: the server gave a queue area or queue.
     */
    public boolean isQueueVideo() {
        // A server answer without either key leaves both at 0, so this returns false.
        return areaId > 0 || queueId > 0;
    }

    public int getAreaId()
    {
        return areaId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getEmpId()
    {
        return empId;
    }

    public void setVideoType(int videoType)
    {
        this.videoType = videoType;
    }

    public String getAnychatIp()
    {
        return anychatIp;
    }

    public void setWebVideo(boolean webVideo)
    {
        this.webVideo = webVideo;
    }

    public boolean hasRoomName()
    {
        return !TextUtils.isEmpty(roomName);
    }

    public String getLoginPwd()
    {
        return loginPwd;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public int getAnychatPort()
    {
        return anychatPort;
    }

    public int getQueueId()
    {
        return queueId;
    }

    public int getRemoteId()
    {
        return remoteId;
    }

    public int getRoomId()
    {
        return roomId;
    }

    public String getRoomName()
    {
        return roomName;
    }

    public String getRoomPwd()
    {
        return roomPwd;
    }

    public int getSeatInfoType()
    {
        return seatInfoType;
    }

    public String getSecondTime()
    {
        return secondTime;
    }

    public String getSendInfo()
    {
        return sendInfo;
    }

    public String getShowInfo()
    {
        return showInfo;
    }

    public int getToId()
    {
        return toId;
    }

    @Override
    public String toString()
    {
        // The keys match what loadFromJson reads, so the text round-trips apart from supportJiqun;
        // webVideo is written under "isWebVideo".
        JSONObject json = new JSONObject();
        try
        {
            json.put("anychatIp", anychatIp);
            json.put("anychatPort", anychatPort);
            json.put("loginName", loginName);
            json.put("loginPwd", loginPwd);
            json.put("roomId", roomId);
            json.put("roomName", roomName);
            json.put("roomPwd", roomPwd);
            json.put("empId", empId);
            json.put("remoteId", remoteId);
            json.put("isWebVideo", webVideo);
            json.put("showInfo", showInfo);
            json.put("showTips", showTips);
            json.put("appGuid", appGuid);
            json.put("userId", userId);
            json.put("videoType", videoType);
            json.put("toid", toId);
            json.put("second", secondTime);
            json.put("seatInfoType", seatInfoType);
            json.put("unSupportP2P", unSupportP2P);
            json.put("areaId", areaId);
            json.put("queueId", queueId);
            json.put("sendInfo", sendInfo);
            json.put("serviceCall", serviceCall);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Web video only turns cluster support on. Otherwise, unless the broker says video params come
     * from the server, login name, password, room id and room password are derived locally and
     * remoteId is reset to 0, and cluster support follows the broker. Call setEmpId first when the
     * broker's add type is 1, because the room id is then built from empId.
     */
    public void loadQueueSettings(Context con)
    {
        if (isWebVideo()) supportJiqun = true;
        else{
            BrokerInfo qs = QsMgr.getQs(con);
            if (!qs.isVideoParamsFromServer()) {
                loginName = buildUserName(con, qs);
                loginPwd = qs.getAnychatLoginPassword();
                roomId = calcQueueOffset(con, qs);
                // The room password reuses the broker's AnyChat login password.
                roomPwd = qs.getAnychatLoginPassword();
                remoteId = 0;
            }
            supportJiqun = qs.isAnychatCluster();
        }
    }

    public void loadFromJson(JSONObject json)
    {
        anychatIp = json.optString("anychatIp");
        // The port is read as text and parsed, so both 8906 and "8906" work; a missing or
        // non-numeric value throws NumberFormatException out of this method, after anychatIp has
        // already been set.
        anychatPort = Integer.parseInt(json.optString("anychatPort"));
        loginName = json.optString("loginName", "");
        loginPwd = json.optString("loginPwd", "");
        roomId = json.optInt("roomId");
        roomName = json.optString("roomName");
        roomPwd = json.optString("roomPwd", "");
        empId = json.optString("empId", "");
        remoteId = json.optInt("remoteId");
        // A missing "isWebVideo" counts as web video.
        webVideo = json.optBoolean("isWebVideo", true);
        showInfo = json.optString("showInfo");
        showTips = json.optString("showTips", "1");
        appGuid = readAppGuid(json);
        userId = json.optString("userId");
        videoType = json.optInt("videoType");
        toId = json.optInt("toid");
        secondTime = json.optString("second");
        seatInfoType = json.optInt("seatInfoType", 0);
        unSupportP2P = json.optInt("unSupportP2P");
        areaId = json.optInt("areaId");
        queueId = json.optInt("queueId");
        sendInfo = json.optString("sendInfo");
        serviceCall = json.optString("serviceCall", "0");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order must mirror the Parcel constructor; each boolean travels as one byte, 1 for
        // true.
        dest.writeString(this.anychatIp);
        dest.writeInt(this.anychatPort);
        dest.writeString(this.loginName);
        dest.writeString(this.loginPwd);
        dest.writeInt(this.roomId);
        dest.writeString(this.roomName);
        dest.writeString(this.roomPwd);
        dest.writeInt(this.remoteId);
        dest.writeString(this.empId);
        dest.writeByte(this.webVideo ? (byte) 1 : (byte) 0);
        dest.writeString(this.showInfo);
        dest.writeString(this.showTips);
        dest.writeString(this.appGuid);
        dest.writeString(this.userId);
        dest.writeInt(this.videoType);
        dest.writeInt(this.toId);
        dest.writeString(this.secondTime);
        dest.writeInt(this.seatInfoType);
        dest.writeInt(this.unSupportP2P);
        dest.writeInt(this.areaId);
        dest.writeInt(this.queueId);
        dest.writeString(this.sendInfo);
        dest.writeString(this.serviceCall);
        dest.writeByte(this.supportJiqun ? (byte) 1 : (byte) 0);
    }

    public boolean isServiceCallOn()
    {
        return "1".equals(serviceCall);
    }

    public boolean getSupportJiqun()
    {
        return supportJiqun;
    }

    public boolean isUnSupportP2P() {
        // Only 1 means P2P is unsupported; any other value, including the 0 optInt gives for a
        // missing key, returns false.
        return unSupportP2P == 1;
    }

    protected VideoParams(Parcel in)
    {
        // Reads in writeToParcel's order; supportJiqun comes last.
        this.anychatIp = in.readString();
        this.anychatPort = in.readInt();
        this.loginName = in.readString();
        this.loginPwd = in.readString();
        this.roomId = in.readInt();
        this.roomName = in.readString();
        this.roomPwd = in.readString();
        this.remoteId = in.readInt();
        this.empId = in.readString();
        this.webVideo = in.readByte() != 0;
        this.showInfo = in.readString();
        this.showTips = in.readString();
        this.appGuid = in.readString();
        this.userId = in.readString();
        this.videoType = in.readInt();
        this.toId = in.readInt();
        this.secondTime = in.readString();
        this.seatInfoType = in.readInt();
        this.unSupportP2P = in.readInt();
        this.areaId = in.readInt();
        this.queueId = in.readInt();
        this.sendInfo = in.readString();
        this.serviceCall = in.readString();
        this.supportJiqun = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VideoParams> CREATOR = new Parcelable.Creator<VideoParams>()
    {
        @Override
        public VideoParams createFromParcel(Parcel source)
        {
            return new VideoParams(source);
        }

        @Override
        public VideoParams[] newArray(int size)
        {
            return new VideoParams[size];
        }
    };
}
