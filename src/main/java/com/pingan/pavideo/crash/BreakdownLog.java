/*
 * Holds one crash record as a serializable bean: user number, app version, crash time, OS version,
 * network type and stack trace. toXmlString renders the record as an Element fragment, which
 * BreakdownLogInfo places inside its LogList.
 */
package com.pingan.pavideo.crash;

import java.io.Serializable;

public class BreakdownLog implements Serializable{
    
    /**
     * Kept fixed so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户编号
     */
    private String partyNo;

    /**
     * 程序版本
     */
    private String appVersion;

    /**
     * 崩溃日期
     */
    private String dateTime;

    /**
     * 操作系统版本
     */
    private String osVersion;

    /**
     * 网络类型
     */
    private String networkType;

    /**
     * 异常堆栈信息
     */
    private String exceptionLog;

    public BreakdownLog() {
        super();
    }

    /**
     * Assigns all six fields in parameter order; arguments are stored as given, nulls included.
     */
    public BreakdownLog(
            String partyNo, String appVersion, String dateTime, String osVersion, String networkType, String exceptionLog) {
        super();
        this.partyNo = partyNo;
        this.appVersion = appVersion;
        this.dateTime = dateTime;
        this.osVersion = osVersion;
        this.networkType = networkType;
        this.exceptionLog = exceptionLog;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getExceptionLog() {
        return exceptionLog;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPartyNo() {
        return partyNo;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setExceptionLog(String exceptionLog) {
        this.exceptionLog = exceptionLog;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPartyNo(String partyNo) {
        this.partyNo = partyNo;
    }

    @Override
    public String toString() {
        return "BreakdownLog [partyNo=" + partyNo + ", appVersion=" + appVersion + ", dateTime=" + dateTime
                + ", osVersion=" + osVersion + ", networkType=" + networkType + ", exceptionLog=" + exceptionLog + "]";
    }
    
    /**
     * Builds an Element with one child tag per field. Each value is wrapped in CDATA so that
     * characters such as < and & in a stack trace need no escaping, and null fields become empty
     * CDATA sections. For partyNo "A1", the first child is <PartyNo><![CDATA[A1]]></PartyNo>.
     */
    public String toXmlString(){
        StringBuilder builder = new StringBuilder("<Element>");
        builder.append("<PartyNo><![CDATA["+(partyNo==null?"":partyNo)+"]]></PartyNo>");
        builder.append("<AppVersion><![CDATA["+(appVersion==null?"":appVersion)+"]]></AppVersion>");
        builder.append("<DateTime><![CDATA["+(dateTime==null?"":dateTime)+"]]></DateTime>");
        builder.append("<OSVersion><![CDATA["+(osVersion==null?"":osVersion)+"]]></OSVersion>");
        builder.append("<NetworkType><![CDATA[ "+(networkType==null?"":networkType)+"]]></NetworkType>");
        builder.append("<ExceptionLog><![CDATA["+(exceptionLog==null?"":exceptionLog)+"]]></ExceptionLog>");
        builder.append("</Element>");
        return builder.toString();
    }
}
