/* Stand-in for the gateway host, which is not available: one marketing rule link. */
package com.talvibex.laser.service.esb.core.router;

public class MarketApiLink {

    private String appapiCode;
    private String tenantCode;
    private String ruleNo;
    private String apilistNo;

    public String getAppapiCode() {
        return appapiCode;
    }

    public void setAppapiCode(String appapiCode) {
        this.appapiCode = appapiCode;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getRuleNo() {
        return ruleNo;
    }

    public void setRuleNo(String ruleNo) {
        this.ruleNo = ruleNo;
    }

    public String getApilistNo() {
        return apilistNo;
    }

    public void setApilistNo(String apilistNo) {
        this.apilistNo = apilistNo;
    }
}
