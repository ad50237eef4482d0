/*
 * Checks that the merchant and terminal behind a request are in good standing before routing
 * continues, using two remote lookups through the injected internalRouter. execute first runs
 * check on the context shape, then turns the "map" parameter into a string map. It then calls
 * termPost for the merchant and termStatus for the terminal. Each returns a boolean, and execute
 * turns a false into a result with code 03 or 97. A router failure in either lookup is rethrown as
 * ApiException rather than returned as a result, so the router must be set through
 * setInternalRouter before execute reaches those calls.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.JsonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Title: 终端状态检验处理器
 * </p>
 * <p>
 * Description: 校验商户及终端状态
 * </p>
 */
public class TerminalStatusValidator implements InvokeHandlerUnit {
	
	/**
	 * 中央调度.
	 */

	private InternalRouter internalRouter;

	public void setInternalRouter(InternalRouter internalRouter) {
		this.internalRouter = internalRouter;
	}

	public InternalRouter getInternalRouter() {
		return internalRouter;
	}

	/**
	 * Result code returned when termStatus reports the terminal as not valid; RSP_CODE_03 is
	 * returned when termPost rejects the merchant.
	 */
	private static final String RSP_CODE_97 = "97";
    private static final String RSP_CODE_03 = "03";
	

	/**
	 * Steps run in order and the first failure returns: a missing context, message, parameter
	 * map or "map" parameter gives a data error, then the merchant check, then a missing terminal
	 * or merchant id gives a data error, then the terminal check. An empty InvokeResult means the
	 * request passes.
	 */
	public InvokeResult execute(InvokeContext context) throws Exception {
		// Stays empty and is returned only when every check passes.
		InvokeResult vr = new InvokeResult();
		if (!check(context)) {
			return new InvokeResult("rorl.ROUTE.RULE.rule.check",ValidatorConstant.DATAERROR);
		}
		InMessage msgIn = context.getInMessage();
		String mapJson = msgIn.getAllParamMap().get(ValidatorConstant.MAP);
		// replace removes every "{" and "}", nested ones included, before JsonUtil parses the
		// text; a null parse result is reported as a data error just below.
		Map<String, String> msgs = JsonUtil.getJsonToMap(mapJson.replace(ValidatorConstant.LEFTBRACE, ValidatorConstant.EMPTY).replace(ValidatorConstant.RIGHTBRACE, ValidatorConstant.EMPTY));// 解析map参数里边的参数
		if(null==msgs){
			return new InvokeResult("rorl.ROUTE.RULE.rule.check",ValidatorConstant.DATAERROR);
		}
		// This runs before the null check on the ids below, so cardAccptrId may still be null
		// here; termPost then sends the text "null" as the member identity.
		boolean termPost = termPost(context.getApiKey(),msgs.get(ValidatorConstant.CARDACCPTRID));
		if(!termPost){
			return new InvokeResult(RSP_CODE_03, ValidatorConstant.INVALIDBUSINESS);
		}
		// Both ids must be present for the terminal lookup; a missing one gives a data error only
		// after the merchant check has already passed.
		if (null == msgs.get(ValidatorConstant.CARDACCPTRTERMNLID) || null == msgs.get(ValidatorConstant.CARDACCPTRID)) {
			return new InvokeResult("rorl.ROUTE.RULE.rule.check",ValidatorConstant.DATAERROR);
		}
		boolean status = termStatus(msgs.get(ValidatorConstant.CARDACCPTRTERMNLID), msgs.get(ValidatorConstant.CARDACCPTRID));
		if(!status){
			return new InvokeResult(RSP_CODE_97, ValidatorConstant.ERRORMSG);
		}
		return vr;
	}

	/**
	 * 终端管理接口下校验商户是否为正常POS商户
	 * @param api
	 * @param memberId
	 * @return
	 */
	private boolean termPost(String api, String memberId) {
		// 仅对终端管理接口执行商户校验
		if (null == api) { return true; }
		// Only API keys starting with "rorl.term.post" get the merchant check; a null key or any
		// other API passes straight through.
		if(!api.startsWith(ValidatorConstant.TERMINALMANAGEMENT)){ return true;}
		// 封装查询商户信息参数
		Map<String,Object> mapParam = new ConcurrentHashMap<String, Object>();
		// The JSON is built by hand, so the member id goes through escapeJson first; for example
		// M"1 becomes M\"1, and a null id becomes the string "null".
		String reqJsonStr = "{\"memberIdentity\":\""+escapeJson(String.valueOf(memberId))+"\",\"platformType\":5}";
		mapParam.put("normalPosMemberQueryRequest", reqJsonStr);
		Object objectMember = null;
		try {
			// Any exception from the router call, including one from an unset router, is wrapped
			// as ApiException with the merchant-check message.
			objectMember = internalRouter.inInvoke(ValidatorConstant.ISNORMALPOSMEMBERBYMEMBERID, ValidatorConstant.APIVERSION, "2", mapParam);
		} catch (Exception e) {
			throw new ApiException("rorl.ROUTE.RULE.rule.check", ValidatorConstant.ERRORMSG3, e);
		}
		if(objectMember == null) return false;
		Map<String, String> remap = JsonUtil.buildNormalBinder().getJsonToMap(objectMember.toString(), String.class, String.class);
		if(null == remap) return false;
		// parseBoolean is true only for "true" in any letter case, so a missing "normal" key or
		// any other value rejects the merchant.
		return Boolean.parseBoolean(remap.get(ValidatorConstant.NORMAL));
	}
 
	/**
	 * 校验商户下的终端是否有效
	 * @param termId
	 * @param cardAccptrId
	 * @return
	 */
	private boolean termStatus(String termId, String cardAccptrId) {
		// 封装查询终端信息参数
		Map<String,Object> mapParam = new ConcurrentHashMap<String, Object>();
		mapParam.put("merchantId", cardAccptrId);
		mapParam.put(ValidatorConstant.TERMID, termId);
		Object objectTerm = null;
		boolean isValid = false;
		try {
			// A null response leaves isValid false; any exception here, including a
			// ClassCastException from a response that is not a String, is rethrown as
			// ApiException.
			objectTerm = internalRouter.inInvoke(ValidatorConstant.GETPOSTERMBYTERMID, ValidatorConstant.APIVERSION, "0", mapParam);
			if(objectTerm==null) return isValid;
			isValid = Boolean.parseBoolean(JsonUtil.getResultObject((String)objectTerm).toString());
		} catch (Exception e) {
			throw new ApiException("rorl.ROUTE.RULE.rule.check", ValidatorConstant.ERRORMSG2, e);
		}
		return isValid;
	}

	private static String escapeJson(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns false instead of letting execute hit a NullPointerException on a missing context,
	 * message, parameter map or "map" parameter.
	 */
	private boolean check(InvokeContext context) {
		if (null == context) {
			return false;
		}
		if (null == context.getInMessage()) {
			return false;
		}
		if (null == context.getInMessage().getAllParamMap()) {
			return false;
		}
		if (null == context.getInMessage().getAllParamMap().get(ValidatorConstant.MAP)) {
			return false;
		}
		return true;
	}
}
