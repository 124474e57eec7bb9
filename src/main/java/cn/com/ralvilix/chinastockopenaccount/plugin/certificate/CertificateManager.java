/*
 * Manages an RSA key and X.509 certificate for one user id. createRequest generates a key pair and
 * returns a Base64 PKCS#10 request. importCertificate orders the issued chain and saves the
 * in-memory private key with the leaf certificate to a password-protected PKCS#12 file in app
 * storage. signData reloads that file and produces Base64 PKCS#7 signed data. The keyPair and
 * certificate fields carry state between these calls, so the import must follow createRequest on
 * the same instance, because the key it stores is the one createRequest left in memory.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.certificate;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;

import org.bouncycastle.util.encoders.Base64;

public class CertificateManager {
    /**
     * Generated by createRequest or rebuilt from the stored file by loadKeyStore; null after
     * clearState.
     */
    private KeyPair keyPair;
    private X509Certificate certificate;

    /**
     * Called first by createRequest and signData, so neither call reuses the key or certificate
     * left by an earlier call.
     */
    private void clearState() {
        keyPair = null;
        certificate = null;
    }

    /**
     * Records that target was verified with ref's public key and must sit before ref. If ref is
     * listed, target goes just before it; otherwise, if target is listed, ref goes just after it;
     * otherwise both are appended. Example: [] with (A,B) gives [A,B]; then (B,C) finds no C,
     * finds B at 1 and gives [A,B,C]; a later (Z,A) gives [Z,A,B,C].
     */
    private void insertCertificate(LinkedList<X509Certificate> certificateList, X509Certificate target, X509Certificate ref) {
        boolean inserted = false;
        for (int index = 0; index < certificateList.size(); index++) {
            X509Certificate item = certificateList.get(index);
            // ref is matched by reference while the fallback indexOf uses equals; when ref is
            // found, target is added without checking for an existing copy.
            if (item == ref) {
                if (index == 0) {
                    certificateList.add(0, target);
                } else {
                    certificateList.add(index, target);
                }
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            int pos = certificateList.indexOf(target);
            if (pos >= 0) {
                certificateList.add(pos + 1, ref);
            } else {
                certificateList.add(target);
                certificateList.add(ref);
            }
        }
    }

    private void deleteStoredFile(Context context, String filename) {
        File file = new File(context.getFilesDir(), filename + ".pfx");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Loads <fileFlag>.pfx as PKCS#12 and reads the certificate and key under alias fileFlag, the
     * alias exportToFile writes. A wrong password or missing file throws before either field is
     * set; a missing alias leaves certificate null and throws NullPointerException at
     * getPublicKey.
     */
    private void loadKeyStore(Context context, String fileFlag, String passwd) throws
            IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream is = context.openFileInput(fileFlag + ".pfx");
        try {
            keyStore.load(is, passwd.toCharArray());
        } finally {
            is.close();
        }
        certificate = (X509Certificate) keyStore.getCertificate(fileFlag);
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(fileFlag, passwd.toCharArray());
        PublicKey publicKey = certificate.getPublicKey();
        keyPair = new KeyPair(publicKey, privateKey);
    }


    /**
     * Deletes any stored file for fileFlag and generates a 1024-bit RSA pair kept in keyPair. It
     * returns a SHA1withRSA PKCS#10 request over a fixed subject name as one line of Base64. On
     * any failure the trace is printed and null is returned, and keyPair may already be set.
     */
    public String createRequest(Context context, String fileFlag) {
        clearState();
        deleteStoredFile(context, fileFlag);
        try {
            KeyPairGenerator rsaKeyPair = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                rsaKeyPair = KeyPairGenerator.getInstance("RSA");
            } else {
                rsaKeyPair = KeyPairGenerator.getInstance("RSA", "BC");
            }
            rsaKeyPair.initialize(1024, new SecureRandom());
            keyPair = rsaKeyPair.generateKeyPair();

            org.bouncycastle.jce.PKCS10CertificationRequest pkcs10CertificationRequest = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pkcs10CertificationRequest = new org.bouncycastle.jce.PKCS10CertificationRequest("SHA1WithRSA",
                        new org.bouncycastle.asn1.x509.X509Name("CN=ss, OU=ss, O=ss, L=ss, ST=ss, C=CN"),
                        keyPair.getPublic(), null, keyPair.getPrivate(), null);
            } else {
                pkcs10CertificationRequest = new org.bouncycastle.jce.PKCS10CertificationRequest("SHA1WithRSA",
                        new org.bouncycastle.asn1.x509.X509Name("CN=ss, OU=ss, O=ss, L=ss, ST=ss, C=CN"),
                        keyPair.getPublic(), null, keyPair.getPrivate());
            }

            String csr = new String(Base64.encode(pkcs10CertificationRequest.getEncoded()));
            csr = csr.replace("\n", "");
            return csr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reloads key and certificate from the stored file, then signs with the content embedded; load
     * failures propagate to the caller.
     */
    public String signData(Context context, String fileFlag, byte[] data, String password) throws
            IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException,
            UnrecoverableKeyException, CertificateException {

        clearState();
        loadKeyStore(context, fileFlag, password);

        return sign(data, true);
    }

    /**
     * Decodes Base64 holding one or more X.509 certificates and sets certificate to the first
     * entry of the ordered chain, a certificate placed before its issuer. Returns the input
     * unchanged.
     */
    public String parseCertificateChain(String base64CertString) {
        X509Certificate[] x509Certificates = null;
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(Base64.decode(base64CertString.getBytes()));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> c = cf.generateCertificates(bais);
            x509Certificates = new X509Certificate[c.size()];
            c.toArray(x509Certificates);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A null or non-Base64 string or a parse failure ends here as a RuntimeException; an empty
        // collection instead leaves certificate as it was.
        if (x509Certificates == null) {
            throw new RuntimeException("证书为空");
        }

        if (x509Certificates.length > 1) {
            //确定证书链
            LinkedList<X509Certificate> certificateList = new LinkedList<X509Certificate>();
            int certLength = x509Certificates.length;
            // Checks every pair once, first whether i was signed with j's key and then the
            // reverse; for three certificates that is (0,1), (0,2), (1,2), and pairs with no
            // signing link only print traces.
            for (int i = 0; i < certLength - 1; i++) {
                for (int j = i + 1; j < certLength; j++) {
                    try {
                        x509Certificates[i].verify(x509Certificates[j].getPublicKey());
                        insertCertificate(certificateList, x509Certificates[i], x509Certificates[j]);
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            x509Certificates[j].verify(x509Certificates[i].getPublicKey());
                            insertCertificate(certificateList, x509Certificates[j], x509Certificates[i]);
                        } catch (Exception e2) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // If no pair verified, the first decoded certificate is used.
            certificate = certificateList.isEmpty() ? x509Certificates[0] : certificateList.get(0);
        } else if (x509Certificates.length > 0) {
            certificate = x509Certificates[0];
        }

        return base64CertString;
    }


    /**
     * Signs data with keyPair's private key. It wraps the raw signature, the current certificate
     * and, if includeContent is true, the data itself into signed data through SignedDataEncoder,
     * returned as Base64. Throws NullPointerException if keyPair or certificate is unset.
     */
    public String sign(byte[] data, boolean includeContent) throws InvalidKeyException,
            NoSuchAlgorithmException, SignatureException, CertificateEncodingException {
        //生成签名
        Signature rsa = Signature.getInstance("SHA1WithRSA");
        rsa.initSign(keyPair.getPrivate());
        rsa.update(data);
        byte[] signatureBytes = rsa.sign();

        SignedData signedData = new SignedData();
        signedData.setSignature(signatureBytes);
        signedData.setCertificates(new Certificate[]{certificate});
        signedData.setSignatureOid("1.2.840.113549.1.1.1");
        if (includeContent) {
            signedData.setContent(data);
        }
        // Serial number and issuer name identify the signer certificate in the signer info;
        // setSubjectBytes receives the issuer's name, not the subject's.
        signedData.setSerialNumber(certificate.getSerialNumber());
        signedData.setDigestOid("1.3.14.3.2.26");
        signedData.setSubjectBytes(certificate.getIssuerX500Principal().getEncoded());

        SignedDataEncoder encoder = new SignedDataEncoder(signedData);
        byte[] result = encoder.encode();
        return new String(Base64.encode(result));
    }

    /**
     * Replaces <fileFlag>.pfx in private app storage with a new PKCS#12 store. The store holds one
     * key entry under alias fileFlag, chained to the single current certificate, and filePwd
     * protects both the entry and the file. Needs keyPair from createRequest and certificate from
     * parseCertificateChain.
     */
    public void exportToFile(Context context, String fileFlag, String filePwd) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        PrivateKey privatekey = keyPair.getPrivate();
        Certificate certs[] = new Certificate[]{certificate};

        deleteStoredFile(context, fileFlag);
        FileOutputStream fOut = null;
        try {
            KeyStore store = KeyStore.getInstance("pkcs12");
            store.load(null, null);
            store.setKeyEntry(fileFlag, privatekey, filePwd.toCharArray(), certs);
            fOut = context.openFileOutput(fileFlag + ".pfx", Context.MODE_PRIVATE);
            store.store(fOut, filePwd.toCharArray());
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A RuntimeException from parsing propagates before exportToFile runs, so bad input writes
     * nothing.
     */
    public void importCertificate(Context context, String fileFlag, String certifacteStr, String certificatePassword) throws IOException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {
        parseCertificateChain(certifacteStr);
        exportToFile(context, fileFlag, certificatePassword);
    }

    //无异常
    public CertificateInfo loadCertificateInfo(Context context, String fileFlag, String certificatePassword) {
        // Shadows the certificate field, so this method leaves the manager's state untouched.
        X509Certificate certificate = null;
        try {
            KeyStore store = KeyStore.getInstance("pkcs12");
            InputStream is = context.openFileInput(fileFlag + ".pfx");
            try {
                store.load(is, certificatePassword.toCharArray());
            } finally {
                is.close();
            }
            // Takes the first alias holding a key entry; a store with only certificate entries
            // yields null.
            Enumeration e = store.aliases();
            String keyName = null;
            while (e.hasMoreElements()) {
                String currentName = (String) e.nextElement();
                if (store.isKeyEntry(currentName)) {
                    keyName = currentName;
                    break;
                }
            }
            if (keyName != null) {
                certificate = (X509Certificate) store.getCertificate(keyName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing file, wrong password and parse errors all end in this null result, which callers
        // use as an existence check.
        if (certificate == null) {
            return null;
        }

        CertificateInfo certificateInfo = new CertificateInfo();
        try {
            String base64CertString = new String(Base64.encode(certificate.getEncoded()));
            base64CertString = base64CertString.replace("\n", "");
            certificateInfo.setBase64CertString(base64CertString);
        } catch (Exception e) {
            e.printStackTrace();
            certificateInfo.setBase64CertString("");
        }
        certificateInfo.setSubjectDn(certificate.getSubjectDN().getName());
        certificateInfo.setIssuerDn(certificate.getIssuerDN().getName());
        certificateInfo.setNotAfter(certificate.getNotAfter());
        certificateInfo.setNotBefore(certificate.getNotBefore());
        certificateInfo.setSerialNumber(certificate.getSerialNumber().toString());
        certificateInfo.setSigAlgName(certificate.getSigAlgName());
        certificateInfo.setVersion(String.valueOf(certificate.getVersion()));
        return certificateInfo;
    }
}
