/*
 * Rejects requests whose "timestamp" parameter is missing or lies too far from the current server
 * time. A blank value is returned as a failed result. A value that does not parse as "yyyy-MM-dd
 * HH:mm:ss" is thrown as ApiException instead. A parsed value passes only when its distance from
 * the current time is within DateUtils.MINUTES_TEN in either direction.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.DateUtils;
import com.talvibex.laser.service.tool.util.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>
 * Title: 时间戳校验
 * </p>
 * <p>
 * Description: 请求时间必须跟当前服务器时间差相差N分钟之内
 * </p>
 */
public class TimestampValidator implements InvokeHandlerUnit {

    /**
     * Zone used to build the Calendar from which the current time is read.
     */
    private static final TimeZone defaultTimeZone = TimeZone.getTimeZone("GMT+8");

    public InvokeResult execute(InvokeContext context) throws ApiException {

        InvokeResult vr = new InvokeResult();

        InMessage inMessage = context.getInMessage();
        // 获取传入的时间戳
        String timestamp = inMessage.getParam("timestamp");
        // 校验是否为空
        if (StringUtils.isBlank(timestamp)) { return new InvokeResult(
                "rorl.ROUTE.RULE.rule.check", "时间戳为空！"); }
        Date inDate = null;
        try {
            // A value such as "2020-1-1" that does not fit the pattern throws ParseException,
            // which is rethrown below rather than returned as a result.
            inDate = DateUtils.parseDate(timestamp, "yyyy-MM-dd HH:mm:ss"); // 转换为Date对象
        } catch (ParseException e) {
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "时间解析异常！", e);
        }
        // 获取当前服务器时间
        Calendar calendar = Calendar.getInstance(defaultTimeZone);
        Date nowDate = calendar.getTime();
        // 时间差在10分钟内校验通过，否则返回时间不合法
        if (nowDate.getTime() - inDate.getTime() <= DateUtils.MINUTES_TEN
                && nowDate.getTime() - inDate.getTime() >= -DateUtils.MINUTES_TEN) {
            // Both bounds are inclusive, so a timestamp exactly MINUTES_TEN ahead of or behind
            // server time still passes.
            return vr;
        } else {
            return new InvokeResult("rorl.ROUTE.RULE.rule.check", "时间不合法");
        }

    }

}
