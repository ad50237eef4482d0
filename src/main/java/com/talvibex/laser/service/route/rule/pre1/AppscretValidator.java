/*
 * Checks the caller's plain secret key against the app's configured key, but only when sign_type
 * is SECRETKEY. Any other non-blank sign_type passes without a check. An empty InvokeResult means
 * the request passes, while an InvokeResult carrying the rule code and a message rejects it.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.tool.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AppscretValidator implements InvokeHandlerUnit {

    @Override
    public InvokeResult execute(InvokeContext context) throws ApiException {
        try {
            InMessage inMessage = context.getInMessage();

            String sign_type = inMessage.getParam("sign_type");
            if (StringUtils.isBlank(sign_type)) {
                return new InvokeResult("rorl.ROUTE.RULE.rule.check", "sign_type is null!");
            }

            // The comparison is case-sensitive, so a sign_type of "secretkey" or "sha256" returns
            // a pass here without any key check.
            if (!sign_type.equals("SECRETKEY")){
                return new InvokeResult();
            }
            String secretkey = inMessage.getParam("secretkey");
            if (StringUtils.isBlank(secretkey)){
                return new InvokeResult("rorl.ROUTE.RULE.rule.check", "secretkey is null!");
            }
            String appSecretkey = context.getInAppProperty().getAppmanageSecretkey();
            // A missing app key always rejects. MessageDigest.isEqual compares the whole UTF-8
            // byte arrays rather than stopping at the first byte that differs.
            if (appSecretkey == null || !MessageDigest.isEqual(secretkey.getBytes(StandardCharsets.UTF_8),
                    appSecretkey.getBytes(StandardCharsets.UTF_8))) {
                return new InvokeResult("rorl.ROUTE.RULE.rule.check", "secretkey验证失败！");
            }
        } catch (Exception e) {
            // Runtime errors become an ApiException rather than a rejection result, for example a
            // NullPointerException if getInAppProperty returns null.
            throw new ApiException("rorl.ROUTE.RULE.rule.check", "加密校验验证异常！", e);
        }

        return new InvokeResult();
    }
}
