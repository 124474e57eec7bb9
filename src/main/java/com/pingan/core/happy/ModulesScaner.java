/*
 * Checks module resource files against expected MD5 values listed in an RSA-encrypted JSON
 * manifest per module. When the "isCheckFileMD5" config is "true", loadManifest decrypts the
 * manifests of the core module and the given module and fills a shared map from absolute file path
 * to expected hash. onLoadResource posts a file path to a background HandlerThread, where the file
 * is hashed and compared; a mismatch is reported to the listener with code 2 and the module whose
 * directory holds the file. The map is written on the caller's thread and read on the scanner
 * thread, so every access locks on it. loadManifest has to run first, since a path with no entry
 * is skipped.
 */
package com.pingan.core.happy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pingan.core.happy.db.FinanceDBController;
import com.pingan.core.happy.entity.ModuleInfo;
import com.pingan.core.happy.listener.ModulesScanListener;
import com.pingan.core.happy.log.PALog;
import com.pingan.core.happy.utils.FileUtil;
import com.pingan.core.happy.utils.MD5;
import com.pingan.core.happy.utils.RSA;

import java.io.IOException;
import java.io.InputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 模块资源文件扫描，按文件清单校验资源的MD5值
 */
public class ModulesScaner {
    /* TAG */
    private static final String TAG = ModulesScaner.class.getSimpleName();

    /**
     * 全局实例
     */
    private static ModulesScaner sInstance;

    /**
     * Keyed by the strings ModuleInfo.getFileAbsolutePath returns; entries from every loadManifest
     * call pile up, because nothing in this class removes them.
     */
    private HashMap<String, String> manifestMD5Map = new HashMap<String, String>();

    /**
     * 扫描器使用异步线程完成
     */
    private Looper mScanerLooper;
    /**
     * Bound to the scanner thread's Looper, so each check posted through it runs off the caller's
     * thread, one at a time in posting order.
     */
    private ScanerHandler mScanerHandler;

    /**
     * 模块扫描异常上报接口
     */
    private ModulesScanListener modulesScanListener;

    /**
     * 模块包括core模块和其它模块
     */
    private ModuleInfo mCore;
    /**
     * Set together with mCore in loadManifest; used to tell which module a tampered file belongs
     * to.
     */
    private ModuleInfo mCurrentModule;

    /**
     * 私有构造函数
     */
    private ModulesScaner() {
        /*初始化Scaner事件循环线程*/
        HandlerThread scanerThread = new HandlerThread(ModulesScaner.class.getSimpleName());
        scanerThread.setName("ModulesScaner");
        // The thread has to be started before getLooper, which waits until the thread's Looper
        // exists.
        scanerThread.start();
        mScanerLooper = scanerThread.getLooper();
        mScanerHandler = new ScanerHandler(mScanerLooper);
    }

    /**
     * 计算文件md5值
     *
     * @param path 为访问文件的资源路径
     * @return 文件的MD5值，异常为空字符串
     */
    private String calculationMD5(final String path) {
        // Stays "" when reading fails, so an unreadable file never equals a non-empty manifest
        // hash and is reported as modified.
        String result = "";

        String Path = path;
        InputStream inputStream = null;
        byte[] byteData = null;

        if (Path.startsWith("file://"))
            Path = Path.replaceFirst("file://", "");

        try {
            inputStream = FileUtil.readFile(Path);

            byteData = FileUtil.readStream(inputStream);
            result = MD5.GetMD5Code(byteData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 加载清单文件
     * @param moduleInfo 传输的模块
     * @throws Exception
     */
    private void doLoadManifest(ModuleInfo moduleInfo) throws Exception {

        // The manifest file name comes from the "module_manifest" config key and is resolved
        // inside the module's directory.
        String fileUrl = moduleInfo.getAbsolutePath(PAConfig.getConfig("module_manifest"));
        long c = System.currentTimeMillis();
        String manifest = readManifest(fileUrl);
        PALog.i(TAG, "readManifest time:" + (System.currentTimeMillis() - c) + "  " + fileUrl);

        // readManifest returns null for an empty file, in which case this module adds nothing to
        // the map.
        if (manifest != null) {
            parseManifest(manifest, moduleInfo);
        }
    }

    /**
     * 资源导入时执行md5校验
     *
     * @param fileUrl 资源文件路径和名称
     */
    private void doOnLoadResource(String fileUrl) {
        /* 到manifest中寻找记录 */
        String md5Manifest;
        synchronized (manifestMD5Map) {
            md5Manifest = manifestMD5Map.get(fileUrl);
        }
        // A path with no manifest entry, or an empty one, is not checked at all.
        if (TextUtils.isEmpty(md5Manifest)) {
            PALog.v(TAG, "文件清单中，找不到该文件的MD5值，则认为该文件不需要校验MD5:" + fileUrl);
            return;
        }
        /* MD5计算 */
        if (!md5Manifest.equals(calculationMD5(fileUrl))) {
            PALog.w(TAG, "资源被篡改：" + fileUrl);
            /* 通过接口告知上层 */
            if (modulesScanListener != null){
                    // The owner is chosen by path prefix, core first, so a file under both
                    // prefixes is reported against core.
                    if(fileUrl.startsWith(mCore.getAbsolutePath(""))) {
                        modulesScanListener.onModuleScanException(2, "资源被篡改", mCore,fileUrl);
                    }else if(fileUrl.startsWith(mCurrentModule.getAbsolutePath(""))){
                        modulesScanListener.onModuleScanException(2, "资源被篡改", mCurrentModule,fileUrl);
                    }else{
                        modulesScanListener.onModuleScanException(2, "资源被篡改", null,fileUrl);
                    }
            }
        } else {
            PALog.i(TAG, "资源扫描安全：" + fileUrl);
        }
    }

    public static ModulesScaner getInstance() {
        if (sInstance == null) {
            synchronized (ModulesScaner.class) {
                if (sInstance == null) {
                    sInstance = new ModulesScaner();
                }
            }
        }
        return sInstance;
    }

    /**
     * 清单解析处理方法。
     *
     * @param manifest 清单字符串
     * @throws Exception 解析异常抛出
     */
    private void parseManifest(String manifest, ModuleInfo moduleInfo) throws Exception {
        // Each JSON key is a path relative to the module and each value its MD5; a key resolving
        // to a path already stored, e.g. from the core manifest, overwrites that entry.
        try {
            JSONObject jsonObj = new JSONObject(manifest);
            Iterator<String> iterator = jsonObj.keys();
            if (iterator != null) {
                String key;
                String value;
                while (iterator.hasNext()) {
                    key = iterator.next().toString();
                    // optString turns a JSON null into "", which doOnLoadResource treats as "no
                    // entry".
                    value = jsonObj.optString(key);

                    synchronized (manifestMD5Map) {
                        manifestMD5Map.put(moduleInfo.getFileAbsolutePath(key), value);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 清单文件读取，内容经RSA公钥解密。
     *
     * @return 清单文件数据字符串
     * @throws Exception 异常抛出
     */
    private String readManifest(final String fileUrl) throws Exception {
        // Decrypts the whole trimmed file content with a public key built from the "rsa_modulus"
        // and "rsa_exponent" config strings; any failure propagates to loadManifest's caller.
        try {
            String enJsonData = FileUtil.readFileToString(fileUrl);
            if (TextUtils.isEmpty(enJsonData))
                return null;

            RSAPublicKey publicKey = RSA.getPublicKey(PAConfig.getConfig("rsa_modulus"), PAConfig.getConfig("rsa_exponent"));
            String jsonData = RSA.decryptByPublicKey(enJsonData.trim(), publicKey);
            return jsonData;
        } catch (Exception e) {
            throw e;
        }
    }

    /************************************************************************************************************************************/
    /******* 异步线程处理 ***************************************************************************************************************/
    /************************************************************************************************************************************/
    /**
     * 具体事件处理控制Handler。
     */
    public final class ScanerHandler extends Handler {

        /**
         * 构造函数
         *
         * @param looper 事件循环
         */
        public ScanerHandler(Looper looper) {
            super(looper);
        }

        /**
         * What 1 means "verify the file whose path is in obj"; other codes are ignored.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // OBJ: String fileUrl
                    doOnLoadResource(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Exact string lookup, so the caller must build the path in the same form the manifest loader
     * stored it; returns null for an unlisted file.
     */
    public String getFileMD5(String fileUrl){
        /* 到manifest中寻找记录 */
        if(manifestMD5Map == null){
            return null;
        }
        String md5Manifest;
        synchronized (manifestMD5Map) {
            md5Manifest = manifestMD5Map.get(fileUrl);
        }
        return md5Manifest;
    }

    // 加载模块
    public void loadManifest(ModuleInfo moduleInfo)throws Exception{
          // 需要校验的传入core 和 当前版块的模块
            if("true".equalsIgnoreCase(PAConfig.getConfig("isCheckFileMD5"))){
                mCore = FinanceDBController.getInstance().getModuleDao().getModule("core");
                mCurrentModule = moduleInfo;
                doLoadManifest(mCore);
                doLoadManifest(mCurrentModule);
            }
    }

    /**
     * 给出的文件将校验MD5
     *
     * @param fileUrl 给出的文件
     */
    public void onLoadResource(String fileUrl) {
        // Returns at once; the hash check runs later on the scanner thread, and a mismatch reaches
        // only the listener.
        Message msg = Message.obtain(mScanerHandler);
        msg.what = 1;
        msg.obj = fileUrl;
        msg.sendToTarget();
    }

}
