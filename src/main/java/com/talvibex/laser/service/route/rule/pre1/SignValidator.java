/*
 * Verifies the request's "sign" parameter against content computed from all request parameters. It
 * builds an Auth of type TYPE_SIGN and hands it to AuthHelper.checkAuth with the app properties
 * and the rule's strict flag. A blank sign fails at once, a true answer returns the empty result,
 * and any exception becomes ApiException.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.auth.Auth;
import com.talvibex.laser.service.esb.core.auth.AuthUtil;
import com.talvibex.laser.service.esb.core.auth.RouteRule;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.RouteConstants;
import com.talvibex.laser.service.route.rule.util.AuthHelper;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * <p>
 * Title: API调用验证处理器
 * </p>
 * <p>
 * Description:签名校验
 * </p>
 */
public class SignValidator implements InvokeHandlerUnit {

    public InvokeResult execute(InvokeContext context) throws ApiException {

        // Empty result returned only when checkAuth accepts the signature.
        InvokeResult vr = new InvokeResult();
        try {
            InMessage inMessage = context.getInMessage();
            // Not null-checked; a missing rule makes isStrict throw below, and that exception is
            // rethrown as ApiException.
            RouteRule rule = context.getRouteRule(); // 获取配置的参数
            // 获取要校验的签名串
            String sign = inMessage.getParam("sign");
            if (StringUtils.isBlank(sign)) { return new InvokeResult("rorl.ROUTE.RULE.rule.check",
                    "strict validate fail,sign is null!"); }

            Auth auth = new Auth();
            // Built exactly as in EncryptValidator; only the type differs, so AuthHelper decides
            // by type how to check it.
            auth.setKey(AuthUtil.getSignCheckContentV1(inMessage.getAllParamMap()));
            auth.setValue(sign);
            auth.setType(RouteConstants.TYPE_SIGN);// 校验类型

            // The strict flag and both app properties are passed through to AuthHelper, which
            // makes the decision.
            if (AuthHelper.checkAuth(
                    inMessage,
                    auth,
                    context.getInAppProperty(),
                    rule.isStrict(),
                    context.getApiAppProperty())) { return vr; }
            // A false answer from checkAuth is returned as a failed result rather than thrown.
            return new InvokeResult("rorl.ROUTE.RULE.rule.check", "签名校验失败！");
        } catch (Exception e) {
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "签名校验异常！", e);
        }
    }
}
