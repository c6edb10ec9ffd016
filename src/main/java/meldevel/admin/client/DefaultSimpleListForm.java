/*
 * Builds a generic list form from configuration named by a key passed to the constructor, so one
 * class can serve many screens. The dotted key is turned into a slash path that the build helper
 * uses for the properties file and for a per-language dictionary cached across all instances.
 * Permission lookup uses the dotted key itself.
 */
package meldevel.admin.client;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.dictionary.Dictionary;
import com.meldevel.swing.BuildHelper;
import com.meldevel.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class DefaultSimpleListForm extends AppSimpleListForm {

    /**
     * Shared by all instances and indexed by dictionary file path, so each screen and language
     * loads its dictionary file once.
     */
    private static LinkedHashMap mapCache = new LinkedHashMap();
    private String mstrPassedKey;

    public DefaultSimpleListForm(String strPassedKey) throws Exception {

        // Set before the helper is built, because the helper's getKey callbacks read it.
        setPassedKey(strPassedKey);

        helper = new BuildHelper(this) {

            public String getKey(Class clazz) {
                // Only this class is redirected to the instance key. Example: a passed key
                // "sales.Order" becomes "sales/Order", giving configBase +
                // "sales/Order.properties".
                if (DefaultSimpleListForm.class.equals(clazz)) {
                    return DefaultSimpleListForm.this.getKey();
                } else {
                    return super.getKey(clazz);
                }
            }

            public String getKey() {
                return DefaultSimpleListForm.this.getKey();
            }

            public Dictionary getDictionary() {
                Dictionary fdic = Dictionary.getCachedDictionary(getDictionaryBase() + getKey() + DefaultDictionary.getCurrentLanguage() + ".txt",
                        mapCache);
                if (fdic == null) {
                    return new Dictionary();
                }
                return fdic;
            }
        };

        setTransmitter(AppClient.transmitter);
        String strFormProperties = helper.getConfigBase() + getKey() + ".properties";
        File fFormProperties = new File(strFormProperties);
        // The file system is checked first, then the class path. A missing file fails the
        // constructor before jbInit, and the class-path stream is opened only to prove the
        // resource exists.
        if (!fFormProperties.exists()) {
            InputStream in = getClass().getClassLoader().getResourceAsStream(strFormProperties);
            if (in == null) {
                throw new Exception("File or resource " + strFormProperties + " not found");
            } else {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        jbInit();

    }

    public String getKey() {
        return StringUtil.replaceAll(getPassedKey(), ".", "/");
    }

    public String getPassedKey() {
        return mstrPassedKey;
    }

    public void setPassedKey(String string) {
        mstrPassedKey = string;
    }

    public String getPermission() {
        return AppClient.getPermission(getPassedKey());
    }
}
