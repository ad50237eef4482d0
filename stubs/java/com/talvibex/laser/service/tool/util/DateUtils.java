/* Stand-in for the gateway's tool library, which is not available: commons-lang3's DateUtils, plus the gateway's window and format. */
package com.talvibex.laser.service.tool.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

    public static final long MINUTES_TEN = 10 * MILLIS_PER_MINUTE;

    public static String getDateStr(String pattern) {
        return DateFormatUtils.format(new Date(), pattern);
    }
}
