/* Stand-in for the gateway host, which is not available: one parameter condition of an API limit. */
package com.talvibex.laser.service.esb.core.auth;

public class ApiparamCon {

    private String conType;
    private String paramVerifyCode;
    private String paramName;

    public String getConType() {
        return conType;
    }

    public void setConType(String conType) {
        this.conType = conType;
    }

    public String getParamVerifyCode() {
        return paramVerifyCode;
    }

    public void setParamVerifyCode(String paramVerifyCode) {
        this.paramVerifyCode = paramVerifyCode;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }
}
