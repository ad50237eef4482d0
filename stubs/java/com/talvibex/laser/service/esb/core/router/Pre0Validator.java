/* Stand-in for the gateway host, which is not available: the base of the handlers that resolve a call's route. */
package com.talvibex.laser.service.esb.core.router;

import com.talvibex.laser.service.suppercore.core.Invoke;
import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;
import com.talvibex.laser.service.suppercore.router.AppProperty;

public abstract class Pre0Validator {

    protected Invoke instanceInvoke(AppProperty retApp, ApiRouterProperty router, ApiProperty api, AppProperty toApp, boolean testFlag) {
        Invoke invoke = new Invoke();
        invoke.setApiProperty(api);
        invoke.setApiRouterProperty(router);
        return invoke;
    }
}
