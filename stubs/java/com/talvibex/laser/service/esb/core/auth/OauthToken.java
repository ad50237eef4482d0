/* Stand-in for the gateway host, which is not available: one issued OAuth token. */
package com.talvibex.laser.service.esb.core.auth;

import java.util.Date;

public class OauthToken {

    private Integer oauthTokenId;
    private Integer oauthTokenState;
    private Date oauthTokenUpdateTime;
    private Long oauthTokenExpireIn;

    public Integer getOauthTokenId() {
        return oauthTokenId;
    }

    public void setOauthTokenId(Integer oauthTokenId) {
        this.oauthTokenId = oauthTokenId;
    }

    public Integer getOauthTokenState() {
        return oauthTokenState;
    }

    public void setOauthTokenState(Integer oauthTokenState) {
        this.oauthTokenState = oauthTokenState;
    }

    public Date getOauthTokenUpdateTime() {
        return oauthTokenUpdateTime;
    }

    public void setOauthTokenUpdateTime(Date oauthTokenUpdateTime) {
        this.oauthTokenUpdateTime = oauthTokenUpdateTime;
    }

    public Long getOauthTokenExpireIn() {
        return oauthTokenExpireIn;
    }

    public void setOauthTokenExpireIn(Long oauthTokenExpireIn) {
        this.oauthTokenExpireIn = oauthTokenExpireIn;
    }
}
