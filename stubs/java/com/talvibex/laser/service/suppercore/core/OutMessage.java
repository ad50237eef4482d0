/* Stand-in for the gateway host, which is not available: the answer of a call; its success flags follow its codes. */
package com.talvibex.laser.service.suppercore.core;

import org.apache.commons.lang3.StringUtils;

public class OutMessage {

    private Object reObj;
    private String body;
    private String errorCode;
    private String msg;
    private String opErrorType;
    private String opErrorCode;
    private String opErrorMsg;
    private String subCode;
    private String subMsg;
    private String sign;
    private String invokeId;

    public Object getReObj() {
        return reObj;
    }

    public void setReObj(Object reObj) {
        this.reObj = reObj;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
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

    public String getOpErrorType() {
        return opErrorType;
    }

    public void setOpErrorType(String opErrorType) {
        this.opErrorType = opErrorType;
    }

    public String getOpErrorCode() {
        return opErrorCode;
    }

    public void setOpErrorCode(String opErrorCode) {
        this.opErrorCode = opErrorCode;
    }

    public String getOpErrorMsg() {
        return opErrorMsg;
    }

    public void setOpErrorMsg(String opErrorMsg) {
        this.opErrorMsg = opErrorMsg;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getInvokeId() {
        return invokeId;
    }

    public void setInvokeId(String invokeId) {
        this.invokeId = invokeId;
    }

    public boolean isSuccess() {
        return StringUtils.isBlank(errorCode);
    }

    public boolean isFail() {
        return !isSuccess();
    }

    public boolean isOpSuccess() {
        return StringUtils.isBlank(opErrorCode);
    }
}
