/* Stand-in for the gateway host, which is not available: a deployer's own check, named by class in a seclist entry. */
package com.talvibex.laser.service.esb.core.auth;

import java.util.Map;

public interface AdapterCheck {

    boolean check(Map<String, String> params);
}
