/*
 * Applies pre-launch parameter limits to an invocation and returns the first failure message, or
 * null when the call may proceed. checkApilimit decides whether the calling app is subject to the
 * check, then finds the limit entries for the API code and route direction in LocalCache. For each
 * parameter-type entry, checkParam resolves conditions, verify rules and bound values from the
 * same cache and matches each conditioned message parameter with AllotUtil. The route rule's
 * strict flag turns most missing-cache cases from a pass into a failure.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.auth.Apilimit;
import com.talvibex.laser.service.esb.core.auth.ApiparamAllot;
import com.talvibex.laser.service.esb.core.auth.ApiparamCon;
import com.talvibex.laser.service.esb.core.auth.ParamVerify;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.log.OpenLogUtil;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.suppercore.router.AppState;
import com.talvibex.laser.service.tool.util.StringUtils;
import com.talvibex.laser.service.tool.util.TokenUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.CollectionUtils;

public class ApilimitUtil {
	public static final OpenLogUtil logger = new OpenLogUtil(ApilimitUtil.class);
	
	public static final String SYS_CODE = "ApilimitUtil";
	
	//预上线
	public static final String LIMIT_TYPE_PARAM = "0"; 
	
	public static final String CON_TYPE_VALIDATING = "validate";//验证类型
	
	public static final String BUSINESS = "business";
	
	//需要校验的应用状态
	private static final int[] states = new int[]{AppState.PRE_ONLINE.getCode(),AppState.APPLY_ONLINE.getCode()};
	
    public static String checkApilimit(InvokeContext context){
    	//非验证中时，仅预上线、申请上线状态的应用需要校验
    	if(!context.getApiAppProperty().isValidating()){
    		AppProperty property = context.getInAppProperty();
		    // A null caller property falls through and is still checked; only a known state
		    // outside the two listed ones skips the check.
		    if (property != null && !ArrayUtils.contains(states, property.getDataState())) {
		    	logger.info(SYS_CODE, "property state="+property.getDataState());
		        return null;
		    }
    	}
		    
    	Map<String, List<Apilimit>> apilimitMap = LocalCache.getApilimitMap();
    	if(apilimitMap == null){
    		logger.info(SYS_CODE, "apilimitMap = null");
    		return null;
    	}
    	// The key joins the API code with the route direction; checkParam rebuilds the same key.
    	String apilimitKey = TokenUtil.genToken(context.getApiProperty().getAppapiCode(),context.getApiRouterProperty().getRouterDire());
    	List<Apilimit> apilimitList = apilimitMap.get(apilimitKey);
    	if(CollectionUtils.isEmpty(apilimitList)){
    		logger.info(SYS_CODE, "apilimitList = null, apirouterkey="+apilimitKey);
    		return null;
    	}
    	// Each entry of type "0" re-runs checkParam on the same context; the first non-blank
    	// message is returned, and entries of other types have no effect.
    	for(Apilimit apilimit :apilimitList){
    		if(LIMIT_TYPE_PARAM.equals(apilimit.getApilimitType())){//对参数进行校验
    			String msg = checkParam(context);
    			if(StringUtils.isNotBlank(msg))
    				return msg;
    		}
    	}
    	return null;
    }
    
    private static String checkParam(InvokeContext context){
    	String apilimitKey = TokenUtil.genToken(context.getApiProperty().getAppapiCode(),context.getApiRouterProperty().getRouterDire());
    	boolean strict = context.getRouteRule().isStrict();
    	int dire = context.getInMessage().getRouterDire();
    	String apiAppIcode = context.getApiProperty().getAppmanageIcode();
    	InMessage inMessage = context.getInMessage();
    	Map<String, List<ApiparamCon>> paramConMap = LocalCache.getApiparamConMap();
    	if (CollectionUtils.isEmpty(paramConMap)) {
			logger.info(SYS_CODE, "paramConMap cache not exist");
			// In strict mode a missing cache fails the call; otherwise the check is skipped and
			// the call passes.
			return strict ? "paramConMap cache not exist" : null;
		}
		List<ApiparamCon> paramConList = paramConMap.get(apiAppIcode+"-"+apilimitKey);
		if (CollectionUtils.isEmpty(paramConList)) {
			logger.info(SYS_CODE, "apiAppIcode="+apiAppIcode+",apilimitKey="+apilimitKey);
			// Falls back to conditions registered for the app with API part "0" and the request
			// direction, e.g. "APP1-0-2" when no list exists under the app plus limit key.
			paramConList = paramConMap.get(apiAppIcode+"-0-"+dire);
			if (CollectionUtils.isEmpty(paramConList)) {
				logger.info(SYS_CODE, "paramConList cache not exist");
				return strict ? "paramConList cache not exist" : null;
			} else {
				logger.info(SYS_CODE, "paramConList =" + paramConList);
			}
		}
    	Map<String, ParamVerify> paramVerifyMap = LocalCache.getParamVerifyMap();
    	if(CollectionUtils.isEmpty(paramVerifyMap)){
    		logger.info(SYS_CODE, "paramVerifyMap = null");
    		return strict ? "paramVerifyMap cache not exist" : null;
    	}
    	//查询预上线参数绑定
    	Map<String, List<ApiparamAllot>> paramAllotMap = LocalCache.getApiparamAllotMap();
		if(CollectionUtils.isEmpty(paramAllotMap)){
    		logger.info(SYS_CODE, "paramAllotMap = null");
    		// Unlike the caches above, a missing bound-value cache fails the call even when strict
    		// is off.
    		return  "未绑定预上线控制参数";
    	}
		//查询到预上线绑定 获取绑定信息
		AppProperty inApp=context.getInAppProperty();
		//用户code
		String userCode = inApp == null ? null : inApp.getUserCode();
		String appIcode = inApp == null ? null : inApp.getAppmanageIcode();
		// Validating apps are matched against bindings stored under the fixed "business" user and
		// app codes instead of the caller's own.
		if (context.getApiAppProperty().isValidating()) {
			userCode=BUSINESS;
			appIcode=BUSINESS;
		}
		for (ApiparamCon apiparamCon : paramConList) {
			String conType = apiparamCon.getConType();
			String paramVerifyCode = apiparamCon.getParamVerifyCode();
			ParamVerify paramVerify=paramVerifyMap.get(TokenUtil.genToken(conType, paramVerifyCode));
			logger.info(SYS_CODE, "conType = " + conType + ",paramVerifyCode="+paramVerifyCode);
    		if(null==paramVerify){
    			return  "验证参数为空";
    		}
    		String paramVerifyRule = paramVerify.getParamVerifyRule();
    		 logger.info(SYS_CODE, "paramVerifyRule = " + paramVerifyRule);
    		if (StringUtils.isBlank(paramVerifyRule)) {
    			return "验证规则为空";
    		} else { 
    			// While validating, only "validate" conditions are checked; otherwise "validate"
    			// and "risk" ones are skipped. The rule lookups above run first, so a skipped
    			// condition still needs a cached, non-blank rule.
    			if((context.getApiAppProperty().isValidating() && !CON_TYPE_VALIDATING.equals(apiparamCon.getConType())) || (!context.getApiAppProperty().isValidating() && noValidatingType(conType))){
					continue;
				}
    			boolean haveallot=false;
    			// Bindings are keyed by user code, app code, condition type, verify code and
    			// direction; with no app property both codes are null in this key.
    			List<ApiparamAllot> allotList = paramAllotMap.get(TokenUtil.genToken(userCode, appIcode,apiparamCon.getConType(),paramVerifyCode,dire));
    			if(CollectionUtils.isEmpty(allotList)){
    				return "预上线控制参数未设置";
    			}
    			//参数值
    			String conValue = inMessage.getParam(apiparamCon.getParamName());
        		 logger.info(SYS_CODE, "ParamName = " + apiparamCon.getParamName()+", value="+conValue);
    			if(StringUtils.isBlank(conValue)){
    				return "传入预上线控制参数为空";
    			}
    			//判断并表明校验是否通过
        		 for (ApiparamAllot apiparamAllot : allotList) {
        			 try {
						// One accepting binding is enough; e.g. bindings "5" and "20" under the
						// less-than rule accept "12" through the second.
						haveallot=AllotUtil.checkParamAllot(apiparamAllot.getAllotValue(), paramVerifyRule, conValue);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return "验证参数校验异常";
					}
        			 if(haveallot){break;};
				}
        		 if(!haveallot){
        			 return "预上线控制参数不在绑定范围内";
        		 }
			}
    		
		}
		return null;
		
    }
    
    /**
     * True for the "validate" and "risk" condition types, the ones skipped outside validation.
     */
    private static boolean noValidatingType(String conType) {
		if (CON_TYPE_VALIDATING.equals(conType) || "risk".equals(conType)) {
			return true;
		}
		return false;
	}
}
