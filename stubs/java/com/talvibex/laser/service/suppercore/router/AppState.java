/* Stand-in for the gateway host, which is not available: the data states of an application. */
package com.talvibex.laser.service.suppercore.router;

public enum AppState {

    STOPPED(0), ONLINE(1), PRE_ONLINE(2), APPLY_ONLINE(3);

    private final int code;

    AppState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static boolean isActiveState(Integer code) {
        return code != null && code > STOPPED.code && code <= APPLY_ONLINE.code;
    }
}
