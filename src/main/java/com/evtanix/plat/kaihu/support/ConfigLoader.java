/*
 * Lazily reads three properties files through InputStreamUtil and returns their values by key,
 * plus a semicolon-joined summary of selected keys. Each getter loads its file on first use and
 * caches the resulting Properties in its own field. If the stream is missing or loading throws,
 * that field stays null, so the getter returns null and the next call tries again. getInstance
 * keeps one shared loader bound to the application context, but the public constructor can also
 * create separate loaders, each with its own caches.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.util.InputStreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ConfigLoader
{
    private Properties configProps;
    private Properties svnProps;
    private Properties testProps;
    private Context context;
    private static ConfigLoader instance;

    public ConfigLoader(Context context)
    {
        this.context = context;
    }

    public static ConfigLoader getInstance(Context context)
    {
        if (instance == null) {
            // Storing the application context rather than the caller's keeps an Activity from
            // being held for the life of the shared instance.
            instance = new ConfigLoader(context.getApplicationContext());
        }
        return instance;
    }

    private Properties loadProperties(String path) throws IOException
    {
        // A null stream makes this return null instead of throwing, which the getters treat the
        // same as a missing value.
        InputStream is = InputStreamUtil.openInputStream(context, path);
        if (is != null) {
            Properties props = new Properties();
            // Reading through a UTF-8 reader lets non-ASCII values load correctly; Properties.load
            // on a raw InputStream would decode it as ISO-8859-1.
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            props.load(reader);
            is.close();
            return props;
        } else {
            return null;
        }
    }

    /**
     * The first eight entries are always appended, and a missing key appends the literal text
     * null, for example "sc_app=null;". The last three are added only when non-empty. Two labels
     * differ from their keys: for_pro becomes sc_forPro and progid_pro becomes sc_proProgid.
     */
    public String buildInfoString()
    {
        String sc_app = getConfig("app");
        String sc_for = getConfig("for");
        String sc_for_pro = getConfig("for_pro");
        String sc_progid = getConfig("progid");
        String sc_progid_pro = getConfig("progid_pro");
        String sc_qsid = getConfig("qsid");
        String sc_sourceid = getConfig("sourceid");
        String sc_channelid = getConfig("channelid");
        // Read from svnver.properties under key svnver but emitted with the label sc_gitVersion.
        String sc_gitVersion = getSvnVer("svnver");
        String sc_testVersion = getTestVer("testver");
        String sc_dev= getConfig("dev");

        StringBuffer sb = new StringBuffer();
        sb.append("sc_app=").append(sc_app).append(";");
        sb.append("sc_for=").append(sc_for).append(";");
        sb.append("sc_forPro=").append(sc_for_pro).append(";");
        sb.append("sc_progid=").append(sc_progid).append(";");
        sb.append("sc_proProgid=").append(sc_progid_pro).append(";");
        sb.append("sc_qsid=").append(sc_qsid).append(";");
        sb.append("sc_sourceid=").append(sc_sourceid).append(";");
        sb.append("sc_channelid=").append(sc_channelid).append(";");
        if (!TextUtils.isEmpty(sc_gitVersion)) {
             sb.append("sc_gitVersion="+sc_gitVersion+";");
         }
        if (!TextUtils.isEmpty(sc_testVersion)){
            sb.append("sc_testVersion="+sc_testVersion+";");
        }

        if (!TextUtils.isEmpty(sc_dev)) {
            sb.append("sc_dev="+sc_dev+";");
        }

        return sb.toString();
    }

    public String getConfig(String key)
    {
        if (configProps == null) {
            try {
                configProps = loadProperties("config.properties");
            } catch (IOException e) {
                return null;
            }
        }
        // Null when the file could not be opened, so a missing config reads the same as a missing
        // key.
        return configProps == null ? null : configProps.getProperty(key);
    }
    public String getSvnVer(String key)
    {
        if (svnProps==null){
            try {
                svnProps = loadProperties("svnver.properties");
            } catch (IOException e) {
                return null;
            }
        }

        return svnProps == null ? null : svnProps.getProperty(key);
    }

    public String getTestVer(String key){
        if (testProps==null){
            try {
                testProps = loadProperties("testver.properties");
            } catch (IOException e) {
                return null;
            }
        }
        return testProps == null ? null : testProps.getProperty(key);
    }
}
