// Part of the stand-in for the Meldevel admin server (which cannot be had): the module access log.
package meldevel.admin.server;

import com.meldevel.transport.Packet;

import java.util.Vector;

public class AccessLogViewerBean extends Bean {

    /** Appends [LOG_ID, USER_NAME, MODULE, ACCESS_TIME] for the session's user and the module strModule. */
    public Object logModuleAccess(Packet request) {
        Table tblLog = getTable("ACCESS_LOG");
        tblLog.addRow(tblLog.nextId("LOG_ID"), getSession().getUserName(), request.getString("strModule"),
                formatTime(System.currentTimeMillis()));
        return null;
    }

    /** Rows [LOG_ID, USER_NAME, MODULE, ACCESS_TIME] whose USER_NAME and MODULE contain the filters (any case), by LOG_ID. */
    public Vector query(Packet request) {
        Table tblLog = getTable("ACCESS_LOG");
        Vector<Vector<String>> vtReturn = new Vector<>();
        for (Vector<String> vtLog : tblLog.getRows()) {
            if (containsFilter(tblLog.getValue(vtLog, "USER_NAME"), request.getString("USER_NAME"))
                    && containsFilter(tblLog.getValue(vtLog, "MODULE"), request.getString("MODULE"))) {
                Vector<String> vtRow = new Vector<>();
                for (String strColumn : new String[] {"LOG_ID", "USER_NAME", "MODULE", "ACCESS_TIME"}) {
                    vtRow.add(tblLog.getValue(vtLog, strColumn));
                }
                vtReturn.add(vtRow);
            }
        }
        vtReturn.sort((vt1, vt2) -> Long.compare(toLong(vt1.get(0)), toLong(vt2.get(0))));
        return vtReturn;
    }
}
