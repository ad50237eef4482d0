/*
 * Applies a per-API rate limit. For each API key whose router property has a positive
 * routerLimiter, it lazily creates one AccessLimitService in a shared concurrent map. It rejects
 * the call with ROUTE_RULE_CHECK when tryAcquire fails. A null context, a missing router property,
 * or a limit that is null or not above zero skips limiting.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.route.rule.RouteConstants;
import com.talvibex.laser.service.route.rule.service.AccessLimitService;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiLimiterValidator implements InvokeHandlerUnit {

    /**
     * Keyed by API key and kept for the validator's lifetime. Each limiter is built from the limit
     * seen at first use and is never replaced, so a later change to routerLimiter does not reach
     * an existing entry.
     */
    private Map<String, AccessLimitService> accessLimitMap = new ConcurrentHashMap<>();

    public ApiLimiterValidator() {
    }

    public InvokeResult execute(InvokeContext context) throws Exception {
        if (null == context) {
            return new InvokeResult();
        }

        ApiRouterProperty apiRouterProperty = context.getApiRouterProperty();
        if (null == apiRouterProperty) {
            return new InvokeResult();
        }

        Integer routerLimiter = apiRouterProperty.getRouterLimiter();
        if (null == routerLimiter || routerLimiter <= 0) {
            return new InvokeResult();
        }

        String apiKey = context.getApiKey();
        AccessLimitService accessLimitService = accessLimitMap.get(apiKey);
        if (null == accessLimitService) {
            // The Integer goes through its string form to a Double, so a limit of 20 becomes 20.0.
            accessLimitService = new AccessLimitService(Double.valueOf(String.valueOf(routerLimiter)));
            // putIfAbsent settles a race between threads. If another thread stored a limiter
            // first, that one is used and the new one is dropped, so all callers of a key share
            // one limiter.
            AccessLimitService first = accessLimitMap.putIfAbsent(apiKey, accessLimitService);
            accessLimitService = null == first ? accessLimitService : first;
        }

        if (!accessLimitService.tryAcquire()) {
            // The message carries the configured limit, for example API限流[20].
            return new InvokeResult(RouteConstants.ROUTE_RULE_CHECK, "API限流[" + routerLimiter + "]");
        }

        return new InvokeResult();
    }
}
