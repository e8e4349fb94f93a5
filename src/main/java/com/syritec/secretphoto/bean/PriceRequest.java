/*
 * Request body that pairs the package name with the app version; both fields are set once in the
 * constructor and have no getters.
 */
package com.syritec.secretphoto.bean;

/**
 * 价格列表请求体：包名和版本名。
 */
public class PriceRequest {

    private String pkgName;
    private String appVersion;

    public PriceRequest(String pkgName, String appVersion) {
        this.pkgName = pkgName;
        this.appVersion = appVersion;
    }
}
