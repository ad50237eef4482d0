/*
 * Tests the return-side handlers against one shared InternalRouter. Each test builds a context
 * with the Fixture helpers after world() has run. It then calls a handler's execute and checks one
 * of two things: the map that a capture future completes with, or the body written into the
 * OutMessage. A capture has to exist before execute runs, because sent() only waits on it
 * afterwards. Some tests reuse one context across calls, so later steps see the out message left
 * by earlier ones.
 */
package com.talvibex.laser.service.route.rule.ret;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.esb.core.router.LocalCache;
import com.talvibex.laser.service.esb.core.router.MarketApiLink;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.tool.util.JsonUtil;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.talvibex.laser.service.route.rule.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

class RetHandlersTest {

    /**
     * JUnit 5 makes a new test instance per method by default. Each test therefore gets its own
     * router, shared by the handler under test and the capture calls.
     */
    private final InternalRouter router = new InternalRouter();

    @BeforeEach
    void setUp() {
        world();
    }

    /**
     * Waits at most five seconds, so a handler that never routes to the captured service fails
     * with a TimeoutException instead of hanging. The named entry is cast to String and parsed as
     * a JSON object into a string map.
     */
    private static Map<String, String> sent(CompletableFuture<Map<String, Object>> call, String param) throws Exception {
        return JsonUtil.getJsonToMap((String) call.get(5, TimeUnit.SECONDS).get(param));
    }

    @Test
    void flowSendFilterPushesTheFlowOfASuccessfulTransaction() throws Exception {
        // The capture is registered before execute so that the push made for a respCode 00 answer
        // can be read back.
        CompletableFuture<Map<String, Object>> push = capture(router, "rorl.integration.flow.push", "{\"success\":true}");
        FlowSendFilter filter = new FlowSendFilter();
        filter.setInternalRouter(router);
        InvokeContext context = filled();
        // Merchant M1, terminal T1 and transaction number 1011 are expected to come out as payee,
        // terminalNO and tradeType 01, with countDirection P.
        context.getOutMessage().setReObj("{\"respCode\":\"00\",\"cardAccptrId\":\"M1\",\"cardAccptrTermnlId\":\"T1\",\"txnNum\":\"1011\"}");
        assertPass(filter.execute(context));
        Map<String, String> flow = sent(push, "flowEvent");
        assertEquals("M1", flow.get("payee"));
        assertEquals("T1", flow.get("terminalNO"));
        assertEquals("01", flow.get("tradeType"));
        assertEquals("P", flow.get("countDirection"));
        // A fresh capture is needed because the first future has already completed.
        push = capture(router, "rorl.integration.flow.push", "{\"success\":true}");
        // With no terminal id and transaction number 1201 a flow is still pushed, but with no
        // terminalNO and an empty tradeType.
        context.getOutMessage().setReObj("{\"respCode\":\"00\",\"cardAccptrId\":\"M1\",\"txnNum\":\"1201\"}");
        assertPass(filter.execute(context));
        flow = sent(push, "flowEvent");
        assertNull(flow.get("terminalNO"));
        assertEquals("", flow.get("tradeType"));
    }

    @Test
    void logRouterProcessorSendsTheRouterLogWithItsTenant() throws Exception {
        LogRouterProcessor processor = new LogRouterProcessor();
        processor.setInternalRouter(router);
        // Three places the tenant can come from: a top-level tenantCode (T9), a tenantCode inside
        // the JSON map parameter (T8), and neither, where the logged tenant is 00000000.
        String[][] requests = {{"tenantCode", "T9"}, {"map", "{\"tenantCode\":\"T8\"}"}, {"amount", "5"}};
        String[] tenants = {"T9", "T8", "00000000"};
        for (int i = 0; i < requests.length; i++) {
            // Each pass registers its own capture, so it reads only the log sent by its own
            // execute.
            CompletableFuture<Map<String, Object>> save = capture(router, "log.logRouterlog.saveRouterlog", null);
            processor.execute(filled(requests[i]));
            Map<String, String> log = sent(save, "logRouterlogDomain");
            assertEquals(tenants[i], log.get("tenantCode"));
            // Whatever the tenant, every log names the called method as appapiCode and gateway as
            // appmanageIcode.
            assertEquals(METHOD, log.get("appapiCode"));
            assertEquals("gateway", log.get("appmanageIcode"));
        }
    }

    @Test
    void marketingProcessorCallsTheMarketingServiceForAMatchingRule() throws Exception {
        MarketApiLink link = new MarketApiLink();
        // METHOD is the second of two comma-joined codes, so the match has to look past the first
        // entry.
        link.setAppapiCode("demo.other," + METHOD);
        link.setTenantCode("T9");
        link.setRuleNo("R1");
        link.setApilistNo("L1");
        LocalCache.setMarketApiLinkMap(map("app1", list(link)));
        CompletableFuture<Map<String, Object>> order = capture(router, "mk.marketing.executeGenOrder", null);
        MarketingProcessor processor = new MarketingProcessor();
        processor.setInternalRouter(router);
        processor.execute(filled("tenantCode", "T9"));
        Map<String, String> params = sent(order, "map");
        assertEquals("R1", params.get("ruleNo"));
        assertEquals("L1", params.get("apilistNo"));
        // For this filled context the order parameters are expected to carry reObj as an empty
        // JSON object.
        assertEquals("{}", params.get("reObj"));
        // Without a method parameter the processor has nothing to match, and the call must still
        // pass rather than fail.
        InvokeContext noMethod = filled("tenantCode", "T9");
        noMethod.getInMessage().getAllParamMap().remove("method");
        assertPass(processor.execute(noMethod));
    }

    @Test
    void messageFomatorWritesJsonXmlAndHtmlBodies() throws Exception {
        InvokeContext context = filled();
        OutMessage out = context.getOutMessage();
        // In the default format the HTML text goes into dataObj of a JSON body, next to a sign of
        // 64 characters.
        out.setReObj("<p>done</p>");
        new MessageFomator().execute(context);
        Map<String, String> body = JsonUtil.getJsonToMap(out.getBody());
        assertEquals("<p>done</p>", body.get("dataObj"));
        assertEquals(64, body.get("sign").length());
        // In xml the body starts with a response element, and inside dataObj each < becomes &lt;
        // while > is left as is.
        context.getApiRouterProperty().setRouterOutformat("xml");
        new MessageFomator().execute(context);
        assertTrue(out.getBody().startsWith("<response>") && out.getBody().contains("<dataObj>&lt;p>done&lt;/p></dataObj>"), out.getBody());
        // In html the answer becomes the body unchanged.
        context.getApiRouterProperty().setRouterOutformat("html");
        new MessageFomator().execute(context);
        assertEquals("<p>done</p>", out.getBody());
    }

    @Test
    void messageSignFomatorWrapsTheAnswerOrTheError() throws Exception {
        InvokeContext context = filled();
        // A successful answer loses opErrorType, and its remaining fields are nested under
        // demo_query_response.
        context.setOutMessage(answer("{\"opErrorType\":\"OK\",\"orderNo\":\"42\"}", "OK"));
        new MessageSignFomator().execute(context);
        assertEquals("{\"demo_query_response\":{\"orderNo\":\"42\"}}", context.getOutMessage().getBody());
        // A failed answer with no content carries its code and message as errorCode and msg under
        // error_response, with no returnBody entry.
        OutMessage failed = answer(null, "ERROR");
        failed.setOpErrorCode("E1");
        failed.setOpErrorMsg("boom");
        context.setOutMessage(failed);
        new MessageSignFomator().execute(context);
        Map<String, String> error = JsonUtil.getJsonToMap(JsonUtil.getJsonToMap(failed.getBody()).get("error_response"));
        assertEquals("E1", error.get("errorCode"));
        assertEquals("boom", error.get("msg"));
        assertFalse(error.containsKey("returnBody"));
        // In xml a successful answer is not split into fields: its whole JSON text, opErrorType
        // included, sits inside demo_query_response within response.
        context.getApiRouterProperty().setRouterOutformat("xml");
        context.setOutMessage(answer("{\"opErrorType\":\"OK\",\"orderNo\":\"42\",\"status\":\"PAID\"}", "OK"));
        new MessageSignFomator().execute(context);
        assertEquals("<response><demo_query_response>{\"opErrorType\":\"OK\",\"orderNo\":\"42\",\"status\":\"PAID\"}</demo_query_response></response>", context.getOutMessage().getBody());
        // The failed message is reused, so its body is rewritten in xml with opErrorType as the
        // first element of error_response.
        context.setOutMessage(failed);
        new MessageSignFomator().execute(context);
        assertTrue(failed.getBody().contains("<error_response><opErrorType>ERROR</opErrorType>"), failed.getBody());
    }
}
