/* Stand-in for the gateway host, which is not available: the data states of an API or route. */
package com.talvibex.laser.service.suppercore.router;

public enum ApiState {

    STOPPED(0), ACTIVE(1);

    private final int code;

    ApiState(int code) {
        this.code = code;
    }

    public static boolean isActiveState(Integer code) {
        return code != null && code == ACTIVE.code;
    }
}
