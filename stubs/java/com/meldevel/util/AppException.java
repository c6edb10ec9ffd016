// Stand-in for the maker's framework library com.meldevel (not available): an application error.
package com.meldevel.util;

import com.meldevel.dictionary.ErrorDictionary;

/** An error with a reason code, the values for its message's {0}, {1}, and the context it came from. */
public class AppException extends Exception {
    private final String mstrReason;
    private Object mobjInfo;
    private String mstrContext = "";

    public AppException(String strReason) {
        super(strReason);
        mstrReason = strReason;
    }

    public AppException(String strReason, Object objInfo) {
        this(strReason);
        mobjInfo = objInfo;
    }

    public AppException(String strReason, Object objInfo, String strContext) {
        this(strReason, objInfo);
        mstrContext = StringUtil.nvl(strContext, "");
    }

    public String getReason() {
        return mstrReason;
    }

    public Object getInfo() {
        return mobjInfo;
    }

    public String getContext() {
        return mstrContext;
    }

    /** The error dictionary's text for the reason, which starts with the code, else the reason itself. */
    public String getMessage() {
        String str = ErrorDictionary.getString(mstrReason, StringUtil.toStringArray(mobjInfo));
        return str.equals("") ? mstrReason : str;
    }
}
