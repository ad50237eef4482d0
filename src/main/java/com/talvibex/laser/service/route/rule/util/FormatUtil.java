/*
 * Builds the final response body for an OutMessage from the request's method and output format.
 * formatRe gathers status fields and the payload into remap and wraps them in the outer envelope
 * rspmap. For json formats it parses the payload and lets makeRemoteMap take remote status fields
 * and the body from it. Cached output parameters are added through makeOutParam. The envelope is
 * then serialized as XML or JSON, while html and pass keep the raw body. formatRe returns null
 * when either message or the request parameter map is null.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.log.OpenLogUtil;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.esb.core.support.ObjectSupport;
import com.talvibex.laser.service.esb.core.transformer.InvokeIdParser;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.suppercore.transformer.ApiPparam;
import com.talvibex.laser.service.tool.util.DateUtils;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.StringUtils;
import com.talvibex.laser.service.tool.util.XmlUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FormatUtil extends ObjectSupport {
	public static final OpenLogUtil logger = new OpenLogUtil(FormatUtil.class);

	private static final long serialVersionUID = 4765420076246791006L;

	/**
	 * 格式化返回结果
	 * 
	 * @param inMessage
	 * @param outmessage
	 */
	public static OutMessage formatRe(InMessage inMessage, OutMessage outmessage) {
		if (null != outmessage && null != inMessage && null != inMessage.getAllParamMap()) {
			Object reobj = outmessage.getReObj();// reobj是返回信息的主体
			Map<String, Object> remap = new LinkedHashMap<String, Object>();
			Map<String, Object> rspmap = new LinkedHashMap<String, Object>();
			remap.put("opErrorType", outmessage.getOpErrorType());
			remap.put("opErrorCode", outmessage.getOpErrorCode());
			remap.put("opErrorMsg", outmessage.getOpErrorMsg());
			remap.put("subCode", outmessage.getSubCode());
			remap.put("subMsg", outmessage.getSubMsg());

			// The plain errorCode and msg fall back to the op-level code and message when blank,
			// so each is filled whenever either of its sources is.
			String errorCode = StringUtils.isNotBlank(outmessage.getErrorCode())?outmessage.getErrorCode():outmessage.getOpErrorCode();
			String msg = StringUtils.isNotBlank(outmessage.getMsg())?outmessage.getMsg():outmessage.getOpErrorMsg();
	
			remap.put("errorCode", errorCode);
			remap.put("msg", msg);
			// Example: method rorl.pay.tradeCallback gives the root key
			// rorl_pay_tradeCallback_response, used both to find the body in a remote JSON reply
			// and as the success key in rspmap.
			String responseRoot = inMessage.getAllParamMap().get("method").replaceAll("\\.", "_") + "_response";

			if (null != reobj && !"".equals(reobj) && !"null".equals(reobj)) {
				String outformat = "";
				if(inMessage.getInvoke()!=null && null!=inMessage.getInvoke().getApiRouterProperty())	{
					outformat = inMessage.getInvoke().getApiRouterProperty().getRouterOutformat();
				}
				HashMap<String, Object> remoteremap = null;
				String format = "";
				String dataPro = "";
				if (StringUtils.isBlank(outformat)) {
					outformat = "";
				} else {
					// Example: routerOutformat json.data splits into format json and dataPro data,
					// where dataPro names a fallback body field for makeRemoteMap.
					String[] outformatParts = outformat.split("\\.");
					format = outformatParts[0];
					if (outformatParts.length > 1) {
						dataPro = outformatParts[1];
					}
				}
				String jsonStr = reobj.toString();

				//判断数据格式
				if("xml".equals(format)){
					remap.put("returnBody", jsonStr);
				}else if("json".equals(format)){
					remap.put("returnBody", jsonStr);
					// Only JSON text that is a map or list is parsed, and the parsed remote fields
					// may overwrite the status values put above.
					if (StringUtils.isMapOrListJson(jsonStr)) {
						remoteremap = (HashMap<String, Object>)JsonUtil.buildNormalBinder().getJsonToMap(
								reobj.toString(), String.class, Object.class);

						makeRemoteMap(responseRoot, remap, remoteremap, dataPro);
					}
				}else if("html".equals(format)){
					remap.put("returnBody", jsonStr);
					
				}else if("pass".equals(format)){
					remap.put("returnBody", jsonStr);
					
				}else{
					remap.put("returnBody", jsonStr);
				}
	
			} else {
				// With no payload, a copy of the status fields becomes the body when a message
				// exists; the copy keeps remap from containing itself.
				if (remap.get("msg") != null) {
					Map<String, Object> errorMap = new LinkedHashMap<String, Object>();
					errorMap.putAll(remap);
					remap.put("returnBody", errorMap);

				} else {
					logger.debug("[FormatUtil outmessage.reobj is null outmessage.remap.msg is null]", remap);
				}
			}

			// Request-level output parameters are merged last, so they override any status field
			// or returnBody with the same key.
			if (null != inMessage.getOutParam()) {
				remap.putAll(inMessage.getOutParam());
			}
			// This second format is the raw router setting, or the request's format parameter when
			// no router property exists; a value such as json.data matches none of the named
			// branches below and takes the JSON default.
			String format = null;
			if(inMessage.getInvoke()!=null && null!=inMessage.getInvoke().getApiRouterProperty())	{
				format = inMessage.getInvoke().getApiRouterProperty().getRouterOutformat();
			}else{
				format = inMessage.getAllParamMap().get("format");

			}

			if (StringUtils.isNotBlank(format)&& inMessage.getAllParamMap() != null && "rorl.pay.tradeCallback".equals(inMessage.getAllParamMap().get("method"))) {
				logger.debug("[allParamMap:]" + inMessage.getAllParamMap(), ",[format:]" + format);
			}
			
			// For xml the body is set only at the end from the serialized envelope; html and pass
			// keep the raw body set here, and pass uses success when returnBody is null.
			if ("xml".equals(format)) {

			} else if ("html".equals(format)) {
				outmessage.setBody(Objects.toString(remap.get("returnBody"), ""));
				
			} else if ("pass".equals(format)) {
				
					if(remap.get("returnBody")!=null){
						logger.debug("[FormatUtil outmessage.remap.returnBody is],",remap.get("returnBody"));
						outmessage.setBody(remap.get("returnBody").toString());
					}else{
						logger.debug("[FormatUtil outmessage.remap.returnBody is null],return success auto",remap);
						outmessage.setBody("success");
					}
			} else {
				outmessage.setBody(String.valueOf(remap.get("returnBody")));
			}

			if (StringUtils.isNotBlank(outmessage.getSign())) {
				rspmap.put("sign", outmessage.getSign());

			}
			Map<String, List<ApiPparam>> apiPparamMap = LocalCache.getApiPparamMap();
			if (apiPparamMap != null) {
				List<ApiPparam> outPparamList = apiPparamMap.get("1");
				if (outPparamList != null && !outPparamList.isEmpty()) {

					for (ApiPparam apiPparam : outPparamList) {
						makeOutParam(rspmap, apiPparam);

					}
				}
			}

			InvokeIdParser.addOutInvokeIdParamByHttp(rspmap, inMessage, outmessage);

			
			
			// Any opErrorType other than OK, including null, reports remap under error_response
			// without the body; otherwise only the body sits under the method root key.
			if (!"OK".equals(remap.get("opErrorType"))) {
				remap.remove("returnBody");
				rspmap.put("error_response", remap);
			} else {
				rspmap.put(responseRoot, remap.get("returnBody"));
			}
			if ("xml".equals(format)) {
				outmessage.setBody(XmlUtil.buildNormalBinder().toJson(rspmap));

			} else if ("html".equals(format)) {
				
			} else if ("pass".equals(format)) {
				
			} else {
				outmessage.setBody(JsonUtil.buildNormalBinder().toJson(rspmap));
			}

			return outmessage;
		} else {
			return null;
		}

	}

	/**
	 * Adds one cached output parameter to the envelope: rs_timestamp is replaced by the current
	 * time as yyyy-MM-dd HH:mm:ss, others use their default value, and null values are skipped.
	 */
	private static void makeOutParam(Map<String, Object> rspmap, ApiPparam apiPparam) {
		Object object=apiPparam.getParamDvalue();
		String paramName=apiPparam.getParamName();
		if ("rs_timestamp".equals(paramName)) {
			 object= DateUtils.getDateStr("yyyy-MM-dd HH:mm:ss");
		} else if ("rs_sign_type".equals(paramName)) {
		}
		if(object!=null){
			rspmap.put(apiPparam.getParamName(),object);	
		}
		 
	}
	

	/**
	 * Moves the remote status fields into remap. Absent keys leave the local values.
	 */
	private static void makeRemoteMap(String responseRoot, Map<String, Object> remap,
			HashMap<String, Object> remoteremap, String dataPro) {

		if (remoteremap == null || remoteremap.isEmpty()) {
			return;
		}
		if (remoteremap.containsKey("opErrorType")) remap.put("opErrorType", remoteremap.remove("opErrorType"));
		if (remoteremap.containsKey("opErrorCode")) remap.put("opErrorCode", remoteremap.remove("opErrorCode"));
		if (remoteremap.containsKey("opErrorMsg")) remap.put("opErrorMsg", remoteremap.remove("opErrorMsg"));
		if (remoteremap.containsKey("subCode")) remap.put("subCode", remoteremap.remove("subCode"));
		if (remoteremap.containsKey("subMsg")) remap.put("subMsg", remoteremap.remove("subMsg"));

		// A nested error_response map replaces subCode and subMsg even when its own entries are
		// null.
		if (remoteremap.containsKey("error_response")) {
			Map map = (Map) remoteremap.get("error_response");
			// 兼容一下error_response,直接取出错误对应subcode,submsg
			remap.put("subCode", map.get("subCode"));
			remap.put("subMsg", map.get("subMsg"));

			remoteremap.remove("error_response");

		}
		// Body selection order is the method root key, then the dataPro field, then the whole
		// remaining map, which by now lacks the status keys and error_response.
		if (remoteremap.containsKey(responseRoot) ) {
			remap.put("returnBody", remoteremap.get(responseRoot));
		}else if (StringUtils.isNotBlank(dataPro) && remoteremap.containsKey(dataPro)) {
			remap.put("returnBody", remoteremap.get(dataPro));
		} else {
			remap.put("returnBody", remoteremap);
		}

		// When the whole map was chosen as the body, removing sign here also removes it from
		// returnBody, since both refer to the same map.
		if (remoteremap.get("sign") != null) {
			remoteremap.remove("sign");
		}

	}

}
