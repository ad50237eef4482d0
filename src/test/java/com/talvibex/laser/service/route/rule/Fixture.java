/*
 * Builds the shared state that the handler tests run against, and the request contexts they pass
 * to validators. world() clears every LocalCache map and the MEventUtil reject rules, then loads
 * three apps, one API and one route in direction 1, so each test starts from the same cache.
 * request() and filled() build contexts on that state. The other helpers add security lists,
 * parameter limits, a token or a capturing API to the same static maps, so they must be called
 * after world().
 */
package com.talvibex.laser.service.route.rule;

import com.talvibex.laser.service.esb.core.auth.Apilimit;
import com.talvibex.laser.service.esb.core.auth.ApiparamAllot;
import com.talvibex.laser.service.esb.core.auth.ApiparamCon;
import com.talvibex.laser.service.esb.core.auth.OauthToken;
import com.talvibex.laser.service.esb.core.auth.ParamVerify;
import com.talvibex.laser.service.esb.core.auth.RouteRule;
import com.talvibex.laser.service.esb.core.auth.Seclist;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.monitor.MEventUtil;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.route.rule.pre0.FillingRouteValidator;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.suppercore.point.ServletMain;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;
import com.talvibex.laser.service.suppercore.router.AppProperty;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import static com.talvibex.laser.service.tool.util.TokenUtil.genToken;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sets the stand-in gateway up as the host does: apps app1 (caller), center (the API's app) and
 * gateway (running), API demo.query 1.0 with a JSON route in direction 1, and requests from 127.0.0.1.
 */
public final class Fixture {

    /**
     * API_KEY is the literal key of the API map, so it must equal the token that request() builds
     * from method and version, or FillingRouteValidator finds no API.
     */
    public static final String METHOD = "demo.query";
    public static final String API_KEY = "demo.query-1.0";
    public static final Integer DIRE = 1;

    public static void world() {
        // Any public method of LocalCache whose name starts with set is called statically with a
        // single null; the (Object) cast makes invoke receive one null parameter rather than a
        // null argument array.
        for (Method setter : LocalCache.class.getMethods()) {
            if (setter.getName().startsWith("set")) {
                try {
                    setter.invoke(null, (Object) null);
                } catch (ReflectiveOperationException e) {
                    // A failed reset stops the setup here, rather than letting the test run on
                    // cache left over from an earlier test.
                    throw new IllegalStateException(e);
                }
            }
        }
        // The reject rules live in MEventUtil rather than LocalCache, so the loop above does not
        // clear them.
        MEventUtil.setRejectRules(new HashMap<>());
        ServletMain.setAppName("gateway");
        // The map is a mutable HashMap because the pre0 test removes the center entry from it.
        Map<String, List<AppProperty>> apps = new HashMap<>();
        for (String icode : new String[]{"app1", "center", "gateway"}) {
            AppProperty app = new AppProperty();
            app.setAppmanageIcode(icode);
            // The user and secret codes follow the app code, for example u-app1 and secret-app1
            // for app1; the allot keys and the secret-key and SHA-256 tests rely on these exact
            // values.
            app.setUserCode("u-" + icode);
            app.setAppmanageSecretkey("secret-" + icode);
            app.setDataState(1);
            apps.put(icode, list(app));
        }
        LocalCache.setAppManagerMap(apps);
        ApiProperty api = new ApiProperty();
        api.setAppmanageIcode("center");
        api.setAppapiCode(METHOD);
        // The API entry has no version of its own; the version appears only in its cache key.
        api.setDataState(1);
        LocalCache.setApiMap(map(API_KEY, api));
        ApiRouterProperty router = new ApiRouterProperty();
        router.setRouterDire(DIRE);
        router.setRouterOutformat("json");
        router.setDataState(1);
        // The route key adds the direction to method and version, so a request in direction 2
        // finds no route.
        LocalCache.setApiRouterMap(map(genToken(METHOD, "1.0", DIRE), router));
    }

    /**
     * Returns the first cached entry for the code, and throws NullPointerException if the code is
     * missing from the app map.
     */
    public static AppProperty cached(String icode) {
        return LocalCache.getAppManagerMap().get(icode).get(0);
    }

    /** A request for demo.query 1.0 from app1, with these key, value pairs on top, under a strict rule. */
    public static InvokeContext request(String... pairs) {
        InMessage in = new InMessage();
        in.getAllParamMap().put("method", METHOD);
        in.getAllParamMap().put("version", "1.0");
        in.getAllParamMap().put("app_id", "app1");
        // Pairs are read two at a time as key and value, and a pair can override a default, for
        // example app_id=center; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < pairs.length; i += 2) {
            in.getAllParamMap().put(pairs[i], pairs[i + 1]);
        }
        in.setRouterDire(DIRE);
        in.getSysMessage().setRemoteHostIp("127.0.0.1");
        in.getSysMessage().setProxyType("http");
        RouteRule rule = new RouteRule();
        rule.setStrict(true);
        InvokeContext context = new InvokeContext();
        context.setInMessage(in);
        context.setRouteRule(rule);
        // The key is built from the final parameters, so overriding method changes which API is
        // looked up; with demo.none, for example, no API is found.
        context.setApiKey(genToken(in.getParam("method"), in.getParam("version")));
        return context;
    }

    /** A request after FillingRouteValidator, with an empty OK answer. */
    public static InvokeContext filled(String... pairs) throws Exception {
        InvokeContext context = request(pairs);
        // The test fails here unless filling succeeds; an empty JSON object with OK is then
        // attached as the answer, for handlers that read the out message.
        assertPass(new FillingRouteValidator().execute(context));
        context.setOutMessage(answer("{}", "OK"));
        return context;
    }

    public static OutMessage answer(Object body, String opErrorType) {
        OutMessage out = new OutMessage();
        out.setReObj(body);
        out.setOpErrorType(opErrorType);
        return out;
    }

    public static void assertPass(InvokeResult result) {
        // A null result counts as a pass, and the message supplier runs only when the assertion
        // fails.
        assertTrue(result == null || result.isSuccess(), () -> result.getCode() + " " + result.getMsg());
    }

    public static void assertRejected(InvokeResult result, String code, String msg) {
        assertEquals(code, result.getCode());
        // The code must match exactly but the message only has to contain the fragment, so a test
        // can pass something as short as [7].
        assertTrue(result.getMsg().contains(msg), result.getMsg());
    }

    /**
     * Returns a mutable HashMap, so condition() and the tests can add to a map built here.
     */
    public static <K, V> Map<K, V> map(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @SafeVarargs
    public static <V> List<V> list(V... values) {
        // The values are copied into an ArrayList because Arrays.asList returns a fixed-size list,
        // and condition() adds to a list made by this method.
        return new ArrayList<>(Arrays.asList(values));
    }

    public static Seclist seclist(int type, String value1, String value2) {
        Seclist seclist = new Seclist();
        seclist.setSeclistType(type);
        seclist.setSeclistOtype(0);
        seclist.setSeclistValue1(value1);
        seclist.setSeclistValue2(value2);
        return seclist;
    }

    /** Security lists of app1 for http requests in direction 1. */
    public static void seclists(Seclist... entries) {
        // The whole seclist map is replaced, so each call discards the entries set by the previous
        // one.
        LocalCache.setSeclistMap(map(genToken("http", DIRE, "0", "app1", "0"), list(entries)));
    }

    /** One param-type limit on demo.query: a condition on parameter amount, bound for app1. */
    public static void limits(String conType, String rule, String conAction, String allotValue) {
        Apilimit apilimit = new Apilimit();
        apilimit.setApilimitType("0");
        // The limit, condition, verify and allot maps are all replaced, so each call starts with
        // exactly one limit; the condition list is keyed by the API's app code center joined to
        // the method and direction token.
        LocalCache.setApilimitMap(map(genToken(METHOD, DIRE), list(apilimit)));
        LocalCache.setApiparamConMap(map("center-" + genToken(METHOD, DIRE), list()));
        LocalCache.setParamVerifyMap(new HashMap<>());
        LocalCache.setApiparamAllotMap(new HashMap<>());
        condition(conType, "amount", rule, conAction, allotValue);
    }

    /** Adds a condition on the named parameter, under a verify code and id of its own, after the others. */
    public static void condition(String conType, String paramName, String rule, String conAction, String allotValue) {
        ApiparamCon con = new ApiparamCon();
        con.setConType(conType);
        con.setParamVerifyCode(paramName);
        con.setParamName(paramName);
        LocalCache.getApiparamConMap().get("center-" + genToken(METHOD, DIRE)).add(con);
        ParamVerify verify = new ParamVerify();
        // Ids follow the verify map's size, so after limits() the first condition gets 1 and a
        // second one gets 2; a repeated type and name replaces the earlier verify entry under the
        // same key.
        verify.setParamVerifyId(LocalCache.getParamVerifyMap().size() + 1);
        verify.setParamVerifyName(paramName + " limit");
        verify.setParamVerifyRule(rule);
        verify.setConAction(conAction);
        LocalCache.getParamVerifyMap().put(genToken(conType, paramName), verify);
        ApiparamAllot allot = new ApiparamAllot();
        allot.setAllotValue(allotValue);
        // The allot key joins app1's user code and app code with the type, parameter and
        // direction, so it depends on the u-app1 user code set in world().
        LocalCache.getApiparamAllotMap().put(genToken("u-app1", "app1", conType, paramName, DIRE), list(allot));
    }

    /** A live token t1 of app1, id 7, for 300 seconds. */
    public static OauthToken token() {
        OauthToken token = new OauthToken();
        token.setOauthTokenId(7);
        token.setOauthTokenState(2);
        token.setOauthTokenUpdateTime(new Date());
        // The token expires 300 seconds after its update time, so a test can expire it by moving
        // the update time an hour back.
        token.setOauthTokenExpireIn(300L);
        // The token is cached under its value joined to the app code, t1-app1, so it is found only
        // for requests from app1.
        LocalCache.setOAuthTokenMap(map("t1-app1", list(token)));
        return token;
    }

    /** Registers an API that records the parameters of its first call and answers as given. */
    public static CompletableFuture<Map<String, Object>> capture(InternalRouter router, String api, Object answer) {
        CompletableFuture<Map<String, Object>> call = new CompletableFuture<>();
        router.register(api, "1.0", params -> {
            // complete takes effect only once, so later calls still return the answer but the
            // future keeps the parameters of the first call.
            call.complete(params);
            return answer;
        });
        return call;
    }
}
