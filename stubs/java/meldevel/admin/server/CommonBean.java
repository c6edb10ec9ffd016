// Part of the stand-in for the Meldevel admin server (which cannot be had): common queries.
package meldevel.admin.server;

import com.meldevel.transport.Packet;

import java.util.Vector;

public class CommonBean extends Bean {

    /** The policies as [POLICY_NAME, VALUE] rows sorted by name. */
    public Vector getPolicy(Packet request) {
        Table tblPolicy = getTable("POLICY");
        Vector<Vector<String>> vtReturn = new Vector<>();
        for (Vector<String> vtPolicy : tblPolicy.getRows()) {
            Vector<String> vtRow = new Vector<>();
            vtRow.add(tblPolicy.getValue(vtPolicy, "POLICY_NAME"));
            vtRow.add(tblPolicy.getValue(vtPolicy, "VALUE"));
            vtReturn.add(vtRow);
        }
        vtReturn.sort((vt1, vt2) -> vt1.get(0).compareTo(vt2.get(0)));
        return vtReturn;
    }
}
