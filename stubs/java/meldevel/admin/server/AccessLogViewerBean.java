// Part of the stand-in for the Meldevel admin server (which cannot be had): the module access log.
package meldevel.admin.server;

import com.meldevel.transport.Packet;

public class AccessLogViewerBean extends Bean {

    /** Appends [LOG_ID, USER_NAME, MODULE, ACCESS_TIME] for the session's user and the module strModule. */
    public Object logModuleAccess(Packet request) {
        Table tblLog = getTable("ACCESS_LOG");
        tblLog.addRow(tblLog.nextId("LOG_ID"), getSession().getUserName(), request.getString("strModule"),
                formatTime(System.currentTimeMillis()));
        return null;
    }
}
