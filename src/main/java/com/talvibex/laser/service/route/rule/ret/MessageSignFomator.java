/*
 * Post-invocation step that replaces the context's out message with the one FormatUtil.formatRe
 * builds from the in and out messages, so later steps see the signed output.
 */
package com.talvibex.laser.service.route.rule.ret;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.util.FormatUtil;

/**
 * 出参签名
 */
public class MessageSignFomator implements InvokeHandlerUnit {


    public InvokeResult execute(InvokeContext context) throws Exception {

        context.setOutMessage(FormatUtil.formatRe(context.getInMessage(),context.getOutMessage()));


        return null;
    }

}
