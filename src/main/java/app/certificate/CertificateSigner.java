/*
 * Wraps one shared CertificateManager in a process-wide singleton, which generates a key pair with
 * a signing request, stores an issued certificate, and produces attached or detached signatures.
 * Each signing call resets the manager, loads the certificate for certId with the password and
 * then signs. All callers therefore act on one manager state, and calls that overlap would read
 * and change the same state. Key generation resets the manager, binds it to the id, generates the
 * pair and builds the CSR, in that order.
 */
package app.certificate;

import android.content.Context;

import com.jalvirex.certificate.exception.CertificateNullException;
import com.jalvirex.certificate.exception.ParseCertificateException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

public final class CertificateSigner {
    /**
     * Created eagerly at class load. The constructor takes the manager's own singleton, so every
     * caller of this class works on the same CertificateManager.
     */
    private static final CertificateSigner instance = new CertificateSigner();
    private boolean initialized = false;
    private CertificateManager certManager;

    private CertificateSigner(){
        this.certManager = CertificateManager.getInstance();
    }

    public static CertificateSigner getInstance(){
        return instance;
    }

    /**
     * Differs from attachedSign only in the false flag passed to sign and in the prefix of the
     * error message.
     */
    public String detachedSign(Context context, String certId, byte[] msg, String passwd)throws Exception{
        try{
            // Reset comes first so that state left by an earlier load or key generation does not
            // carry into this signature.
            certManager.reset();
            certManager.loadCertificate(context, certId, passwd);
            return certManager.sign(msg, false);
        }catch (Exception e){
            // The new Exception keeps only the original message text; the original type and stack
            // trace are dropped.
            throw new Exception("detachedSign签名失败，出错信息：" + e.getMessage());
        }
    }

    /**
     * Returns the CSR from createCsr, or "" if prepareCsr fails. Provider and algorithm failures
     * from generateKeyPair are printed and rethrown, so the CSR steps do not run.
     */
    public String createKeyPair(Context context,String certid,String signatureAlgorithm,int keyLength) throws InvalidKeyException,NoSuchAlgorithmException,NoSuchProviderException,SignatureException{
        certManager.reset();
        // Runs after reset, so the fresh manager state is bound to certid before keys are
        // generated.
        init(context, certid);
        try {
            // The provider "BC" and the algorithm "RSA" are fixed here. Only keyLength comes from
            // the caller, and signatureAlgorithm is used only later by createCsr.
            certManager.generateKeyPair("BC","RSA",keyLength);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            throw e;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            certManager.prepareCsr();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Exceptions thrown by createCsr itself are not caught here and propagate as declared.
        String csrBase64 = certManager.createCsr(signatureAlgorithm);
        return csrBase64;
    }

    public void importCertificate(Context context,String certid,String certStr,String passwd) throws ParseCertificateException,CertificateNullException,KeyStoreException,CertificateException,NoSuchAlgorithmException,IOException{
        // There is no reset here. saveCertificate stores what parseCertificate has just left in
        // the shared manager, so the two calls must run in this order.
        certManager.parseCertificate(certStr);
        certManager.saveCertificate(context, certid, passwd);
    }

    public String attachedSign(Context context, String certId,byte[] msg,String passwd)throws Exception{
        try{
            certManager.reset();
            certManager.loadCertificate(context, certId, passwd);
            return certManager.sign(msg, true);
        }catch (Exception e){
            throw new Exception("attachedSign签名失败，出错信息：" + e.getMessage());
        }
    }

    /**
     * Delegates straight to the manager. It is public so callers can also bind the manager to an
     * id outside createKeyPair.
     */
    public void init(Context context, String certid) {
        this.certManager.init(context, certid);
    }
}
