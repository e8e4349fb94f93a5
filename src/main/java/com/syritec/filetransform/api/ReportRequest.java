/*
 * Carries one event report as ten string fields. The constructor fills the four identifying
 * values, and the remaining six timing and status values are attached afterwards through setters.
 * No field is parsed or checked, so times and flags are kept exactly as the caller's text.
 */
package com.syritec.filetransform.api;

import java.io.Serializable;

/**
 * 请求体数据
 */
public class ReportRequest implements Serializable{
    /**
     * Java serialization compares this value when reading an object back; changing it makes
     * earlier serialized instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -4039110496995829847L;

    private String deviceId;
    private String appVersion;
    private String pkgName;
    private String clickName;
    /**
     * The only field starting upper case; its setter assigns without this because the parameter
     * name stayTime differs from it by case.
     */
    private String StayTime;
    private String currentTime;
    private String intoTime;
    private String fromTime;
    private String pageIsShow;
    private String eventSuccess;

    /**
     * Only these four fields are set here; StayTime, currentTime, intoTime, fromTime, pageIsShow
     * and eventSuccess stay null until their setters run.
     */
    public ReportRequest(String deviceId, String appVersion, String pkgName, String clickName) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.pkgName = pkgName;
        this.clickName = clickName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getClickName() {
        return clickName;
    }

    public void setClickName(String clickName) {
        this.clickName = clickName;
    }

    public String getStayTime() {
        return StayTime;
    }

    public void setStayTime(String stayTime) {
        StayTime = stayTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getIntoTime() {
        return intoTime;
    }

    public void setIntoTime(String intoTime) {
        this.intoTime = intoTime;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getPageIsShow() {
        return pageIsShow;
    }

    public void setPageIsShow(String pageIsShow) {
        this.pageIsShow = pageIsShow;
    }

    public String getEventSuccess() {
        return eventSuccess;
    }

    public void setEventSuccess(String eventSuccess) {
        this.eventSuccess = eventSuccess;
    }

    @Override
    public String toString() {
        // Fields never set print as 'null', so a report built only by the constructor shows six
        // quoted null values.
        return "ReportRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", clickName='" + clickName + '\'' +
                ", StayTime='" + StayTime + '\'' +
                ", currentTime='" + currentTime + '\'' +
                ", intoTime='" + intoTime + '\'' +
                ", fromTime='" + fromTime + '\'' +
                ", pageIsShow='" + pageIsShow + '\'' +
                ", eventSuccess='" + eventSuccess + '\'' +
                '}';
    }
}
