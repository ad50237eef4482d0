/* Stand-in for the gateway's tool library, which is not available: null-safe map helpers. */
package com.talvibex.laser.service.tool.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtil {

    public static <K, V> V get(Map<K, V> map, K key) {
        return map == null ? null : map.get(key);
    }

    /**
     * Adds the value to the list kept under the key.
     */
    public static <K, V> void put(Map<K, List<V>> map, K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
