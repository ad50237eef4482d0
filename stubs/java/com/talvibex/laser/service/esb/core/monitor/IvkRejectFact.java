/* Stand-in for the gateway host, which is not available: the facts of a call that reject rules match; as a rule, a null field matches anything. */
package com.talvibex.laser.service.esb.core.monitor;

public class IvkRejectFact {

    private String routerDire;
    private String apiKey;
    private String inAppKey;
    private String apiAppKey;
    private String userCode;

    public String getRouterDire() {
        return routerDire;
    }

    public void setRouterDire(String routerDire) {
        this.routerDire = routerDire;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getInAppKey() {
        return inAppKey;
    }

    public void setInAppKey(String inAppKey) {
        this.inAppKey = inAppKey;
    }

    public String getApiAppKey() {
        return apiAppKey;
    }

    public void setApiAppKey(String apiAppKey) {
        this.apiAppKey = apiAppKey;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
