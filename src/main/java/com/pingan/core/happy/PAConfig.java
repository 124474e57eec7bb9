/*
 * Reads the XML resource named by configName once per process into static maps: plain key/value
 * settings in configMap, read through getConfig, and lists of item maps in listMap. Elements that
 * come before the first TAG element always apply. A CONFIG_TAG element names the active
 * environment, and after that only the children of the TAG block whose name matches it are read. A
 * child marked type="list" starts a list in which each ITEM becomes a map of its children's value
 * attributes. getConfig returns null for every key until init has run with a non-null context.
 */
package com.pingan.core.happy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pingan.core.happy.log.PALog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * config加载处理类
 */
public class PAConfig {

    protected final static String TAG = PAConfig.class.getSimpleName();
    /**
     * Public and static, so a different resource name can be set before init runs.
     */
    public static String configName = "config_pa_finance";

    /**
     * Set before the resource is looked up, so a missing XML file still counts as initialized and
     * later calls do nothing.
     */
    private static boolean IS_INIT;
    private static HashMap<String,String> configMap = new HashMap<String,String>();
    private static HashMap<String,ArrayList<HashMap<String, String>>> listMap = new HashMap<String,ArrayList<HashMap<String, String>>>();
    /**
     * When non-null, this environment name replaces the value of the file's CONFIG_TAG element.
     */
    private static String configTAG = null;

    /**
     * Returns the value of the application setting indicated by <code>id</code>.
     * Returns {@code null} if no value exists.
     */
    public static String getConfig(String id) {
        return configMap.get(id);
    }

    /**
     * 初始化参数。重复调用无效
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public static void init(Context context) {
        PALog.w(TAG, TAG + ".init() IS_INIT=" + IS_INIT + ": " + context);
        int id = 0;
        
        // Returns without setting IS_INIT, so a later call that has a context can still load the
        // file.
        if(context == null){
        	PALog.i(TAG, "There is no Context. Is this on the lock screen?");
        	return;
        }
       
        if (IS_INIT) {
            return;
        }
        IS_INIT = true;

        // getIdentifier gives 0 when no XML resource of that name exists in the package.
        id = context.getResources().getIdentifier(configName, "xml", context.getPackageName());

        if (id == 0) {
            PALog.w(TAG, configName + ".xml missing. Ignoring...");
            return;
        }

        PALog.i(TAG, "init " + TAG + " begin =======================");

        String currentConfigTag = "";
        // Starts at -1 so the first pass through the loop only advances the parser.
        int eventType = -1;
        // 尚未遇到任何TAG时，顶层配置项生效
        boolean beforeFirstTag = true;
        boolean currentConfigTagActive = false;
        boolean currentTagListActive = false;
        String currentListTag = "";
        ArrayList<HashMap<String, String>> currentList = null;
        boolean currentListActive = false;
        HashMap<String, String> currentHashMap = null;

        XmlResourceParser xml = context.getResources().getXml(id);

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            String value = null;

            if (eventType == XmlPullParser.START_TAG) {
                name = xml.getName();
                // The environment is only known once this element has been read, so CONFIG_TAG
                // must come before the TAG blocks it is meant to select.
                if (name.equalsIgnoreCase("CONFIG_TAG")) {
                    // 假设在配置文件中，CONFIG_TAG 不会出现 TAG内
                    value = xml.getAttributeValue(null, "value");
                    if (configTAG == null) {
                        if (value != null && !"".equals(value.trim())) {
                            // 获取当前的关键字 当前配置的环境
                            configMap.put(name, value);
                            currentConfigTag = value;
                            PALog.w(TAG, "当前配置的环境configTag=" + value);
                        }
                    } else {
                        currentConfigTag = configTAG;
                        configMap.put(name, configTAG);
                    }

                } else if (name.equalsIgnoreCase("TAG")) {
                    value = xml.getAttributeValue(null, "name");
                    // 匹配key
                    if (value != null && currentConfigTag.equals(value.trim())) {
                        currentConfigTagActive = true;
                    }
                    // From here on, elements outside a matching TAG block, including those between
                    // blocks, are ignored.
                    beforeFirstTag = false;
                } else if (beforeFirstTag || currentConfigTagActive) {
                    // 处理 list
                    name = xml.getName();
                    value = xml.getAttributeValue(null, "value");
                    String type = xml.getAttributeValue(null, "type");
                    // A list element replaces any earlier list with the same name in listMap.
                    if (type != null && "list".equalsIgnoreCase(type.trim())) {
                        currentListTag = name;
                        currentList = new ArrayList<HashMap<String, String>>();
                        listMap.put(name, currentList);
                        currentListActive = true;
                    }
                    // Inside a list, each ITEM opens a new map, and non-empty value attributes of
                    // the elements under it become its entries; elements outside an ITEM add
                    // nothing.
                    if (currentListActive) {
                        if (name.equalsIgnoreCase("ITEM")) {
                            currentHashMap = new HashMap<String, String>();
                            currentList.add(currentHashMap);
                            currentTagListActive = true;
                        } else if (currentTagListActive) {
                            if (value != null && !"".equals(value.trim())) {
                                PALog.d(TAG, "currentListTag = " + currentListTag + " " + name + " = " + value);
                                currentHashMap.put(name, value);
                            }
                        }
                    } else {
                        // Later entries overwrite earlier ones, so a key set at top level and
                        // again in the matching TAG block ends with the block's value.
                        if (value != null && !"".equals(value.trim())) {
                            configMap.put(name, value);
                            PALog.d(TAG, name + " = " + value);
                        }
                    }

                }
            } else if (eventType == XmlPullParser.END_TAG) {
                name = xml.getName();
                // Closing a TAG ends its block; closing the element named by currentListTag ends
                // the list; closing an ITEM stops filling the current map.
                if (name.equalsIgnoreCase("TAG")) {
                    currentConfigTagActive = false;
                } else if (name.equalsIgnoreCase(currentListTag)) {
                    currentListActive = false;
                } else if (currentListActive) {
                    if (name.equalsIgnoreCase("ITEM"))
                        currentTagListActive = false;
                }
            }

            try {
                // Parser errors are printed and the loop goes on to ask the parser for the next
                // event.
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        xml.close();

        PALog.i(TAG, "init " + TAG + " end =======================");
    }
 
}
