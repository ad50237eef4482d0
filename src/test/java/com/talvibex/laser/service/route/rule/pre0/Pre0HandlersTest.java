/*
 * Tests each pre0 handler against the cache that Fixture.world() rebuilds before every test. A
 * test builds contexts with request() or filled() and changes one cached value or parameter at a
 * time. It then checks either the result code and a fragment of the message, or the exception
 * thrown. Values a test changes in the shared static cache or app name stay changed for the rest
 * of that test, until the next setUp resets them.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.auth.Blackip;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.monitor.IvkRejectFact;
import com.talvibex.laser.service.esb.core.monitor.MEventUtil;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.suppercore.core.InvokeId;
import com.talvibex.laser.service.suppercore.point.ServletMain;
import com.talvibex.laser.service.tool.VfinOpenConstants;
import com.talvibex.laser.service.tool.util.JsonUtil;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.talvibex.laser.service.route.rule.Fixture.*;
import static com.talvibex.laser.service.route.rule.RouteConstants.ROUTE_RULE_API_CTRL;
import static com.talvibex.laser.service.route.rule.RouteConstants.ROUTE_RULE_CHECK;
import static org.junit.jupiter.api.Assertions.*;

class Pre0HandlersTest {

    /**
     * Every StatusValidator rejection uses this one code; only the message tells the caller app,
     * API, router and API app apart.
     */
    private static final String STATUS = "ecore.ESB.CORE.getway.status";

    @BeforeEach
    void setUp() {
        world();
    }

    @Test
    void apiInvokeInterceptorRefusesWhatARejectRuleMatchesInItsOwnLayer() throws Exception {
        InvokeContext context = filled();
        InvokeId id = new InvokeId();
        // The id has m1 pushed and a rid of m1; the checks below show the rule applying while the
        // rid is m1 and not once it is changed to m0.
        id.push("m1");
        id.setMsgRid("m1");
        context.getInMessage().setInvokeId(id);
        IvkRejectFact byCaller = new IvkRejectFact();
        byCaller.setApiKey(API_KEY);
        byCaller.setInAppKey("app1");
        IvkRejectFact byOther = new IvkRejectFact();
        byOther.setInAppKey("app2");
        // Rule 7 names both the API key and the calling app1, and the rejection message carries
        // the rule's id in brackets.
        MEventUtil.setRejectRules(map(7, byCaller));
        assertRejected(new ApiInvokeInterceptor().execute(context), ROUTE_RULE_API_CTRL, "[7]");
        id.setMsgRid("m0");
        assertPass(new ApiInvokeInterceptor().execute(context));
        id.setMsgRid("m1");
        // With only a rule for app2 in place, the request from app1 passes.
        MEventUtil.setRejectRules(map(8, byOther));
        assertPass(new ApiInvokeInterceptor().execute(context));
    }

    @Test
    void apiLimiterValidatorRefusesCallsPastTheRouterLimit() throws Exception {
        InvokeContext context = filled();
        // With a limit of 1, the first call on this handler and context passes and the second is
        // refused, with the limit shown in the message.
        context.getApiRouterProperty().setRouterLimiter(1);
        ApiLimiterValidator limiter = new ApiLimiterValidator();
        assertPass(limiter.execute(context));
        assertRejected(limiter.execute(context), ROUTE_RULE_CHECK, "API限流[1]");
    }

    @Test
    void fillingRouteValidatorFillsTheContextFromTheCache() throws Exception {
        InvokeContext context = filled();
        // Filling must place the same cached objects on the context, not copies: the API, the
        // caller app1, center as both API app and target, and the route shared with the invoke.
        assertSame(LocalCache.getApiMap().get(API_KEY), context.getApiProperty());
        assertSame(cached("app1"), context.getInAppProperty());
        assertSame(cached("center"), context.getApiAppProperty());
        assertSame(cached("center"), context.getToAppProperty());
        assertSame(context.getApiRouterProperty(), context.getInMessage().getInvoke().getApiRouterProperty());
        // The current app code comes from the app name that world() set on ServletMain.
        assertEquals("gateway", context.getInMessage().getNowAppmanageIcode());
        // Marking center as validating still lets the API be filled; the flag is reset at once
        // because later calls in this test read the same cached app.
        cached("center").setValidating(true);
        assertSame(LocalCache.getApiMap().get(API_KEY), filled().getApiProperty());
        cached("center").setValidating(false);

        // An unknown app_id does not make filling fail; it only leaves the caller property null.
        assertNull(filled("app_id", "ghost").getInAppProperty());
        FillingRouteValidator filling = new FillingRouteValidator();
        assertRejected(filling.execute(request("method", "demo.none")), "ecore.ESB.CORE.getway.api", "API not exist");
        InvokeContext otherRoute = request();
        // Direction 2 has no route, because world() keys its only route by direction 1.
        otherRoute.getInMessage().setRouterDire(2);
        assertRejected(filling.execute(otherRoute), "ecore.ESB.CORE.getway.api", "API路由为空");

        // Once the API has the call call type, a request without to_app_id is refused; with
        // to_app_id app1, the target and the target code both become app1 instead of the API's
        // app.
        LocalCache.getApiMap().get(API_KEY).setAppapiCalltype(VfinOpenConstants.APPAPI_CALLTYPE_CALL);
        assertRejected(filling.execute(request()), "ecore.ESB.CORE.getway.api", "回调目标APP_ID为空");
        InvokeContext call = filled("to_app_id", "app1");
        assertSame(cached("app1"), call.getToAppProperty());
        assertEquals("app1", call.getInMessage().getToAppmanageIcode());

        // If the running app name is not in the cache, filling throws instead of returning a
        // rejection; removing the API's app center gives the app rejection instead.
        ServletMain.setAppName("nobody");
        assertThrows(ApiException.class, () -> filling.execute(request("to_app_id", "app1")));
        LocalCache.getAppManagerMap().remove("center");
        assertRejected(filling.execute(request()), "ecore.ESB.CORE.getway.app", "APP为空");
    }

    @Test
    void ipBlacklistValidatorRefusesABlacklistedIp() throws Exception {
        Blackip blackip = new Blackip();
        blackip.setBlackipRemark("too many calls");
        LocalCache.setBlackipMap(map("127.0.0.1", blackip));
        assertRejected(new IpBlacklistValidator().execute(request()), ROUTE_RULE_CHECK, "too many calls");
        InvokeContext other = request();
        other.getInMessage().getSysMessage().setRemoteHostIp("127.0.0.2");
        assertPass(new IpBlacklistValidator().execute(other));
    }

    @Test
    void statusValidatorRefusesAnInactiveAppApiOrRouter() throws Exception {
        StatusValidator status = new StatusValidator();
        InvokeContext context = filled();
        assertPass(status.execute(context));
        context.getInAppProperty().setDataState(0);
        assertRejected(status.execute(context), STATUS, "app1-APP state inactive");
        context.getInAppProperty().setDataState(1);
        context.getApiProperty().setDataState(0);
        assertRejected(status.execute(context), STATUS, "demo.query-API state inactive");
        context.getApiProperty().setDataState(1);
        context.getApiRouterProperty().setDataState(0);
        assertRejected(status.execute(context), STATUS, "API ROUTER state inactive");
        context.getApiRouterProperty().setDataState(1);
        cached("center").setDataState(0);
        assertRejected(status.execute(context), STATUS, "center-API对应APP状态未激活");
        cached("center").setValidating(true);
        assertPass(status.execute(context));
        context.setApiAppProperty(null);
        assertRejected(status.execute(context), STATUS, "center-目标APP状态未激活");
    }

    @Test
    void terminalStatusValidatorChecksMerchantAndTerminalThroughTheRouter() throws Exception {
        InternalRouter router = new InternalRouter();
        // The member check answers JSON with normal true only for member M1, read from the JSON
        // text in normalPosMemberQueryRequest; the terminal check answers plain true only for T1.
        router.register(ValidatorConstant.ISNORMALPOSMEMBERBYMEMBERID, "1.0", params -> "{\"normal\":\""
                + "M1".equals(JsonUtil.getJsonToMap((String) params.get("normalPosMemberQueryRequest")).get("memberIdentity")) + "\"}");
        router.register(ValidatorConstant.GETPOSTERMBYTERMID, "1.0", params -> String.valueOf("T1".equals(params.get("termId"))));
        TerminalStatusValidator terminal = new TerminalStatusValidator();
        terminal.setInternalRouter(router);
        // M2 is refused with code 03 and T2 with code 97; a request with no map, or with a map
        // that has no terminal id, gets the data-error rejection.
        assertPass(terminal.execute(terminalRequest("M1", "T1")));
        assertRejected(terminal.execute(terminalRequest("M2", "T1")), "03", ValidatorConstant.INVALIDBUSINESS);
        assertRejected(terminal.execute(terminalRequest("M1", "T2")), "97", ValidatorConstant.ERRORMSG);
        assertRejected(terminal.execute(request()), "rorl.ROUTE.RULE.rule.check", ValidatorConstant.DATAERROR);
        assertRejected(terminal.execute(request("map", "{\"cardAccptrId\":\"M1\"}")), "rorl.ROUTE.RULE.rule.check", ValidatorConstant.DATAERROR);

        // A terminal answer that is not JSON, and a router with nothing registered, each make the
        // handler throw, with different messages.
        router.register(ValidatorConstant.GETPOSTERMBYTERMID, "1.0", params -> "not json");
        ApiException error = assertThrows(ApiException.class, () -> terminal.execute(terminalRequest("M1", "T1")));
        assertEquals(ValidatorConstant.ERRORMSG2, error.getMessage());
        terminal.setInternalRouter(new InternalRouter());
        error = assertThrows(ApiException.class, () -> terminal.execute(terminalRequest("M1", "T1")));
        assertEquals(ValidatorConstant.ERRORMSG3, error.getMessage());
    }

    private static InvokeContext terminalRequest(String merchant, String terminal) {
        InvokeContext context = request("map", "{\"cardAccptrId\":\"" + merchant + "\",\"cardAccptrTermnlId\":\"" + terminal + "\"}");
        // Terminal requests carry their own API key in place of demo.query-1.0.
        context.setApiKey("rorl.term.post.bind-1.0");
        return context;
    }

    @Test
    void testRouteValidatorSetsTheTestFlag() throws Exception {
        // A test_router_flag of 1 sets the flag; direction 3 sets it too and also writes the flag
        // into the system parameters; a plain request leaves it unset.
        InvokeContext flagged = request("test_router_flag", "1");
        new TestRouteValidator().execute(flagged);
        assertTrue(flagged.isTestFlag());
        InvokeContext direction3 = request();
        direction3.getInMessage().setRouterDire(3);
        new TestRouteValidator().execute(direction3);
        assertTrue(direction3.isTestFlag());
        assertEquals("1", direction3.getInMessage().getSysParamMap().get("test_router_flag"));
        InvokeContext plain = request();
        new TestRouteValidator().execute(plain);
        assertFalse(plain.isTestFlag());
    }

    @Test
    void timestampValidatorRefusesATimestampOutsideTenMinutes() throws Exception {
        TimestampValidator timestamp = new TimestampValidator();
        // Timestamps use the pattern yyyy-MM-dd HH:mm:ss. The current time passes, one hour back
        // (3,600,000 ms) is refused, and a missing timestamp gets a message of its own. Text that
        // does not parse throws instead of returning a rejection.
        assertPass(timestamp.execute(request("timestamp", DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"))));
        String hourAgo = DateFormatUtils.format(new Date(System.currentTimeMillis() - 3600_000L), "yyyy-MM-dd HH:mm:ss");
        assertRejected(timestamp.execute(request("timestamp", hourAgo)), ROUTE_RULE_CHECK, "时间不合法");
        assertRejected(timestamp.execute(request()), ROUTE_RULE_CHECK, "时间戳为空！");
        assertThrows(ApiException.class, () -> timestamp.execute(request("timestamp", "yesterday")));
    }
}
