/* Stand-in for the gateway host, which is not available: the base of services that call other APIs. */
package com.talvibex.laser.service.esb.core.support;

import com.talvibex.laser.service.esb.core.log.OpenLogUtil;
import com.talvibex.laser.service.esb.core.router.InternalRouter;

import java.util.Map;

public class BaseServiceImpl {

    protected final OpenLogUtil logger = new OpenLogUtil(getClass());

    private InternalRouter internalRouter;

    public void setInternalRouter(InternalRouter internalRouter) {
        this.internalRouter = internalRouter;
    }

    protected void inAsyncInvoke(String apiCode, Map<String, Object> params) {
        internalRouter.inAsyncInvoke(apiCode, "1.0", "0", params);
    }
}
