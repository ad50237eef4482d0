/*
 * checkMac ignores its InvokeContext argument and returns null on every call.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;

/**
 * 接口防刷验证,目前不做任何校验,始终返回null
 */
public class MacUtil {
	
	public static String checkMac(InvokeContext ctx){
		return null;
	}
}
