/*
 * Checks the caller's remote IP against a whitelist through AuthHelper.checkAuth, using an Auth of
 * type TYPE_IP_WHITELIST. The IP itself is both key and value of that Auth. A false answer is a
 * failed result, and any exception becomes ApiException.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.auth.Auth;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.RouteConstants;
import com.talvibex.laser.service.route.rule.util.AuthHelper;
import com.talvibex.laser.service.suppercore.core.InMessage;

/**
 * <p>Title: ip白名单校验</p>
 * <p>Description: ip白名单校验</p>
 */
public class IpWhiteListValidator implements InvokeHandlerUnit {

    public InvokeResult execute(InvokeContext context) throws ApiException {
        try {
            InMessage inMessage = context.getInMessage();
            Auth auth = new Auth();
            // The IP comes from the message's sys message as seen by the server, not from a
            // request parameter.
            auth.setKey(inMessage.getSysMessage().getRemoteHostIp());
            auth.setValue(auth.getKey()); // 传输的时候value不用传，所以取key就好
            auth.setType(RouteConstants.TYPE_IP_WHITELIST);
            // The route rule is not checked beforehand here; if it is null, the exception from
            // isStrict is caught below and rethrown as ApiException.
            if (!AuthHelper.checkAuth(inMessage,
                    auth,
                    context.getInAppProperty(),
                    context.getRouteRule().isStrict(),
                    context.getApiAppProperty())) { return new InvokeResult("rorl.ROUTE.RULE.rule.check",
                    "IP白名单验证失败！"); }
        } catch (Exception e) {
            // Any failure, including a missing sys message or route rule, ends up as this
            // ApiException.
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "IP白名单验证异常！", e);
        }
        return new InvokeResult();
    }
}
