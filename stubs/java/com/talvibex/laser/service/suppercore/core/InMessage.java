/* Stand-in for the gateway host, which is not available: a request with its parameters. */
package com.talvibex.laser.service.suppercore.core;

import java.util.HashMap;
import java.util.Map;

public class InMessage {

    private Map<String, String> allParamMap = new HashMap<>();
    private Map<String, String> sysParamMap = new HashMap<>();
    private Integer routerDire;
    private SysMessage sysMessage = new SysMessage();
    private InvokeId invokeId;
    private Invoke invoke;
    private String toAppmanageIcode;
    private String toRAppmanageIcode;
    private String nowAppmanageIcode;
    private Map<String, Object> outParam;

    public Map<String, String> getAllParamMap() {
        return allParamMap;
    }

    public void setAllParamMap(Map<String, String> allParamMap) {
        this.allParamMap = allParamMap;
    }

    public Map<String, String> getSysParamMap() {
        return sysParamMap;
    }

    public void setSysParamMap(Map<String, String> sysParamMap) {
        this.sysParamMap = sysParamMap;
    }

    public Integer getRouterDire() {
        return routerDire;
    }

    public void setRouterDire(Integer routerDire) {
        this.routerDire = routerDire;
    }

    public SysMessage getSysMessage() {
        return sysMessage;
    }

    public void setSysMessage(SysMessage sysMessage) {
        this.sysMessage = sysMessage;
    }

    public InvokeId getInvokeId() {
        return invokeId;
    }

    public void setInvokeId(InvokeId invokeId) {
        this.invokeId = invokeId;
    }

    public Invoke getInvoke() {
        return invoke;
    }

    public void setInvoke(Invoke invoke) {
        this.invoke = invoke;
    }

    public String getToAppmanageIcode() {
        return toAppmanageIcode;
    }

    public void setToAppmanageIcode(String toAppmanageIcode) {
        this.toAppmanageIcode = toAppmanageIcode;
    }

    public String getToRAppmanageIcode() {
        return toRAppmanageIcode;
    }

    public void setToRAppmanageIcode(String toRAppmanageIcode) {
        this.toRAppmanageIcode = toRAppmanageIcode;
    }

    public String getNowAppmanageIcode() {
        return nowAppmanageIcode;
    }

    public void setNowAppmanageIcode(String nowAppmanageIcode) {
        this.nowAppmanageIcode = nowAppmanageIcode;
    }

    public Map<String, Object> getOutParam() {
        return outParam;
    }

    public void setOutParam(Map<String, Object> outParam) {
        this.outParam = outParam;
    }

    public String getParam(String name) {
        return allParamMap.get(name);
    }
}
