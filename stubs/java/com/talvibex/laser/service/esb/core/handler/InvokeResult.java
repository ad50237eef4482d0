/* Stand-in for the gateway host, which is not available: a handler's verdict; no code means the call passes. */
package com.talvibex.laser.service.esb.core.handler;

public class InvokeResult {

    private final String code;
    private final String msg;

    public InvokeResult() {
        this(null, null);
    }

    public InvokeResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == null;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
