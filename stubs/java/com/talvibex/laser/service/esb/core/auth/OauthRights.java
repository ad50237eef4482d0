/* Stand-in for the gateway host, which is not available: one right granted to an OAuth token; the handlers only count them. */
package com.talvibex.laser.service.esb.core.auth;

public class OauthRights {
}
