/*
 * Local record of the logged-in user. It extends LitePal's DataSupport so instances can be saved
 * and queried, and it exposes getters only, with no setters in this class.
 */
package com.syritec.secretphoto.bean;

import org.litepal.crud.DataSupport;

/**
 * 微信登录后的用户信息，由 LitePal 存在本地数据库。
 */
public class UserInfo extends DataSupport {

    private String userid;
    private String nickname;
    private String headimgurl;
    private String token;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getToken() {
        return token;
    }
}
