/* Stand-in for the gateway host, which is not available: the running application, whose name the host sets. */
package com.talvibex.laser.service.suppercore.point;

public class ServletMain {

    private static volatile String appName;

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String name) {
        appName = name;
    }
}
