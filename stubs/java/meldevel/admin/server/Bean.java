// Part of the stand-in for the Meldevel admin server (which cannot be had): the base of the server's beans.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * A bean is created for each request with its no-argument constructor; the server then gives it the
 * store, the request's session (null when not signed in) and the client's address, and calls its
 * public method {@code <function>(Packet request)}.
 */
public abstract class Bean {
    private Store mstore;
    private Session msession;
    private String mstrRemoteHost;

    void init(Store store, Session session, String strRemoteHost) {
        mstore = store;
        msession = session;
        mstrRemoteHost = strRemoteHost;
    }

    protected Store getStore() {
        return mstore;
    }

    protected Table getTable(String strName) {
        return mstore.getTable(strName);
    }

    /** The current session, or null (only for PermissionBean.login). */
    protected Session getSession() {
        return msession;
    }

    protected String getRemoteHost() {
        return mstrRemoteHost;
    }

    /** Opens a session for the user and makes it the current one; the server sends its key as a cookie. */
    protected Session openSession(String strUserId, String strUserName) {
        msession = new Session(UUID.randomUUID().toString(), strUserId, strUserName, mstrRemoteHost,
                formatTime(System.currentTimeMillis()));
        mstore.putSession(msession);
        return msession;
    }

    /** Drops the current session, if any. */
    protected void closeSession() {
        if (msession != null) {
            mstore.removeSession(msession);
            msession = null;
        }
    }

    /** The policy's value, "" when it is not set. */
    protected String getPolicy(String strName) {
        Vector<String> vtPolicy = getTable("POLICY").find("POLICY_NAME", strName);
        return vtPolicy == null ? "" : getTable("POLICY").getValue(vtPolicy, "VALUE");
    }

    /** True when the filter is null or "", else when the value contains it, ignoring case. */
    protected static boolean containsFilter(String strValue, String strFilter) {
        return strFilter == null || strValue.toLowerCase(Locale.ROOT).contains(strFilter.toLowerCase(Locale.ROOT));
    }

    /** True when the filter is null or "", else when the value equals it. */
    protected static boolean equalsFilter(String strValue, String strFilter) {
        return strFilter == null || strFilter.equals("") || strValue.equals(strFilter);
    }

    /** The number, or 0 when it is none. */
    protected static long toLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rows [MEMBER_ID, value] of the record's members of the type ("U" or "G") in a member table
     * (key column, MEMBER_TYPE, MEMBER_ID[, value column]); without a value column the value is "TRUE".
     */
    protected Vector getMembers(Table tblMember, String strKeyColumn, String strId, String strType, String strValueColumn) {
        Vector vtReturn = new Vector();
        for (Vector<String> vtMember : tblMember.select(strKeyColumn, strId, "MEMBER_TYPE", strType)) {
            Vector<String> vtRow = new Vector<>();
            vtRow.add(tblMember.getValue(vtMember, "MEMBER_ID"));
            vtRow.add(strValueColumn == null ? "TRUE" : tblMember.getValue(vtMember, strValueColumn));
            vtReturn.add(vtRow);
        }
        return vtReturn;
    }

    /** True when the request's User and Group (rows [id, ...]) name nobody, else when the record has one of them. */
    protected boolean hasRequestedMember(Packet request, Table tblMember, String strKeyColumn, String strId) {
        boolean bFiltered = false;
        for (String strType : new String[] {"U", "G"}) {
            Vector vtRequested = request.getVector(strType.equals("U") ? "User" : "Group");
            for (Object objRow : vtRequested == null ? new Vector() : vtRequested) {
                bFiltered = true;
                if (tblMember.find(strKeyColumn, strId, "MEMBER_TYPE", strType,
                        "MEMBER_ID", String.valueOf(((Vector) objRow).get(0))) != null) {
                    return true;
                }
            }
        }
        return !bFiltered;
    }

    /** Replaces the record's users (groups) with the request's User (Group) rows [id, value], when present. */
    protected void setMembers(Packet request, Table tblMember, String strKeyColumn, String strId, String strValueColumn) {
        for (String strType : new String[] {"U", "G"}) {
            Vector vtRequested = request.getVector(strType.equals("U") ? "User" : "Group");
            if (vtRequested == null) {
                continue;
            }
            tblMember.remove(strKeyColumn, strId, "MEMBER_TYPE", strType);
            for (Object objRow : vtRequested) {
                Vector vtRow = (Vector) objRow;
                Vector<String> vtMember = tblMember.addRow();
                tblMember.setValue(vtMember, strKeyColumn, strId);
                tblMember.setValue(vtMember, "MEMBER_TYPE", strType);
                tblMember.setValue(vtMember, "MEMBER_ID", String.valueOf(vtRow.get(0)));
                if (strValueColumn != null) {
                    tblMember.setValue(vtMember, strValueColumn, String.valueOf(vtRow.get(1)));
                }
            }
        }
    }

    /** The group's own VALUE for the right, else its parent's (recursively); no row anywhere denies. */
    protected boolean isGranted(String strGroupId, String strObjectId, String strCode, HashSet<String> setVisited) {
        if (strGroupId.equals("") || !setVisited.add(strGroupId)) {
            return false;
        }
        Table tblPermission = getTable("GROUP_PERMISSION");
        Vector<String> vtPermission = tblPermission.find("GROUP_ID", strGroupId, "OBJECT_ID", strObjectId,
                "RIGHT_CODE", strCode);
        if (vtPermission != null) {
            return tblPermission.getValue(vtPermission, "VALUE").equals("1");
        }
        Table tblGroup = getTable("GROUP");
        Vector<String> vtGroup = tblGroup.find("GROUP_ID", strGroupId);
        return vtGroup != null && isGranted(tblGroup.getValue(vtGroup, "PARENT_ID"), strObjectId, strCode, setVisited);
    }

    /** The row of that id; MELDEVEL-00004 [id column] when there is none. */
    protected Vector<String> getRow(String strTable, String strIdColumn, String strId) throws AppException {
        Vector<String> vtRow = getTable(strTable).find(strIdColumn, strId == null ? "" : strId);
        if (vtRow == null) {
            throw new AppException("MELDEVEL-00004", new Vector<>(List.of(strIdColumn)));
        }
        return vtRow;
    }

    /** The row of that id (see getRow); MELDEVEL-00013 when it is a system one (STATUS "2"). */
    protected Vector<String> getChangeable(String strTable, String strIdColumn, String strId) throws AppException {
        Vector<String> vtRow = getRow(strTable, strIdColumn, strId);
        if (getTable(strTable).getValue(vtRow, "STATUS").equals("2")) {
            throw new AppException("MELDEVEL-00013");
        }
        return vtRow;
    }

    /**
     * The request's name for the row of that id (null: a new row): MELDEVEL-00002 [column] when it is empty (or
     * missing for a new row), MELDEVEL-00014 [name] when another row has it.
     */
    protected void checkName(Packet request, String strTable, String strIdColumn, String strNameColumn, String strId)
            throws AppException {
        String strName = request.getString(strNameColumn);
        if (strName == null ? strId == null : strName.trim().equals("")) {
            throw new AppException("MELDEVEL-00002", new Vector<>(List.of(strNameColumn)));
        }
        Vector<String> vtOther = strName == null ? null : getTable(strTable).find(strNameColumn, strName);
        if (vtOther != null && !getTable(strTable).getValue(vtOther, strIdColumn).equals(strId)) {
            throw new AppException("MELDEVEL-00014", new Vector<>(List.of(strName)));
        }
    }

    /** Sets the row's fields that the request holds. */
    protected static void setFields(Packet request, Table tbl, Vector<String> vtRow, String... strFields) {
        for (String strField : strFields) {
            if (request.getString(strField) != null) {
                tbl.setValue(vtRow, strField, request.getString(strField));
            }
        }
    }

    /** A new Vector of the row's values in those columns. */
    protected static Vector values(Table tbl, Vector<String> vtRow, String... strColumns) {
        Vector vtReturn = new Vector();
        for (String strColumn : strColumns) {
            vtReturn.add(tbl.getValue(vtRow, strColumn));
        }
        return vtReturn;
    }

    /** The other column's ids of the GROUP_USER rows whose column (GROUP_ID or USER_ID) holds the id. */
    protected Vector<String> getMembership(String strColumn, String strId, String strOtherColumn) {
        Vector<String> vtReturn = new Vector<>();
        for (Vector<String> vtRow : getTable("GROUP_USER").select(strColumn, strId)) {
            vtReturn.add(getTable("GROUP_USER").getValue(vtRow, strOtherColumn));
        }
        return vtReturn;
    }

    /** Replaces the group's users (column GROUP_ID) or the user's groups (USER_ID) with the ids, when not null. */
    protected void setMembership(String strColumn, String strId, Vector vtOther) {
        if (vtOther != null) {
            getTable("GROUP_USER").remove(strColumn, strId);
            for (Object obj : vtOther) {
                boolean bGroup = strColumn.equals("GROUP_ID");
                addGroupUser(bGroup ? strId : String.valueOf(obj), bGroup ? String.valueOf(obj) : strId);
            }
        }
    }

    /** Puts the user in the group unless he is there already or one of them does not exist. */
    protected void addGroupUser(String strGroupId, String strUserId) {
        Table tbl = getTable("GROUP_USER");
        if (tbl.find("GROUP_ID", strGroupId, "USER_ID", strUserId) == null
                && getTable("GROUP").find("GROUP_ID", strGroupId) != null && getTable("USER").find("USER_ID", strUserId) != null) {
            tbl.addRow(strGroupId, strUserId);
        }
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatTime(long lTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lTime));
    }
}
