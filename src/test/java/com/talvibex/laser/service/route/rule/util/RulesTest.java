/*
 * Tests the rule utilities used by the route handlers: parameter matching, security-list and
 * permission checks, pre-online API limits, risk limits, OAuth tokens and response formatting.
 * Each test starts from world() and then replaces single LocalCache maps, so every assertion
 * depends on which maps are set or null at that point. Several cases null a cache to show the
 * split between two modes. In strict mode, or with the check flag true, missing configuration
 * gives an error or a rejection. Otherwise the same check passes.
 */
package com.talvibex.laser.service.route.rule.util;

import com.talvibex.laser.service.esb.core.auth.ApiparamCon;
import com.talvibex.laser.service.esb.core.auth.Auth;
import com.talvibex.laser.service.esb.core.auth.OauthRights;
import com.talvibex.laser.service.esb.core.auth.OauthToken;
import com.talvibex.laser.service.esb.core.auth.Secapi;
import com.talvibex.laser.service.esb.core.auth.Seclist;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.route.rule.pre1.TokenValidator.TokenStatus;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.suppercore.router.AppProperty;
import com.talvibex.laser.service.suppercore.router.AppState;
import com.talvibex.laser.service.suppercore.transformer.ApiPparam;
import com.talvibex.laser.service.tool.VfinOpenConstants;
import com.talvibex.laser.service.tool.util.JsonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.talvibex.laser.service.route.rule.Fixture.*;
import static com.talvibex.laser.service.tool.util.TokenUtil.genToken;
import static org.junit.jupiter.api.Assertions.*;

class RulesTest {

    @BeforeEach
    void setUp() {
        world();
    }

    /**
     * Builds the credentials a check compares with a security list. In these tests type 1 pairs a
     * user with a password, and type 3 carries an IP as the key.
     */
    private static Auth auth(String type, String key, String value) {
        Auth auth = new Auth();
        auth.setType(type);
        auth.setKey(key);
        auth.setValue(value);
        return auth;
    }

    @Test
    void allotUtilMatchesByRule() {
        // EQ needs an exact match with one item of the comma list. A leading space therefore
        // fails, and an empty list doesn't match an empty value.
        assertTrue(AllotUtil.checkParamAllot("A,B", AllotUtil.PARAMVERIFY_RULE_EQ, "B"));
        assertFalse(AllotUtil.checkParamAllot("A,B", AllotUtil.PARAMVERIFY_RULE_EQ, " B"));
        assertFalse(AllotUtil.checkParamAllot("", AllotUtil.PARAMVERIFY_RULE_EQ, ""));
        // LT and GT compare the third argument with the first. 50 is below 100, so LT passes; 150
        // is above 100, so GT passes. A value that is not a number throws NumberFormatException
        // instead of returning false.
        assertTrue(AllotUtil.checkParamAllot("100", AllotUtil.PARAMVERIFY_RULE_LT, "50"));
        assertFalse(AllotUtil.checkParamAllot("100", AllotUtil.PARAMVERIFY_RULE_LT, "150"));
        assertTrue(AllotUtil.checkParamAllot("100", AllotUtil.PARAMVERIFY_RULE_GT, "150"));
        assertFalse(AllotUtil.checkParamAllot("100", AllotUtil.PARAMVERIFY_RULE_GT, "50"));
        assertThrows(NumberFormatException.class, () -> AllotUtil.checkParamAllot("100", AllotUtil.PARAMVERIFY_RULE_LT, "many"));
    }

    @Test
    void seclistHelperKeepsTheDateWindowAndIpWildcards() {
        assertTrue(SeclistHelper.authIpWildcard("10.1.2.3", "10.1.*.*"));
        assertFalse(SeclistHelper.authIpWildcard("10.1.2.3", "10.*.2.3"));
        assertFalse(SeclistHelper.authIpWildcard("10.1.2", "10.1.2.*"));

        Seclist user = seclist(1, "bob", "pw");
        // With the date flag on and no dates set, the entry is rejected even though the user and
        // password are right.
        user.setSeclistDateflag(SeclistHelper.SECLIST_DATEFLAG_YES);
        Map<String, List<Seclist>> lists = map("1", list(user));
        Map<String, String> params = new HashMap<>();
        assertFalse(SeclistHelper.authData(auth("1", "bob", "pw"), lists, params, true));
        // A window from one hour before now to one hour after accepts the entry. Moving the end to
        // a minute ago rejects it again, so the end date is checked against the current time.
        long now = System.currentTimeMillis();
        user.setSeclistSdate(new Date(now - 3600_000L));
        user.setSeclistEdate(new Date(now + 3600_000L));
        assertTrue(SeclistHelper.authData(auth("1", "bob", "pw"), lists, params, true));
        user.setSeclistEdate(new Date(now - 60_000L));
        assertFalse(SeclistHelper.authData(auth("1", "bob", "pw"), lists, params, true));

        // No list is cached for type 3 here, so the last argument decides: true rejects and false
        // lets the missing list pass.
        assertFalse(SeclistHelper.authData(auth("3", "127.0.0.1", ""), lists, params, true));
        assertTrue(SeclistHelper.authData(auth("3", "127.0.0.1", ""), lists, params, false));
    }

    @Test
    void authHelperMergesTheListsOfTheCallerAndFiltersThemWhileValidating() throws Exception {
        InvokeContext context = filled();
        InMessage in = context.getInMessage();
        AppProperty caller = context.getInAppProperty();
        AppProperty apiApp = context.getApiAppProperty();
        Seclist ip = seclist(3, "127.0.0.1", null);
        // The caller's list is first found under a genToken key built from the all-server type and
        // app id app1. After setAppmanageType it is found under the http key built from type 3 and
        // shop.
        LocalCache.setSeclistMap(map(genToken(VfinOpenConstants.SERVER_TYPE_ALL, DIRE, "0", "app1", "0"), list(ip)));
        assertTrue(AuthHelper.checkAuth(in, auth("3", "127.0.0.1", ""), caller, true, apiApp));
        caller.setAppmanageType("shop");
        LocalCache.setSeclistMap(map(genToken("http", DIRE, "3", "shop", "0"), list(ip)));
        assertTrue(AuthHelper.checkAuth(in, auth("3", "127.0.0.1", ""), caller, true, apiApp));

        // A list cached only under the BUSINESS key does not admit this caller. Setting validating
        // on the API's app changes nothing while the entry's otype is unset; once otype is 4, the
        // same entry admits it.
        LocalCache.setSeclistMap(map(genToken("http", DIRE, "0", AuthHelper.BUSINESS, "0"), list(ip)));
        assertFalse(AuthHelper.checkAuth(in, auth("3", "127.0.0.1", ""), caller, true, apiApp));
        apiApp.setValidating(true);
        assertFalse(AuthHelper.checkAuth(in, auth("3", "127.0.0.1", ""), caller, true, apiApp));
        ip.setSeclistOtype(4);
        assertTrue(AuthHelper.checkAuth(in, auth("3", "127.0.0.1", ""), caller, true, apiApp));

        // With no seclist cache at all, the fourth argument again decides between rejecting and
        // passing.
        LocalCache.setSeclistMap(null);
        assertFalse(AuthHelper.checkAuth(in, auth("3", "127.0.0.1", ""), caller, true, apiApp));
        assertTrue(AuthHelper.checkAuth(in, auth("3", "127.0.0.1", ""), caller, false, apiApp));

        // With the flag false, the permission check passes without any Secapi cache, yet a null
        // caller fails.
        assertTrue(AuthHelper.checkPermis(in, caller, false));
        Secapi byAppType = new Secapi();
        byAppType.setAppapiCode(METHOD);
        byAppType.setSecapiOtype("3");
        caller.setAppmanageApptype("retail");
        // With the flag true, a Secapi entry of otype 3 for METHOD grants access when cached under
        // the key built from DIRE, 3 and the caller's app type retail.
        LocalCache.setSecapiMap(map(genToken(DIRE, "3", "retail"), list(byAppType)));
        assertTrue(AuthHelper.checkPermis(in, caller, true));
        assertFalse(AuthHelper.checkPermis(in, null, false));
    }

    @Test
    void apilimitUtilFallsBackToTheAppWideListAndFollowsStrictMode() throws Exception {
        // A pre-online app with A and B bound: B passes, C is out of range, and a missing amount
        // and an unknown app_id each return their own message.
        cached("app1").setDataState(AppState.PRE_ONLINE.getCode());
        limits("business", "0", "0", "A,B");
        assertNull(ApilimitUtil.checkApilimit(filled("amount", "B")));
        assertEquals("预上线控制参数不在绑定范围内", ApilimitUtil.checkApilimit(filled("amount", "C")));
        assertEquals("传入预上线控制参数为空", ApilimitUtil.checkApilimit(filled()));
        assertEquals("预上线控制参数未设置", ApilimitUtil.checkApilimit(filled("app_id", "ghost", "amount", "B")));
        Map<String, List<ApiparamCon>> cons = LocalCache.getApiparamConMap();
        // Moves the conditions from the method's key to the app-wide key center-0-DIRE. C is still
        // rejected, so the app-wide list is used when the method has none.
        cons.put("center-0-" + DIRE, cons.remove("center-" + genToken(METHOD, DIRE)));
        assertEquals("预上线控制参数不在绑定范围内", ApilimitUtil.checkApilimit(filled("amount", "C")));
        // Once the app is online the limit no longer applies, and C passes.
        cached("app1").setDataState(AppState.ONLINE.getCode());
        assertNull(ApilimitUtil.checkApilimit(filled("amount", "C")));

        // In the apply-online state with no condition cache, strict mode returns an error and
        // non-strict mode passes.
        cached("app1").setDataState(AppState.APPLY_ONLINE.getCode());
        LocalCache.setApiparamConMap(null);
        InvokeContext context = filled("amount", "C");
        assertEquals("paramConMap cache not exist", ApilimitUtil.checkApilimit(context));
        context.getRouteRule().setStrict(false);
        assertNull(ApilimitUtil.checkApilimit(context));
        // Conditions without an allot map return their own message, even in non-strict mode.
        limits("business", "0", "0", "A,B");
        LocalCache.setApiparamAllotMap(null);
        assertEquals("未绑定预上线控制参数", ApilimitUtil.checkApilimit(context));
    }

    @Test
    void riskUtilPassesWithoutBoundsAndFollowsStrictMode() throws Exception {
        // With 100 as the bound value, an amount of 500 is refused and 50 passes, while a missing
        // amount returns its own message.
        limits("risk", "2", "1", "100");
        assertEquals("风控拒绝", RiskUtil.checkRisk(filled("amount", "500"), null));
        assertNull(RiskUtil.checkRisk(filled("amount", "50"), null));
        assertEquals("传入风控参数为空", RiskUtil.checkRisk(filled(), null));
        // Without bound values the risk check passes even for 500.
        LocalCache.setApiparamAllotMap(null);
        assertNull(RiskUtil.checkRisk(filled("amount", "500"), null));
        // Without verify rules, strict mode reports the missing cache and non-strict mode passes.
        LocalCache.setParamVerifyMap(null);
        InvokeContext context = filled("amount", "500");
        assertEquals("paramVerifyMap cache not exist", RiskUtil.checkRisk(context, null));
        context.getRouteRule().setStrict(false);
        assertNull(RiskUtil.checkRisk(context, null));
    }

    @Test
    void oAuthUtilNeedsAKnownLiveTokenWithAllThreeRights() throws Exception {
        InMessage in = request().getInMessage();
        OauthToken token = token();
        Map<String, List<OauthRights>> rights = new HashMap<>();
        // Rights are keyed by 7, the API key and a right type. With only two of the three types
        // cached, the token is refused.
        rights.put("7-" + API_KEY + "-API_TYPE", list(new OauthRights()));
        rights.put("7-" + API_KEY + "-APP_TYPE", list(new OauthRights()));
        LocalCache.setOAuthRightsMap(rights);
        assertEquals(TokenStatus.TOKEN_NOT_FOUND_OR_ILLEGAL, OAuthUtil.checkToken(in, "t1", API_KEY, null, null));
        rights.put("7-" + API_KEY + "-BUSINESS_TYPE", list(new OauthRights()));
        // Once the third right is cached, t1 passes and the unknown t2 does not. Setting the state
        // of the token() entry to 1 then makes t1 fail.
        assertEquals(TokenStatus.TOKEN_OK, OAuthUtil.checkToken(in, "t1", API_KEY, null, null));
        assertEquals(TokenStatus.TOKEN_NOT_FOUND_OR_ILLEGAL, OAuthUtil.checkToken(in, "t2", API_KEY, null, null));
        token.setOauthTokenState(1);
        assertEquals(TokenStatus.TOKEN_NOT_FOUND_OR_ILLEGAL, OAuthUtil.checkToken(in, "t1", API_KEY, null, null));
    }

    @Test
    void formatUtilTakesTheRemoteMapAndTheOutParameters() throws Exception {
        InvokeContext context = filled();
        InMessage in = context.getInMessage();
        // json.data takes the answer's data field as the response content and drops the other
        // fields.
        context.getApiRouterProperty().setRouterOutformat("json.data");
        OutMessage out = answer("{\"opErrorType\":\"OK\",\"data\":{\"x\":1},\"other\":2}", null);
        assertEquals("{\"demo_query_response\":{\"x\":1}}", FormatUtil.formatRe(in, out).getBody());

        // An error answer keeps the sub code of its error_response and gains opErrorType ERROR
        // inside it.
        out = answer("{\"opErrorType\":\"ERROR\",\"error_response\":{\"subCode\":\"S1\",\"subMsg\":\"bad\"}}", "OK");
        Map<String, String> error = JsonUtil.getJsonToMap(JsonUtil.getJsonToMap(FormatUtil.formatRe(in, out).getBody()).get("error_response"));
        assertEquals("S1", error.get("subCode"));
        assertEquals("ERROR", error.get("opErrorType"));
        // An answer with no data field is nested whole under demo_query_response.
        assertEquals("{\"demo_query_response\":{\"x\":1}}", FormatUtil.formatRe(in, answer("{\"x\":1}", "OK")).getBody());

        // With out parameters set, the body becomes a flat map. rs_version takes its default of
        // 2.0, rs_timestamp has no default but still gets a value, and demo_query_response holds
        // the answer as JSON text without opErrorType.
        in.setOutParam(map("opErrorType", "OK"));
        ApiPparam version = new ApiPparam();
        version.setParamName("rs_version");
        version.setParamDvalue("2.0");
        ApiPparam timestamp = new ApiPparam();
        timestamp.setParamName("rs_timestamp");
        LocalCache.setApiPparamMap(map("1", list(version, timestamp)));
        Map<String, String> body = JsonUtil.getJsonToMap(FormatUtil.formatRe(in, answer("{\"opErrorType\":\"ERROR\",\"x\":1}", null)).getBody());
        assertEquals("2.0", body.get("rs_version"));
        assertNotNull(body.get("rs_timestamp"));
        assertEquals("{\"x\":1}", body.get("demo_query_response"));
        // In html an answer with no content gives an empty body, and a null InMessage gives null
        // instead of a message.
        context.getApiRouterProperty().setRouterOutformat("html");
        assertEquals("", FormatUtil.formatRe(in, answer(null, "OK")).getBody());
        assertNull(FormatUtil.formatRe(null, out));
    }
}
