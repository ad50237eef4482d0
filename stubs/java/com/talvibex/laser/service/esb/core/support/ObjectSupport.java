/* Stand-in for the gateway host, which is not available: the base of the gateway's serialisable helpers. */
package com.talvibex.laser.service.esb.core.support;

import java.io.Serializable;

public class ObjectSupport implements Serializable {

    private static final long serialVersionUID = 1L;
}
