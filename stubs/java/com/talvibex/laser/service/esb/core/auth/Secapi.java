/* Stand-in for the gateway host, which is not available: one API permission entry. */
package com.talvibex.laser.service.esb.core.auth;

public class Secapi {

    private String appapiCode;
    private String secapiOtype;

    public String getAppapiCode() {
        return appapiCode;
    }

    public void setAppapiCode(String appapiCode) {
        this.appapiCode = appapiCode;
    }

    public String getSecapiOtype() {
        return secapiOtype;
    }

    public void setSecapiOtype(String secapiOtype) {
        this.secapiOtype = secapiOtype;
    }
}
