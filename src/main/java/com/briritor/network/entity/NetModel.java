package com.briritor.network.entity;

/**
 * The server's answer envelope: {"success":..,"errCode":..,"errMsg":..,"data":..}. data is kept as
 * parsed JSON, so data.toString() gives its JSON text.
 */
public class NetModel {
    private boolean success;
    private String errCode;
    private String errMsg;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
