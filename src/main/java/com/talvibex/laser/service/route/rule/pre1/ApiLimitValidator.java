/*
 * Applies the API call limits to a request through ApilimitUtil, after first requiring a route
 * rule on the context. A blank message from the utility means the request passes. Any other
 * message is returned as a failed result under the checkApi code.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.SysException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.util.ApilimitUtil;
import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * <p>
 * Title: Api限制验证
 * </p>
 * <p>
 * Description:Api限制验证
 * </p>
 */
public class ApiLimitValidator implements InvokeHandlerUnit {

    public InvokeResult execute(InvokeContext context) throws ApiException {
        // Thrown before the try block, so a missing rule surfaces as SysException and is not
        // wrapped as ApiException.
        if (context.getRouteRule() == null) { throw new SysException("rorl.ROUTE.RULE.rule.sys.error", "routeRule not exist！"); }

        String msg;
        try {
            msg = ApilimitUtil.checkApilimit(context);// API访问限制验证
            // ApilimitUtil signals a violation by returning message text; null or blank means no
            // limit was hit.
            return StringUtils.isNotBlank(msg) ? new InvokeResult("rorl.ROUTE.RULE.rule.checkApi", msg) : new InvokeResult();
        } catch (Exception e) {
            // Any failure inside the limit check is rethrown as ApiException under the same
            // checkApi code.
            throw new ApiException("rorl.ROUTE.RULE.rule.checkApi", "API调用限制验证异常！", e);
        }
    }

}
