/*
 * Keeps one process-wide instance whose fields carry the key pair, subject, certificate and chain
 * from call to call, so every caller shares the same state. Enrollment runs init, generateKeyPair,
 * prepareCsr and then createCsr, and the CA's answer goes through parseCertificate and then
 * saveCertificate. Later, loadCertificate can restore the same fields from the saved file, and
 * sign then uses that private key and certificate.
 */
package app.certificate;

import android.content.Context;
import android.os.Build;

import com.jalvirex.certificate.exception.CertificateNullException;
import com.jalvirex.certificate.exception.ParseCertificateException;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Holds one key pair and its certificate for the certificate id it is bound to. The key pair is
 * made here, sent out as a PKCS#10 request, and stored with the certificate the CA returns in
 * files/<certId>.pfx (PKCS#12, under the caller's password); signatures are PKCS#7 SignedData
 * (SHA-1 with RSA), Base64.
 */
public class CertificateManager {
    private static final CertificateManager instance = new CertificateManager();

    private Context context;
    /**
     * Used only by prepareCsr to build the subject; saveCertificate and loadCertificate take their
     * own certId argument instead.
     */
    private String certId;
    /**
     * Set by generateKeyPair or rebuilt by loadCertificate; parseCertificate compares its public
     * key against each incoming certificate.
     */
    private KeyPair keyPair;
    private X509Name subject;
    private X509Certificate certificate;
    private X509Certificate[] chain;

    public static CertificateManager getInstance() {
        return instance;
    }

    /**
     * Leaves context and certId untouched, so prepareCsr after a new generateKeyPair still uses
     * the id from the last init.
     */
    public void reset() {
        keyPair = null;
        subject = null;
        certificate = null;
        chain = null;
    }

    public void init(Context context, String certId) {
        this.context = context;
        this.certId = certId;
    }

    public void generateKeyPair(String provider, String algorithm, int keyLength)
            throws NoSuchProviderException, NoSuchAlgorithmException {
        // From Android P the platform's "BC" provider no longer makes RSA keys; the default one does.
        KeyPairGenerator generator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm, provider);
        generator.initialize(keyLength, new SecureRandom());
        keyPair = generator.generateKeyPair();
    }

    public void prepareCsr() throws Exception {
        if (keyPair == null) {
            throw new Exception("密钥对为空");
        }
        // For certId 12345 this gives the distinguished name CN=12345, C=CN.
        subject = new X509Name("CN=" + certId + ", C=CN");
    }

    public String createCsr(String signatureAlgorithm) {
        try {
            // Signed with the private key under signatureAlgorithm, such as SHA1withRSA; the two
            // nulls are the attribute set and the provider name.
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(signatureAlgorithm, subject,
                    keyPair.getPublic(), null, keyPair.getPrivate(), null);
            return new String(Base64.encode(request.getEncoded()));
        } catch (Exception e) {
            // Any failure, an unknown algorithm name included, is only logged and reaches the
            // caller as an empty string.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes a Base64 certificate or chain; the certificate of the own key pair (else the first) is
     * the one used.
     */
    public void parseCertificate(String certStr) throws ParseCertificateException, CertificateNullException {
        if (certStr == null || certStr.length() == 0) {
            throw new CertificateNullException("证书为空");
        }
        Collection<? extends Certificate> certs;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // generateCertificates accepts a single DER certificate, a concatenation or a PKCS#7
            // bundle, so a chain arrives as several entries.
            certs = factory.generateCertificates(new ByteArrayInputStream(Base64.decode(certStr)));
        } catch (Exception e) {
            throw new ParseCertificateException("证书解析失败：" + e.getMessage());
        }
        if (certs.isEmpty()) {
            throw new CertificateNullException("证书为空");
        }
        List<X509Certificate> list = new ArrayList<>();
        for (Certificate c : certs) {
            X509Certificate x509 = (X509Certificate) c;
            // A match is inserted at the front while the others keep their order: input [CA, own]
            // becomes [own, CA]. Without a key pair the order stays as given.
            if (keyPair != null && x509.getPublicKey().equals(keyPair.getPublic())) {
                list.add(0, x509);
            } else {
                list.add(x509);
            }
        }
        chain = list.toArray(new X509Certificate[0]);
        certificate = chain[0];
    }

    public void saveCertificate(Context context, String certId, String password)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        if (keyPair == null || certificate == null) {
            throw new KeyStoreException("no key pair or certificate for " + certId);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory keystore; setKeyEntry throws on a keystore
        // that was never loaded.
        store.load(null, null);
        // The same password protects the key entry and, below, the file itself, which
        // loadCertificate relies on.
        store.setKeyEntry(certId, keyPair.getPrivate(), password.toCharArray(), chain);
        FileOutputStream out = context.openFileOutput(certId + ".pfx", Context.MODE_PRIVATE);
        try {
            store.store(out, password.toCharArray());
        } finally {
            out.close();
        }
    }

    public void loadCertificate(Context context, String certId, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Throws if nothing was saved under this certId; a wrong password makes load fail.
        FileInputStream in = context.openFileInput(certId + ".pfx");
        try {
            store.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        certificate = (X509Certificate) store.getCertificate(certId);
        if (certificate == null) {
            throw new CertificateNullException("证书为空");
        }
        Certificate[] stored = store.getCertificateChain(certId);
        // An entry stored without a chain falls back to the certificate alone; otherwise the
        // Certificate[] is copied into an X509Certificate[] so it fits the field.
        chain = stored == null ? new X509Certificate[]{certificate}
                : Arrays.copyOf(stored, stored.length, X509Certificate[].class);
        // The public half comes from the certificate, since the keystore entry holds only the
        // private key and the certificates.
        keyPair = new KeyPair(certificate.getPublicKey(), (PrivateKey) store.getKey(certId, password.toCharArray()));
    }

    /**
     * PKCS#7 SignedData over msg; attached puts msg itself inside, detached leaves it out.
     */
    public String sign(byte[] msg, boolean attached) throws Exception {
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(msg);
        // No signed attributes are used, so this raw signature over msg is exactly the
        // SignerInfo's signature value.
        byte[] signed = signature.sign();

        AlgorithmIdentifier digest = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
        AlgorithmIdentifier encryption = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
        // The signer is identified by the certificate's issuer name and serial number, which a
        // verifier matches against the embedded certificate.
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
                X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()), certificate.getSerialNumber());
        SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(issuer), digest, (ASN1Set) null, encryption,
                new DEROctetString(signed), null);
        ContentInfo content = new ContentInfo(CMSObjectIdentifiers.data, attached ? new DEROctetString(msg) : null);
        // Only the own certificate is embedded, not the rest of the chain; the digest set repeats
        // the SHA-1 identifier from the SignerInfo.
        SignedData signedData = new SignedData(new DERSet(digest), content,
                new DERSet(org.bouncycastle.asn1.x509.Certificate.getInstance(certificate.getEncoded())), null,
                new DERSet(signerInfo));
        return new String(Base64.encode(new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded("DER")));
    }
}
