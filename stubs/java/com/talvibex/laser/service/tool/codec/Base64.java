/* Stand-in for the gateway's tool library, which is not available: Base64, handed on to commons-codec. */
package com.talvibex.laser.service.tool.codec;

public class Base64 extends org.apache.commons.codec.binary.Base64 {
}
