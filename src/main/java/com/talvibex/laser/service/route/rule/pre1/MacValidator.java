/*
 * Runs the MAC check for a request through MacUtil after requiring a route rule on the context. A
 * blank message from MacUtil means the request passes. Any other message is returned as a failed
 * result under the mac code, and exceptions become ApiException under that code.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.SysException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.route.rule.util.MacUtil;
import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * <p>Title: mac校验</p>
 * <p>Description: mac校验.</p>
 */
public class MacValidator implements InvokeHandlerUnit {
	
	private InternalRouter internalRouter;
	
	public void setInternalRouter(InternalRouter internalRouter) {
		this.internalRouter = internalRouter;
	}

    public InvokeResult execute(InvokeContext context) throws ApiException {
        // Outside the try, so a missing rule is a SysException rather than an ApiException.
        if (context.getRouteRule() == null) { throw new SysException("rorl.ROUTE.RULE.rule.sys.error", "routeRule not exist！"); }
        try {
            String msg=MacUtil.checkMac(context);//mac校验;
            // MacUtil reports a mismatch as message text; a blank value means the MAC matched.
            return StringUtils.isNotBlank(msg) ? new InvokeResult("rorl.ROUTE.RULE.rule.mac", msg) : new InvokeResult();
        } catch (Exception e) {
            // Same code as a failed result, so callers see both outcomes under the mac code.
            throw new ApiException("rorl.ROUTE.RULE.rule.mac", "MAC校验异常！", e);
        }
    }
}
