/* Stand-in for the gateway host, which is not available: the error a handler raises to abort the call. */
package com.talvibex.laser.service.esb.core;

public class ApiException extends RuntimeException {

    private final String code;

    public ApiException(String code, String msg) {
        this(code, msg, null);
    }

    public ApiException(String code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
