/*
 * Rejects a call whose remote host IP is a key in the blacklist map from LocalCache, returning
 * ROUTE_RULE_CHECK with that entry's remark. When the map is null or holds no entry for the IP,
 * the call gets a result with no code.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.auth.Blackip;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.route.rule.RouteConstants;

import java.util.Map;

public class IpBlacklistValidator implements InvokeHandlerUnit {

    public IpBlacklistValidator() {
    }

    @Override
    public InvokeResult execute(InvokeContext context) throws Exception {

        Map<String, Blackip> blackipMap = LocalCache.getBlackipMap();

        if (blackipMap != null){
            // The lookup uses the IP string exactly as the message reports it, so only an
            // identical key hits.
            String ip = context.getInMessage().getSysMessage().getRemoteHostIp();
            Blackip blackip = blackipMap.get(ip);
            if (blackip != null){
                return new InvokeResult(RouteConstants.ROUTE_RULE_CHECK, "IP被限制调用,原因："+blackip.getBlackipRemark());
            }
        }

        return new InvokeResult();
    }

}
