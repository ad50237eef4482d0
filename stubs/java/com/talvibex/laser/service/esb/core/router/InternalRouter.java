/* Stand-in for the gateway host, which is not available: calls the service that the host registered for an API. */
package com.talvibex.laser.service.esb.core.router;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.tool.util.TokenUtil;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class InternalRouter {

    private final Map<String, Function<Map<String, Object>, Object>> services = new ConcurrentHashMap<>();

    public void register(String apiCode, String version, Function<Map<String, Object>, Object> service) {
        services.put(TokenUtil.genToken(apiCode, version), service);
    }

    public Object inInvoke(String apiCode, String version, String dire, Map<String, Object> params) {
        return service(apiCode, version).apply(params);
    }

    public CompletableFuture<Object> inAsyncInvoke(String apiCode, String version, String dire, Map<String, Object> params) {
        Function<Map<String, Object>, Object> service = service(apiCode, version);
        return CompletableFuture.supplyAsync(() -> service.apply(params));
    }

    private Function<Map<String, Object>, Object> service(String apiCode, String version) {
        Function<Map<String, Object>, Object> service = services.get(TokenUtil.genToken(apiCode, version));
        if (service == null) {
            throw new ApiException("ecore.ESB.CORE.getway.api", apiCode + "-" + version + "-API not exist!");
        }
        return service;
    }
}
