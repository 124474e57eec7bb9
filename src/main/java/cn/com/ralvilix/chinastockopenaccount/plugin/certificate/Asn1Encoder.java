/*
 * Supplies DER pieces for the PKCS#7 output that SignedDataEncoder builds by extending this class:
 * constant pre-encoded identifier byte arrays, a builder for an identifier-plus-NULL sequence, and
 * an X.500 name encoder.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.certificate;

import javax.security.auth.x500.X500Principal;

public class Asn1Encoder {

    public static final byte[] signedAndEnvelopedOid = new byte[]{6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 4};
    public static final byte[] digestedDataOid = new byte[]{6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 5};
    public static final byte[] dataOid = new byte[]{6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 1};
    public static final byte[] signedDataOid = new byte[]{6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 2};
    public static final byte[] encryptedDataOid = new byte[]{6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 6};

    public static final byte[] envelopedDataOid = new byte[]{6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 3};

    /**
     * Wraps the content octets from DerUtil.encodeOid in an OBJECT IDENTIFIER TLV, appends a DER
     * NULL and wraps both in a SEQUENCE; for "1.2.3" this gives 30 06 06 02 2A 03 05 00, and a
     * null string returns null.
     */
    public byte[] encodeOid(String oid) {
        if (oid == null) {
            return null;
        }
        return DerUtil.encodeTlv(0x30, DerUtil.concat(DerUtil.encodeTlv(0x06, DerUtil.encodeOid(oid)), DerUtil.nullValue));
    }

    /**
     * X500Principal parses the name and returns its DER form; a malformed name makes the
     * constructor throw IllegalArgumentException.
     */
    public byte[] encodeX500Name(String x500) {
        X500Principal x500Principal = new X500Principal(x500);
        return x500Principal.getEncoded();
    }
}
