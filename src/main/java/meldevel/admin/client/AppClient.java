/*
 * Holds the admin client's shared static state: a session property store seeded from the client
 * configuration file, the permission table, the login flag, the main container and the transmitter
 * used to reach the server. The static initializer fills the store first. reset then lets applet
 * parameters or system properties override the server settings and builds the servlet transmitter,
 * so reset has to run before sendRequest, getPolicy or the session-key methods. Permission lookups
 * depend on setPermissionInfo having sorted the rows, and the password checks fetch their limits
 * from server policy on every call.
 */
package meldevel.admin.client;

import com.meldevel.swing.WindowManager;
import com.meldevel.transport.ExpireListener;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.AppTransmitter;
import com.meldevel.transport.client.ServletTransmitter;
import com.meldevel.util.AppException;
import com.meldevel.util.CollectionUtil;
import com.meldevel.util.Global;
import com.meldevel.util.StringUtil;

import java.awt.Container;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

public final class AppClient {

    public final static String IMAGE_PATH = "resource/meldevel/admin/client/image/";
    public static String COPY_RIGHT = "MELDEVEL";
    public static String VENDOR = "MELDEVEL";

    public static ImageIcon getIcon(String strIconPath) {
        return new ImageIcon(com.meldevel.util.FileUtil.getResource(strIconPath));
    }
    /**
     * Session store behind getSessionValue and setSessionValue; a key that was never set reads as
     * an empty string.
     */
    private static Properties mprtConfig = new Properties();
    /**
     * Permission rows: column 0 is matched against a module name and column 1 holds the permission
     * text that gets concatenated. setPermissionInfo keeps the rows sorted by both columns.
     */
    private static Vector mvtPermission = new Vector();
    private static boolean mbLoginStatus = false;
    private static Container mappMain = null;
    /**
     * Null until reset assigns it; sendRequest, getPolicy, getSessionKey and setSessionKey all go
     * through it.
     */
    public static AppTransmitter transmitter;
    public static String mstrCurrentUser = "";
    public static String mstrSessionUser = "sessionUserName";
    public final static String CLIENT_CONFIG_FILE = "configuration/client.txt";

    static {
        // Registers this package's generic form as the window manager's default before any
        // configuration is read.
        WindowManager.setDefaultWindowClass(DefaultSimpleListForm.class);
        //load resource
        try {
            // Any failure while loading or reading the file is swallowed, so the store simply
            // keeps the keys it had, and reset's overrides become the only source of server
            // settings.
            Properties prt = Global.loadProperties(CLIENT_CONFIG_FILE);
            String strResourcePath = prt.getProperty("ResourceDir");
            if (strResourcePath != null && !strResourcePath.equals("")) {
                Global.RESOURCE_DIR = strResourcePath;
            }
            // A key missing from the file returns null, which setSessionValue ignores, so that key
            // stays unset and later reads as "".
            setSessionValue("Server.Host", prt.getProperty("Server.Host"));
            setSessionValue("Server.Class", prt.getProperty("Server.Class"));
            setSessionValue("Encrypt.Algorithm", prt.getProperty("Encrypt.Algorithm"));
            setSessionValue("Link.Report",prt.getProperty("Link.Report"));
            setSessionValue("Link.Help", prt.getProperty("Link.Help"));
            
        } catch (Exception e) {
        }

    }

    /**
     * Rows are treated as duplicates when every listed column is equal. Example: rows [A,1],
     * [B,2], [A,3] with iIndex {0} sort to A, A, B; the first two match, so the result is false.
     * With fewer than two rows the result is always true.
     */
    public static boolean checkVectorUnique(Vector vtTable, int[] iIndex) {
        if (vtTable.size() < 2) {
            return true;
        }
        //CheckUnique
        Vector vtTemp = CollectionUtil.cloneVector(vtTable);
        //sort
        CollectionUtil.sort2DVector(vtTemp, iIndex);
        Vector vtOldRow = (Vector) vtTemp.elementAt(0);
        for (int i = 1; i < vtTemp.size(); i++) {
            Vector vtNewRow = (Vector) vtTemp.elementAt(i);
            boolean bEquals = true;
            for (int j = 0; j < iIndex.length && bEquals; j++) {
                if (!vtNewRow.elementAt(iIndex[j]).equals(vtOldRow.elementAt(iIndex[j]))) {
                    bEquals = false;
                }
            }
            if (bEquals) {
                return false;
            } else {
                vtOldRow = vtNewRow;
            }
        }
        return true;
    }

    public static void reset(Container app) {
        setMainApplet(app);
        //load resource
        try {
            // An empty ResourceDir (the default for a missing key) leaves Global.RESOURCE_DIR
            // unchanged.
            String strResourcePath = AppClient.getSessionValue("ResourceDir");
            if (strResourcePath != null && !strResourcePath.equals("")) {
                Global.RESOURCE_DIR = strResourcePath;
            }
            //reset session
            if (app instanceof java.applet.Applet) {
                // A missing applet parameter falls back to the value already in the store, so file
                // settings survive unless they are overridden.
                setSessionValue("Server.Host", StringUtil.nvl(((java.applet.Applet) app).getParameter("Server.Host"),
                        getSessionValue("Server.Host")));
                setSessionValue("Server.Class", StringUtil.nvl(((java.applet.Applet) app).getParameter("Server.Class"),
                        getSessionValue("Server.Class")));
                setSessionValue("Encrypt.Algorithm", StringUtil.nvl(((java.applet.Applet) app).getParameter("Encrypt.Algorithm"),
                        getSessionValue("Encrypt.Algorithm")));
            }else {
                // Outside an applet, JVM system properties such as -DServer.Host play the same
                // overriding role.
                setSessionValue("Server.Host", StringUtil.nvl(System.getProperty("Server.Host"),
                        getSessionValue("Server.Host")));
                setSessionValue("Server.Class", StringUtil.nvl(System.getProperty("Server.Class"),
                        getSessionValue("Server.Class")));
                setSessionValue("Encrypt.Algorithm", StringUtil.nvl(System.getProperty("Encrypt.Algorithm"),
                        getSessionValue("Encrypt.Algorithm")));
                
            }
        } catch (Exception e) {
        }

        // Expiry callbacks reach the container only if it implements ExpireListener; otherwise the
        // transmitter is built with a null listener.
        if (app instanceof ExpireListener) {
            transmitter = new ServletTransmitter(getSessionValue("Server.Host"),
                    getSessionValue("Server.Class"),
                    (ExpireListener) app);
        } else {
            transmitter = new ServletTransmitter(getSessionValue("Server.Host"),
                    getSessionValue("Server.Class"),
                    (ExpireListener) null);
        }
        transmitter.setPackage("meldevel.admin.server.");

    }

    /**
     * Returns "" rather than null for unknown keys, which is why the callers compare against "".
     */
    public static String getSessionValue(String strParam) {
        return mprtConfig.getProperty(strParam, "");
    }

    /**
     * Null values are skipped, so a missing source value never erases an earlier one.
     */
    public static void setSessionValue(String strParam, String strValue) {
        if (strValue != null) {
            mprtConfig.setProperty(strParam, strValue);
        }
    }

    /**
     * Joins the column-1 text of every row whose column 0 matches the module name. Example: rows
     * [Users, "A"] and [Users, "E"] give "AE" for "Users". An empty table gives "".
     */
    public static String getPermission(String strModuleName) {
        if (mvtPermission == null ||
                mvtPermission.size() == 0) {
            return new String("");
        }
        Vector vtValue = CollectionUtil.filterSorted2DVector(
                mvtPermission,
                new Object[]{strModuleName},
                new int[]{0});
        String strReturn = "";
        for (int i = 0; i < vtValue.size(); i++) {
            strReturn += (String) ((Vector) vtValue.elementAt(i)).elementAt(1);
        }
        return strReturn;
    }

    public static void clearPermissionInfo() {
        mvtPermission = new Vector();
    }

    /**
     * Sorts the caller's vector and keeps that same vector. The sort by module then permission is
     * what the filtered lookup in getPermission relies on.
     */
    public static void setPermissionInfo(Vector vtValue) throws Exception {
        //sort array second key to binary search
        CollectionUtil.sort2DVector(vtValue, new int[]{0, 1});
        mvtPermission = vtValue;
    }

    public static boolean getLoginStatus() {
        return mbLoginStatus;
    }

    public static void setLoginStatus(boolean bLoginStatus) {
        mbLoginStatus = bLoginStatus;
    }

    public static void setMainApplet(Container app) {
        mappMain = app;
    }

    public static Container getMainApplet() {
        return mappMain;
    }

    public static Packet sendRequest(String strClass, String strFunctionName, Packet request) throws Exception {
        return transmitter.sendRequest(strClass, strFunctionName, request);
    }

    public static String getSessionKey() {
        return transmitter.getSessionKey();
    }

    /**
     * Fetches the whole policy table from the server on each call and binary-searches column 0, so
     * the rows must come back sorted by name. Returns "" for an unknown name and for any failure,
     * after printing the stack trace.
     */
    public static String getPolicy(String strName) {
        //loadPolicyvector
        try {
            Packet request = TransportFactory.createPacket();
            Packet response = sendRequest("CommonBean", "getPolicy", request);
            Vector vtPolicy = (Vector) response.getReturn();
            //binarsearch
            Vector vtValue = new Vector();
            vtValue.addElement(strName);
            int iIndex = CollectionUtil.binarySearch2DVector(vtPolicy, vtValue, new int[]{0});
            if (iIndex < 0) {
                return "";
            }
            vtValue = (Vector) vtPolicy.elementAt(iIndex);
            return vtValue.elementAt(1).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /** Refuses (context validatePassword) a password shorter than the policy's minimum, or weak when a strong one is required. */
    public static void validatePassword(String strPassword) throws AppException {
        // An empty minimum, meaning no policy or a failed fetch, skips the length check. Example:
        // a minimum of "8" rejects "abc12" (5 characters) with the minimum passed in the error
        // details.
        String strMinimum = getPolicy("MINIMUM_PASSWORD_LENGTH");
        if (!strMinimum.equals("") && strPassword.length() < Integer.parseInt(strMinimum)) {
            Vector vtInfo = new Vector();
            vtInfo.addElement(strMinimum);
            throw new AppException("MELDEVEL-00010", vtInfo, "validatePassword");
        }
        // Any non-empty REQUIRE_STRONG_PASSWORD value enables this check, which requires at least
        // one letter in any script and one digit. "secret" fails, "secret1" passes.
        if (!getPolicy("REQUIRE_STRONG_PASSWORD").equals("") && !(strPassword.matches(".*\\p{L}.*") && strPassword.matches(".*\\d.*"))) {
            throw new AppException("MELDEVEL-00017", null, "validatePassword");
        }
    }

    public static void setSessionKey(String strSessionKey) {
        transmitter.setSessionKey(strSessionKey);
    }
}
