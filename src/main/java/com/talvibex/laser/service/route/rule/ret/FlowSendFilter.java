/*
 * Post-invocation step that, after a successful transaction, pushes a summary of it to a flow
 * service on a separate thread. execute stops early when the out message carries an error or sub
 * code, or when the JSON response's respCode is not "00". Otherwise it takes a trade type from
 * txnNum characters two and three and a money direction from its first character. These, with
 * payee and terminal number, are serialised into a flowEvent string for SendThread. SendThread
 * calls rorl.integration.flow.push through the injected InternalRouter. Each return gives the
 * empty InvokeResult, and the push runs on its own thread, so its outcome does not reach the
 * response.
 */
package com.talvibex.laser.service.route.rule.ret;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.router.InternalRouter;
import com.talvibex.laser.service.suppercore.core.OutMessage;
import com.talvibex.laser.service.tool.util.JsonUtil;
import com.talvibex.laser.service.tool.util.MapUtil;
import com.talvibex.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 成功交易后异步推送交易流水
 */

public class FlowSendFilter implements InvokeHandlerUnit {
    /** 交易分类 */
    private static final String TRADE_TYPE_TRANS = "01";      // 交易
    private static final String TRADE_TYPE_AUTH  = "";
    private static final String TRADE_TYPE_STAG  = "";
    /**对外发布接口~内部路由*/
    private InternalRouter internalRouter;

    /**
     * 注入~内部路由
     * @param internalRouter
     */
    public void setInternalRouter(InternalRouter internalRouter) {
        // Must be injected before any transaction qualifies for a push, since SendThread reads
        // this field when it runs.
        this.internalRouter = internalRouter;
    }

    /**
     * 获取~内部路由
     * @return
     */
    public InternalRouter getInternalRouter() {
        return internalRouter;
    }


    public InvokeResult execute(InvokeContext context) throws Exception {
        OutMessage outMessage = context.getOutMessage();
        InvokeResult vr = new InvokeResult();
        // 如果错误不处理
        if(StringUtils.isNotBlank(outMessage.getErrorCode()) || StringUtils.isNotBlank(outMessage.getSubCode())){
            return vr;
        }

        // 获取响应报文
        Map<String, String> txnMsg = JsonUtil.buildNormalBinder().getJsonToMap(outMessage.getReObj().toString(), String.class, String.class);
        // 如果响应码不为00，不推送流水
        if (!"00".equals(txnMsg.get("respCode"))) {
            return vr;
        }

        // 请求交易流水中心记账服务
        Map<String, Object> paramMap = new ConcurrentHashMap<String, Object>();

        Map<String, String> flowEventMap = new HashMap<String, String>();

        flowEventMap.put("payee", txnMsg.get("cardAccptrId")); // 收款人
        flowEventMap.put("terminalNO", txnMsg.get("cardAccptrTermnlId")); // 终端号

        // txnNum needs at least three characters. For example, "101234" gives category "01" and
        // first character "1", so tradeType is TRADE_TYPE_TRANS and countDirection is P.
        String transCategory = txnMsg.get("txnNum").substring(1, 3);

        // 根据交易码第二、三位判断交易分类
        if (TRADE_TYPE_TRANS.equals(transCategory)) { // 01
            flowEventMap.put("tradeType", TRADE_TYPE_TRANS);
        }
        else if ("11".equals(transCategory)) { // 11
            // Category "11" maps to TRADE_TYPE_STAG; any other category, such as "05", falls to
            // TRADE_TYPE_AUTH.
            flowEventMap.put("tradeType", TRADE_TYPE_STAG);
        }
        else {
            flowEventMap.put("tradeType", TRADE_TYPE_AUTH);
        }

        // 收款方向countDirection P 表示收入, N 表示支出, U 表示未知
        String txnNumType = txnMsg.get("txnNum").substring(0, 1);

        // 根据交易码首位判断资金流向
        if ("1".equals(txnNumType)) { // 交易码以1开头，则表示交易资金进入商户，那么此账号为收款账号，收款金额为正
            flowEventMap.put("countDirection", "P");
        }
        else if ("2".equals(txnNumType) || "3".equals(txnNumType) || "4".equals(txnNumType)) { // 交易码以2或3或4开头，则表示交易资金流出商户，那么此账号为付款账号，收款金额为负
            flowEventMap.put("countDirection", "N");
        }
        else {
            // Any first character other than 1 to 4, e.g. "9", records U for unknown.
            flowEventMap.put("countDirection", "U");
        }

        // Only the serialised flowEvent is sent. The map is built fresh on each call, so each
        // thread owns its own parameters.
        paramMap.put("flowEvent", JsonUtil.buildNormalBinder().toJson(flowEventMap));

        // 异步调用
        Thread thread = new Thread(new SendThread(paramMap));
        // One new thread per qualifying transaction; execute neither waits for it nor sees its
        // result.
        thread.start();

        return vr;
    }

    /**
     * 异步调用线程
     *
     */
    class SendThread implements Runnable {

        private Map<String, Object> paramMap = new ConcurrentHashMap<String, Object>();

        public SendThread(Map<String, Object> paramMap) {
            this.paramMap = paramMap;
        }

        /**
         * Runs on the spawned thread and uses the enclosing filter's internalRouter, so that
         * router must already be set.
         */
        public void run() {
            Object object = internalRouter.inInvoke("rorl.integration.flow.push", "1.0", "0", paramMap);
            if (object != null) {
                Map<String, Object> rspMap = JsonUtil.buildNormalBinder().getJsonToMap(object.toString(), String.class, Object.class);
                if(MapUtil.isNotEmpty(rspMap)){
                    boolean success = (Boolean)rspMap.get("success");
                }
            }
        }
    }




}
