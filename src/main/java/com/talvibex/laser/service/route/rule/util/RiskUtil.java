/*
 * Applies cached risk rules to an API call and returns a rejection message, or null to let it
 * pass. checkRisk finds the limit entries for the API code and route direction and, if one has the
 * param type, runs checkParam. checkParam resolves parameter conditions, verify rules and per-app
 * thresholds from LocalCache and compares request values against them. Of all matching rules, the
 * one with the highest action is chosen. If it has notification addresses, sendSMS and
 * bindreceiver build a message request sent asynchronously through the InternalRouter, and an
 * intercept action then rejects the call.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.auth.Apilimit;
import com.talvibex.laser.service.esb.core.auth.ApiparamAllot;
import com.talvibex.laser.service.esb.core.auth.ApiparamCon;
import com.talvibex.laser.service.esb.core.auth.ParamVerify;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.log.OpenLogUtil;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.StringUtils;
import com.talvibex.laser.service.tool.util.TokenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.CollectionUtils;

/**
 * 风控相关工具方法.
 **/
public class RiskUtil {

    public static final OpenLogUtil logger = new OpenLogUtil(RiskUtil.class);

    public static final String SYS_CODE = "RiskUtil";

    /**
     * Apilimit type value that triggers the parameter check.
     */
    public static final String LIMIT_TYPE_PARAM = "0";
    /**
     * Only conditions of this type are compared against thresholds; other types are still checked
     * for having a rule.
     */
    public static final String CON_TYPE_RISK = "risk";

    public static final String BUSINESS = "business";

    /**
     * Condition action codes; they are also parsed as integers to rank matches, so intercept
     * outranks warning.
     */
    public static final String RISK_ACTION_WARNING = "0";
    public static final String RISK_ACTION_INTERCEPT = "1";
    
    /**
     * Message business types sent for intercept and warning notifications.
     */
    public static final String SMS_BUSINESS_TYPE_WARNING = "10021";
    public static final String SMS_BUSINESS_TYPE_INTERCEPT = "10020";

    public static String checkRisk(InvokeContext ctx, InternalRouter internalRouter){
        Map<String, List<Apilimit>> apilimitMap = LocalCache.getApilimitMap();
        // A missing limit map or limit list means no rule applies, so the call passes.
        if(apilimitMap == null) {
            logger.info(SYS_CODE, "apilimitMap = null");
            return null;
        }
        // The limit key joins the API code and router direction through TokenUtil.genToken;
        // checkParam rebuilds the same key.
        String apilimitKey = TokenUtil.genToken(
                ctx.getApiProperty().getAppapiCode(),
                ctx.getApiRouterProperty().getRouterDire());
        List<Apilimit> apilimitList = apilimitMap.get(apilimitKey);
        if(CollectionUtils.isEmpty(apilimitList)) {
            logger.info(SYS_CODE, "apilimitList = null, apirouterkey=" + apilimitKey);
            return null;
        }
        for (Apilimit apilimit : apilimitList) {
            // checkParam does not read the limit entry, so it runs once, for the first param-type entry.
            if(LIMIT_TYPE_PARAM.equals(apilimit.getApilimitType())) {
                //校验参数规则
                String checkMsg = checkParam(ctx, internalRouter);
                if(StringUtils.isNotBlank(checkMsg)) {
                    return checkMsg;
                }
                break;
            }
        }

        return null;
    }

    /**
     *  校验参数
     * @param ctx 调用上下文
     */
    private static String checkParam(InvokeContext ctx, InternalRouter internalRouter) {
        String apilimitKey = TokenUtil.genToken(
                ctx.getApiProperty().getAppapiCode(),
                ctx.getApiRouterProperty().getRouterDire());
        // In strict mode a missing cache yields a rejection message instead of a pass, but an
        // empty allot map further down passes either way.
        boolean strict = ctx.getRouteRule().isStrict();//API接口的风控是否是严格模式
        int dire = ctx.getInMessage().getRouterDire();
        String apiAppIcode = ctx.getApiProperty().getAppmanageIcode();
        InMessage inMessage = ctx.getInMessage();
        Map<String, List<ApiparamCon>> paramConMap = LocalCache.getApiparamConMap();
        if (CollectionUtils.isEmpty(paramConMap)) {
            logger.info(SYS_CODE,"paramConMap cache not exist");
            return strict?"paramConMap cache not exist" : null;
        }
        // Conditions are looked up for this API first, then for the app's generic entry; example:
        // app code A and direction 1 give the fallback key A-0-1.
        List<ApiparamCon> paramConList = paramConMap.get(apiAppIcode + "-" + apilimitKey);
        if (CollectionUtils.isEmpty(paramConList)) {

            logger.info(SYS_CODE,"apiAppIcode="+apiAppIcode+",apilimitKey="+apilimitKey);
            paramConList = paramConMap.get(apiAppIcode + "-0-" +dire);
            if (CollectionUtils.isEmpty(paramConList)) {
                logger.info(SYS_CODE,"paramConList cache not exist");
                return strict?"paramConList cache not exist" : null;
            }else {
                logger.info(SYS_CODE,"paramConList ="+paramConList);
            }
        }
        //获取风控规则校验表
        Map<String, ParamVerify> paramVerifyMap = LocalCache.getParamVerifyMap();
        if (CollectionUtils.isEmpty(paramVerifyMap)) {
            logger.info(SYS_CODE,"paramVerifyMap = null");
            return strict?"paramVerifyMap cache not exist" : null;
        }
        Map<String, List<ApiparamAllot>> paramAllotMap = LocalCache.getApiparamAllotMap();
        if (CollectionUtils.isEmpty(paramAllotMap)) {
            return null;
        }
        //获取平台的userCode，appCode
        AppProperty inApp = ctx.getInAppProperty();
        String userCode = inApp.getUserCode();
        String appIcode = inApp.getAppmanageIcode();

        //是否处于限制中
        boolean isHaveallot = false;
        ParamVerify actionParamVerify = null;
        String allotValue = null;
        String emails = null;
        String conValue = null;
        Map<String,String> emailsMap = new HashMap<>();
        Map<String,String> allotValueMap = new HashMap<>();
        Map<String,String> conValueMap = new HashMap<>();
        List<ParamVerify> paramVerifyList = new ArrayList<>();

        // Every condition, risk or not, must have a verify entry with a non-blank rule, or the
        // whole check ends with a message.
        for (ApiparamCon apiparamCon : paramConList) {
            String conType = apiparamCon.getConType();
            String paramVerifyCode = apiparamCon.getParamVerifyCode();
            ParamVerify paramVerify = paramVerifyMap.get(TokenUtil.genToken(conType, paramVerifyCode));
            logger.debug(SYS_CODE,"conType = " + conType + ",paramVerifyCode="+paramVerifyCode);
            if (null == paramVerify) {
                return "验证参数为空";
            }
            String paramVerifyRule = paramVerify.getParamVerifyRule();
            logger.debug(SYS_CODE,"paramVerifyRule = " + paramVerifyRule);
            if(StringUtils.isBlank(paramVerifyRule)){
                return  "风控规则为空";
            }
            if (!CON_TYPE_RISK.equals(conType)) {
                continue;
            }

            // Thresholds are keyed by the calling app's user code and app code plus condition
            // type, verify code and direction; a condition without thresholds is skipped.
            List<ApiparamAllot> allotList
                    = paramAllotMap.get(TokenUtil.genToken(userCode, appIcode,apiparamCon.getConType(), paramVerifyCode,dire));
            if (CollectionUtils.isEmpty(allotList)) {
                logger.info(SYS_CODE,"contype = " + apiparamCon.getConType() + ", paramVerifyCode=" + paramVerifyCode + ",未设置!");
                continue;
            }
            //从前端获取配置的参数
            conValue = inMessage.getParam(apiparamCon.getParamName());
            logger.debug(SYS_CODE,"ParamName = " + apiparamCon.getParamName() + ", value=" + conValue);
            // A risk condition whose request parameter is blank rejects the call.
            if(StringUtils.isBlank(conValue)){
                return "传入风控参数为空";
            }
            boolean haveallot = false;
            for (ApiparamAllot apiparamAllot : allotList) {
                try{
                    //没有配邮件将的可能，第二个可以为空
                    String[] allotValues = apiparamAllot.getAllotValue().split(",");
                    String tempAllotValue = allotValues[0];
                    logger.debug(SYS_CODE,"allotValues = " + tempAllotValue);
                    haveallot = AllotUtil.checkParamAllot(tempAllotValue, paramVerifyRule, conValue);
                    logger.debug(SYS_CODE,"haveallot = " + haveallot);
                    // The first matching threshold for a condition wins; its value, the request
                    // value and any addresses are stored under the verify id.
                    if (haveallot) {
                        allotValue = tempAllotValue;
                        allotValueMap.put(paramVerify.getParamVerifyId().toString(),tempAllotValue);
                        conValueMap.put(paramVerify.getParamVerifyId().toString(),conValue);
                        paramVerifyList.add(paramVerify);
                        isHaveallot = true;
                        if(allotValues.length>1){
                            emails = allotValues[1];
                            emailsMap.put(paramVerify.getParamVerifyId().toString(), emails);
                        }
                        break;
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    return "风控参数校验异常";
                }
            }
        }
        // Matches are sorted by conAction parsed as an integer, highest first, so with codes 0 and
        // 1 an intercepting rule is chosen over a warning one.
        Collections.sort(paramVerifyList, new Comparator<ParamVerify>() {
            @Override
            public int compare(ParamVerify o1, ParamVerify o2) {
                return Integer.valueOf(o2.getConAction()) - Integer.valueOf(o1.getConAction());
            }
        });
        logger.debug(SYS_CODE,"isHaveallot = " + isHaveallot);
        // isHaveallot is true exactly when paramVerifyList is non-empty, so index 0 exists.
        if(isHaveallot) {

                actionParamVerify = paramVerifyList.get(0);
                String key = actionParamVerify.getParamVerifyId().toString();
                // Value, limit and emails are looked up by the chosen verify's id, so they belong to
                // that verify and not to the last match.
                conValue = conValueMap.get(key);
                allotValue = allotValueMap.get(key);
                emails = emailsMap.get(key);
                //发送提醒
                sendSMS(ctx, internalRouter,actionParamVerify, conValue, allotValue,emails);
                // Only action 1 rejects; warning or any other action lets the call pass.
                if (RISK_ACTION_INTERCEPT.equals(actionParamVerify.getConAction())) {
                    return "风控拒绝";
                } else if (RISK_ACTION_WARNING.equals(actionParamVerify.getConAction())) {

                }
            }
        return null;
    }

    /**
     * 发送提醒
     */
    private static void sendSMS(InvokeContext ctx, InternalRouter internalRouter,
                                ParamVerify paramVerify, String conValue, String allotValue,String emails) {

        // Without addresses no message request is built or sent.
        logger.debug(SYS_CODE,"emails="+emails);
        if(StringUtils.isBlank(emails)){
            return;
        }

        Map<String, Object> paramMap = new ConcurrentHashMap<String, Object>();
        Map<String, Object> map = new HashMap<String, Object>();

        Map<String,String> templateMap = new HashMap<String, String>();
        templateMap.put("appId", ctx.getInAppProperty().getAppmanageAppkey());
        templateMap.put("veriftName", paramVerify.getParamVerifyName());
        templateMap.put("conValue",conValue);
        templateMap.put("appapiCode", ctx.getApiProperty().getAppapiCode());
        templateMap.put("allotValue",allotValue);

        // Request parameters are merged after the fixed fields, so a request parameter named appId
        // or conValue overrides them in the template.
        templateMap.putAll(ctx.getInMessage().getAllParamMap());

        String paramVerifyRule = "";
        // Rule codes from AllotUtil map to the words for equal, less than and greater than; any
        // other rule leaves the word empty.
        if(AllotUtil.PARAMVERIFY_RULE_EQ.equals(paramVerify.getParamVerifyRule())){
            paramVerifyRule = "等于";
        }else if(AllotUtil.PARAMVERIFY_RULE_LT.equals(paramVerify.getParamVerifyRule())){
            paramVerifyRule = "小于";
        }else if(AllotUtil.PARAMVERIFY_RULE_GT.equals(paramVerify.getParamVerifyRule())){
            paramVerifyRule = "大于";
        }
        templateMap.put("paramVerifyRule", paramVerifyRule);

        // businessType stays null when the action is neither warning nor intercept.
        String businessType = null;
        if(RISK_ACTION_INTERCEPT.equals(paramVerify.getConAction())){
            businessType = SMS_BUSINESS_TYPE_INTERCEPT;
        }else if(RISK_ACTION_WARNING.equals(paramVerify.getConAction())){
            businessType = SMS_BUSINESS_TYPE_WARNING;
        }

        bindreceiver(map,emails);
        map.put("businessType",businessType);
        map.put("theme", "风控提醒");
        // The template is serialized to a JSON string inside map, and map is serialized again as
        // the map entry of the call parameters.
        map.put("paramMap", JsonUtil.buildNormalBinder().toJson(templateMap));

        paramMap.put("map", JsonUtil.buildNormalBinder().toJson(map));
        logger.info(SYS_CODE, "risk send msn");
        try {
            // The message is saved through an asynchronous internal call; an ApiException is only
            // logged, so the risk result is unaffected.
            internalRouter.inAsyncInvoke("rorl.mns.saveBusinessMnslist", "1.0", "0", paramMap);
        } catch (ApiException e) {
            logger.error(SYS_CODE,e);
        }
    }

    /**
     * Adds the fixed sys sender and one receiver per semicolon-separated address, each with name
     * sys and empty code and phone, both as JSON strings.
     */
    private static void bindreceiver(Map<String, Object> map,String emails) {

        Map<String,String> mapSender = new HashMap<>();
        mapSender.put("code", "sys");
        mapSender.put("name", "sys");
        map.put("sender", JsonUtil.buildNonDefaultBinder().toJson(mapSender));


        List<Map<String,String>> listReceiver = new ArrayList<>();
        String[] emailes = emails.split(";");
        for(String email:emailes){
            Map<String,String> mapReceiver = new HashMap<>();
            mapReceiver.put("code", "");
            mapReceiver.put("name", "sys");
            mapReceiver.put("email",  email);
            mapReceiver.put("telphone", "");
            listReceiver.add(mapReceiver);
        }
        map.put("receiverList", JsonUtil.buildNonDefaultBinder().toJson(listReceiver));

    }


}
