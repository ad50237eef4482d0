/* Stand-in for the gateway's tool library, which is not available: shared constants. */
package com.talvibex.laser.service.tool;

public class VfinOpenConstants {

    public static final String APPAPI_CALLTYPE_CALL = "call";

    public static final String SERVER_TYPE_ALL = "all";
}
