/*
 * Thin static wrappers over the CertificateSigner singleton that create a key pair for a
 * certificate id, import a signature under it, and produce attached or detached signatures of a
 * string, all with the same fixed password. hasCertificate does not call the signer; it only
 * checks for a file named after the id in the app's files directory.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;

import app.certificate.CertificateSigner;

import java.io.File;

public class CertificateUtil {

    public static String attachedSign(Context context, String original, String certId) throws Exception {
        // getBytes() encodes with the platform default charset, so the bytes that get signed
        // depend on that charset.
        return CertificateSigner.getInstance().attachedSign(context, certId, original.getBytes(), "YOUR_PFX_PASSWORD");
    }

    public static String detachedSign(Context context, String original, String certId) throws Exception {
        return CertificateSigner.getInstance().detachedSign(context, certId, original.getBytes(), "YOUR_PFX_PASSWORD");
    }

    public static void storeSignature(Context context, String signature, String certId) throws Exception {
        CertificateSigner.getInstance().importCertificate(context, certId, signature, "YOUR_PFX_PASSWORD");
    }

    public static String generateCertificate(Context context, String certId) throws Exception {
        return CertificateSigner.getInstance().createKeyPair(context, certId, "SHA1WithRSA", 1024);
    }

    /**
     * 判断证书是否存在
     */
    public static boolean hasCertificate(Context context, String certId) {
        File cert = new File(context.getFilesDir(), certId + ".pfx");
        return cert.exists();
    }
}
