/*
 * Post-processing handler that turns the OutMessage result into the response body. It copies the
 * result data, the failure flag and the error code and message into a JsonReBean, then signs it
 * with AuthUtil.outAuth. It wraps the result as a JsonSignBean when the router direction is 1, or
 * otherwise as an EsbReBean that also carries the invoke id. The wrapper is then serialized to XML
 * or JSON. The format comes from the route's routerOutformat when an earlier handler set the
 * invoke and route, and otherwise from the request's format parameter. Both returns give null.
 */
package com.talvibex.laser.service.route.rule.ret;

import com.talvibex.laser.service.esb.core.auth.AuthUtil;
import com.talvibex.laser.service.esb.core.core.EsbReBean;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.JsonReBean;
import com.talvibex.laser.service.suppercore.core.JsonSignBean;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.StringUtils;
import com.talvibex.laser.service.tool.util.XmlUtil;

/**
 * 后置过滤器（将出参 转为输出格式）
 *
 */
public class MessageFomator implements InvokeHandlerUnit {

	public InvokeResult execute(InvokeContext context) throws Exception {

		String format = null;
		//消息模型(输入参数)
		InMessage inMessage = context.getInMessage();
		//消息模型(出参)
		OutMessage outMessage = context.getOutMessage();
	
		if (null == outMessage){
			// With no result to format, the handler stops and no body is written.
			return null;
		}
		if(inMessage.getInvoke() != null && null != inMessage.getInvoke().getApiRouterProperty()){
			format = inMessage.getInvoke().getApiRouterProperty().getRouterOutformat();
		}else{
			//请求的参数
			format = inMessage.getAllParamMap().get("format");
		}

		JsonReBean jrb = new JsonReBean();
		
		if (null != outMessage && outMessage.isFail()){
			//执行异常的情况  sysRecode(当前服务方对调用者的结果码报错)
			jrb.setSysRecode("error");
		}
		//设置返回的数据
		jrb.setDataObj(outMessage.getReObj());
		if (StringUtils.isNotBlank(outMessage.getErrorCode())) {
			jrb.setErrorCode(outMessage.getErrorCode());
			jrb.setMsg(outMessage.getMsg());
		}
		
		// When both are set, the caller-facing code and message overwrite the internal ones. For
		// example, errorCode E1 with opErrorCode O1 yields O1 and opErrorMsg.
		if (StringUtils.isNotBlank(outMessage.getOpErrorCode())) {    //对调用者返回码
			jrb.setErrorCode(outMessage.getOpErrorCode());
			jrb.setMsg(outMessage.getOpErrorMsg());
		}
		
	//返回结果签名
		String sign = AuthUtil.outAuth(inMessage, jrb);

		Object obj = null;
		// String.valueOf lets the direction compare as text whatever its type; a null direction
		// becomes "null" and takes the ESB branch.
		if ("1".equals(String.valueOf(inMessage.getRouterDire()))) {
			//签名
			JsonSignBean jsonSignBean = new JsonSignBean();
			jsonSignBean.setDataObj(jrb.getDataObj());
			jsonSignBean.setErrorCode(jrb.getErrorCode());
			jsonSignBean.setMsg(jrb.getMsg());
			jsonSignBean.setSysRecode(jrb.getSysRecode());
			jsonSignBean.setSign(sign);
			obj = jsonSignBean;
		} else {
			//ESB返回对象
            EsbReBean erb = new EsbReBean();
			erb.setDataObj(jrb.getDataObj());
			erb.setErrorCode(jrb.getErrorCode());
			erb.setMsg(jrb.getMsg());
			erb.setSysRecode(jrb.getSysRecode());
			erb.setSign(sign);
			erb.setInvokeId(outMessage.getInvokeId());
			obj = erb;
		}

		//格式转化问题 
		if ("xml".equals(format)) {
			outMessage.setBody(XmlUtil.buildNormalBinder().toJson(obj));
		} else if ("html".equals(format) || "pass".equals(format)) {
			// The html and pass formats skip the wrapper and send reObj as is, so reObj must be a
			// String or null or the cast throws ClassCastException.
			outMessage.setBody((String) outMessage.getReObj());
		} else { 
			// Any other format, including a null one, is serialized as JSON.
			outMessage.setBody(JsonUtil.buildNormalBinder().toJson(obj));
		}
		context.setOutMessage(outMessage);
		return null;
	}
}
