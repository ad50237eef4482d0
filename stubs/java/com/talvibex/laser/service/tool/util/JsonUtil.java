/* Stand-in for the gateway's tool library, which is not available: JSON binders, handed on to Jackson. */
package com.talvibex.laser.service.tool.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtil {

    private static final JsonUtil NORMAL = new JsonUtil(JsonInclude.Include.ALWAYS);
    private static final JsonUtil NON_DEFAULT = new JsonUtil(JsonInclude.Include.NON_DEFAULT);

    private final ObjectMapper mapper;

    private JsonUtil(JsonInclude.Include include) {
        mapper = new ObjectMapper().setSerializationInclusion(include);
    }

    public static JsonUtil buildNormalBinder() {
        return NORMAL;
    }

    public static JsonUtil buildNonDefaultBinder() {
        return NON_DEFAULT;
    }

    /**
     * A JSON object as a map of texts, nested values as their JSON. The braces may be left out.
     * Null when the text is no JSON object.
     */
    public static Map<String, String> getJsonToMap(String text) {
        if (text == null) {
            return null;
        }
        String json = text.trim().startsWith("{") ? text : "{" + text + "}";
        JsonNode node = readTree(json);
        if (node == null || !node.isObject()) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            JsonNode value = field.getValue();
            map.put(field.getKey(), value.isNull() ? null : value.isValueNode() ? value.asText() : value.toString());
        }
        return map;
    }

    /**
     * The value that a JSON text holds, or null when it is no JSON.
     */
    public static Object getResultObject(String text) {
        JsonNode node = readTree(text);
        return node == null ? null : NORMAL.mapper.convertValue(node, Object.class);
    }

    static JsonNode readTree(String text) {
        try {
            return text == null ? null : NORMAL.mapper.readTree(text);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * A JSON object as a HashMap of the given types, or null when it can't be read so.
     */
    public <K, V> Map<K, V> getJsonToMap(String text, Class<K> keyClass, Class<V> valueClass) {
        try {
            return mapper.readValue(text, mapper.getTypeFactory().constructMapType(HashMap.class, keyClass, valueClass));
        } catch (JsonProcessingException | IllegalArgumentException e) {
            return null;
        }
    }

    public String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
