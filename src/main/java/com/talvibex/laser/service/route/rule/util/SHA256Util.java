package com.talvibex.laser.service.route.rule.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * SHA-256摘要工具类
 */
public class SHA256Util {

    /**
     * The hex SHA-256 of the text's UTF-8 bytes.
     */
    public static String getSHA256String(String text) {
        return DigestUtils.sha256Hex(text);
    }
}
