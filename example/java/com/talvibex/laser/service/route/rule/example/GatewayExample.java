/*
 * Runs one request through the route rules in a single process, with every lookup served from the
 * static maps of LocalCache. The main method fills those maps with three apps, one API, its router
 * in direction 1, an API permission and an IP whitelist entry for demo-app, and registers an
 * in-process handler for the API on an InternalRouter. It then turns the key=value arguments into
 * an InMessage and places it, with a strict RouteRule and an API key, on an InvokeContext. Eight
 * validators run on that context in a fixed order. Only if all of them succeed is the API called,
 * its answer stored in an OutMessage and formatted by MessageSignFomator.
 */
package com.talvibex.laser.service.route.rule.example;

import com.talvibex.laser.service.esb.core.auth.RouteRule;
import com.talvibex.laser.service.esb.core.auth.Secapi;
import com.talvibex.laser.service.esb.core.auth.Seclist;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.route.rule.pre0.ApiLimiterValidator;
import com.talvibex.laser.service.route.rule.pre0.FillingRouteValidator;
import com.talvibex.laser.service.route.rule.pre0.IpBlacklistValidator;
import com.talvibex.laser.service.route.rule.pre0.StatusValidator;
import com.talvibex.laser.service.route.rule.pre0.TestRouteValidator;
import com.talvibex.laser.service.route.rule.pre0.TimestampValidator;
import com.talvibex.laser.service.route.rule.pre1.ApiPermValidator;
import com.talvibex.laser.service.route.rule.pre1.IpWhiteListValidator;
import com.talvibex.laser.service.route.rule.ret.MessageSignFomator;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.suppercore.point.ServletMain;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.TokenUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the gateway's part for one request, given as key=value arguments (method, version, app_id,
 * timestamp and business parameters) from 127.0.0.1: sets the stand-in host up, runs the pre0 and
 * pre1 chains, calls the API and formats its answer, then prints the first rejection or the body.
 */
public class GatewayExample {

    /**
     * Every cache key below is built from these constants with TokenUtil.genToken, so a request
     * finds the API only when its method and version arguments equal these two values.
     */
    private static final String API = "demo.order.query";
    private static final String VERSION = "1.0";
    /**
     * One routing direction for the router key, the permission and whitelist keys and the request
     * itself, so all of them agree on direction 1.
     */
    private static final Integer DIRE = 1;

    public static void main(String[] args) throws Exception {
        // The running app is named gateway, and the app map below gives it an entry of its own.
        ServletMain.setAppName("gateway");
        Map<String, List<AppProperty>> apps = new HashMap<>();
        // Each app code maps to a one-element list; demo-app is the app named in the permission
        // and whitelist keys, and order-center is the app that owns the API.
        apps.put("demo-app", Collections.singletonList(app("demo-app")));
        apps.put("order-center", Collections.singletonList(app("order-center")));
        apps.put("gateway", Collections.singletonList(app("gateway")));
        LocalCache.setAppManagerMap(apps);

        ApiProperty api = new ApiProperty();
        api.setAppmanageIcode("order-center");
        api.setAppapiCode(API);
        api.setAppapiVersion(VERSION);
        api.setDataState(1);
        // The API map key is genToken(API, VERSION), the same token the context's API key is built
        // from below using the request's method and version.
        LocalCache.setApiMap(Collections.singletonMap(TokenUtil.genToken(API, VERSION), api));

        ApiRouterProperty router = new ApiRouterProperty();
        router.setRouterDire(DIRE);
        router.setRouterOutformat("json");
        // ApiLimiterValidator reads this value as the route's limit; in the pre0 test a limit of 1
        // lets the first call through and refuses the second.
        router.setRouterLimiter(10);
        router.setDataState(1);
        LocalCache.setApiRouterMap(Collections.singletonMap(TokenUtil.genToken(API, VERSION, DIRE), router));

        Secapi permission = new Secapi();
        permission.setAppapiCode(API);
        permission.setSecapiOtype("0");
        // The permission key joins the direction, an otype of 0 and the calling app code, the same
        // layout the pre1 permission test uses for app1.
        LocalCache.setSecapiMap(Collections.singletonMap(TokenUtil.genToken(DIRE, "0", "demo-app"), Collections.singletonList(permission)));

        Seclist whitelist = new Seclist();
        whitelist.setSeclistType(3);
        whitelist.setSeclistValue1("127.0.0.*");
        LocalCache.setSeclistMap(Collections.singletonMap(TokenUtil.genToken("http", DIRE, "0", "demo-app", "0"), Collections.singletonList(whitelist)));

        InternalRouter internalRouter = new InternalRouter();
        // The handler echoes orderNo from the call's parameters and returns the answer as JSON
        // text, which inInvoke passes back for the OutMessage.
        internalRouter.register(API, VERSION, params -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("opErrorType", "OK");
            answer.put("orderNo", params.get("orderNo"));
            answer.put("status", "PAID");
            return JsonUtil.buildNormalBinder().toJson(answer);
        });

        InMessage in = new InMessage();
        for (String arg : args) {
            // The split is at the first '=' only, so a value may itself contain '=', for example
            // a=b=c gives key a and value b=c; an argument with no '=' is stored with an empty
            // value.
            String[] pair = arg.split("=", 2);
            in.getAllParamMap().put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        in.setRouterDire(DIRE);
        in.getSysMessage().setRemoteHostIp("127.0.0.1");
        in.getSysMessage().setProxyType("http");
        RouteRule rule = new RouteRule();
        rule.setStrict(true);
        InvokeContext context = new InvokeContext();
        context.setInMessage(in);
        context.setRouteRule(rule);
        // The key comes from the request's own method and version, so an unknown pair makes
        // FillingRouteValidator reject the request with its API-not-exist code, as the pre0 test
        // shows.
        context.setApiKey(TokenUtil.genToken(in.getParam("method"), in.getParam("version")));

        // FillingRouteValidator must run before StatusValidator, ApiLimiterValidator and the two
        // pre1 checks, because it copies the app, API and router entries from the cache onto the
        // context that those handlers read.
        InvokeHandlerUnit[] chain = {new TestRouteValidator(), new TimestampValidator(), new IpBlacklistValidator(),
                new FillingRouteValidator(), new StatusValidator(), new ApiLimiterValidator(),
                new ApiPermValidator(), new IpWhiteListValidator()};
        for (InvokeHandlerUnit handler : chain) {
            InvokeResult result = handler.execute(context);
            // The first handler that does not succeed ends the run: its class name, code and
            // message are printed, and the API is never called.
            if (!result.isSuccess()) {
                System.out.println(handler.getClass().getSimpleName() + " rejected: " + result.getCode() + " " + result.getMsg());
                return;
            }
        }

        OutMessage out = new OutMessage();
        // The API receives a copy of all parameters, so changes the handler makes to its map do
        // not reach the request's own map.
        out.setReObj(internalRouter.inInvoke(in.getParam("method"), in.getParam("version"), "0", new HashMap<>(in.getAllParamMap())));
        out.setOpErrorType("OK");
        context.setOutMessage(out);
        // The answer is formatted from the context, so the out message has to be set on the
        // context first; the printed body is read back from the context afterwards.
        new MessageSignFomator().execute(context);
        System.out.println(context.getOutMessage().getBody());
    }

    /**
     * Builds an app entry with data state 1; the pre0 test shows StatusValidator refusing an app
     * whose state is 0.
     */
    private static AppProperty app(String icode) {
        AppProperty app = new AppProperty();
        app.setAppmanageIcode(icode);
        app.setDataState(1);
        return app;
    }
}
