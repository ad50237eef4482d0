/* Stand-in for the gateway host, which is not available: one registered application. */
package com.talvibex.laser.service.suppercore.router;

public class AppProperty {

    private String appmanageIcode;
    private String appmanagePicode;
    private String appmanageRicode;
    private String appmanageAppkey;
    private String appmanageSecretkey;
    private String appmanageType;
    private String appmanageApptype;
    private String userCode;
    private Integer dataState;
    private boolean validating;

    public String getAppmanageIcode() {
        return appmanageIcode;
    }

    public void setAppmanageIcode(String appmanageIcode) {
        this.appmanageIcode = appmanageIcode;
    }

    public String getAppmanagePicode() {
        return appmanagePicode;
    }

    public void setAppmanagePicode(String appmanagePicode) {
        this.appmanagePicode = appmanagePicode;
    }

    public String getAppmanageRicode() {
        return appmanageRicode;
    }

    public void setAppmanageRicode(String appmanageRicode) {
        this.appmanageRicode = appmanageRicode;
    }

    public String getAppmanageAppkey() {
        return appmanageAppkey;
    }

    public void setAppmanageAppkey(String appmanageAppkey) {
        this.appmanageAppkey = appmanageAppkey;
    }

    public String getAppmanageSecretkey() {
        return appmanageSecretkey;
    }

    public void setAppmanageSecretkey(String appmanageSecretkey) {
        this.appmanageSecretkey = appmanageSecretkey;
    }

    public String getAppmanageType() {
        return appmanageType;
    }

    public void setAppmanageType(String appmanageType) {
        this.appmanageType = appmanageType;
    }

    public String getAppmanageApptype() {
        return appmanageApptype;
    }

    public void setAppmanageApptype(String appmanageApptype) {
        this.appmanageApptype = appmanageApptype;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public Integer getDataState() {
        return dataState;
    }

    public void setDataState(Integer dataState) {
        this.dataState = dataState;
    }

    public boolean isValidating() {
        return validating;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public boolean isOnline() {
        return Integer.valueOf(AppState.ONLINE.getCode()).equals(dataState);
    }
}
