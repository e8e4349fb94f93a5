/*
 * Holds the outcome of an upload: a success flag, three identifying strings and a message, each
 * with a plain setter and getter.
 */
package com.syritec.filetransform.bean;

public class UpLoadPDFResult {

    /**
     * Defaults to false, so getSuccess returns false until setSuccess(true) is called.
     */
    private boolean success;
    private String file_key;
    private String handle_type;
    private String uploadid;
    private String msg;

    public UpLoadPDFResult() {
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Named getSuccess rather than isSuccess, so callers must use this name to read the boolean.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setHandle_type(String handle_type) {
        this.handle_type = handle_type;
    }

    public String getHandle_type() {
        return handle_type;
    }

    public void setUploadid(String uploadid) {
        this.uploadid = uploadid;
    }

    public String getUploadid() {
        return uploadid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
