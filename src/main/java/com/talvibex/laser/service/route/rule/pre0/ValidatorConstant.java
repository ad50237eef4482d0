/*
 * Holds the shared string constants for the pre0 validators. These are user-facing error texts,
 * parameter and JSON keys, and the internal router API names and version used by the lookups in
 * TerminalStatusValidator.
 */
package com.talvibex.laser.service.route.rule.pre0;

public interface ValidatorConstant {
	String DATAERROR ="数据异常";
	String INVALIDBUSINESS ="无效商户";
	String MISMATCH ="终端与商户不匹配";
	String ERRORMSG="终端状态不正常";
	String ERRORMSG1 ="该终端不存在";
	String ERRORMSG2="终端状态校验异常！";
	String ERRORMSG3="商户状态校验异常！";
	String MAP="map";
	/**
	 * Both braces, replaced with EMPTY, are stripped from the "map" parameter before it is parsed.
	 */
	String LEFTBRACE="{";
	String RIGHTBRACE="}";
	String EMPTY="";
	String CARDACCPTRTERMNLID="cardAccptrTermnlId";
	String CARDACCPTRID="cardAccptrId";
	String TERMID="termId";
	String MCHTCD="mchtCd";
	String TERMSTA="termSta";
	/**
	 * Router API names passed to internalRouter.inInvoke, both with APIVERSION.
	 */
	String GETPOSTERMBYTERMID="rorl.term.isTermValid";
	String APIVERSION="1.0";
	String TERMSATAT="1";
	String TERMINALMANAGEMENT="rorl.term.post";
	String MEMBERID="memberId";
	String ISNORMALPOSMEMBERBYMEMBERID="rorl.inte.ma.isNormalPosMemberByMemberId";
	String NORMAL="normal";
}
