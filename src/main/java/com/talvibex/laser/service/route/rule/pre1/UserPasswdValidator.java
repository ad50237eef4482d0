/*
 * Pre-invocation check of a user name and password. execute packs the userName and passWord
 * request parameters into an Auth of password type. AuthHelper.checkAuth then decides, using the
 * inbound app's properties, the route rule's strict flag and the API's app properties. True passes
 * with an empty InvokeResult.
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
 *
 * 密码校验类
 *
 */
public class UserPasswdValidator implements InvokeHandlerUnit {
    @SuppressWarnings("rawtypes")
    public InvokeResult execute(InvokeContext context) throws ApiException {
        InvokeResult vr = new InvokeResult();
        try {
            InMessage inMessage = context.getInMessage();
            String userName = inMessage.getParam("userName");
            String passWord = inMessage.getParam("passWord");
            Auth auth = new Auth();
            auth.setKey(userName);
            auth.setValue(passWord);
            auth.setType(RouteConstants.TYPE_PASSWORD);

            if (AuthHelper.checkAuth(inMessage, auth, context.getInAppProperty(), context.getRouteRule().isStrict(),
                    context.getApiAppProperty()))
                return vr;
            else {
                // A rejected check returns a result with the rule-check code instead of throwing;
                // only exceptions raised while checking reach the catch below.
                return new InvokeResult("rorl.ROUTE.RULE.rule.check", "用户密码验证失败！");
            }
        } catch (Exception e) {
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "用户密码验证异常！", e);
        }
    }
}
