/*
 * Holds a status code, a message and a string detail, set and read through plain accessors. It has
 * no toString, so printing shows only the default object form.
 */
package com.syritec.filetransform.bean;

public class UpLoadResult {

    private int Code;
    private String Msg;
    private String Detail;

    public UpLoadResult() {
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

    public void setDetail(String Detail) {
        this.Detail = Detail;
    }

    public String getDetail() {
        return Detail;
    }
}
