// Part of the stand-in for the Meldevel admin server (which cannot be had): sign-in, menu and rights.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class PermissionBean extends Bean {

    public Packet login(Packet request) throws Exception {
        String strUserName = request.getString("strUserName");
        Table tblUser = getTable("USER");
        Vector<String> vtUser = tblUser.find("USER_NAME", strUserName == null ? "" : strUserName);
        if (vtUser == null || !tblUser.getValue(vtUser, "PASSWORD").equals(request.getString("strPassword"))) {
            if (vtUser != null) {
                long lFailure = toLong(tblUser.getValue(vtUser, "LOGIN_FAILURE")) + 1;
                tblUser.setValue(vtUser, "LOGIN_FAILURE", String.valueOf(lFailure));
                long lMax = toLong(getPolicy("MAX_LOGIN_FAILURE"));
                if (lMax > 0 && lFailure >= lMax && !tblUser.getValue(vtUser, "STATUS").equals("2")) {
                    tblUser.setValue(vtUser, "STATUS", "0");
                }
            }
            throw new AppException("MELDEVEL-00006");
        }
        if (tblUser.getValue(vtUser, "STATUS").equals("0")) {
            throw new AppException("MELDEVEL-00008");
        }
        String strUserId = tblUser.getValue(vtUser, "USER_ID");

        // Other sessions of the same user: at most MAX_OPEN_SESSION_USER (1 when not set) at once, the oldest first out
        boolean bForce = "TRUE".equals(request.getString("ForceLogin"));
        Vector<Session> vtOther = new Vector<>();
        for (Session session : getStore().getSessions()) {
            if (session != getSession() && session.getUserId().equals(strUserId)) {
                vtOther.add(session);
            }
        }
        vtOther.sort((s1, s2) -> s1.getLoginTime().compareTo(s2.getLoginTime()));
        while (vtOther.size() >= Math.max(1, toLong(getPolicy("MAX_OPEN_SESSION_USER")))) {
            Session session = vtOther.remove(0);
            if (!bForce) {
                Vector<String> vtInfo = new Vector<>();
                vtInfo.add(session.getUserName());
                vtInfo.add(session.getRemoteHost());
                vtInfo.add(session.getLoginTime());
                throw new AppException("MELDEVEL-00024", vtInfo);
            }
            getStore().removeSession(session);
        }

        closeSession();
        openSession(strUserId, tblUser.getValue(vtUser, "USER_NAME"));
        tblUser.setValue(vtUser, "LOGIN_FAILURE", "0");
        Packet response = new Packet();
        response.setVector("vtPermission", getPermission(strUserId));
        long lDuration = toLong(getPolicy("PASSWORD_EXPIRE_DURATION"));
        String strDate = tblUser.getValue(vtUser, "PASSWORD_DATE");
        if (tblUser.getValue(vtUser, "PASSWORD_STATUS").equals("0") || lDuration > 0 && !strDate.equals("")
                && LocalDate.parse(strDate).plusDays(lDuration).isBefore(LocalDate.now())) {
            response.setString("PasswordExpired", "TRUE");
        }
        return response;
    }

    public Object logout(Packet request) {
        closeSession();
        return null;
    }

    public Vector queryMenuData(Packet request) {
        return buildMenu("", getGrantedRights(getSession().getUserId()));
    }

    public Vector queryPermissionData(Packet request) {
        return getPermission(getSession().getUserId());
    }

    public Object changePassword(Packet request) throws Exception {
        Table tblUser = getTable("USER");
        Vector<String> vtUser = tblUser.find("USER_ID", getSession().getUserId());
        if (vtUser == null || !tblUser.getValue(vtUser, "PASSWORD").equals(request.getString("OldPassword"))) {
            throw new AppException("MELDEVEL-00009");
        }
        tblUser.setValue(vtUser, "PASSWORD", request.getString("NewPassword"));
        tblUser.setValue(vtUser, "PASSWORD_STATUS", "1");
        tblUser.setValue(vtUser, "PASSWORD_DATE", LocalDate.now().toString());
        return null;
    }

    /** The user's permission rows [moduleName, letters], in module table order; modules with no right left out. */
    public Vector getPermission(String strUserId) {
        Hashtable<String, String> mapRight = getGrantedRights(strUserId);
        Table tblModule = getTable("MODULE");
        Vector vtReturn = new Vector();
        for (Vector<String> vtModule : tblModule.getRows()) {
            String strRight = mapRight.get(tblModule.getValue(vtModule, "OBJECT_ID"));
            if (strRight != null) {
                Vector<String> vtRow = new Vector<>();
                vtRow.add(tblModule.getValue(vtModule, "NAME"));
                vtRow.add(strRight);
                vtReturn.add(vtRow);
            }
        }
        return vtReturn;
    }

    /** OBJECT_ID to the granted letters (only modules with at least one). */
    private Hashtable<String, String> getGrantedRights(String strUserId) {
        Table tblGroup = getTable("GROUP");
        Vector<String> vtGroupId = new Vector<>();
        for (Vector<String> vtMember : getTable("GROUP_USER").select("USER_ID", strUserId)) {
            String strGroupId = getTable("GROUP_USER").getValue(vtMember, "GROUP_ID");
            Vector<String> vtGroup = tblGroup.find("GROUP_ID", strGroupId);
            if (vtGroup != null && !tblGroup.getValue(vtGroup, "STATUS").equals("0")) {
                vtGroupId.add(strGroupId);
            }
        }
        Table tblModule = getTable("MODULE");
        Table tblRight = getTable("MODULE_RIGHT");
        Hashtable<String, String> mapRight = new Hashtable<>();
        for (Vector<String> vtRight : tblRight.getRows()) {
            String strObjectId = tblRight.getValue(vtRight, "OBJECT_ID");
            String strCode = tblRight.getValue(vtRight, "RIGHT_CODE");
            Vector<String> vtModule = tblModule.find("OBJECT_ID", strObjectId);
            if (vtModule == null || tblModule.getValue(vtModule, "STATUS").equals("0")) {
                continue;
            }
            for (String strGroupId : vtGroupId) {
                if (isGranted(strGroupId, strObjectId, strCode, new HashSet<>())) {
                    mapRight.put(strObjectId, mapRight.getOrDefault(strObjectId, "") + strCode);
                    break;
                }
            }
        }
        return mapRight;
    }

    /** Menu rows [OBJECT_ID, NAME, OBJ_TYPE, children] under the parent, as the user may see them. */
    private Vector buildMenu(String strParentId, Hashtable<String, String> mapRight) {
        Table tblModule = getTable("MODULE");
        Vector<Vector<String>> vtChild = tblModule.select("PARENT_ID", strParentId);
        vtChild.sort((vt1, vt2) -> Long.compare(toLong(tblModule.getValue(vt1, "ORD")),
                toLong(tblModule.getValue(vt2, "ORD"))));
        Vector vtReturn = new Vector();
        Vector vtSeparator = null;
        for (Vector<String> vtModule : vtChild) {
            if (tblModule.getValue(vtModule, "STATUS").equals("0") || tblModule.getValue(vtModule, "INCLUDE_MENU").equals("0")) {
                continue;
            }
            String strObjectId = tblModule.getValue(vtModule, "OBJECT_ID");
            String strType = tblModule.getValue(vtModule, "OBJ_TYPE");
            Vector vtChildren = strType.equals("G") ? buildMenu(strObjectId, mapRight) : new Vector();
            Vector vtRow = new Vector();
            vtRow.add(strObjectId);
            vtRow.add(tblModule.getValue(vtModule, "NAME"));
            vtRow.add(strType);
            vtRow.add(vtChildren);
            if (strType.equals("S")) {
                if (!vtReturn.isEmpty()) {
                    vtSeparator = vtRow;
                }
                continue;
            }
            boolean bVisible = strType.equals("G") ? !vtChildren.isEmpty()
                    : mapRight.getOrDefault(strObjectId, "").contains("S");
            if (bVisible) {
                if (vtSeparator != null) {
                    vtReturn.add(vtSeparator);
                    vtSeparator = null;
                }
                vtReturn.add(vtRow);
            }
        }
        return vtReturn;
    }
}
