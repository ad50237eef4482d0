/* Stand-in for the gateway host, which is not available: one parameter verify rule. */
package com.talvibex.laser.service.esb.core.auth;

public class ParamVerify {

    private Integer paramVerifyId;
    private String paramVerifyName;
    private String paramVerifyRule;
    private String conAction;

    public Integer getParamVerifyId() {
        return paramVerifyId;
    }

    public void setParamVerifyId(Integer paramVerifyId) {
        this.paramVerifyId = paramVerifyId;
    }

    public String getParamVerifyName() {
        return paramVerifyName;
    }

    public void setParamVerifyName(String paramVerifyName) {
        this.paramVerifyName = paramVerifyName;
    }

    public String getParamVerifyRule() {
        return paramVerifyRule;
    }

    public void setParamVerifyRule(String paramVerifyRule) {
        this.paramVerifyRule = paramVerifyRule;
    }

    public String getConAction() {
        return conAction;
    }

    public void setConAction(String conAction) {
        this.conAction = conAction;
    }
}
