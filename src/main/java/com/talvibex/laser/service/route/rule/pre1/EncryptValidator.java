/*
 * Verifies the request's "encrypt" parameter against content computed from all request parameters.
 * It builds an Auth of type TYPE_ENCRYPT and hands it to AuthHelper.checkAuth along with the app
 * properties and the rule's strict flag. A blank value fails before any computation, and a false
 * answer from AuthHelper is a failed result. Any exception after the route-rule check becomes
 * ApiException.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.SysException;
import com.talvibex.laser.service.esb.core.auth.Auth;
import com.talvibex.laser.service.esb.core.auth.AuthUtil;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.RouteConstants;
import com.talvibex.laser.service.route.rule.util.AuthHelper;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * <p>Title: 加密校验</p>
 * <p>Description: 加密校验</p>
 */
public class EncryptValidator implements InvokeHandlerUnit {

	public InvokeResult execute(InvokeContext context) throws ApiException {
        // Checked before the try, so a missing rule surfaces as SysException rather than
        // ApiException.
        if (context.getRouteRule() == null) { throw new SysException("rorl.ROUTE.RULE.rule.sys.error", "routeRule not exist！"); }
        try {
            InMessage inMessage = context.getInMessage();
            String sign = inMessage.getParam("encrypt");
            // A blank encrypt value fails at once, before any content is computed.
            if (StringUtils.isBlank(sign)) { return new InvokeResult("rorl.ROUTE.RULE.rule.check",
                    "strict validate fail,encrypt is null!"); }

            Auth auth = new Auth();
            // Key is the content derived from every request parameter and value is the value the
            // caller supplied; SignValidator builds the same pair but with TYPE_SIGN.
            auth.setKey(AuthUtil.getSignCheckContentV1(inMessage.getAllParamMap()));
            auth.setValue(sign);
            auth.setType(RouteConstants.TYPE_ENCRYPT);
            if (!AuthHelper.checkAuth(
                    inMessage,
                    auth,
                    context.getInAppProperty(),
                    context.getRouteRule().isStrict(),
                    context.getApiAppProperty())) 
            	{ return new InvokeResult("rorl.ROUTE.RULE.rule.check", "加密校验验证失败！"); }
        } catch (Exception e) {
            // Exceptions from building the content or from checkAuth are wrapped as ApiException.
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "加密校验验证异常！", e);
        }

        return new InvokeResult();
    }
}
