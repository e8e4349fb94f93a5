/*
 * Pairs an integer code and a message with a UserInfo detail object from the
 * com.syritec.secretphoto.bean package. The fields are set and read only through setters and
 * getters.
 */
package com.syritec.filetransform.bean;

import com.syritec.secretphoto.bean.UserInfo;

public class UserInfoResult {

    private int Code;
    private String Msg;
    private UserInfo Detail;

    public UserInfoResult() {
    }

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
