// Stand-in for the maker's framework library com.meldevel (not available): the program's log.
package com.meldevel.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
    public static final LogUtil log = new LogUtil();

    public void error(String strMessage, Throwable e) {
        Logger.getLogger("meldevel").log(Level.SEVERE, strMessage, e);
    }
}
