/* Stand-in for the gateway host, which is not available: one published API. */
package com.talvibex.laser.service.suppercore.router;

public class ApiProperty {

    private String appmanageIcode;
    private String appapiCode;
    private String appapiVersion;
    private String appapiName;
    private String appapiCalltype;
    private String appapiApitype;
    private Integer dataState;

    public String getAppmanageIcode() {
        return appmanageIcode;
    }

    public void setAppmanageIcode(String appmanageIcode) {
        this.appmanageIcode = appmanageIcode;
    }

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

    public String getAppapiName() {
        return appapiName;
    }

    public void setAppapiName(String appapiName) {
        this.appapiName = appapiName;
    }

    public String getAppapiCalltype() {
        return appapiCalltype;
    }

    public void setAppapiCalltype(String appapiCalltype) {
        this.appapiCalltype = appapiCalltype;
    }

    public String getAppapiApitype() {
        return appapiApitype;
    }

    public void setAppapiApitype(String appapiApitype) {
        this.appapiApitype = appapiApitype;
    }

    public Integer getDataState() {
        return dataState;
    }

    public void setDataState(Integer dataState) {
        this.dataState = dataState;
    }
}
