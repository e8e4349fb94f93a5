/*
 * Carries the WeChat login fields to the backend: WXEntryActivity.login sets all five through
 * these setters and passes the object to ApiUtils.wxlogin. No getters are declared, so nothing in
 * this class reads the fields back.
 */
package com.syritec.filetransform.bean;

/**
 * 微信登录请求体：授权 code 与渠道、版本、设备号、包名。
 */
public class LoginRequest {

    private String code;
    private String appChannel;
    private String appVersion;
    private String deviceId;
    private String pkgName;

    public void setCode(String code) {
        this.code = code;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
