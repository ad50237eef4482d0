/* Stand-in for the gateway host, which is not available: the texts that requests and responses are signed over. */
package com.talvibex.laser.service.esb.core.auth;

import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.JsonReBean;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.StringUtils;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;

public class AuthUtil {

    /**
     * The entries sorted by key, without the sign or encrypt that is checked against them and
     * without blank values, joined as k=v with &amp;.
     */
    public static String getSignCheckContentV1(Map<String, String> params) {
        StringJoiner content = new StringJoiner("&");
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey()) && !"encrypt".equals(entry.getKey()) && StringUtils.isNotBlank(entry.getValue())) {
                content.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        return content.toString();
    }

    /**
     * The hex SHA-256 of the response envelope.
     */
    public static String outAuth(InMessage inMessage, JsonReBean bean) {
        return DigestUtils.sha256Hex(JsonUtil.buildNormalBinder().toJson(bean));
    }
}
