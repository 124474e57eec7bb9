/*
 * Exposes certificate operations to page script through JavascriptInterface methods. Each method
 * takes a user id, delegates to one shared CertificateManager and reports its result through a
 * named invokeCallback callback. The existence check, import and signing use the file <id>_zd with
 * one fixed literal password, which must match across those calls.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.certificate;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

/**
 * 证书相关插件，创建密钥对，查看证书文件，导入证书，签名
 */
public class CertificatePlugin extends WebPlugin {
    /**
     * One manager per plugin keeps the key generated by createKey in memory until initZD stores
     * it.
     */
    private CertificateManager certificateManager = new CertificateManager();

    public CertificatePlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }

    //创建密钥对
    @JavascriptInterface
    public void createKey(String filePath) {
        // A blank id throws into the script bridge instead of invoking a callback.
        if (filePath == null || filePath.trim().length() == 0) {
            throw new RuntimeException("请传入userid");
        }
        // Passes the id without the _zd suffix, so the file it clears is <id>.pfx; a null request
        // from a failure reaches the callback as is.
        String csr = certificateManager.createRequest(context, filePath);
        invokeCallback("uexCertificatecbCreateKey", csr);
    }

    //查看文件是否存在
    @JavascriptInterface
    public void filesExists(String filePath) {
        if (filePath == null || filePath.trim().length() == 0) {
            throw new RuntimeException("请传入userid");
        }
        String certificateName = filePath + "_zd";
        // True only when the file opens with this password and contains a key entry with a
        // certificate.
        boolean fileExsited = certificateManager.loadCertificateInfo(context, certificateName, "KEYSTORE_PASSWORD") != null;
        invokeCallback("uexCertificatecbFilesExists", String.valueOf(fileExsited));
    }

    //导入证书
    @JavascriptInterface
    public void initZD(String filePath, String certificateStr) {
        if (filePath == null || filePath.trim().length() == 0) {
            throw new RuntimeException("请传入userid");
        }
        if (certificateStr == null || certificateStr.trim().length() == 0) {
            throw new RuntimeException("请传入content");
        }
        try {
            String certificateName = filePath + "_zd";
            certificateManager.importCertificate(context, certificateName, certificateStr, "KEYSTORE_PASSWORD");
            invokeCallback("uexCertificatecbInitZD", String.valueOf(true));
        } catch (Exception e) {
            invokeCallback("uexCertificatecbInitZD", String.valueOf(false));
            e.printStackTrace();
        }
    }

    //签名
    @JavascriptInterface
    public void sign(String filePath, String content) {
        if (filePath == null || filePath.trim().length() == 0) {
            throw new RuntimeException("请传入userid");
        }
        if (content == null || content.trim().length() == 0) {
            throw new RuntimeException("请传入content");
        }
        String certificateName = filePath + "_zd";
        try {
            String signStr = certificateManager.signData(context, certificateName, content.getBytes(), "KEYSTORE_PASSWORD");
            invokeCallback("uexCertificatecbSign", signStr);
        } catch (Exception e) {
            invokeCallback("uexCertificatecbSign", "");
            e.printStackTrace();
        }
    }
}
