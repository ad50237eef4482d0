/* Stand-in for the gateway host, which is not available: the base of the gateway's authentication helpers. */
package com.talvibex.laser.service.esb.core.auth;

public class BaseAuth {
}
