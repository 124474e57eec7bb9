/*
 * Wraps a batch of crash records together with device-level details: channel type, app name,
 * device ID, model and screen size. toXmlString produces a Data fragment with those header fields
 * once, followed by a LogList that nests each BreakdownLog's own Element output. The records are
 * held in a list that is set through the constructor or setLogList and read only during XML
 * rendering.
 */
package com.pingan.pavideo.crash;

import java.io.Serializable;
import java.util.List;

public class BreakdownLogInfo implements Serializable{
    
    /**
     * Kept fixed so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 日志渠道类型
     */
    private String channelType;
    /**
     * 程序名称
     */
    private String appName;
    /**
     * 设备唯一ID
     */
    private String deviceId;
    /**
     * 手机型号
     */
    private String deviceModel;
    /**
     * 手机分辨率
     */
    private String screenSize;

    /**
     * Records are emitted in list order by toXmlString; the list may be null, which yields an
     * empty LogList.
     */
    private List<BreakdownLog> logList;

    public BreakdownLogInfo() {
        super();
    }

    /**
     * The list is kept by reference, so later changes to it show up in toXmlString output.
     */
    public BreakdownLogInfo(String channelType, String appName, String deviceId, String deviceModel, String screenSize,
            List<BreakdownLog> logList) {
        super();
        this.channelType = channelType;
        this.appName = appName;
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.screenSize = screenSize;
        this.logList = logList;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public List<BreakdownLog> getLogList() {
        return logList;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setLogList(List<BreakdownLog> logList) {
        this.logList = logList;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    @Override
    public String toString() {
        return "BreakdownLogInfo [appName=" + appName + ", deviceId=" + deviceId + ", deviceModel=" + deviceModel
                + ", screenSize=" + screenSize + ", logList=" + logList + "]";
    }
    
    /**
     * Header fields are written in CDATA with nulls turned into empty text, then each record's
     * Element is appended by index. For example, two records give <LogList
     * type='List'><Element>…</Element><Element>…</Element></LogList>, and a null or empty list
     * gives <LogList type='List'></LogList>.
     */
    public String toXmlString(){
        StringBuilder builder = new StringBuilder("<Data>");
        builder.append("<ChannelType><![CDATA["+(channelType==null?"":channelType)+"]]></ChannelType>");
        builder.append("<AppName><![CDATA["+(appName==null?"":appName)+"]]></AppName>");
        builder.append("<DeviceID><![CDATA["+(deviceId==null?"":deviceId)+"]]></DeviceID>");
        builder.append("<DeviceModel><![CDATA["+(deviceModel==null?"":deviceModel)+"]]></DeviceModel>");
        builder.append("<ScreenSize><![CDATA["+(screenSize==null?"":screenSize)+"]]></ScreenSize>");
        builder.append("<LogList type='List'>");
        // Record fragments are gathered in a separate buffer and added to the builder in one step
        // after the loop, so the closing tags always follow all records.
        StringBuffer buffer = new StringBuffer();
        if(logList != null){
            for (int i = 0; i < logList.size(); i++) {
                buffer.append(logList.get(i).toXmlString());
            }
        }
        builder.append(buffer.toString());
        builder.append("</LogList>");
        builder.append("</Data>");
        return builder.toString();
    }
    
}
