/* Stand-in for the gateway host, which is not available: the signed response envelope with its invoke id. */
package com.talvibex.laser.service.esb.core.core;

import com.talvibex.laser.service.suppercore.core.JsonSignBean;

public class EsbReBean extends JsonSignBean {

    private String invokeId;

    public String getInvokeId() {
        return invokeId;
    }

    public void setInvokeId(String invokeId) {
        this.invokeId = invokeId;
    }
}
