/*
 * Assembles DER PKCS#7 signed data from a SignedData. encode writes the version, digest algorithm
 * set, embedded content, optional certificate block and signer info, then wraps them in a SEQUENCE
 * under an explicit [0] tag after the signed-data identifier. The digest set, content, certificate
 * block and issuer part are cached in fields and never rebuilt, so later changes to the SignedData
 * do not reach them.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

public class SignedDataEncoder extends Asn1Encoder {
    private byte version[] = new byte[]{2, 1, 1};
    private byte issuerName[], subjectName[], signatureAlgorithm[], signatureValue[], subjectSet[],
            contentInfo[], certificatesBytes[];

    private SignedData signedData;

    public SignedDataEncoder(SignedData signedData) {
        this.signedData = signedData;
    }

    /**
     * Must run after encode has set subjectName, which it reuses as the signer's digest algorithm.
     * It emits a SET holding one SEQUENCE of: version, issuer name with serial, digest algorithm,
     * signature algorithm, and the signature as an OCTET STRING.
     */
    private byte[] buildSignerInfo() {
        byte[] seq = DerUtil.concat(new byte[0], version);
        if (issuerName == null) {
            issuerName = signedData.getSubjectBytes() == null ? encodeX500Name(signedData.getSubjectDn()) : signedData.getSubjectBytes();
            byte[] issueSerial = DerUtil.encodeTlv(0x02, signedData.getSerialNumber().toByteArray());
            issuerName = DerUtil.concat(issuerName, issueSerial);
            issuerName = DerUtil.encodeTlv(0x30, issuerName);
        }
        byte[] signSeq = DerUtil.concat(seq, issuerName);
        signSeq = DerUtil.concat(signSeq, subjectName);
        signatureAlgorithm = encodeOid(signedData.getSignatureOid());
        signSeq = DerUtil.concat(signSeq, signatureAlgorithm);
        signatureValue = DerUtil.encodeTlv(0x04, signedData.getSignature());
        signSeq = DerUtil.concat(signSeq, signatureValue);
        signSeq = DerUtil.encodeTlv(0x30, signSeq);
        signSeq = DerUtil.encodeTlv(0x31, signSeq);
        return signSeq;
    }

    public byte[] encode() throws CertificateEncodingException {
        byte[] seq = DerUtil.concat(new byte[0], version);
        if (subjectName == null) {
            subjectName = encodeOid(signedData.getDigestOid());
        }
        if (subjectSet == null) {
            subjectSet = DerUtil.encodeTlv(0x31, subjectName);
        }
        seq = DerUtil.concat(seq, subjectSet);

        // A null content is replaced with an empty array on the SignedData itself, so an [0] OCTET
        // STRING is emitted in every case, empty when content was not included.
        if (contentInfo == null) {
            contentInfo = dataOid;
            if (signedData.getContent() == null) {
                signedData.setContent(new byte[0]);
            }
            byte[] dataTlv = DerUtil.encodeTlv(0xA0, DerUtil.encodeTlv(0x04, signedData.getContent()));
            contentInfo = DerUtil.concat(contentInfo, dataTlv);
            contentInfo = DerUtil.encodeTlv(0x30, contentInfo);
        }

        byte[] bytes = DerUtil.concat(seq, contentInfo);
        if (certificatesBytes != null) {
            bytes = DerUtil.concat(bytes, certificatesBytes);
        } else {
            // Each certificate's DER encoding is concatenated inside one [0] tag; with no
            // certificates the block is left out.
            if (signedData.getCertificates() != null && signedData.getCertificates().length > 0) {
                //从证书信息里面获取
                certificatesBytes = new byte[0];
                for (int index = 0; index < signedData.getCertificates().length; index++) {
                    certificatesBytes = DerUtil.concat(certificatesBytes, signedData.getCertificates()[index].getEncoded());
                }
                certificatesBytes = DerUtil.encodeTlv(0xA0, certificatesBytes);
                bytes = DerUtil.concat(bytes, certificatesBytes);
            }
        }

        byte[] signerInfoBytes = buildSignerInfo();
        bytes = DerUtil.concat(bytes, signerInfoBytes);

        bytes = DerUtil.concat(signedDataOid, DerUtil.encodeTlv(0xA0, DerUtil.encodeTlv(0x30, bytes)));
        return DerUtil.encodeTlv(0x30, bytes);
    }
}
