// Stand-in for the maker's framework library com.meldevel (not available): date parsing.
package com.meldevel.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /** True when the whole text is a date in the pattern (strict). */
    public static boolean isDate(String strDate, String strPattern) {
        try {
            toDate(strDate, strPattern);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static Date toDate(String strDate, String strPattern) throws Exception {
        SimpleDateFormat fmt = new SimpleDateFormat(strPattern);
        fmt.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = fmt.parse(strDate, pos);
        if (date == null || pos.getIndex() != strDate.length()) {
            throw new AppException("MELDEVEL-00004", strDate);
        }
        return date;
    }
}
