/*
 * Shared string constants. The ROUTE_RULE_* values are result codes that the rule handlers pass as
 * the first argument of InvokeResult to mark which rule stopped a call. The TYPE_* values are
 * single-digit type codes kept as strings.
 */
package com.talvibex.laser.service.route.rule;

public class RouteConstants {

    /**
     * Every ROUTE_RULE_* code below starts with this value followed by a dot.
     */
    public static final String SYS_CODE="rorl.ROUTE.RULE";

    //校验规则
    public static final String ROUTE_RULE_CHECK="rorl.ROUTE.RULE.rule.check";

    //app规则
    public static final String ROUTE_RULE_APP="rorl.ROUTE.RULE.rule.app";

    //appkey规则
    public static final String ROUTE_RULE_APPKEY="rorl.ROUTE.RULE.rule.appkey";

    //api规则
    public static final String ROUTE_RULE_CHECKAPI="rorl.ROUTE.RULE.rule.checkApi";

    //api规则
    public static final String ROUTE_RULE_API="rorl.ROUTE.RULE.rule.api";

    //mac
    public static final String ROUTE_RULE_MAC="rorl.ROUTE.RULE.rule.mac";

    //系统错误规则
    public static final String ROUTE_RULE_SYS_ERR = "rorl.ROUTE.RULE.rule.sys.error";

    //api拒绝规则
    public static final String ROUTE_RULE_API_CTRL = "rorl.ROUTE.RULE.rule.ctrl";


    /**
     * The type codes are the strings "0" to "4", so any comparison with them must use string
     * equality, not numeric values.
     */
    public static final String TYPE_SIGN = "0";

    public static final String TYPE_PASSWORD = "1";

    public static final String TYPE_ENCRYPT = "2";

    public static final String TYPE_IP_WHITELIST = "3";

    public static final String TYPE_ADAPTER = "4";

}
