/*
 * Decides whether a request should take the test route and records that decision on the context. A
 * test_router_flag of exactly "1" in either the sys params or the full param map sets the flag.
 * Otherwise a router direction of 3, 6 or 7 sets the flag and also writes it into the sys params.
 * The handler always returns an empty result, so it never blocks a request.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.log.OpenLogUtil;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * <p>
 * Title: 测试路由处理器
 * </p>
 * <p>
 * Description: 验证是否测试路由，是否走测试路由
 * </p>
 */
public class TestRouteValidator implements InvokeHandlerUnit {

    private static final OpenLogUtil logger = new OpenLogUtil(TestRouteValidator.class);

    /**
     * Only this exact value counts; "true", "01" or " 1" leave the flag unset.
     */
    public static final String TEST_ROUTER_FLAG_VALUE = "1";

    @Override
    public InvokeResult execute(InvokeContext context) throws ApiException {
        InMessage inMessage = context.getInMessage();
        // 入参和inmsg参数是否带上测试路由标志
        if ((StringUtils
                .isNotBlank(inMessage.getSysParamMap().get("test_router_flag")) && TEST_ROUTER_FLAG_VALUE
                .equals(inMessage.getSysParamMap().get("test_router_flag")))
                || (StringUtils.isNotBlank(inMessage.getAllParamMap().get("test_router_flag")) && TEST_ROUTER_FLAG_VALUE
                        .equals(inMessage.getAllParamMap().get("test_router_flag")))) {
            // Here the flag came from the request itself, so nothing is written back to the sys
            // params.
            context.setTestFlag(true);
        } else {
            // 路由方向为3、6、7时设置测试路由标志，直接走测试路由
            logger.debug("TestRouteValidator.execute", "routerDire=" + inMessage.getRouterDire());
            Integer routerDire = inMessage.getRouterDire();// 路由方向
            // The direction is compared as text, so an Integer 6 gives "6" and matches.
            if("3".equals(routerDire.toString()) || "6".equals(routerDire.toString()) || "7".equals(routerDire.toString())){
            	context.setTestFlag(true);
            	// Writing the flag into the sys params means the message carries it as well as the
            	// context.
            	inMessage.getSysParamMap().put("test_router_flag", TEST_ROUTER_FLAG_VALUE);
            }
        }
        // Always an empty result: this handler only marks the context and never rejects.
        return new InvokeResult();
    }

}
