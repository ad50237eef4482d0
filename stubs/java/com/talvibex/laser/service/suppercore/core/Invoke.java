/* Stand-in for the gateway host, which is not available: the target that the route of a call resolved to. */
package com.talvibex.laser.service.suppercore.core;

import com.talvibex.laser.service.suppercore.router.ApiProperty;
import com.talvibex.laser.service.suppercore.router.ApiRouterProperty;

public class Invoke {

    private ApiProperty apiProperty;
    private ApiRouterProperty apiRouterProperty;

    public ApiProperty getApiProperty() {
        return apiProperty;
    }

    public void setApiProperty(ApiProperty apiProperty) {
        this.apiProperty = apiProperty;
    }

    public ApiRouterProperty getApiRouterProperty() {
        return apiRouterProperty;
    }

    public void setApiRouterProperty(ApiRouterProperty apiRouterProperty) {
        this.apiRouterProperty = apiRouterProperty;
    }
}
