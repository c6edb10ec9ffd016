// Stand-in for the maker's framework library com.meldevel (not available): string helpers.
package com.meldevel.util;

import java.util.Collection;

public class StringUtil {
    public static String nvl(Object objValue, String strDefault) {
        return objValue == null ? strDefault : objValue.toString();
    }

    /** Replaces every occurrence of strFind, taken literally. */
    public static String replaceAll(String str, String strFind, String strReplace) {
        return str == null ? null : str.replace(strFind, strReplace);
    }

    public static String[] toStringArray(Object obj) {
        if (obj == null) {
            return new String[0];
        }
        Object[] arr;
        if (obj instanceof Collection) {
            arr = ((Collection) obj).toArray();
        } else if (obj instanceof Object[]) {
            arr = (Object[]) obj;
        } else {
            arr = new Object[]{obj};
        }
        String[] strReturn = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            strReturn[i] = nvl(arr[i], "");
        }
        return strReturn;
    }
}
