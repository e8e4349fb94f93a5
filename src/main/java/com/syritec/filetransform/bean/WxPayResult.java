/*
 * Holds an integer code, a message and a string detail with setters and getters, and toString
 * prints all three.
 */
package com.syritec.filetransform.bean;

public class WxPayResult {

    /**
     * Defaults to 0 when never set, so toString then shows Code=0.
     */
    private int Code;
    private String Msg;
    private String Detail;

    public WxPayResult() {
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

    @Override
    public String toString() {
        return "WxPayResult{" +
                "Code=" + Code +
                ", Msg='" + Msg + '\'' +
                ", Detail='" + Detail + '\'' +
                '}';
    }
}
