/* Stand-in for the gateway host, which is not available: a deployer's own signer, named by class in a seclist entry. */
package com.talvibex.laser.service.esb.core.auth;

public interface SupperSign {

    boolean verifySign(String plainText, String signText, String key);

    String signString(String plainText, String key);
}
