/*
 * Same Code, Msg and Detail envelope as the other result beans, except that Detail holds a single
 * UserInfo object rather than a list.
 */
package com.syritec.secretphoto.bean;

public class UserInfoResult {

    private int Code;
    private String Msg;
    private UserInfo Detail;

    public void setCode(int Code) {
        this.Code = Code;
    }

    public int getCode() {
        return Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getMsg() {
        return Msg;
    }

    public void setDetail(UserInfo Detail) {
        this.Detail = Detail;
    }

    public UserInfo getDetail() {
        return Detail;
    }

}
