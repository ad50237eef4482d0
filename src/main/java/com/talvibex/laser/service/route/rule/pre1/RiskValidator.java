/*
 * Runs risk control for a request through RiskUtil, passing the injected internalRouter along. A
 * route rule must exist first. A blank message from RiskUtil means the request passes. Every
 * failure, system error and wrapped exception uses the same RiskValidator code.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.SysException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.route.rule.util.RiskUtil;
import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * <p>
 * Title: API调用验证处理器
 * </p>
 * <p>
 * Description:风险控制校验
 * </p>
 */
public class RiskValidator implements InvokeHandlerUnit {

	/**
	 * Used as the code for the missing-rule error, for failed results and for wrapped exceptions
	 * alike.
	 */
	private static final String SYS_CODE = "RiskValidator"; // 系统处理标识

	/**
	 * Not used directly here; it is passed to RiskUtil, so it must be set through
	 * setInternalRouter before execute.
	 */
	private InternalRouter internalRouter;

	public void setInternalRouter(InternalRouter internalRouter) {
		this.internalRouter = internalRouter;
	}

	public InvokeResult execute(InvokeContext context) throws ApiException {
		if (context.getRouteRule() == null) {
			// Thrown outside the try, so it stays a SysException.
			throw new SysException(SYS_CODE, "routeRule not exist！");
		} // 判断是否存在规则检验
		try {
			String msg = RiskUtil.checkRisk(context, internalRouter);
			// A non-blank message from RiskUtil means the request is rejected, with that message
			// as the text.
			return StringUtils.isNotBlank(msg) ? new InvokeResult(SYS_CODE, msg) : new InvokeResult();
		} catch (Exception e) {
			throw new ApiException(SYS_CODE, "风险控制异常！", e);
		}
	}

}
