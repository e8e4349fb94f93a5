/*
 * Wraps a status code, a message and a list of PriceDetail items; every field has a setter and a
 * getter.
 */
package com.syritec.filetransform.bean;

import java.util.List;

public class PriceResult {

    private int Code;
    private String Msg;
    private List<PriceDetail> Detail;

    public PriceResult() {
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

    /**
     * The list is stored as given, not copied, so later changes by the caller show up in this
     * object and in toString.
     */
    public void setDetail(List<PriceDetail> Detail) {
        this.Detail = Detail;
    }

    public List<PriceDetail> getDetail() {
        return Detail;
    }

    @Override
    public String toString() {
        return "PriceResult{" +
                "Code=" + Code +
                ", Msg='" + Msg + '\'' +
                ", Detail=" + Detail +
                '}';
    }
}
