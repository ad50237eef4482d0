/*
 * Checks that the calling app has permission for the requested API through AuthHelper.checkPermis.
 * It passes the route rule's strict setting into that check. A missing route rule is a system
 * error, a false answer is a failed result, and an exception in the check becomes ApiException.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.SysException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.util.AuthHelper;

/**
 * <p>Title: api权限校验</p>
 * <p>Description: api权限校验</p>
 */
public class ApiPermValidator implements InvokeHandlerUnit {

    public InvokeResult execute(InvokeContext context) throws ApiException {
        // Checked outside the try, so this SysException is not converted into ApiException.
        if (context.getRouteRule() == null) { throw new SysException("rorl.ROUTE.RULE.rule.sys.error", "routeRule not exist！"); }
        try {
            // The strict flag comes from the route rule and is passed through unchanged to the
            // permission check.
            if (!AuthHelper.checkPermis(
                    context.getInMessage(),
                    context.getInAppProperty(),
                    context.getRouteRule().isStrict())) { return new InvokeResult("rorl.ROUTE.RULE.rule.check",
                    "没有API权限！"); }
        } catch (Exception e) {
            // Exceptions from the permission check are wrapped as ApiException.
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "api权限校验验证异常！", e);
        }
        return new InvokeResult();
    }
}
