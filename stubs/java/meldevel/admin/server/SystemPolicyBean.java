// Part of the stand-in for the Meldevel admin server (which cannot be had): the system security policy.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.util.Vector;

public class SystemPolicyBean extends CommonBean {

    /** The policies as [POLICY_NAME, VALUE] rows sorted by name. */
    public Vector query(Packet request) {
        return getPolicy(request);
    }

    /** Sets each policy of mvtName to the value at its place in mvtValue: a number, or "" when off ("0" sessions is off). */
    public Object update(Packet request) throws Exception {
        Vector vtName = request.getVector("mvtName");
        Vector vtValue = request.getVector("mvtValue");
        Table tblPolicy = getTable("POLICY");
        Vector<Vector<String>> vtPolicy = new Vector<>();
        for (int i = 0; i < vtName.size(); i++) {
            Vector<String> vtRow = tblPolicy.find("POLICY_NAME", String.valueOf(vtName.get(i)));
            String strValue = String.valueOf(vtValue.get(i)).trim();
            if (vtRow == null || !strValue.matches("\\d*")) {
                throw new AppException("MELDEVEL-00004", vtName.get(i));
            }
            vtPolicy.add(vtRow);
        }
        for (int i = 0; i < vtPolicy.size(); i++) {
            String strValue = String.valueOf(vtValue.get(i)).trim();
            boolean bOff = vtName.get(i).equals("MAX_OPEN_SESSION_USER") && toLong(strValue) == 0;
            tblPolicy.setValue(vtPolicy.get(i), "VALUE", bOff ? "" : strValue);
        }
        return null;
    }
}
