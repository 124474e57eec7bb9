package com.evtanix.plat.kaihu.util;

import android.content.Context;

import app.certificate.CertificateSigner;

import java.io.File;

public class CertificateUtil {

    public static String encrypt(Context context, String original, String qsId2) throws Exception {
        return CertificateSigner.getInstance().attachedSign(context, qsId2, original.getBytes(), "YOUR_PFX_PASSWORD");
    }

    public static String decrypt(Context context, String cert, String qsId2) throws Exception {
        return CertificateSigner.getInstance().detachedSign(context, qsId2, cert.getBytes(), "YOUR_PFX_PASSWORD");
    }

    public static void storeSignature(Context context, String signature, String qsId2) throws Exception {
        CertificateSigner.getInstance().importCertificate(context, qsId2, signature, "YOUR_PFX_PASSWORD");
    }

    public static String generateCertificate(Context context, String qsId2) throws Exception {
        return CertificateSigner.getInstance().createKeyPair(context, qsId2, "SHA1WithRSA", 1024);
    }

    /**
     * 判断证书是否存在
     */
    public static boolean hasCertificate(Context context, String qsid2) {
        File cert = new File(context.getFilesDir(), qsid2 + ".pfx");
        return cert.exists();
    }
}
