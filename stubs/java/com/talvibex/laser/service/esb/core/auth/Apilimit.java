/* Stand-in for the gateway host, which is not available: one API limit entry. */
package com.talvibex.laser.service.esb.core.auth;

public class Apilimit {

    private String apilimitType;

    public String getApilimitType() {
        return apilimitType;
    }

    public void setApilimitType(String apilimitType) {
        this.apilimitType = apilimitType;
    }
}
