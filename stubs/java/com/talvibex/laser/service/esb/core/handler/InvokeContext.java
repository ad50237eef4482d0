/* Stand-in for the gateway host, which is not available: what one call carries through its handler chains. */
package com.talvibex.laser.service.esb.core.handler;

import com.talvibex.laser.service.esb.core.auth.RouteRule;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;
import com.talvibex.laser.service.suppercore.router.AppProperty;

public class InvokeContext {

    private InMessage inMessage;
    private OutMessage outMessage;
    private String apiKey;
    private RouteRule routeRule;
    private boolean testFlag;
    private AppProperty inAppProperty;
    private AppProperty apiAppProperty;
    private AppProperty toAppProperty;
    private AppProperty toRAppProperty;
    private AppProperty retAppProperty;
    private ApiProperty apiProperty;
    private ApiRouterProperty apiRouterProperty;
    private String apiRouterKey;

    public InMessage getInMessage() {
        return inMessage;
    }

    public void setInMessage(InMessage inMessage) {
        this.inMessage = inMessage;
    }

    public OutMessage getOutMessage() {
        return outMessage;
    }

    public void setOutMessage(OutMessage outMessage) {
        this.outMessage = outMessage;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public RouteRule getRouteRule() {
        return routeRule;
    }

    public void setRouteRule(RouteRule routeRule) {
        this.routeRule = routeRule;
    }

    public boolean isTestFlag() {
        return testFlag;
    }

    public void setTestFlag(boolean testFlag) {
        this.testFlag = testFlag;
    }

    public AppProperty getInAppProperty() {
        return inAppProperty;
    }

    public void setInAppProperty(AppProperty inAppProperty) {
        this.inAppProperty = inAppProperty;
    }

    public AppProperty getApiAppProperty() {
        return apiAppProperty;
    }

    public void setApiAppProperty(AppProperty apiAppProperty) {
        this.apiAppProperty = apiAppProperty;
    }

    public AppProperty getToAppProperty() {
        return toAppProperty;
    }

    public void setToAppProperty(AppProperty toAppProperty) {
        this.toAppProperty = toAppProperty;
    }

    public AppProperty getToRAppProperty() {
        return toRAppProperty;
    }

    public void setToRAppProperty(AppProperty toRAppProperty) {
        this.toRAppProperty = toRAppProperty;
    }

    public AppProperty getRetAppProperty() {
        return retAppProperty;
    }

    public void setRetAppProperty(AppProperty retAppProperty) {
        this.retAppProperty = retAppProperty;
    }

    public ApiProperty getApiProperty() {
        return apiProperty;
    }

    public void setApiProperty(ApiProperty apiProperty) {
        this.apiProperty = apiProperty;
    }

    public ApiRouterProperty getApiRouterProperty() {
        return apiRouterProperty;
    }

    public void setApiRouterProperty(ApiRouterProperty apiRouterProperty) {
        this.apiRouterProperty = apiRouterProperty;
    }

    public String getApiRouterKey() {
        return apiRouterKey;
    }

    public void setApiRouterKey(String apiRouterKey) {
        this.apiRouterKey = apiRouterKey;
    }
}
