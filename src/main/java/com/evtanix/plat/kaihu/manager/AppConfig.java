/*
 * Reads settings from three properties files (config, svnver and testver) and joins selected
 * values into a cookie string. Each file is loaded on its first lookup and cached in its own
 * field. If a load throws, or finds no stream, the field stays null, so the next lookup tries
 * again. One shared instance is built from the application context of the first caller.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.apkplugin.PluginContextWrapper;
import com.evtanix.plat.kaihu.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AppConfig {
    /**
     * Set on the first getInstance call and kept after that.
     */
    private static AppConfig instance;

    private Context context;
    private Properties configProperties;
    private Properties svnVerProperties;
    private Properties testVerProperties;

    public AppConfig(Context context) {
        this.context = context;
    }

    /**
     * The first context passed decides which context every later lookup uses; context arguments on
     * later calls are ignored.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            // A plugin wrapper is unwrapped first, so the stored context is the base context's
            // application context rather than the wrapper's.
            if (context instanceof PluginContextWrapper) {
                context = ((PluginContextWrapper) context).getBaseContext();
            }
            instance = new AppConfig(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns null rather than an empty Properties when openFileOrAsset gives no stream. The
     * finally block closes the stream even when parsing throws, and the IOException still reaches
     * the caller. Text is decoded as UTF-8 through the reader, not as the ISO-8859-1 that
     * Properties.load(InputStream) assumes.
     */
    private Properties loadProperties(String fileName) throws IOException {
        InputStream stream = StreamUtils.openFileOrAsset(context, fileName);

        Properties properties = null;
        if (stream != null) {
            try {
                properties = new Properties();
                properties.load(new InputStreamReader(stream, "UTF-8"));
            } finally {
                stream.close();
            }
        }

        return properties;
    }

    /**
     * An IOException returns null without caching anything. A null result from loadProperties also
     * leaves the field null, so both cases retry on the next call.
     */
    public String getSvnVer(String key) {
        if (svnVerProperties == null) {
            try {
                svnVerProperties = loadProperties("svnver.properties");
            } catch (IOException e) {
                return null;
            }
        }

        return svnVerProperties != null ? svnVerProperties.getProperty(key) : null;
    }

    /**
     * Same lazy-load and retry rule as getSvnVer, applied to testver.properties.
     */
    public String getTestVer(String key) {
        if (testVerProperties == null) {
            try {
                testVerProperties = loadProperties("testver.properties");
            } catch (IOException e) {
                return null;
            }
        }

        return testVerProperties != null ? testVerProperties.getProperty(key) : null;
    }

    /**
     * The eight base entries are always written; a missing value appears as the text null (for
     * example sc_for=null;) because StringBuffer appends a null String that way. Example: with
     * app=a and nothing else set, the result begins sc_app=a;sc_for=null; and ends
     * sc_channelid=null;.
     */
    public String buildCookieString() {
        String app = getConfigValue("app");
        String forValue = getConfigValue("for");
        String forProValue = getConfigValue("for_pro");
        String progid = getConfigValue("progid");
        String proProgid = getConfigValue("progid_pro");
        String qsid = getConfigValue("qsid");
        String sourceid = getConfigValue("sourceid");
        String channelid = getConfigValue("channelid");
        String gitVersion = getSvnVer("svnver");
        String testVersion = getTestVer("testver");
        String dev = getConfigValue("dev");

        StringBuffer sb = new StringBuffer();
        sb.append("sc_app=");
        sb.append(app);
        sb.append(";");
        sb.append("sc_for=");
        sb.append(forValue);
        sb.append(";");
        sb.append("sc_forPro=");
        sb.append(forProValue);
        sb.append(";");
        sb.append("sc_progid=");
        sb.append(progid);
        sb.append(";");
        sb.append("sc_proProgid=");
        sb.append(proProgid);
        sb.append(";");
        sb.append("sc_qsid=");
        sb.append(qsid);
        sb.append(";");
        sb.append("sc_sourceid=");
        sb.append(sourceid);
        sb.append(";");
        sb.append("sc_channelid=");
        sb.append(channelid);
        sb.append(";");
        // The version and dev entries are added only when non-empty, so missing values are left
        // out rather than written as null.
        if (!TextUtils.isEmpty(gitVersion)) {
            sb.append("sc_gitVersion=" + gitVersion + ";");
        }
        if (!TextUtils.isEmpty(testVersion)) {
            sb.append("sc_testVersion=" + testVersion + ";");
        }
        if (!TextUtils.isEmpty(dev)) {
            sb.append("sc_dev=" + dev + ";");
        }

        return sb.toString();
    }

    /**
     * Used by buildCookieString for every base key, so config.properties is parsed once per
     * successful load, not once per key.
     */
    public String getConfigValue(String key) {
        if (configProperties == null) {
            try {
                configProperties = loadProperties("config.properties");
            } catch (IOException e) {
                return null;
            }
        }

        return configProperties != null ? configProperties.getProperty(key) : null;
    }
}
