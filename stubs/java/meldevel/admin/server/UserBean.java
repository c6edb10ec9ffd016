// Part of the stand-in for the Meldevel admin server (which cannot be had): users.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.util.Vector;

/**
 * Users in USER (USER_ID, USER_NAME, FULL_NAME, STATUS "1"/"0"/"2" system, PASSWORD_STATUS "1"/"0" must change/"2",
 * PASSWORD as EncryptionService makes it) and their groups in GROUP_USER.
 */
public class UserBean extends Bean {
    private static final String[] COLUMNS = {"USER_ID", "USER_NAME", "FULL_NAME", "STATUS", "PASSWORD_STATUS"};
    private static final String[] FIELDS = {"USER_NAME", "FULL_NAME", "STATUS", "PASSWORD_STATUS", "PASSWORD"};

    /** Combo data: rows [USER_ID, USER_NAME, FULL_NAME, STATUS, PASSWORD_STATUS] of all users, by name. */
    public Vector queryUser(Packet request) {
        return getUsers(false);
    }

    /** Combo data: the rows of the users in no group, by name. */
    public Vector queryOrphanUser(Packet request) {
        return getUsers(true);
    }

    /** The user's row values but the password, and GROUP (his group ids). */
    public Packet fetch(Packet request) throws Exception {
        Vector<String> vtUser = getRow("USER", "USER_ID", request.getString("USER_ID"));
        Packet response = new Packet();
        for (String strField : COLUMNS) {
            response.setString(strField, getTable("USER").getValue(vtUser, strField));
        }
        response.setObject("GROUP", getMembership("USER_ID", vtUser.get(0), "GROUP_ID"));
        return response;
    }

    public Packet insert(Packet request) throws Exception {
        checkName(request, "USER", "USER_ID", "USER_NAME", null);
        Table tblUser = getTable("USER");
        String strId = tblUser.nextId("USER_ID");
        setFields(request, tblUser, tblUser.addRow(strId), FIELDS);
        setMembership("USER_ID", strId, request.getVector("GROUP"));
        Packet response = new Packet();
        response.setString("USER_ID", strId);
        return response;
    }

    /** Sets the fields the request holds; GROUP, when present, replaces his groups. */
    public Object update(Packet request) throws Exception {
        String strId = request.getString("USER_ID");
        Vector<String> vtUser = getChangeable("USER", "USER_ID", strId);
        checkName(request, "USER", "USER_ID", "USER_NAME", strId);
        setFields(request, getTable("USER"), vtUser, FIELDS);
        setMembership("USER_ID", strId, request.getVector("GROUP"));
        return null;
    }

    /** Removes the user and his memberships; MELDEVEL-00016 for the signed-in user. */
    public Object delete(Packet request) throws Exception {
        String strId = request.getString("USER_ID");
        getChangeable("USER", "USER_ID", strId);
        if (strId.equals(getSession().getUserId())) {
            throw new AppException("MELDEVEL-00016");
        }
        getTable("USER").remove("USER_ID", strId);
        getTable("GROUP_USER").remove("USER_ID", strId);
        return null;
    }

    /** Removes the user from the IP rules. */
    public Object removeIPDetail(Packet request) {
        getTable("IP_MEMBER").remove("MEMBER_TYPE", "U", "MEMBER_ID", request.getString("USER_ID"));
        return null;
    }

    private Vector getUsers(boolean bOrphan) {
        Table tblUser = getTable("USER");
        Vector<Vector> vtReturn = new Vector<>();
        for (Vector<String> vtUser : tblUser.getRows()) {
            if (!bOrphan || getTable("GROUP_USER").find("USER_ID", tblUser.getValue(vtUser, "USER_ID")) == null) {
                vtReturn.add(values(tblUser, vtUser, COLUMNS));
            }
        }
        vtReturn.sort((vt1, vt2) -> ((String) vt1.get(1)).compareTo((String) vt2.get(1)));
        return vtReturn;
    }
}
