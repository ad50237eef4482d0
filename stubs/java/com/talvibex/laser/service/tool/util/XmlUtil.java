/* Stand-in for the gateway's tool library, which is not available: writes a value as XML, handed on to Jackson XML. */
package com.talvibex.laser.service.tool.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

public class XmlUtil {

    private static final XmlUtil NORMAL = new XmlUtil();

    private final XmlMapper mapper = new XmlMapper();

    public static XmlUtil buildNormalBinder() {
        return NORMAL;
    }

    public String toJson(Object value) {
        try {
            return mapper.writer().withRootName("response").writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
