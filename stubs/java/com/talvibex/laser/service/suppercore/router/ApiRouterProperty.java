/* Stand-in for the gateway host, which is not available: one route of an API. */
package com.talvibex.laser.service.suppercore.router;

public class ApiRouterProperty {

    private Integer routerDire;
    private Integer routerLimiter;
    private Integer routerFile;
    private String routerOutformat;
    private Integer dataState;

    public Integer getRouterDire() {
        return routerDire;
    }

    public void setRouterDire(Integer routerDire) {
        this.routerDire = routerDire;
    }

    public Integer getRouterLimiter() {
        return routerLimiter;
    }

    public void setRouterLimiter(Integer routerLimiter) {
        this.routerLimiter = routerLimiter;
    }

    public Integer getRouterFile() {
        return routerFile;
    }

    public void setRouterFile(Integer routerFile) {
        this.routerFile = routerFile;
    }

    public String getRouterOutformat() {
        return routerOutformat;
    }

    public void setRouterOutformat(String routerOutformat) {
        this.routerOutformat = routerOutformat;
    }

    public Integer getDataState() {
        return dataState;
    }

    public void setDataState(Integer dataState) {
        this.dataState = dataState;
    }
}
