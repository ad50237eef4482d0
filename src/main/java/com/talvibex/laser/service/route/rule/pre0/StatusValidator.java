/*
 * Checks, in a fixed order, that each app, API and router record attached to the invocation
 * context is active. It returns the first failure as an InvokeResult with the
 * ecore.ESB.CORE.getway.status code and a message naming the inactive record. A record absent from
 * the context is skipped. The API's own app and the target app are excused while the API's app
 * isValidating, whereas the incoming, forwarding and callback apps are checked with no exemption.
 * When every check passes, a result with no code is returned.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;
import com.talvibex.laser.service.suppercore.router.ApiState;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.suppercore.router.AppState;

import org.apache.log4j.Logger;

public class StatusValidator implements InvokeHandlerUnit {

    private static final Logger logger = Logger.getLogger(StatusValidator.class);

    public StatusValidator() {
    }

    public InvokeResult execute(InvokeContext context) throws ApiException {

        String apiKey = context.getApiKey();

        // 判断APP状态是否激活中
        AppProperty inApp = context.getInAppProperty();
        // The incoming app is checked first, so a call from an inactive app fails here before any
        // API record is examined.
        if (inApp != null && !AppState.isActiveState(inApp.getDataState())) {
            logger.info(apiKey + "-传入APP状态未激活!appICode:" + inApp.getAppmanageIcode());
            return new InvokeResult("ecore.ESB.CORE.getway.status", inApp.getAppmanageIcode() + "-APP state inactive");
        }

        // 判断API记录状态是否激活中
        ApiProperty api = context.getApiProperty();
        if (api != null && !ApiState.isActiveState(api.getDataState())) {
            logger.info(apiKey + "-API记录状态未激活!");
            return new InvokeResult("ecore.ESB.CORE.getway.status", api.getAppapiCode() + "-API state inactive");
        }

        // 判断API对应APP状态是否激活中
        AppProperty appProp = context.getApiAppProperty();
        // An inactive API app still passes while its isValidating flag is true.
        if (appProp != null && !AppState.isActiveState(appProp.getDataState()) && !appProp.isValidating()) {
            logger.info(apiKey + "-API对应APP状态未激活!appICode:" + appProp.getAppmanageIcode());
            return new InvokeResult("ecore.ESB.CORE.getway.status", appProp.getAppmanageIcode() + "-API对应APP状态未激活");
        }

        // 判断API路由记录是否激活中
        ApiRouterProperty apiRouter = context.getApiRouterProperty();
        if (apiRouter != null && !ApiState.isActiveState(apiRouter.getDataState())) {
            logger.info(apiKey + "-API ROUTER 记录状态未激活!");
            // The message falls back to the API key when no ApiProperty was found, since api may
            // be null at this point.
            return new InvokeResult("ecore.ESB.CORE.getway.status", (api == null ? apiKey : api.getAppapiCode()) + "-API ROUTER state inactive");
        }

        // 判断转发APP状态是否激活中
        // 转发APP需要严格校验
        AppProperty toRApp = context.getToRAppProperty();
        if (toRApp != null && !AppState.isActiveState(toRApp.getDataState())) {
            logger.info(apiKey + "-转发APP状态未激活!toRAppICode:" + toRApp.getAppmanageIcode());
            return new InvokeResult("ecore.ESB.CORE.getway.status", toRApp.getAppmanageIcode() + "-转发APP状态未激活");
        }

        // 判断目标APP状态是否激活中
        AppProperty toAppProp = context.getToAppProperty();
        // The target app's exemption depends on the API app's isValidating, not on its own state.
        // With no API app in the context, an inactive target app always fails.
        if (toAppProp != null && !AppState.isActiveState(toAppProp.getDataState()) && (appProp == null || !appProp.isValidating())) {
            logger.info(apiKey + "-目标APP状态未激活!toAppICode:" + toAppProp.getAppmanageIcode());
            return new InvokeResult("ecore.ESB.CORE.getway.status", toAppProp.getAppmanageIcode() + "-目标APP状态未激活");
        }

        // 判断回调APP状态是否激活中
        // 回调APP需要严格校验
        AppProperty retProperty = context.getRetAppProperty();
        // The callback app has no validating exemption, so any inactive callback app fails the
        // call.
        if (retProperty != null && !AppState.isActiveState(retProperty.getDataState())) {
            logger.info(apiKey + "-回调APP状态未激活!toAppId:" + retProperty.getAppmanageIcode());
            return new InvokeResult("ecore.ESB.CORE.getway.status", retProperty.getAppmanageIcode() + "-回调APP状态未激活");
        }

        // Reached only when none of the six checks found an inactive record.
        return new InvokeResult();
    }
}
