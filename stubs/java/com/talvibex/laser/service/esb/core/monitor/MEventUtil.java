/* Stand-in for the gateway host, which is not available: matches a call against the reject rules that the host configured. */
package com.talvibex.laser.service.esb.core.monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MEventUtil {

    private static volatile Map<Integer, IvkRejectFact> rejectRules = Collections.emptyMap();

    public static void setRejectRules(Map<Integer, IvkRejectFact> rules) {
        rejectRules = rules;
    }

    public static List<Integer> getHitIvkReject(IvkRejectFact fact) {
        List<Integer> hits = new ArrayList<>();
        for (Map.Entry<Integer, IvkRejectFact> rule : rejectRules.entrySet()) {
            IvkRejectFact r = rule.getValue();
            if (matches(r.getRouterDire(), fact.getRouterDire()) && matches(r.getApiKey(), fact.getApiKey())
                    && matches(r.getInAppKey(), fact.getInAppKey()) && matches(r.getApiAppKey(), fact.getApiAppKey())
                    && matches(r.getUserCode(), fact.getUserCode())) {
                hits.add(rule.getKey());
            }
        }
        return hits;
    }

    private static boolean matches(String rule, String value) {
        return rule == null || Objects.equals(rule, value);
    }
}
