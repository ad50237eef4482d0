/* Stand-in for the gateway host, which is not available: adds the call's invoke id to an HTTP response. */
package com.talvibex.laser.service.esb.core.transformer;

import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;

import java.util.Map;

public class InvokeIdParser {

    public static void addOutInvokeIdParamByHttp(Map<String, Object> rspmap, InMessage inMessage, OutMessage outMessage) {
        if (outMessage.getInvokeId() != null) {
            rspmap.put("invokeId", outMessage.getInvokeId());
        }
    }
}
