/*
 * Pre-invocation check that the request carries a valid OAuth token. execute reads auth_token from
 * the incoming message and rejects a blank one at once. Otherwise it passes the token, the API
 * key, the API's type and the app key to OAuthUtil.checkToken. The returned TokenStatus becomes
 * either an empty InvokeResult (pass) or a result carrying the rule-check code and the status
 * message. Any exception, including one raised by checkToken, is rethrown as an ApiException under
 * the same code.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.util.OAuthUtil;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.StringUtils;

/**
 * 授权检验类
 */
public class TokenValidator implements InvokeHandlerUnit {


    @SuppressWarnings("rawtypes")
    public InvokeResult execute(InvokeContext context) throws Exception {

        // The no-argument result is only returned on the pass path; every failure builds its own
        // result holding the code and message.
        InvokeResult vr = new InvokeResult();
        try {
            InMessage inMessage = context.getInMessage();
            String auth_token = inMessage.getParam("auth_token");
            String apiKey = context.getApiKey();

            String businessType = context.getApiProperty().getAppapiApitype();
            String appType = context.getApiAppProperty().getAppmanageAppkey();

            if (StringUtils.isBlank(auth_token)) {
                return new InvokeResult("rorl.ROUTE.RULE.rule.check",
                        "auth_token validate fail,auth_token is null!");
            }
            TokenStatus result = OAuthUtil.checkToken(inMessage, auth_token, apiKey,
                    businessType, appType);
            // The comparison uses the numeric status, so TOKEN_EXPIRES and
            // TOKEN_NOT_FOUND_OR_ILLEGAL both take the else branch and send back their own msg,
            // e.g. "授权已过期".
            if (TokenStatus.TOKEN_OK.getStatus() == result.getStatus()) {
                return vr;
            } else {
                return new InvokeResult("rorl.ROUTE.RULE.rule.check",
                        result.getMsg());
            }

        } catch (Exception e) {
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "授权检验异常！", e);
        }



    }

    /**
     * 授权检验状态
     */
    public enum TokenStatus {

        /**
         * Each constant pairs the numeric status that execute compares with a code and the message
         * returned to the caller on failure.
         */
        TOKEN_OK(1, "TOKEN_OK", "授权正常"),
        TOKEN_EXPIRES(2, "TOKEN_EXPIRES", "授权已过期"),
        TOKEN_NOT_FOUND_OR_ILLEGAL(3, "TOKEN_NOT_FOUND_OR_ILLEGAL", "未发现有效token");

        private int status;
        private String code;
        private String msg;

        private TokenStatus(int status, String code, String msg) {
            this.status = status;
            this.code = code;
            this.msg = msg;

        }

        public int getStatus() {

            return this.status;
        }

        public String getCode() {

            return this.code;
        }

        public String getMsg() {

            return this.msg;
        }
    }
}
