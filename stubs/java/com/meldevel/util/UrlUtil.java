// Stand-in for the maker's framework library com.meldevel (not available): opens an address in the desktop's browser.
package com.meldevel.util;

import java.awt.Desktop;
import java.net.URI;

public class UrlUtil {
    public static void openURL(Object objSource, String strUrl) {
        if (strUrl == null || strUrl.equals("")) {
            return;
        }
        try {
            Desktop.getDesktop().browse(new URI(strUrl));
        } catch (Exception ex) {
            try {
                new ProcessBuilder("xdg-open", strUrl).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
