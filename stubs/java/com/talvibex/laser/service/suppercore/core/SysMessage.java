/* Stand-in for the gateway host, which is not available: the transport facts of a request. */
package com.talvibex.laser.service.suppercore.core;

public class SysMessage {

    private String remoteHostIp;
    private String proxyType;

    public String getRemoteHostIp() {
        return remoteHostIp;
    }

    public void setRemoteHostIp(String remoteHostIp) {
        this.remoteHostIp = remoteHostIp;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }
}
