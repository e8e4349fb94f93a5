/*
 * Read-only holder for the payment parameters the backend returns. Every field is a string,
 * including timestamp, so the values pass on without numeric conversion.
 */
package com.syritec.secretphoto.bean;

/**
 * 后台下单后返回的微信支付参数，用来拉起微信支付。
 */
public class WxPayBean {

    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
