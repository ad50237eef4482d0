/*
 * Rejects a call that matches any API reject rule. execute builds an IvkRejectFact from the
 * invocation context through newFact, asks MEventUtil for the ids of the reject rules it hits, and
 * on any hit returns a result carrying ROUTE_RULE_API_CTRL and those ids. A call with no InvokeId
 * or no top frame gets a result with no code, and so does a re-entered call whose top frame
 * belongs to another layer.
 */
package com.talvibex.laser.service.route.rule.pre0;

import com.talvibex.laser.service.esb.core.handler.InvokeContext;
import com.talvibex.laser.service.esb.core.handler.InvokeHandlerUnit;
import com.talvibex.laser.service.esb.core.handler.InvokeResult;
import com.talvibex.laser.service.esb.core.monitor.IvkRejectFact;
import com.talvibex.laser.service.esb.core.monitor.MEventUtil;
import com.talvibex.laser.service.route.rule.RouteConstants;
import com.talvibex.laser.service.suppercore.core.InMessage;
import com.talvibex.laser.service.suppercore.core.InvokeId;
import com.talvibex.laser.service.suppercore.router.AppProperty;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：api拒绝拦截,通过服务调用检查
 */
public class ApiInvokeInterceptor implements InvokeHandlerUnit {
    private static final Logger logger = LoggerFactory.getLogger(ApiInvokeInterceptor.class);



    @Override
    public InvokeResult execute(InvokeContext context) throws Exception {
        InMessage in = context.getInMessage();
        InvokeId id = in.getInvokeId();

        // A null top frame leaves nothing to compare with, so the call goes through without rule
        // matching.
        if(id != null && id.peek() != null){
            // 因为execute有可能重入
            InvokeId.InvokeSupport spt = id.peek();
            // Rule matching runs only at the layer where the top frame's msgId equals the
            // InvokeId's msgRid, so a re-entered execute for another layer returns at once.
            if(!StringUtils.equals(spt.getMsgId(), id.getMsgRid())){
                //非本层调用
                return new InvokeResult();
            }
            // CollectionUtils.isNotEmpty treats both a null list and an empty list as no hit.
            List<Integer> list = MEventUtil.getHitIvkReject(newFact(context));
            if(CollectionUtils.isNotEmpty(list)){
                logger.info("[ApiInvokeInterceptor]api intercept,api:"+in.getParam("method"));
                // The hit ids are appended in List.toString form, so ids 3 and 7 give a message
                // ending in [3, 7].
                return new InvokeResult(RouteConstants.ROUTE_RULE_API_CTRL,"API拒绝规则的id列表:"+list);
            }
            return new InvokeResult();
        }

        return new InvokeResult();
    }

    /**
     * The router direction and API key are always set. The app codes and user code are filled only
     * when the matching app property exists, so an absent app leaves those fields unset.
     */
    public IvkRejectFact newFact(InvokeContext context){
        IvkRejectFact fact = new IvkRejectFact();
        fact.setRouterDire(String.valueOf(context.getInMessage().getRouterDire()));
        fact.setApiKey(context.getApiKey());
        AppProperty inApp = context.getInAppProperty();
        if(inApp != null){
            // 判断是否有传入APP
            fact.setInAppKey(inApp.getAppmanageIcode());
            fact.setUserCode(inApp.getUserCode());
        }
        if(context.getApiAppProperty() != null){
            fact.setApiAppKey(context.getApiAppProperty().getAppmanageIcode());
        }
        return fact;
    }

}
