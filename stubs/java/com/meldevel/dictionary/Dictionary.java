// Stand-in for the maker's framework library com.meldevel (not available): a key to text table, also used for form configs.
package com.meldevel.dictionary;

import com.meldevel.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** key=value lines in UTF-8; "\n", "\r", "\t" and "\\" in a value are escapes; lines starting with # are comments. */
public class Dictionary {
    private static Dictionary mdicBase;
    private final LinkedHashMap<String, String> mapValue = new LinkedHashMap<String, String>();
    private final DictionaryNode mndRoot = new DictionaryNode("", null);

    public Dictionary() {
    }

    /** Loads the file under Global.RESOURCE_DIR, or else the class-path resource. */
    public Dictionary(String strPath) throws IOException {
        InputStream in = FileUtil.openStream(strPath);
        if (in == null) {
            throw new IOException("File or resource " + strPath + " not found");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                strLine = strLine.trim();
                int iIndex = strLine.indexOf('=');
                if (strLine.startsWith("#") || iIndex <= 0) {
                    continue;
                }
                put(strLine.substring(0, iIndex).trim(), unescape(strLine.substring(iIndex + 1).trim()));
            }
        }
    }

    private static String unescape(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\' && i + 1 < str.length()) {
                char n = str.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void put(String strKey, String strValue) {
        mapValue.put(strKey, strValue);
        mndRoot.getNode(strKey, true).mstrValue = strValue;
    }

    public static void setBaseDictionary(Dictionary dic) {
        mdicBase = dic;
    }

    public static Dictionary getBaseDictionary() {
        return mdicBase;
    }

    /** A dictionary loaded once per path; null when the file is missing. */
    public static Dictionary getCachedDictionary(String strPath, Map mapCache) {
        synchronized (mapCache) {
            if (!mapCache.containsKey(strPath)) {
                Dictionary dic = null;
                try {
                    dic = new Dictionary(strPath);
                } catch (IOException ex) {
                }
                mapCache.put(strPath, dic);
            }
            return (Dictionary) mapCache.get(strPath);
        }
    }

    /** The text for the key; the base dictionary's when this one lacks it; "" when neither has it. */
    public String getString(String strKey) {
        String str = mapValue.get(strKey);
        if (str == null && mdicBase != null && mdicBase != this) {
            str = mdicBase.mapValue.get(strKey);
        }
        return str == null ? "" : str;
    }

    /** The text with {0}, {1}, ... filled from the parameters. */
    public String getString(String strKey, String... strParam) {
        return format(getString(strKey), strParam);
    }

    public static String format(String str, String... strParam) {
        for (int i = 0; strParam != null && i < strParam.length; i++) {
            str = str.replace("{" + i + "}", strParam[i] == null ? "" : strParam[i]);
        }
        return str;
    }

    public String getStringIgnoreCase(String strKey) {
        for (Map.Entry<String, String> ent : mapValue.entrySet()) {
            if (ent.getKey().equalsIgnoreCase(strKey)) {
                return ent.getValue();
            }
        }
        return "";
    }

    /** The display name of the dictionary's language. */
    public String getLanguage() {
        return getString("Language");
    }

    public DictionaryNode getRoot() {
        return mndRoot;
    }

    /** The node at a dotted key, or null. */
    public DictionaryNode getNode(String strKey) {
        return mndRoot.getNode(strKey, false);
    }
}
