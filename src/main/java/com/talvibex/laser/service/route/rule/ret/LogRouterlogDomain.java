/*
 * Carries one route log record as plain string fields, each with its own getter and setter. No
 * method validates, converts or derives anything, so each value reads back exactly as it was set.
 */
package com.talvibex.laser.service.route.rule.ret;

/**
 * 路由日志记录
 */
public class LogRouterlogDomain {

    /**
     * Every field starts as null and nothing here fills it in, so a record built from a partial
     * context keeps null wherever no value was set.
     */
    private String appapiCode;
    private String appapiVersion;
    private String appmanageIcode;
    private String appmanageTicode;
    private String appwarTappkey;
    /**
     * The direction is kept as a String, while the request and router in this code hold it as an
     * Integer, so a caller has to convert it, for example 1 to "1".
     */
    private String routeDire;
    private String routerlogName;
    private String routerlogMessage;
    private String routerlogReturn;
    /**
     * routerlogReturnstate and routerlogReturnstates are separate fields, and setting one leaves
     * the other untouched.
     */
    private String routerlogReturnstate;
    private String routerlogReturnstates;
    private String tenantCode;

    public String getAppapiCode() {
        return appapiCode;
    }

    public void setAppapiCode(String appapiCode) {
        this.appapiCode = appapiCode;
    }

    public String getAppapiVersion() {
        return appapiVersion;
    }

    public void setAppapiVersion(String appapiVersion) {
        this.appapiVersion = appapiVersion;
    }

    public String getAppmanageIcode() {
        return appmanageIcode;
    }

    public void setAppmanageIcode(String appmanageIcode) {
        this.appmanageIcode = appmanageIcode;
    }

    public String getAppmanageTicode() {
        return appmanageTicode;
    }

    public void setAppmanageTicode(String appmanageTicode) {
        this.appmanageTicode = appmanageTicode;
    }

    public String getAppwarTappkey() {
        return appwarTappkey;
    }

    public void setAppwarTappkey(String appwarTappkey) {
        this.appwarTappkey = appwarTappkey;
    }

    public String getRouteDire() {
        return routeDire;
    }

    public void setRouteDire(String routeDire) {
        this.routeDire = routeDire;
    }

    public String getRouterlogName() {
        return routerlogName;
    }

    public void setRouterlogName(String routerlogName) {
        this.routerlogName = routerlogName;
    }

    public String getRouterlogMessage() {
        return routerlogMessage;
    }

    public void setRouterlogMessage(String routerlogMessage) {
        this.routerlogMessage = routerlogMessage;
    }

    public String getRouterlogReturn() {
        return routerlogReturn;
    }

    public void setRouterlogReturn(String routerlogReturn) {
        this.routerlogReturn = routerlogReturn;
    }

    public String getRouterlogReturnstate() {
        return routerlogReturnstate;
    }

    public void setRouterlogReturnstate(String routerlogReturnstate) {
        this.routerlogReturnstate = routerlogReturnstate;
    }

    public String getRouterlogReturnstates() {
        return routerlogReturnstates;
    }

    public void setRouterlogReturnstates(String routerlogReturnstates) {
        this.routerlogReturnstates = routerlogReturnstates;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
