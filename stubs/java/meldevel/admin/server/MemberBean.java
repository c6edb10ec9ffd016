// Part of the stand-in for the Meldevel admin server (which cannot be had): changes to several users or groups at once.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.util.List;
import java.util.Vector;

/** Every id in a request's USER or GROUP list is checked (MELDEVEL-00004 unknown, -00013 system) before any change. */
public class MemberBean extends Bean {

    public Packet getPasswordMinimumLength(Packet request) {
        Packet response = new Packet();
        response.setString("mstrPassLength", getPolicy("MINIMUM_PASSWORD_LENGTH"));
        return response;
    }

    public Packet getPassExpireDuration(Packet request) {
        Packet response = new Packet();
        response.setString("mstrPassDur", getPolicy("PASSWORD_EXPIRE_DURATION"));
        return response;
    }

    public Object changeUserStatus(Packet request) throws Exception {
        return setStatus(request, "USER", "STATUS");
    }

    public Object changeGroupStatus(Packet request) throws Exception {
        return setStatus(request, "GROUP", "STATUS");
    }

    /** STATUS "0": the users must change their password at the next sign-in. */
    public Object changePasswordStatus(Packet request) throws Exception {
        return setStatus(request, "USER", "PASSWORD_STATUS");
    }

    public Object removeUserFromGroup(Packet request) throws Exception {
        for (Vector<String> vtUser : getChangeables(request, "USER")) {
            getTable("GROUP_USER").remove("GROUP_ID", request.getString("GROUP_ID"), "USER_ID", vtUser.get(0));
        }
        return null;
    }

    public Object copyUserToGroup(Packet request) throws Exception {
        getRow("GROUP", "GROUP_ID", request.getString("GROUP_ID"));
        for (Vector<String> vtUser : getChangeables(request, "USER")) {
            addGroupUser(request.getString("GROUP_ID"), vtUser.get(0));
        }
        return null;
    }

    /** Moves the users from FROM_GROUP_ID ("" from no group) to GROUP_ID. */
    public Object moveUserToGroup(Packet request) throws Exception {
        getRow("GROUP", "GROUP_ID", request.getString("GROUP_ID"));
        for (Vector<String> vtUser : getChangeables(request, "USER")) {
            getTable("GROUP_USER").remove("GROUP_ID", request.getString("FROM_GROUP_ID"), "USER_ID", vtUser.get(0));
            addGroupUser(request.getString("GROUP_ID"), vtUser.get(0));
        }
        return null;
    }

    /** Sets the column of the rows the request's list names to its STATUS ("1" or "0", else MELDEVEL-00004 [STATUS]). */
    private Object setStatus(Packet request, String strTable, String strColumn) throws AppException {
        String strStatus = String.valueOf(request.getString("STATUS"));
        if (!strStatus.matches("[01]")) {
            throw new AppException("MELDEVEL-00004", new Vector<>(List.of("STATUS")));
        }
        for (Vector<String> vtRow : getChangeables(request, strTable)) {
            getTable(strTable).setValue(vtRow, strColumn, strStatus);
        }
        return null;
    }

    /** The rows of the table (USER or GROUP) that the request's list of the same name holds. */
    private Vector<Vector<String>> getChangeables(Packet request, String strTable) throws AppException {
        Vector<Vector<String>> vtReturn = new Vector<>();
        for (Object obj : request.getVector(strTable)) {
            vtReturn.add(getChangeable(strTable, strTable + "_ID", String.valueOf(obj)));
        }
        return vtReturn;
    }
}
