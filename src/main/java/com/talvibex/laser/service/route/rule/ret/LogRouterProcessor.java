/*
 * After a routed call, builds a LogRouterlogDomain record from the request and the response and
 * hands it as JSON to the log-saving api through inAsyncInvoke. execute returns null on every
 * path, whether or not it logged anything. Logging is skipped when the context, the out message or
 * the api property chain is missing, or when the api code is blank or is the log api itself. A
 * standalone main exercises the tenantCode lookup on nested JSON.
 */
package com.talvibex.laser.service.route.rule.ret;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.support.BaseServiceImpl;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.tool.util.BeanUtils;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LogRouterProcessor extends BaseServiceImpl implements InvokeHandlerUnit {
    /**
     * The same code serves two purposes: it is compared against the current api to prevent
     * self-logging, and it is the target passed to inAsyncInvoke.
     */
    String api_code ="log.logRouterlog.saveRouterlog";
    @Override
    public InvokeResult execute(InvokeContext context) throws Exception {
        logger.debug( "LogRouterProcessor", "========");
        // Each guard returns null silently, so nothing is logged and no error reaches the caller
        // when data is missing.
        if(null==context){
            return null;
        }
        InMessage inMessage =context.getInMessage();
        OutMessage outMessage =context.getOutMessage();
        if(null==outMessage){
            return null;
        }
        if(null==inMessage ||null==inMessage.getInvoke() ||null==inMessage.getInvoke().getApiProperty()){
            return null;
        }
        String api=inMessage.getInvoke().getApiProperty().getAppapiCode();
        if(StringUtils.isBlank(api)){
            return null;
        }
        // the log-saving api itself is not logged again
        if(api.equals(api_code)){
            return null;
        }
        logger.debug( "LogRouterProcessor.send", api);
        LogRouterlogDomain logRouterlogDomain =new LogRouterlogDomain();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        logRouterlogDomain.setAppapiCode(inMessage.getInvoke().getApiProperty().getAppapiCode());
        logRouterlogDomain.setAppapiVersion(inMessage.getInvoke().getApiProperty().getAppapiVersion());
        logRouterlogDomain.setAppmanageIcode(inMessage.getNowAppmanageIcode());
        logRouterlogDomain.setAppmanageTicode(inMessage.getToAppmanageIcode());
        logRouterlogDomain.setAppwarTappkey(inMessage.getToAppmanageIcode());
        // Appending "" turns the value into text, so a null becomes the string "null". The same
        // applies to the return object below.
        logRouterlogDomain.setRouteDire(inMessage.getRouterDire()+"");
        logRouterlogDomain.setRouterlogName(inMessage.getInvoke().getApiProperty().getAppapiName());
        // The JSON of all parameters is stored as the log message and is reused below as the
        // second source for tenantCode.
        String msg=JsonUtil.buildNormalBinder().toJson(inMessage.getAllParamMap());
        logRouterlogDomain.setRouterlogMessage(msg);
        logRouterlogDomain.setRouterlogReturn(outMessage.getReObj()+"");
        logRouterlogDomain.setRouterlogReturnstate(outMessage.getOpErrorType());
        logRouterlogDomain.setRouterlogReturnstates(outMessage.getOpErrorMsg());
        // tenantCode is resolved in order: the tenantCode parameter, then a
        // BeanUtils.newForceGetProperty lookup on the parameter JSON, then "00000000". For
        // example, a request with no tenantCode anywhere is logged under "00000000".
        String tenantCode ="";
        if(null!=inMessage.getAllParamMap()){
            tenantCode=inMessage.getAllParamMap().get("tenantCode");
        }
        if(StringUtils.isBlank(tenantCode)&&StringUtils.isNotBlank(msg)){
            tenantCode=(String)BeanUtils.newForceGetProperty(msg,"tenantCode");
        }
        if(StringUtils.isBlank(tenantCode)){
            tenantCode="00000000";
        }
        logRouterlogDomain.setTenantCode(tenantCode);
        // paramMap carries exactly one entry, the domain serialized to JSON under the key
        // "logRouterlogDomain".
        paramMap.put("logRouterlogDomain", JsonUtil.buildNormalBinder().toJson(logRouterlogDomain));
        // The call's result is not used, and execute returns null regardless.
        inAsyncInvoke(api_code, paramMap);
        logger.debug( "LogRouterProcessor.end", api);
        return null;
    }

    /**
     * Nests a map holding tenantCode as a JSON string under "msg", then serializes the outer map.
     * It prints that JSON and whatever newForceGetProperty returns for tenantCode, trying the same
     * lookup execute uses when the key sits one level down.
     */
    public static void main(String[] args) {
        Map<String,String> map1 = new HashMap();
        map1.put("tenantCode","00011001233333333333333333333333333333333333333333333333333333333333333333333333333333333333333333330001");
        map1.put("tttattd","3ewrqqq3eeeeeetttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttteeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee2");
        Map<String,String> map = new HashMap();
        map.put("msg",JsonUtil.buildNormalBinder().toJson(map1));
        String msg=JsonUtil.buildNormalBinder().toJson(map);
        System.out.println(msg);
        String tenantCode=(String)BeanUtils.newForceGetProperty(msg,"tenantCode");
        System.out.println(tenantCode);
    }
}
