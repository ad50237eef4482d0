/* Stand-in for the gateway host, which is not available: one output parameter with its default. */
package com.talvibex.laser.service.suppercore.transformer;

public class ApiPparam {

    private String paramName;
    private Object paramDvalue;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public Object getParamDvalue() {
        return paramDvalue;
    }

    public void setParamDvalue(Object paramDvalue) {
        this.paramDvalue = paramDvalue;
    }
}
