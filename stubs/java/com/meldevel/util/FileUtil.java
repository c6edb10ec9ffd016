// Stand-in for the maker's framework library com.meldevel (not available): resource lookup.
package com.meldevel.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtil {
    /** The file under Global.RESOURCE_DIR (or as given) when it exists, else the class-path resource, else null. */
    public static URL getResource(String strPath) {
        File f = new File(Global.RESOURCE_DIR.equals("") ? strPath : Global.RESOURCE_DIR + "/" + strPath);
        if (!f.isFile()) {
            f = new File(strPath);
        }
        if (f.isFile()) {
            try {
                return f.toURI().toURL();
            } catch (MalformedURLException ex) {
            }
        }
        return FileUtil.class.getClassLoader().getResource(strPath);
    }

    public static InputStream openStream(String strPath) throws IOException {
        URL url = getResource(strPath);
        return url == null ? null : url.openStream();
    }
}
