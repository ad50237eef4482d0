/* Stand-in for the gateway host, which is not available: the signed response envelope. */
package com.talvibex.laser.service.suppercore.core;

public class JsonSignBean extends JsonReBean {

    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
