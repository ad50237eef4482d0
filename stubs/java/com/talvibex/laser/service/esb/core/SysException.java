/* Stand-in for the gateway host, which is not available: a system error, such as missing configuration. */
package com.talvibex.laser.service.esb.core;

public class SysException extends ApiException {

    public SysException(String code, String msg) {
        super(code, msg);
    }
}
