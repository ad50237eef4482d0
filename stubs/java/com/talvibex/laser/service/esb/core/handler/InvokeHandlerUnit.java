/* Stand-in for the gateway host, which is not available: one handler of a pre0, pre1 or ret chain. */
package com.talvibex.laser.service.esb.core.handler;

public interface InvokeHandlerUnit {

    InvokeResult execute(InvokeContext context) throws Exception;
}
