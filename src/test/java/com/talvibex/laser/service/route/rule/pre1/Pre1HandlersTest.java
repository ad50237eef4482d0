/*
 * Tests the pre1 handlers one at a time, each on a context from Fixture.filled() over the cache
 * that world() rebuilds before every test. A test first adds what its handler reads: seclist
 * entries, an API permission, parameter limits, a token with rights, or an InternalRouter holding
 * a capturing API. It then checks that a matching request passes and that a changed one is refused
 * with the expected code and message. The last test sorts handlers by the exception they throw
 * when the route rule is missing.
 */
package com.talvibex.laser.service.route.rule.pre1;

import com.talvibex.laser.service.esb.core.ApiException;
import com.talvibex.laser.service.esb.core.SysException;
import com.talvibex.laser.service.esb.core.auth.AuthUtil;
import com.talvibex.laser.service.esb.core.auth.OauthRights;
import com.talvibex.laser.service.esb.core.auth.OauthToken;
import com.talvibex.laser.service.esb.core.auth.Secapi;
import com.talvibex.laser.service.esb.core.auth.SupperDes;
import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.route.rule.util.OAuthUtil;
import com.talvibex.laser.service.route.rule.util.SeclistHelper;
import com.talvibex.laser.service.suppercore.router.AppState;
import com.talvibex.laser.service.tool.codec.Base64;
import com.talvibex.laser.service.tool.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.talvibex.laser.service.route.rule.Fixture.*;
import static com.talvibex.laser.service.tool.util.TokenUtil.genToken;
import static org.junit.jupiter.api.Assertions.*;

class Pre1HandlersTest {

    /**
     * Most pre1 rejections share this code; the limit and risk checks use codes of their own.
     */
    private static final String CHECK = "rorl.ROUTE.RULE.rule.check";

    /** A deployer's cipher, named in a seclist entry: the text reversed. */
    public static class ReverseDes implements SupperDes {
        /**
         * The key is ignored and the UTF-8 text is reversed, so applying the cipher twice gives
         * back the input, which is why decrypt can simply call encrypt.
         */
        public String desedeEncrypt(byte[] plain, String key) {
            return new StringBuilder(new String(plain, StandardCharsets.UTF_8)).reverse().toString();
        }

        public String desedeDecrypt(byte[] cipher, String key) {
            return desedeEncrypt(cipher, key);
        }
    }

    @BeforeEach
    void setUp() {
        world();
    }

    @Test
    void apiLimitValidatorKeepsAPreOnlineParameterInsideItsBound() throws Exception {
        // Runs with app1 in the pre-online state and an allot value of 100 on amount; 50 passes
        // and 500 is refused.
        cached("app1").setDataState(AppState.PRE_ONLINE.getCode());
        limits("business", "1", "0", "100");
        ApiLimitValidator limit = new ApiLimitValidator();
        assertPass(limit.execute(filled("amount", "50")));
        assertRejected(limit.execute(filled("amount", "500")), "rorl.ROUTE.RULE.rule.checkApi", "预上线控制参数不在绑定范围内");
    }

    @Test
    void apiPermValidatorNeedsThePermissionOfTheCallingApp() throws Exception {
        Secapi secapi = new Secapi();
        secapi.setAppapiCode(METHOD);
        secapi.setSecapiOtype("0");
        // The permission key names app1, so the same request sent from center finds no permission.
        LocalCache.setSecapiMap(map(genToken(DIRE, "0", "app1"), list(secapi)));
        assertPass(new ApiPermValidator().execute(filled()));
        assertRejected(new ApiPermValidator().execute(filled("app_id", "center")), CHECK, "没有API权限！");
    }

    @Test
    void appscretValidatorComparesTheAppSecretKey() throws Exception {
        // The secretkey parameter is compared with the cached app's secret, which world() set to
        // secret-app1.
        assertPass(new AppscretValidator().execute(filled("sign_type", "SECRETKEY", "secretkey", "secret-app1")));
        assertRejected(new AppscretValidator().execute(filled("sign_type", "SECRETKEY", "secretkey", "guess")), CHECK, "secretkey验证失败！");
    }

    @Test
    void encryptValidatorComparesTheEncryptedContent() throws Exception {
        // The type 2 entry holds the class name of ReverseDes; the passing encrypt value is the
        // check content reversed, and the content left unreversed is refused.
        seclists(seclist(2, ReverseDes.class.getName(), null));
        InvokeContext context = filled("amount", "5");
        // The content is built after amount is in the map and before encrypt is added to it.
        String content = AuthUtil.getSignCheckContentV1(context.getInMessage().getAllParamMap());
        context.getInMessage().getAllParamMap().put("encrypt", new StringBuilder(content).reverse().toString());
        assertPass(new EncryptValidator().execute(context));
        context.getInMessage().getAllParamMap().put("encrypt", content);
        assertRejected(new EncryptValidator().execute(context), CHECK, "加密校验验证失败！");
    }

    @Test
    void ipWhiteListValidatorAcceptsListedIps() throws Exception {
        seclists(seclist(3, "127.0.0.1", null));
        assertPass(new IpWhiteListValidator().execute(filled()));
        seclists(seclist(3, "127.0.*.*", null));
        assertPass(new IpWhiteListValidator().execute(filled()));
        seclists(seclist(3, "127.0.0.2", null));
        assertRejected(new IpWhiteListValidator().execute(filled()), CHECK, "IP白名单验证失败！");
    }

    @Test
    void macValidatorPassesAndNeedsARouteRule() throws Exception {
        InvokeContext context = filled();
        // MacValidator passes a filled request, but throws SysException once the route rule is
        // removed.
        assertPass(new MacValidator().execute(context));
        context.setRouteRule(null);
        assertThrows(SysException.class, () -> new MacValidator().execute(context));
    }

    @Test
    void md5ValidatorGivesTheMd5OfTheSortedContent() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("sign", "x");
        // Keys are sorted and joined as k=v with &, and sign is left out: b=2, a=1, sign=x gives
        // the MD5 of a=1&b=2, and the sign entry is removed from the caller's own map.
        assertEquals(DigestUtils.md5Hex("a=1&b=2"), Md5Validator.changeMd5Data(params));
        assertFalse(params.containsKey("sign"));
    }

    @Test
    void riskValidatorInterceptsOrWarnsAndRemindsWithTheChosenConditionsValue() throws Exception {
        // Sets up two risk conditions: amount with action 1 and bound 5000, and count with action
        // 0 and bound 10, each value followed by a receiver after the comma.
        limits("risk", "2", "1", "5000,ops@example.com");
        condition("risk", "count", "2", "0", "10,ops@example.com");
        InternalRouter router = new InternalRouter();
        // Reminders go out through the router's saveBusinessMnslist API, and the capture records
        // the first call; get waits at most five seconds for it.
        CompletableFuture<Map<String, Object>> reminder = capture(router, "rorl.mns.saveBusinessMnslist", null);
        RiskValidator risk = new RiskValidator();
        risk.setInternalRouter(router);
        // An amount of 9000 over the bound of 5000 under action 1 is refused, and the reminder
        // carries business type 10020 along with that condition's value and bound.
        assertRejected(risk.execute(filled("amount", "9000", "count", "2")), "RiskValidator", "风控拒绝");
        Map<String, String> sent = JsonUtil.getJsonToMap((String) reminder.get(5, TimeUnit.SECONDS).get("map"));
        assertTrue(sent.get("businessType").equals("10020") && sent.get("receiverList").contains("ops@example.com"), sent.toString());
        Map<String, String> template = JsonUtil.getJsonToMap(sent.get("paramMap"));
        assertEquals("9000", template.get("conValue"));
        assertEquals("5000", template.get("allotValue"));
        // A new capture is registered because the first future is already complete; a count of 50
        // over its bound of 10 under action 0 passes, but still sends a reminder with 10021.
        reminder = capture(router, "rorl.mns.saveBusinessMnslist", null);
        assertPass(risk.execute(filled("amount", "120", "count", "50")));
        assertTrue(((String) reminder.get(5, TimeUnit.SECONDS).get("map")).contains("10021"));
        // With both values inside their bounds, the request simply passes.
        assertPass(risk.execute(filled("amount", "50", "count", "2")));
    }

    @Test
    void sha256ValidatorComparesTheSignOfTheSortedParametersAndSecret() throws Exception {
        InvokeContext context = filled("sign_type", "sha256", "amount", "5");
        StringBuilder content = new StringBuilder();
        // The expected sign is built from the parameters sorted by key, each key followed by its
        // value with no separators, with app1's secret appended, then hashed as hex SHA-256.
        new TreeMap<>(context.getInMessage().getAllParamMap()).forEach((k, v) -> content.append(k).append(v));
        String sign = DigestUtils.sha256Hex(content + "secret-app1");
        context.getInMessage().getAllParamMap().put("coupon", new String(new char[0]));
        context.getInMessage().getAllParamMap().put("sign", sign);
        assertPass(new SHA256Validator().execute(context));
        // Once amount is changed after signing, the same sign is refused.
        context.getInMessage().getAllParamMap().put("sign", sign);
        context.getInMessage().getAllParamMap().put("amount", "6");
        assertRejected(new SHA256Validator().execute(context), CHECK, "签名校验失败！");
    }

    @Test
    void signValidatorVerifiesTheRsaSignOfTheCallingApp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA key pair; the type 0 entry holds the public key in Base64 under
        // app1's seclist key.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        seclists(seclist(0, Base64.encodeBase64String(keys.getPublic().getEncoded()), null));
        String privateKey = Base64.encodeBase64String(keys.getPrivate().getEncoded());
        // app1 passes with a correct sign and fails once amount changes after signing; ghost has
        // no seclist entry, so it fails even with a correct sign.
        for (String appId : new String[]{"app1", "ghost"}) {
            InvokeContext context = filled("app_id", appId, "amount", "5");
            Map<String, String> params = context.getInMessage().getAllParamMap();
            params.put("sign", SeclistHelper.singRSA(privateKey, AuthUtil.getSignCheckContentV1(params)));
            if (appId.equals("app1")) {
                assertPass(new SignValidator().execute(context));
                params.put("amount", "6");
            }
            assertRejected(new SignValidator().execute(context), CHECK, "签名校验失败！");
        }
    }

    @Test
    void tokenValidatorNeedsALiveTokenWithItsRights() throws Exception {
        OauthToken token = token();
        Map<String, List<OauthRights>> rights = new HashMap<>();
        // Rights are keyed by token id 7, the API key and each rights type, so an entry exists for
        // every type.
        for (OAuthUtil.RightsType type : OAuthUtil.RightsType.values()) {
            rights.put("7-" + API_KEY + "-" + type, list(new OauthRights()));
        }
        LocalCache.setOAuthRightsMap(rights);
        assertPass(new TokenValidator().execute(filled("auth_token", "t1")));
        // Moving the update time an hour back, past the token's 300-second life, makes the token
        // expired.
        token.setOauthTokenUpdateTime(new Date(System.currentTimeMillis() - 3600_000L));
        assertRejected(new TokenValidator().execute(filled("auth_token", "t1")), CHECK, "授权已过期");
    }

    @Test
    void userPasswdValidatorAcceptsTheListedUser() throws Exception {
        // The type 1 entry holds the user name as value1 and the password as value2.
        seclists(seclist(1, "bob", "pw"));
        assertPass(new UserPasswdValidator().execute(filled("userName", "bob", "passWord", "pw")));
        assertRejected(new UserPasswdValidator().execute(filled("userName", "bob", "passWord", "guess")), CHECK, "用户密码验证失败！");
    }

    @Test
    void handlersWithoutARouteRuleThrow() throws Exception {
        InvokeContext context = filled();
        context.setRouteRule(null);
        // Without a route rule, these four throw SysException, while the three below, run on a
        // request that has a sign parameter, throw an ApiException that is not a SysException.
        for (InvokeHandlerUnit handler : new InvokeHandlerUnit[]{new ApiLimitValidator(), new ApiPermValidator(), new EncryptValidator(), new RiskValidator()}) {
            assertThrows(SysException.class, () -> handler.execute(context));
        }
        InvokeContext signed = filled("sign", "s");
        signed.setRouteRule(null);
        for (InvokeHandlerUnit handler : new InvokeHandlerUnit[]{new SignValidator(), new IpWhiteListValidator(), new UserPasswdValidator()}) {
            ApiException error = assertThrows(ApiException.class, () -> handler.execute(signed));
            assertFalse(error instanceof SysException);
        }
    }
}
