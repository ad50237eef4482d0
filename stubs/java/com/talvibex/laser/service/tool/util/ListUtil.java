/* Stand-in for the gateway's tool library, which is not available: null-safe list helpers. */
package com.talvibex.laser.service.tool.util;

import java.util.List;

public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
