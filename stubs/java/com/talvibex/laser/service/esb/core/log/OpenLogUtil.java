/* Stand-in for the gateway host, which is not available: its logger, handed on to slf4j. */
package com.talvibex.laser.service.esb.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenLogUtil {

    private final Logger logger;

    public OpenLogUtil(Class<?> type) {
        logger = LoggerFactory.getLogger(type);
    }

    public void debug(String where, Object what) {
        logger.debug("{} {}", where, what);
    }

    public void info(String where, Object what) {
        logger.info("{} {}", where, what);
    }

    public void error(String where, Object what) {
        logger.error("{} {}", where, what);
    }
}
