/*
 * Gson fills these fields from the JSON keys code, msg and data when ApiUtils parses a conversion
 * reply. pdfUrl stays null when the key is absent.
 */
package com.syritec.filetransform.bean;

/**
 * 转换接口的返回：code 为 200 时 data.pdfUrl 是转换后文件的下载地址。
 */
public class ConvertPDFResult {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String pdfUrl;

        public String getPdfUrl() {
            return pdfUrl;
        }
    }
}
