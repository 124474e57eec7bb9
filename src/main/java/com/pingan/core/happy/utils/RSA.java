package com.pingan.core.happy.utils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA for the module manifests. The manifests are kept encrypted by the library; this build
 * decodes none of them, so decryptByPublicKey refuses and the scan reports the manifest as
 * unreadable.
 */
public class RSA {

    public static RSAPublicKey getPublicKey(String modulus, String exponent) throws GeneralSecurityException {
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public static String decryptByPublicKey(String data, RSAPublicKey publicKey) throws GeneralSecurityException {
        throw new GeneralSecurityException("encrypted module manifests are not decoded in this build");
    }
}
