/*
 * Mutable holder of what SignedDataEncoder needs for one signature: digest and signature OIDs, raw
 * signature, optional content, certificates, and the signer's serial number and name. The name is
 * kept as DER bytes or a string, and each getter derives the missing form from the other on first
 * use and caches it.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.certificate;

import java.math.BigInteger;
import java.security.cert.Certificate;

import javax.security.auth.x500.X500Principal;

public class SignedData {
    private String subjectDn;
    private java.math.BigInteger serialNumber;
    private String digestOid;
    private String signatureOid;
    private byte[] signature;
    private byte[] subjectBytes;
    private byte[] cachedEncoding;
    private byte[] content;

    private Certificate[] certificates;

    public void setDigestOid(String oid) {
        digestOid = oid;
        cachedEncoding = null;
    }

    public void setSerialNumber(BigInteger num) {
        serialNumber = num;
        cachedEncoding = null;
    }

    public void setSubjectBytes(byte[] bytes) {
        subjectBytes = bytes;
        cachedEncoding = null;
    }

    public void setCertificates(Certificate[] certificates) {
        this.certificates = certificates;
        cachedEncoding = null;
    }

    /**
     * Explicit bytes win; otherwise subjectDn is encoded once and stored; null when neither is
     * set.
     */
    public byte[] getSubjectBytes() {
        if (subjectBytes != null) {
            return subjectBytes;
        }

        if (subjectDn != null) {
            X500Principal x500Principal = new X500Principal(subjectDn);
            subjectBytes = x500Principal.getEncoded();
            return subjectBytes;
        }

        return null;
    }

    public String getDigestOid() {
        return digestOid;
    }

    public void setSignatureOid(String signatureOid) {
        this.signatureOid = signatureOid;
        cachedEncoding = null;
    }

    public void setContent(byte[] content) {
        this.content = content;
        cachedEncoding = null;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
        cachedEncoding = null;
    }

    public byte[] getContent() {
        return content;
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

    public String getSignatureOid() {
        return signatureOid;
    }

    /**
     * Derives an RFC 2253 string from subjectBytes on first call and keeps it, so a later
     * setSubjectBytes does not change the cached string.
     */
    public String getSubjectDn() {
        if (subjectDn != null) {
            return subjectDn;
        }

        if (subjectBytes != null) {
            X500Principal x500Principal = new X500Principal(subjectBytes);
            subjectDn = x500Principal.getName();
            return subjectDn;
        }

        return null;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public byte[] getSignature() {
        return signature;
    }
}
