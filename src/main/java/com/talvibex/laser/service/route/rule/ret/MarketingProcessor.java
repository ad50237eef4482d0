/*
 * Post-invocation step that matches a marketing rule against the calling app, tenant and API
 * method once the invoked service has succeeded. If a rule matches, it asynchronously calls
 * mk.marketing.executeGenOrder with the request parameters, the response and the matched rule
 * numbers. execute defaults app_id from the message and resolves the API publisher's first
 * AppProperty through getPAppProperty. It then reads the cached MarketApiLink lists, keyed by app
 * key, from LocalCache. Request parameters are flattened into one string map, with JSON-object
 * values expanded to the top level. Each normal return gives an empty InvokeResult, so marketing
 * does not change the service outcome.
 */
package com.talvibex.laser.service.route.rule.ret;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.log.OpenLogUtil;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.esb.core.router.MarketApiLink;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.suppercore.point.ServletMain;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.ListUtil;
import com.talvibex.laser.service.tool.util.MapUtil;
import com.talvibex.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarketingProcessor implements InvokeHandlerUnit {

    private static final OpenLogUtil logger = new OpenLogUtil(MarketingProcessor.class);

    private static final String SYS_CODE = "MarketingProcessor";

    private static final String SPLIT = ",";

    // 对外发布接口~内部路由
    private InternalRouter internalRouter;

    // 注入~内部路由
    public void setInternalRouter(InternalRouter internalRouter) {
        // Must be set before any rule matches, since the asynchronous call at the end goes through
        // this router.
        this.internalRouter = internalRouter;
    }

    /**
     * 服务成功后匹配营销规则，命中则异步调用营销服务
     */
    public InvokeResult execute(InvokeContext context) throws Exception {
        InMessage inMessage = context.getInMessage();
        OutMessage outMessage = context.getOutMessage();
        logger.debug(SYS_CODE, "execute start");

        // 服务未失败才进行后续处理
        if (!outMessage.isSuccess() || !outMessage.isOpSuccess()) {
            return new InvokeResult();
        }

        // 获取当前app信息，发布者的
        String appmanageAppkey = inMessage.getParam("app_id");
        logger.debug(SYS_CODE, "appmanageAppkey = " + appmanageAppkey);
        // When the request has no app_id, the message's current app code is used instead. It is
        // also written back into the parameter map, so the flattened map sent to marketing carries
        // it.
        if (StringUtils.isBlank(appmanageAppkey)) {
            appmanageAppkey = inMessage.getNowAppmanageIcode();
            inMessage.getAllParamMap().put("app_id", appmanageAppkey);
        }
        String nowAppicode = ServletMain.getAppName(); // 当前系统的busicode
        // 获取api信息，来源于谁
        AppProperty appProperty = getPAppProperty(context);
        // No app registered for this API's publisher means no rule lookup at all.
        if (appProperty == null) {
            logger.debug(SYS_CODE, "appProperty is null");
            return new InvokeResult();
        }
        String apiAppPcode = appProperty.getAppmanagePicode();
        logger.debug(SYS_CODE, "nowAppicode = " + nowAppicode + "&apiAppPcode = " + apiAppPcode);
        if (!nowAppicode.equals(apiAppPcode)) {
        }

        // 判断有没有活动规则
        Map<String, List<MarketApiLink>> marketApiLinkMap = LocalCache.getMarketApiLinkMap();
        if (MapUtil.isEmpty(marketApiLinkMap)) {
            logger.debug(SYS_CODE, "marketApiLinkMap is null");
            return new InvokeResult();
        }

        // Rules are keyed by app key; an app with no entry or an empty list ends processing here.
        List<MarketApiLink> marketApiLinkList = marketApiLinkMap.get(appmanageAppkey);
        if (ListUtil.isEmpty(marketApiLinkList)) {
            return new InvokeResult();
        }

        // 判断当前交易是否在活动内
        String nowAppapiCode = inMessage.getParam("method");
        logger.debug(SYS_CODE, "nowAppapiCode = " + nowAppapiCode);

        // 封装ESBRequest
        Map<String, Object> paramMap = new ConcurrentHashMap<String, Object>();
        // 处理Map格式入参终
        Map<String, String> allParamMap = new HashMap<String, String>();
        // 系统参数
        allParamMap.putAll(inMessage.getSysParamMap());
        // 所有参数，map格式的展开放在平级
        for (String key : inMessage.getAllParamMap().keySet()) {
            Object o = inMessage.getAllParamMap().get(key);
            String obj = "";
            if (!(o instanceof String)) {
                obj = o.toString();
            } else {
                obj = (String) o;
            }

            // A value holding a JSON object, e.g. {"a":"1"}, adds a=1 at the top level instead of
            // keeping its own key. A nested key can therefore overwrite an earlier entry of the
            // same name.
            if (StringUtils.isMapJson(obj)) {
                JsonUtil.buildNormalBinder();
                allParamMap.putAll(JsonUtil.getJsonToMap(obj));
                continue;
            }
            allParamMap.put(key, obj);
        }

        // 重组响应报文
        if (outMessage.getReObj() != null) {
            // The service's response travels under reObj, so the marketing call receives the
            // output alongside the request.
            allParamMap.put("reObj", outMessage.getReObj().toString());
        }

        // 判断 1、当前app和当前apiCode是否是规则的交易渠道 2、商户是否在规则的商户下
        // 判断 商户
        boolean flag = false;
        String ruleNo = "";
        String apilistNo = "";
        // The first matching link wins. A link counts only when its appapiCode is non-blank, its
        // tenantCode equals the tenantCode parameter, and one of its comma-separated codes equals
        // the method parameter. For example, codes "pay.create,pay.query" with method "pay.query"
        // match and record that link's ruleNo and apilistNo. The inner break leaves only the code
        // loop, so flag is checked to end the outer loop.
        for (MarketApiLink marketApiLink : marketApiLinkList) {
            String appapiCode = marketApiLink.getAppapiCode();
            // 交易渠道
            if (!StringUtils.isBlank(appapiCode)) {
                if (marketApiLink.getTenantCode().equals(allParamMap.get("tenantCode"))) {
                    String[] appapiCodes = appapiCode.split(",");
                    for (String api : appapiCodes) {
                        if (api.equals(nowAppapiCode)) {
                            ruleNo = marketApiLink.getRuleNo();
                            apilistNo = marketApiLink.getApilistNo();
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }
            }
        }
        logger.debug(SYS_CODE, "match flag = " + flag);

        if (flag) {
            logger.debug(SYS_CODE, "execute mk.marketing.executeGenOrder");
            allParamMap.put("ruleNo", ruleNo);
            allParamMap.put("apilistNo", apilistNo);
            paramMap.put("map", JsonUtil.buildNormalBinder().toJson(allParamMap));
            logger.debug(SYS_CODE, "allParamMap = " + allParamMap);
            // The asynchronous invocation does not hold up execute, and its reply is not examined
            // here.
            internalRouter.inAsyncInvoke("mk.marketing.executeGenOrder", "1.0", "0", paramMap);
        }
        return new InvokeResult();
    }

    /**
     * 调用app默认请求appProperty
     * 
     * @param context
     * @return
     */
    private AppProperty getPAppProperty(InvokeContext context) {
        // Finds the API by the context's API key, then the apps listed under that API's app code;
        // only the first listed app is returned.
        ApiProperty apiProperty = MapUtil.get(LocalCache.getApiMap(), context.getApiKey());
        String apiAppicode = apiProperty.getAppmanageIcode();
        List<AppProperty> appPropList = MapUtil.get(LocalCache.getAppManagerMap(), apiAppicode);
        if (ListUtil.isEmpty(appPropList)) {
            return null;
        }
        return appPropList.get(0); // 这是APP默认发布和契约关系|需要优化找到一个默认的
    }

    /**
     * A response counts as success only when it is a JSON object whose is_success is "T". If that
     * key is absent, responseCode must be "0" instead. Strings are parsed as they are and other
     * objects are first serialised. A null value, text that is not a JSON object, or a response
     * with neither key gives false. is_success takes priority when both keys are present.
     */
    private boolean checkRsp(Object res) {
        logger.debug(SYS_CODE, "res =" + res);
        if (res == null) {
            return false;
        }
        boolean flag = true;
        String responseStr = null;
        if (res instanceof String) {
            responseStr = res.toString();
        }
        else {
            responseStr = JsonUtil.buildNormalBinder().toJson(res);
        }

        if (!StringUtils.isMapJson(responseStr)) {
            return false;
        }

        Map<String, Object> response =
                JsonUtil.buildNormalBinder().getJsonToMap(responseStr, String.class, Object.class);

        if (response == null) {
            return false;
        }

        if (response.containsKey("is_success")) {
            String is_success = (String)response.get("is_success");
            if (!"T".equals(is_success)) {
                flag = false;
            }
        }
        else if (response.containsKey("responseCode")) {
            String responseCode = (String)response.get("responseCode");
            if (!"0".equals(responseCode)) {
                flag = false;
            }
        }
        else {
            flag = false;
        }

        logger.debug("MarketingProcessor.check", "flag=" + flag);
        logger.debug("MarketingProcessor.res", "res=" + res);
        return flag;
    }

}
