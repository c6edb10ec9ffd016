/*
 * Opens client windows by name. Names starting with "EXPRESS:" in any letter case get a
 * server-built window, and all other names go to WindowManager. For the server path, the requested
 * name is sent to ExpressConfigBean.loadModule. The class named in the CLASSNAME reply is then
 * built by reflection with a map holding the definition, the dictionary and the names. initExpress
 * must store the shared transmitter first, or check() throws.
 */
package meldevel.express.client;

import com.meldevel.swing.WindowManager;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.AppTransmitter;

import java.awt.Window;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ExpressWindowUtil {
    /**
     * Shared by every express call; it stays null until initExpress is called.
     */
    private static AppTransmitter mTransmitter = null;
    
    public static void initExpress(AppTransmitter transmitter) {
        if (null==transmitter) {
            throw new NullPointerException("transmitter");
        }
        mTransmitter = transmitter;
    }
    
    public static void check() {
        if (null==mTransmitter) {
            throw new RuntimeException("Express doesn't initiate");
        }
    }
    
    public static boolean isExpressModule(String strClassname) {
        if (null==strClassname) {
            return false;
        }
        if (strClassname.equals("")) {
            return false;
        }

        // The check ignores case, so "express:Orders" also qualifies; null and empty names return
        // false before this point.
        return strClassname.toUpperCase().startsWith("EXPRESS:");
    }
    
    public static Window createExpressWindow(String strClassName) throws Exception {
        check();
        Packet request = TransportFactory.createPacket();
        request.setString("NAME", strClassName);
        Packet response = mTransmitter.sendRequest("ExpressConfigBean", "loadModule",request);
        
        String strDefinition = response.getString("DEFINITION");
        String strDictionary = response.getString("DICTIONARY");
        String strClassname = response.getString("CLASSNAME");
        if (null==strClassname) {
            throw new Exception("Definition of module not found");
        }
        
        Map map = new HashMap();
        map.put("DEFINITION", strDefinition);
        map.put("DICTIONARY", strDictionary);
        // strip the "EXPRESS:" prefix
        map.put("NAME", strClassName.substring(8));
        map.put("OBJECT_NAME", strClassName);
        
        // The class comes from the server's CLASSNAME, not from the requested name. It needs a
        // public constructor taking a single Map and must be a Window, or the reflection call or
        // cast throws.
        Class cls = Class.forName(strClassname);
        Constructor cons = cls.getConstructor(new Class[] {Map.class});
        return (Window)cons.newInstance(new Object[] {map});
    }
    
    public static Window createWindow(String strClassName) throws Exception {
        if (isExpressModule(strClassName)==true) {
            return createExpressWindow(strClassName);
        }
        return WindowManager.createWindow(strClassName);
    }
}
