/* Stand-in for the gateway host, which is not available: one bound value of a parameter condition. */
package com.talvibex.laser.service.esb.core.auth;

public class ApiparamAllot {

    private String allotValue;

    public String getAllotValue() {
        return allotValue;
    }

    public void setAllotValue(String allotValue) {
        this.allotValue = allotValue;
    }
}
