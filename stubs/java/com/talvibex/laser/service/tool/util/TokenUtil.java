/* Stand-in for the gateway's tool library, which is not available: builds cache keys. */
package com.talvibex.laser.service.tool.util;

public class TokenUtil {

    /**
     * The parts joined with "-", a null part as empty.
     */
    public static String genToken(Object... parts) {
        return StringUtils.join(parts, "-");
    }
}
