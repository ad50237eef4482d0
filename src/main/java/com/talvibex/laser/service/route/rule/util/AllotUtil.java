/*
 * Decides whether a request parameter value falls within a bound value under one of three rules:
 * membership in a comma-separated list, numeric less-than or numeric greater-than; any other rule
 * gives false.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * 预上线参数 绑定参数限定工具类
 */
public class AllotUtil {


    public static final String PARAMVERIFY_RULE_EQ = "0"; //参数校验 绑要校验  等于
    public static final String PARAMVERIFY_RULE_LT = "1"; //参数校验 绑要校验  小于
    public static final String PARAMVERIFY_RULE_GT = "2"; //参数校验 带要校验  大于

    /**
     * 按校验规则判断参数值是否在预上线绑定范围内
     * @param allotValue      绑定值
     * @param paramVerifyRule 校验规则
     * @param conValue        检验值
     * @return 是否在绑定范围内
     */
    public static boolean checkParamAllot(String allotValue, String paramVerifyRule, String conValue) {
        //默认返回false
        boolean haveallot = false;
        //绑定值为空,则不用做校验
        if (StringUtils.isBlank(allotValue)) {
            // A blank bound value means not bound, whatever the rule.
            return false;
        }
        //"等于"判断 ,多个值在,号分割
        if (PARAMVERIFY_RULE_EQ.equals(paramVerifyRule)) {
            String[] allotValues = allotValue.split(",");
            if (allotValues.length > 0) {
                for (String value : allotValues) {
                    // Exact, case-sensitive match; e.g. allotValue "A,B" with conValue "B" gives
                    // true, and a later non-matching value does not reset it.
                    if (value.equals(conValue)) {
                        haveallot = true;
                    }
                }
            }
        } else if (PARAMVERIFY_RULE_LT.equals(paramVerifyRule)) { // 小于
            // Both sides are parsed as doubles, so a non-numeric value throws
            // NumberFormatException to the caller; e.g. conValue "9.5" against "10" passes LT but
            // fails GT.
            if (Double.parseDouble(conValue) < Double.parseDouble(allotValue))
                haveallot = true;
        } else if (PARAMVERIFY_RULE_GT.equals(paramVerifyRule)) { //大于
            if (Double.parseDouble(conValue) > Double.parseDouble(allotValue))
                haveallot = true;
        }
        return haveallot;
    }
}
