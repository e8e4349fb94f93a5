/*
 * Envelope of a numeric Code, a Msg text and a Detail string, with getters, setters and a toString
 * that prints all three fields.
 */
package com.syritec.secretphoto.bean;

public class WxPayResult {

    private int Code;
    private String Msg;
    private String Detail;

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
        // The quotes around Msg and Detail make leading or trailing spaces visible in the printed
        // text.
        return "WxPayResult{" +
                "Code=" + Code +
                ", Msg='" + Msg + '\'' +
                ", Detail='" + Detail + '\'' +
                '}';
    }
}
