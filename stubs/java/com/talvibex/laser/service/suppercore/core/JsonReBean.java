/* Stand-in for the gateway host, which is not available: the response envelope. */
package com.talvibex.laser.service.suppercore.core;

public class JsonReBean {

    private Object dataObj;
    private String errorCode;
    private String msg;
    private String sysRecode = "success";

    public Object getDataObj() {
        return dataObj;
    }

    public void setDataObj(Object dataObj) {
        this.dataObj = dataObj;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSysRecode() {
        return sysRecode;
    }

    public void setSysRecode(String sysRecode) {
        this.sysRecode = sysRecode;
    }
}
