/*
 * Decides whether a method may be called by checking a map of Secapi entries for the method's
 * token under any of the four type codes "0" to "3", built with TokenUtil.genToken.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.auth.Secapi;
import com.talvibex.laser.service.tool.util.TokenUtil;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * @desc Route Secapi util
 *
 */
public class SecapiUtil {

	public static boolean authData(Map<String, Secapi> secapiMap, String method, boolean hasSecurity) {
		// With no entries at all, the call passes only when hasSecurity is false.
		if(MapUtils.isEmpty(secapiMap)) {
			return hasSecurity?false:true;
		}
		String userkey = TokenUtil.genToken(method,"1");
		String rolekey = TokenUtil.genToken(method,"2");
		String appkey = TokenUtil.genToken(method,"0");
		String clskey = TokenUtil.genToken(method,"3");
		return secapiMap.get(userkey)!=null || secapiMap.get(rolekey)!=null || secapiMap.get(appkey)!=null ||secapiMap.get(clskey)!=null;
	}
}
