/*
 * Runs the CertificateSigner flow end to end under Robolectric. It creates a key pair and CSR for
 * an alias, imports a certificate that a throwaway CA issues for that key, then makes attached and
 * detached PKCS#7 signatures. The attached signature is checked by verifying the signer's
 * encrypted digest directly against the data with the certificate's public key. The detached one
 * is checked only for carrying no embedded content.
 */
package app.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertificateSignerTest {

    @Test
    public void keyPairCsrImportThenAttachedAndDetachedSignaturesVerify() throws Exception {
        // Registers the BouncyCastle provider so the PKCS#10 and X.509 classes below can parse and
        // sign; adding it when it is already installed leaves the existing one in place.
        Security.addProvider(new BouncyCastleProvider());
        Context context = RuntimeEnvironment.getApplication();
        CertificateSigner signer = CertificateSigner.getInstance();
        // As util/CertificateUtil calls it.
        String csr = signer.createKeyPair(context, "qs01", "SHA1WithRSA", 1024);
        // The CSR comes back Base64-encoded, and verify() checks its self-signature, which shows
        // the request carries the public key of the pair just made.
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(csr));
        assertTrue(request.verify());

        // A test CA issues the certificate for the requested key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair ca = generator.generateKeyPair();
        // The certificate binds the requested public key, so after import it matches the private
        // key the signer holds under the same alias.
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        certGen.setSerialNumber(BigInteger.valueOf(7));
        certGen.setIssuerDN(new X500Principal("CN=Test CA"));
        certGen.setSubjectDN(new X500Principal("CN=qs01"));
        certGen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        certGen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        certGen.setPublicKey(request.getPublicKey());
        certGen.setSignatureAlgorithm("SHA1WithRSA");
        X509Certificate cert = certGen.generate(ca.getPrivate());
        // The certificate goes in as Base64 DER, under the alias and the password that both sign
        // calls give later.
        signer.importCertificate(context, "qs01", new String(Base64.encode(cert.getEncoded())), "pw");

        byte[] data = "order 42".getBytes("UTF-8");
        SignedData attached = SignedData.getInstance(
                ContentInfo.getInstance(Base64.decode(signer.attachedSign(context, "qs01", data, "pw"))).getContent());
        assertArrayEquals(data, ASN1OctetString.getInstance(attached.getEncapContentInfo().getContent()).getOctets());
        SignerInfo info = SignerInfo.getInstance(attached.getSignerInfos().getObjectAt(0));
        Signature verify = Signature.getInstance("SHA1WithRSA");
        verify.initVerify(cert.getPublicKey());
        verify.update(data);
        // A plain SHA1WithRSA check over the raw data passes only if the signature covers the
        // content itself and not a set of signed attributes.
        assertTrue(verify.verify(info.getEncryptedDigest().getOctets()));

        SignedData detached = SignedData.getInstance(
                ContentInfo.getInstance(Base64.decode(signer.detachedSign(context, "qs01", data, "pw"))).getContent());
        // A detached signature keeps no encapsulated content, so its content field is null.
        assertNull(detached.getEncapContentInfo().getContent());
    }
}
