// Stand-in for the maker's framework library com.meldevel (not available): the application-wide language and its common texts.
package com.meldevel.dictionary;

import java.util.LinkedHashMap;

/** resource/DefaultDictionary{language}.txt holds the language's name (key Language) and the texts every form shares. */
public class DefaultDictionary {
    private static final LinkedHashMap mapCache = new LinkedHashMap();
    private static String mstrLanguage = "VN";

    public static String getCurrentLanguage() {
        return mstrLanguage;
    }

    public static void setCurrentLanguage(String strLanguage) {
        mstrLanguage = strLanguage;
    }

    public static Dictionary getDictionary(String strLanguage) {
        Dictionary dic = Dictionary.getCachedDictionary("resource/DefaultDictionary" + strLanguage + ".txt", mapCache);
        return dic == null ? new Dictionary() : dic;
    }

    public static String getString(String strKey) {
        return getDictionary(mstrLanguage).getString(strKey);
    }

    /** The languages named by the base dictionary's SupportedLanguage (comma separated), else the current one. */
    public static String[] getSupportedLanguage() {
        String str = Dictionary.getBaseDictionary() == null ? "" : Dictionary.getBaseDictionary().getString("SupportedLanguage");
        return str.equals("") ? new String[]{mstrLanguage} : str.split("\\s*,\\s*");
    }
}
