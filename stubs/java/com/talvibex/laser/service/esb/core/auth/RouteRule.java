/* Stand-in for the gateway host, which is not available: the rule set of a route; strict rejects when configuration is missing. */
package com.talvibex.laser.service.esb.core.auth;

public class RouteRule {

    private boolean strict;

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
}
