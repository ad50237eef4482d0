/*
 * Resolves, for one request, the API, the app that owns it, the forwarding and target apps and the
 * route. It then fills these into the InMessage and the InvokeContext for later handlers. Each
 * lookup reads a LocalCache map, and app lookups take the first entry of the cached list. A
 * missing or blank entry ends the handler early with an error InvokeResult. A missing entry for
 * the running service's own app throws ApiException instead. The context setters run only after
 * every check has passed, but InMessage may already hold target codes when a later check fails.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.esb.core.router.Pre0Validator;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.point.ServletMain;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.tool.VfinOpenConstants;
import com.talvibex.laser.service.tool.util.ListUtil;
import com.talvibex.laser.service.tool.util.MapUtil;
import com.talvibex.laser.service.tool.util.StringUtils;
import com.talvibex.laser.service.tool.util.TokenUtil;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * 用来获取api信息、app信息，填充到InMessage里面去(前置处理器中的其中一个实现)
 *
 */
public class FillingRouteValidator extends Pre0Validator implements InvokeHandlerUnit {

    private static final Logger logger = Logger.getLogger(FillingRouteValidator.class);


    /**
     * Returns an empty InvokeResult on success; each early return carries an ecore.ESB.CORE.getway
     * error code and leaves the context's route fields unset.
     */
    public InvokeResult execute(InvokeContext context) throws ApiException {


        String apiKey = context.getApiKey();
        InMessage inMessage = context.getInMessage();

        // The route key is built from method, version and router direction. All three must match
        // the key stored in the API router map, or the router lookup below rejects the call.
        String apiRouterkey = TokenUtil.genToken(new Object[]{inMessage.getParam("method"),
                inMessage.getParam("version"), inMessage.getRouterDire()});


        // The calling app is the first one cached under the request's app_id.
        String inAppId = inMessage.getParam("app_id");
        // A blank app_id skips the lookup. A missing or empty list leaves inApp null, which is
        // stored in the context without error, unlike the lookups below.
        List<AppProperty> inAppList = StringUtils.isBlank(inAppId) ? null : MapUtil.get(LocalCache.getAppManagerMap(), inAppId);
        AppProperty inApp = CollectionUtils.isEmpty(inAppList) ? null : inAppList.get(0);

        // Published entries come from the api map and validating ones from the apimng map, both
        // keyed by the same apiKey; the published entry wins when both exist.
        ApiProperty apiProperty = MapUtil.get(LocalCache.getApiMap(), apiKey);
        ApiProperty apiPropertyValidating = MapUtil.get(LocalCache.getApimngMap(), apiKey);



        if (null == apiProperty && null == apiPropertyValidating) {

            logger.info(apiKey + "API为空!");

            return new InvokeResult("ecore.ESB.CORE.getway.api", apiKey + "-API not exist!");
        }
        if (apiProperty == null) apiProperty = apiPropertyValidating;

        // The app that owns the API, not the caller, supplies the online state and routing codes
        // used below.
        String appICode = apiProperty.getAppmanageIcode();

        if (StringUtils.isBlank(appICode)) {
            logger.info(apiKey + "-API对应的appIcode为空!");
            return new InvokeResult("ecore.ESB.CORE.getway.appkey", apiKey + "-API对应的appIcode为空!");
        }

        List<AppProperty> appPropList = MapUtil.get(LocalCache.getAppManagerMap(), appICode);
        if (CollectionUtils.isEmpty(appPropList)) {
            logger.info(apiKey + "-APP为空!appICode:" + appICode);
            return new InvokeResult("ecore.ESB.CORE.getway.app", apiKey + "-APP为空,appICode:" + appICode);
        }
        AppProperty appProperty = appPropList.get(0);

        // An app that is neither online nor validating blocks only APIs found solely in the
        // validating map. This reference check is true once the fallback above has swapped that entry in.
        // Published APIs still pass.
        if (!appProperty.isOnline() && !appProperty.isValidating()) {
            if (apiProperty == apiPropertyValidating) {
                logger.info(apiKey + "-API未发布!");
                return new InvokeResult("ecore.ESB.CORE.getway.appkey", apiKey + "-API未发布");
            }
        }

        // The target code falls back from Picode to the owning app's own code, and the forwarding
        // code falls back from Ricode to Picode. For example, with both blank the target is
        // appICode and the forwarding code is blank, so the forwarding lookup is skipped and
        // toRApp stays null.
        inMessage.setToAppmanageIcode(StringUtils.defaultIfBlank(appProperty.getAppmanagePicode(), appICode));
        inMessage.setToRAppmanageIcode(
                StringUtils.defaultIfBlank(appProperty.getAppmanageRicode(), appProperty.getAppmanagePicode()));
        AppProperty toRApp = null;
        if (StringUtils.isNotBlank(inMessage.getToRAppmanageIcode())) {

            String toRAppICode = inMessage.getToRAppmanageIcode();
            List<AppProperty> appPropertyList = MapUtil.get(LocalCache.getAppManagerMap(), toRAppICode);
            if (CollectionUtils.isEmpty(appPropertyList)) {
                logger.info(apiKey + "-转发APP为空:" + toRAppICode);
                return new InvokeResult("ecore.ESB.CORE.getway.app", apiKey + "-转发APP为空:" + toRAppICode);
            }
            toRApp = appPropertyList.get(0);
        }
        String toAppICode = inMessage.getToAppmanageIcode();

        // This target app must be cached even for callback APIs, whose target code is replaced
        // below, since toApp is still passed to instanceInvoke.
        List<AppProperty> appPropertyList = MapUtil.get(LocalCache.getAppManagerMap(), toAppICode);
        if (CollectionUtils.isEmpty(appPropertyList)) {
            logger.info(apiKey + "-目标APP为空:" + toAppICode + "==" + appICode);

            return new InvokeResult("ecore.ESB.CORE.getway.app", apiKey + "-目标APP为空:" + toAppICode);
        }
        AppProperty toApp = appPropertyList.get(0);

        ApiRouterProperty router = (ApiRouterProperty) LocalCache.getApiRouterMap().get(apiRouterkey);

        if (null == router) {
            logger.info("API路由为空:" + apiRouterkey);
            return new InvokeResult("ecore.ESB.CORE.getway.api", "API路由为空:" + apiRouterkey);
        }
        // A route whose routerFile is null or 0 takes no uploads, so a supplied fileBeanList is
        // set to null and the request goes on rather than failing.
        if ((null == router.getRouterFile() || router.getRouterFile().intValue() == 0)
                && inMessage.getParam("fileBeanList") != null) {
            logger.info("API路由未设置上传文件:" + apiRouterkey);
            inMessage.getAllParamMap().put("fileBeanList", null);
        }
        AppProperty retAppProperty = null;
        // For callback-type APIs the target is the app named by to_app_id. It overrides the target
        // code set earlier and is kept as retAppProperty.
        if (VfinOpenConstants.APPAPI_CALLTYPE_CALL.equals(apiProperty.getAppapiCalltype())) {

            String toAppId = inMessage.getParam("to_app_id");
            if (StringUtils.isBlank(toAppId)) {
                logger.info("回调目标APP_ID为空:" + toAppId);
                return new InvokeResult("ecore.ESB.CORE.getway.api", "回调目标APP_ID为空:" + toAppId);
            }

            List<AppProperty> toAppPropertyList = MapUtil.get(LocalCache.getAppManagerMap(), toAppId);
            if (CollectionUtils.isEmpty(toAppPropertyList)) {
                logger.info(toAppId + "-目标APP为空:" + appICode + "==" + appICode);

                return new InvokeResult("ecore.ESB.CORE.getway.app", toAppId + "-目标APP为空:" + appICode);
            }
            retAppProperty = toAppPropertyList.get(0);
            inMessage.setToAppmanageIcode(retAppProperty.getAppmanageIcode());
        }

        // instanceInvoke is inherited from Pre0Validator; retAppProperty is null here for every
        // call type other than the callback type.
        inMessage.setInvoke(instanceInvoke(retAppProperty, router, apiProperty, toApp, context.isTestFlag()));

        // The running service's own app is looked up by ServletMain.getAppName(), and its absence
        // is thrown rather than returned as a result.
        List<AppProperty> appNowPropList = MapUtil.get(LocalCache.getAppManagerMap(), ServletMain.getAppName());
        if (ListUtil.isEmpty(appNowPropList)) {
            throw new ApiException("ecore.ESB.CORE.getway.api",
                    "API路由(" + ServletMain.getAppName() + ")服务代码为空");
        }
        // Its Picode, or the app name itself when that is blank, becomes the current app code.
        String nowAppmanagePicode = appNowPropList.get(0).getAppmanagePicode();
        if (StringUtils.isBlank(nowAppmanagePicode)) {
            nowAppmanagePicode = ServletMain.getAppName();
        }
        inMessage.setNowAppmanageIcode(nowAppmanagePicode);
        context.setApiKey(apiKey);
        context.setInAppProperty(inApp);

        // The context's target app prefers the callback app over the API's target app.
        if (null == retAppProperty) {
            context.setToAppProperty(toApp);
        } else {

            context.setToAppProperty(retAppProperty);
        }

        context.setToRAppProperty(toRApp);
        // A validating app stores the validating API property when that map has one.
        context.setApiProperty(appProperty.isValidating() && null != apiPropertyValidating ? apiPropertyValidating : apiProperty);
        context.setApiRouterProperty(router);
        context.setApiRouterKey(apiRouterkey);
        context.setApiAppProperty(appProperty);
        context.setRetAppProperty(retAppProperty);

        return new InvokeResult();
    }
}
