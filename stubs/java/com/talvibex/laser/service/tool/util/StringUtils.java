/* Stand-in for the gateway's tool library, which is not available: commons-lang3's StringUtils, plus JSON shape checks. */
package com.talvibex.laser.service.tool.util;

import com.fasterxml.jackson.databind.JsonNode;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static boolean isMapJson(String text) {
        JsonNode node = JsonUtil.readTree(text);
        return node != null && node.isObject();
    }

    public static boolean isMapOrListJson(String text) {
        JsonNode node = JsonUtil.readTree(text);
        return node != null && node.isContainerNode();
    }
}
