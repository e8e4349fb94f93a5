/*
 * Response envelope made of a numeric Code, a Msg text and a Detail list of PriceDetail items.
 * Each field has a plain getter and setter, and the capitalised field names are kept as they
 * stand.
 */
package com.syritec.secretphoto.bean;

import com.syritec.filetransform.bean.PriceDetail;

import java.util.List;

public class PriceResult {

    private int Code;
    private String Msg;
    private List<PriceDetail> Detail;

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

    public void setDetail(List<PriceDetail> Detail) {
        this.Detail = Detail;
    }

    public List<PriceDetail> getDetail() {
        return Detail;
    }

}
