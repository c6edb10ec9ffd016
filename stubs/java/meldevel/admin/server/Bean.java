// Part of the stand-in for the Meldevel admin server (which cannot be had): the base of the server's beans.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.text.SimpleDateFormat;
import java.util.Date;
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

    /** Refuses (context validatePassword) a password shorter than the policy's minimum, or weak when a strong one is required. */
    protected void validatePassword(String strReal) throws AppException {
        String strMinimum = getPolicy("MINIMUM_PASSWORD_LENGTH");
        strReal = strReal == null ? "" : strReal;
        if (!strMinimum.equals("") && strReal.length() < Integer.parseInt(strMinimum)) {
            Vector<String> vtInfo = new Vector<>();
            vtInfo.add(strMinimum);
            throw new AppException("MELDEVEL-00010", vtInfo, "validatePassword");
        }
        if (!getPolicy("REQUIRE_STRONG_PASSWORD").equals("") && !(strReal.matches(".*\\p{L}.*") && strReal.matches(".*\\d.*"))) {
            throw new AppException("MELDEVEL-00015", null, "validatePassword");
        }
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
            Vector vtRequested = (Vector) request.getObject(strType.equals("U") ? "User" : "Group");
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
            Vector vtRequested = (Vector) request.getObject(strType.equals("U") ? "User" : "Group");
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

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatTime(long lTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lTime));
    }
}
