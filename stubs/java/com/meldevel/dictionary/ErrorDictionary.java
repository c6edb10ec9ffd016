// Stand-in for the maker's framework library com.meldevel (not available): error messages by code.
package com.meldevel.dictionary;

import java.util.LinkedHashMap;

/** resource/ErrorDictionary{language}.txt: each text starts with its code, e.g. "MELDEVEL-00006: ...". */
public class ErrorDictionary {
    private static final LinkedHashMap mapCache = new LinkedHashMap();
    private static String mstrLanguage = "VN";

    public static void setCurrentLanguage(String strLanguage) {
        mstrLanguage = strLanguage;
    }

    public static String getString(String strCode, String... strParam) {
        Dictionary dic = Dictionary.getCachedDictionary("resource/ErrorDictionary" + mstrLanguage + ".txt", mapCache);
        String str = dic == null ? "" : dic.getString(strCode);
        return Dictionary.format(str, strParam);
    }
}
