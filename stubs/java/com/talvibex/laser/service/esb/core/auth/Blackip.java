/* Stand-in for the gateway host, which is not available: one blacklisted IP. */
package com.talvibex.laser.service.esb.core.auth;

public class Blackip {

    private String blackipRemark;

    public String getBlackipRemark() {
        return blackipRemark;
    }

    public void setBlackipRemark(String blackipRemark) {
        this.blackipRemark = blackipRemark;
    }
}
