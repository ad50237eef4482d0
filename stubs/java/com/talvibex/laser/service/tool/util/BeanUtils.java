/* Stand-in for the gateway's tool library, which is not available: reads a property out of JSON, however deep. */
package com.talvibex.laser.service.tool.util;

import java.util.Map;

public class BeanUtils {

    /**
     * The named property of a map or JSON object text, searched also in nested maps and JSON texts.
     */
    public static Object newForceGetProperty(Object source, String name) {
        if (source instanceof String && StringUtils.isMapJson((String) source)) {
            source = JsonUtil.buildNormalBinder().getJsonToMap((String) source, String.class, Object.class);
        }
        if (!(source instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) source;
        if (map.containsKey(name)) {
            return map.get(name);
        }
        for (Object value : map.values()) {
            Object found = newForceGetProperty(value, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
