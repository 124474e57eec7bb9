/*
 * Serializable holder for the settings of an Anychat video session: server address and port, login
 * credentials, room details, remote and user ids, display texts, video and seat options, and area
 * and queue ids. Every field is private and reached only through its getter and setter, with no
 * checks or conversion. parseParam is empty, so nothing in this class fills the fields from a map.
 * Most int fields start at 0, but the area and queue ids start at -1.
 */
package com.evtanix.plat.kaihu.api.model;

import com.evtanix.plat.kaihu.api.IModel;

import java.io.Serializable;
import java.util.Map;

public class AnychatModel implements IModel, Serializable {

    /**
     * Fixed so streams serialized by a build with the same class shape can still be read back.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Kept as a plain string; no address format is checked.
     */
    private String anychatIp;
    /**
     * Defaults to 0 until setAnychatPort is called; the setter accepts any int.
     */
    private int anychatPort;
    private String anychatLoginUserName;
    private String anychatLoginPassword;
    /**
     * The room is identified by an int here, while its name and password below are separate
     * strings.
     */
    private int anychatRoomId;
    private String anychatRoomName;
    private String anychatRoomPassword;
    /**
     * Defaults to 0 like the other int ids; nothing here tells an unset value from a real id of 0.
     */
    private int anychatRemoteId;
    private String anychatEmpId;
    private String anychatShowInfo;
    private String anychatShowTips;
    private String anychatAppGuid;
    /**
     * Plain boolean that defaults to false.
     */
    private boolean supportAnychatJiqun;
    private String anychatUserId;
    private int anychatVideoType;
    private int anychatToIdValue;
    /**
     * Held as a string, not a number; no conversion happens in this class.
     */
    private String anychatSecondTime;
    private int anychatSeatInfoType;
    /**
     * Stored as an int rather than a boolean, so callers decide which values count as true.
     */
    private int anychatUnSupportP2P;
    /**
     * Starts at -1 rather than 0, so an area id of 0 can be told apart from one that was never
     * set.
     */
    private int anychatAreaId = -1;
    /**
     * Starts at -1 for the same reason as anychatAreaId.
     */
    private int anychatQueueId = -1;
    private String anychatSendInfo;
    /**
     * A string despite its flag-like name; no boolean conversion is done here.
     */
    private String isServiceCallStr;

    public String getAnychatAppGuid() {
        return anychatAppGuid;
    }

    /**
     * Returns -1 unless setAnychatAreaId was called.
     */
    public int getAnychatAreaId() {
        return anychatAreaId;
    }

    public String getAnychatEmpId() {
        return anychatEmpId;
    }

    public String getAnychatIp() {
        return anychatIp;
    }

    public String getAnychatLoginPassword() {
        return anychatLoginPassword;
    }

    public String getAnychatLoginUserName() {
        return anychatLoginUserName;
    }

    public int getAnychatPort() {
        return anychatPort;
    }

    /**
     * Returns -1 unless setAnychatQueueId was called.
     */
    public int getAnychatQueueId() {
        return anychatQueueId;
    }

    public int getAnychatRemoteId() {
        return anychatRemoteId;
    }

    public int getAnychatRoomId() {
        return anychatRoomId;
    }

    public String getAnychatRoomName() {
        return anychatRoomName;
    }

    public String getAnychatRoomPassword() {
        return anychatRoomPassword;
    }

    public int getAnychatSeatInfoType() {
        return anychatSeatInfoType;
    }

    public String getAnychatSecondTime() {
        return anychatSecondTime;
    }

    public String getAnychatSendInfo() {
        return anychatSendInfo;
    }

    public String getAnychatShowInfo() {
        return anychatShowInfo;
    }

    public String getAnychatShowTips() {
        return anychatShowTips;
    }

    public int getAnychatToIdValue() {
        return anychatToIdValue;
    }

    public int getAnychatUnSupportP2P() {
        return anychatUnSupportP2P;
    }

    public String getAnychatUserId() {
        return anychatUserId;
    }

    public int getAnychatVideoType() {
        return anychatVideoType;
    }

    /**
     * Returns the raw string as stored, which may be null.
     */
    public String getIsServiceCallStr() {
        return isServiceCallStr;
    }

    public boolean isSupportAnychatJiqun() {
        return supportAnychatJiqun;
    }

    public void setAnychatAppGuid(String anychatAppGuid) {
        this.anychatAppGuid = anychatAppGuid;
    }

    /**
     * Accepts any int, including -1, which restores the unset default.
     */
    public void setAnychatAreaId(int anychatAreaId) {
        this.anychatAreaId = anychatAreaId;
    }

    public void setAnychatEmpId(String anychatEmpId) {
        this.anychatEmpId = anychatEmpId;
    }

    public void setAnychatIp(String anychatIp) {
        this.anychatIp = anychatIp;
    }

    public void setAnychatLoginPassword(String anychatLoginPassword) {
        this.anychatLoginPassword = anychatLoginPassword;
    }

    public void setAnychatLoginUserName(String anychatLoginUserName) {
        this.anychatLoginUserName = anychatLoginUserName;
    }

    public void setAnychatPort(int anychatPort) {
        this.anychatPort = anychatPort;
    }

    public void setAnychatQueueId(int anychatQueueId) {
        this.anychatQueueId = anychatQueueId;
    }

    public void setAnychatRemoteId(int anychatRemoteId) {
        this.anychatRemoteId = anychatRemoteId;
    }

    public void setAnychatRoomId(int anychatRoomId) {
        this.anychatRoomId = anychatRoomId;
    }

    public void setAnychatRoomName(String anychatRoomName) {
        this.anychatRoomName = anychatRoomName;
    }

    public void setAnychatRoomPassword(String anychatRoomPassword) {
        this.anychatRoomPassword = anychatRoomPassword;
    }

    public void setAnychatSeatInfoType(int anychatSeatInfoType) {
        this.anychatSeatInfoType = anychatSeatInfoType;
    }

    public void setAnychatSecondTime(String anychatSecondTime) {
        this.anychatSecondTime = anychatSecondTime;
    }

    public void setAnychatSendInfo(String anychatSendInfo) {
        this.anychatSendInfo = anychatSendInfo;
    }

    public void setAnychatShowInfo(String anychatShowInfo) {
        this.anychatShowInfo = anychatShowInfo;
    }

    public void setAnychatShowTips(String anychatShowTips) {
        this.anychatShowTips = anychatShowTips;
    }

    public void setAnychatToIdValue(int anychatToIdValue) {
        this.anychatToIdValue = anychatToIdValue;
    }

    public void setAnychatUnSupportP2P(int anychatUnSupportP2P) {
        this.anychatUnSupportP2P = anychatUnSupportP2P;
    }

    public void setAnychatUserId(String anychatUserId) {
        this.anychatUserId = anychatUserId;
    }

    public void setAnychatVideoType(int anychatVideoType) {
        this.anychatVideoType = anychatVideoType;
    }

    /**
     * Stores the string as given, with no check of its content.
     */
    public void setIsServiceCallStr(String isServiceCallStr) {
        this.isServiceCallStr = isServiceCallStr;
    }

    public void setSupportAnychatJiqun(boolean supportAnychatJiqun) {
        this.supportAnychatJiqun = supportAnychatJiqun;
    }

    /**
     * Wraps string fields in single quotes but leaves the ints and the boolean unquoted; a null
     * string prints as 'null'.
     */
    @Override public String toString() {
        return "AnychatModel{"
                + "anychatIp='"
                + anychatIp
                + '\''
                + ", anychatPort="
                + anychatPort
                + ", anychatLoginUserName='"
                + anychatLoginUserName
                + '\''
                + ", anychatLoginPassword='"
                + anychatLoginPassword
                + '\''
                + ", anychatRoomId="
                + anychatRoomId
                + ", anychatRoomName='"
                + anychatRoomName
                + '\''
                + ", anychatRoomPassword='"
                + anychatRoomPassword
                + '\''
                + ", anychatRemoteId="
                + anychatRemoteId
                + ", anychatEmpId='"
                + anychatEmpId
                + '\''
                + ", anychatShowInfo='"
                + anychatShowInfo
                + '\''
                + ", anychatShowTips='"
                + anychatShowTips
                + '\''
                + ", anychatAppGuid='"
                + anychatAppGuid
                + '\''
                + ", supportAnychatJiqun="
                + supportAnychatJiqun
                + ", anychatUserId='"
                + anychatUserId
                + '\''
                + ", anychatVideoType="
                + anychatVideoType
                + ", anychatToIdValue="
                + anychatToIdValue
                + ", anychatSecondTime='"
                + anychatSecondTime
                + '\''
                + ", anychatSeatInfoType="
                + anychatSeatInfoType
                + ", anychatUnSupportP2P="
                + anychatUnSupportP2P
                + ", anychatAreaId="
                + anychatAreaId
                + ", anychatQueueId="
                + anychatQueueId
                + ", anychatSendInfo='"
                + anychatSendInfo
                + '\''
                + ", isServiceCallStr='"
                + isServiceCallStr
                + '\''
                + '}';
    }

    /**
     * Left empty, so the map is ignored and no field changes.
     */
    @Override public void parseParam(Map<String, Object> map) {

    }
}
