/*
 * Carries the goods, amount, package name and login token for an order request. It has only
 * setters: the caller fills the fields, and nothing in this class reads them back.
 */
package com.syritec.secretphoto.api;

/**
 * 会员下单请求体：商品、金额（元，字符串）、包名和登录令牌。
 */
public class WXPayRequest {

    private String goodsId;
    private String goodsName;
    private String money;
    private String pkgname;
    private String token;

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
