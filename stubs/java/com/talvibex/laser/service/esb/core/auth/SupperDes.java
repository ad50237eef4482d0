/* Stand-in for the gateway host, which is not available: a deployer's own cipher, named by class in a seclist entry. */
package com.talvibex.laser.service.esb.core.auth;

public interface SupperDes {

    String desedeEncrypt(byte[] plain, String key);

    String desedeDecrypt(byte[] cipher, String key);
}
