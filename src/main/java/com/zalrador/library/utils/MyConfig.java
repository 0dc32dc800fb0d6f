/*
 * Loads settings from the XML resource named by configName into static maps: plain key-value pairs
 * go into configMap, and named lists of items go into listMap. Loading happens once, guarded by
 * isInited, until reSetConfigTAG clears that flag and loads again. A CONFIG_TAG element picks the
 * active environment. Each TAG block is read only when its name matches that environment, and
 * elements outside any TAG block are always read. Lookups and URL helpers only read the maps, so
 * init must run before they return anything.
 */
package com.zalrador.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class MyConfig {
    protected static final String TAG = MyConfig.class.getSimpleName();

    public static String configName = "upconfig";

    /**
     * Set before parsing starts, so a missing resource also counts as loaded, and only
     * reSetConfigTAG allows another attempt.
     */
    private static boolean isInited = false;
    private static HashMap<String, String> configMap = new HashMap<String, String>();
    private static HashMap<String, ArrayList<HashMap<String, String>>> listMap = new HashMap<String, ArrayList<HashMap<String, String>>>();

    @SuppressLint("NewApi")
    public static void init(Context context) {
        Log.w(TAG, TAG + ".init() IS_INIT=" + isInited + ": " + context);
        // Returns without setting isInited, so a later call with a real context can still load the
        // settings.
        if (context == null) {
            Log.i(TAG, "There is no Context. Is this on the lock screen?");
            return;
        } else if (!isInited) {
            isInited = true;
        } else {
            return;
        }
        // getIdentifier returns 0 when no XML resource of that name exists.
        int id = context.getResources().getIdentifier(configName, "xml", context.getPackageName());
        if (id == 0) {
            try {
                throw new Exception("res/xml/config.xml not found...", new FileNotFoundException());
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, configName + ".xml missing. Ignoring...");
            }
            return;
        }
        String configTag = "";
        boolean flagTag = false;
        boolean isConfigInTag = false;
        boolean isListTag = false;
        boolean isListItemTag = false;
        String currentListTag = "";
        ArrayList<HashMap<String, String>> currentList = null;
        HashMap<String, String> currentItem = null;

        Log.i(TAG, "init " + TAG + " begin =======================");
        XmlResourceParser xml = context.getResources().getXml(id);
        // Starting at -1 makes the first pass match neither branch, so the loop goes straight to
        // next().
        int eventType = -1;
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG) {
                String strNode = xml.getName();
                if ("CONFIG_TAG".equalsIgnoreCase(strNode)) {
                    String value = xml.getAttributeValue(null, "value");
                    // A value forced through reSetConfigTAG, or stored by getConfigTAG, overrides
                    // the file's CONFIG_TAG.
                    if (MyConfig.configTAG == null) {
                        if (value != null && !"".equals(value.trim())) {
                            configTag = value;
                            configMap.put(strNode, value);
                            Log.w(TAG, "当前配置的环境configTag=" + configTag);
                        }
                    } else {
                        configTag = configTAG;
                        configMap.put(strNode, configTAG);
                    }
                } else if ("TAG".equalsIgnoreCase(strNode)) {
                    isConfigInTag = true;
                    String value = xml.getAttributeValue(null, "name");
                    // configTag is filled only by an earlier CONFIG_TAG element, so CONFIG_TAG
                    // must come before the TAG blocks to select one of them.
                    if (value != null && configTag.equals(value.trim())) {
                        flagTag = true;
                    }
                } else if (flagTag || !isConfigInTag) {
                    String value = xml.getAttributeValue(null, "value");
                    String type = xml.getAttributeValue(null, "type");
                    // For example, a servers element with type="list" holding an item with a child
                    // host value="a" gives listMap servers → [{host=a}]. A second list with the
                    // same name replaces the first.
                    if (type != null && "list".equalsIgnoreCase(type.trim())) {
                        isListTag = true;
                        currentListTag = strNode;
                        currentList = new ArrayList<HashMap<String, String>>();
                        listMap.put(currentListTag, currentList);
                    }
                    if (isListTag) {
                        if ("ITEM".equalsIgnoreCase(strNode)) {
                            isListItemTag = true;
                            currentItem = new HashMap<String, String>();
                            currentList.add(currentItem);
                        } else if (isListItemTag) {
                            // Blank and missing values are dropped, both in list items and in
                            // plain settings.
                            if (value != null && !"".equals(value.trim())) {
                                currentItem.put(strNode, value);
                            }
                        }
                    } else if (value != null && !"".equals(value.trim())) {
                        configMap.put(strNode, value);
                        Log.d(TAG, strNode + " = " + value);
                    }
                }
            } else if (eventType == XmlResourceParser.END_TAG) {
                String strNode = xml.getName();
                if ("TAG".equalsIgnoreCase(strNode)) {
                    isConfigInTag = false;
                    flagTag = false;
                } else if (strNode.equalsIgnoreCase(currentListTag)) {
                    isListTag = false;
                } else if (isListTag) {
                    if ("ITEM".equalsIgnoreCase(strNode)) {
                        isListItemTag = false;
                    }
                }
            }
            try {
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "init " + TAG + " end =======================");
    }

    public static HashMap<String, String> getConfigMap() {
        return configMap;
    }

    public static String getConfig(String key) {
        return configMap.get(key);
    }

    public static ArrayList<HashMap<String, String>> getList(String key){
        return listMap.get(key);
    }

    private static String configTAG = null;

    /**
     * Also stores the loaded value in configTAG, which the next init prefers over the file's
     * value.
     */
    public static String getConfigTAG () {
        configTAG = configMap.get("CONFIG_TAG");
        return configTAG;
    }

    /**
     * Reloads without clearing the maps, so keys from the new parse overwrite old ones and keys
     * absent from it keep their earlier values.
     */
    public static void reSetConfigTAG(Context context, String configTAG) {
        MyConfig.configTAG = configTAG;
        isInited = false;
        init(context);
    }

    /**
     * Joins the hostname value with the named value. For example, hostname "H" and a name value of
     * "/login" give "H/login". A missing key becomes the text "null" in the result.
     */
    public static String getUrlByName(String name) {
        return configMap.get("hostname") + configMap.get(name);
    }

    public static String getUrlByName(String customHostName, String name) {
        return configMap.get(customHostName) + configMap.get(name);
    }

    public static String getRongUrlByName(String name) {
        return configMap.get("rongCloudHost") + configMap.get(name);
    }

    /**
     * The value lasts until a later init reads the same key from the file.
     */
    public static void setSelfDefineKV(String k, String v) {
        configMap.put(k, v);
    }
}
