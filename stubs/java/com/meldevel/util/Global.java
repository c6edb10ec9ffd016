// Stand-in for the maker's framework library com.meldevel (not available): application-wide settings.
package com.meldevel.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class Global {
    public static String APP_NAME = "";
    public static String APP_VERSION = "";
    /** Root under which resources are looked up on disk before the class path. */
    public static String RESOURCE_DIR = "";
    /** The user's own settings. */
    public static String FILE_CONFIG = System.getProperty("user.home", "") + "/config.txt";

    /** Loads a properties file (UTF-8), from disk under RESOURCE_DIR or as given, else from the class path. */
    public static Properties loadProperties(String strFile) throws IOException {
        Properties prt = new Properties();
        InputStream in = FileUtil.openStream(strFile);
        if (in == null) {
            throw new IOException("File or resource " + strFile + " not found");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            prt.load(reader);
        }
        return prt;
    }

    public static Hashtable loadHashtable(String strFile) throws IOException {
        return loadProperties(strFile);
    }

    public static void storeProperties(Properties prt, String strFile) throws IOException {
        try (OutputStream out = new FileOutputStream(strFile)) {
            prt.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), null);
        }
    }

    public static void storeHashtable(Hashtable tbl, String strFile) throws IOException {
        Properties prt = new Properties();
        for (Object obj : tbl.entrySet()) {
            Map.Entry ent = (Map.Entry) obj;
            prt.setProperty(String.valueOf(ent.getKey()), String.valueOf(ent.getValue()));
        }
        storeProperties(prt, strFile);
    }
}
