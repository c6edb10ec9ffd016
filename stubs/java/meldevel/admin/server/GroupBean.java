// Part of the stand-in for the Meldevel admin server (which cannot be had): user groups.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;
import com.meldevel.util.StringUtil;

import java.util.List;
import java.util.Vector;

/**
 * Groups in GROUP (GROUP_ID, PARENT_ID "" at the top, GROUP_NAME, DESCRIPTION, STATUS "2" system), their users
 * in GROUP_USER and their own module rights in GROUP_PERMISSION (GROUP_ID, OBJECT_ID, RIGHT_CODE, VALUE "1"/"0").
 */
public class GroupBean extends Bean {
    private static final String[] FIELDS = {"GROUP_NAME", "DESCRIPTION", "STATUS", "PARENT_ID"};

    /** Combo data: rows [GROUP_ID, GROUP_NAME, DESCRIPTION, STATUS, PARENT_ID, member USER_IDs], by name. */
    public Vector queryGroup(Packet request) {
        Table tblGroup = getTable("GROUP");
        Vector<Vector> vtReturn = new Vector<>();
        for (Vector<String> vtGroup : tblGroup.getRows()) {
            Vector vtRow = values(tblGroup, vtGroup, "GROUP_ID", "GROUP_NAME", "DESCRIPTION", "STATUS", "PARENT_ID");
            vtRow.add(getMembership("GROUP_ID", tblGroup.getValue(vtGroup, "GROUP_ID"), "USER_ID"));
            vtReturn.add(vtRow);
        }
        vtReturn.sort((vt1, vt2) -> ((String) vt1.get(1)).compareTo((String) vt2.get(1)));
        return vtReturn;
    }

    /** Combo data: ["", ""], then [GROUP_ID, GROUP_NAME] by name of the groups outside the request GROUP_ID's subtree. */
    public Vector queryParent(Packet request) {
        Table tblGroup = getTable("GROUP");
        String strId = request.getString("GROUP_ID");
        Vector<String> vtExcluded = strId == null || strId.equals("") ? new Vector<>() : getSubtree(strId);
        Vector<Vector> vtReturn = new Vector<>();
        for (Vector<String> vtGroup : tblGroup.getRows()) {
            if (!vtExcluded.contains(tblGroup.getValue(vtGroup, "GROUP_ID"))) {
                vtReturn.add(values(tblGroup, vtGroup, "GROUP_ID", "GROUP_NAME"));
            }
        }
        vtReturn.sort((vt1, vt2) -> ((String) vt1.get(1)).compareTo((String) vt2.get(1)));
        vtReturn.add(0, new Vector<>(List.of("", "")));
        return vtReturn;
    }

    /** The group's fields, USER (member ids) and OBJECT (its own rights [OBJECT_ID, RIGHT_CODE, VALUE]). */
    public Packet fetch(Packet request) throws Exception {
        Table tblGroup = getTable("GROUP");
        Vector<String> vtGroup = getRow("GROUP", "GROUP_ID", request.getString("GROUP_ID"));
        String strId = tblGroup.getValue(vtGroup, "GROUP_ID");
        Packet response = new Packet();
        for (String strField : FIELDS) {
            response.setString(strField, tblGroup.getValue(vtGroup, strField));
        }
        response.setObject("USER", getMembership("GROUP_ID", strId, "USER_ID"));
        Table tblPermission = getTable("GROUP_PERMISSION");
        Vector vtObject = new Vector();
        for (Vector<String> vtPermission : tblPermission.select("GROUP_ID", strId)) {
            vtObject.add(values(tblPermission, vtPermission, "OBJECT_ID", "RIGHT_CODE", "VALUE"));
        }
        response.setObject("OBJECT", vtObject);
        return response;
    }

    public Packet insert(Packet request) throws Exception {
        checkName(request, "GROUP", "GROUP_ID", "GROUP_NAME", null);
        checkParent(null, request.getString("PARENT_ID"));
        Table tblGroup = getTable("GROUP");
        String strId = tblGroup.nextId("GROUP_ID");
        setFields(request, tblGroup, tblGroup.addRow(strId), FIELDS);
        setMembership("GROUP_ID", strId, request.getVector("USER"));
        setPermissions(strId, request.getVector("OBJECT"));
        Packet response = new Packet();
        response.setString("GROUP_ID", strId);
        return response;
    }

    /** Sets the fields the request holds; USER and OBJECT, when present, replace the members and rights. */
    public Object update(Packet request) throws Exception {
        String strId = request.getString("GROUP_ID");
        Vector<String> vtGroup = getChangeable("GROUP", "GROUP_ID", strId);
        checkName(request, "GROUP", "GROUP_ID", "GROUP_NAME", strId);
        checkParent(strId, request.getString("PARENT_ID"));
        setFields(request, getTable("GROUP"), vtGroup, FIELDS);
        setMembership("GROUP_ID", strId, request.getVector("USER"));
        setPermissions(strId, request.getVector("OBJECT"));
        return null;
    }

    /** Moves the group under PARENT_ID ("" the top). */
    public Object changeParent(Packet request) throws Exception {
        Packet packet = new Packet();
        packet.setString("GROUP_ID", request.getString("GROUP_ID"));
        packet.setString("PARENT_ID", StringUtil.nvl(request.getString("PARENT_ID"), ""));
        return update(packet);
    }

    /** Removes the group and its descendants with their members and rights; a group already removed with its parent is no error. */
    public Object delete(Packet request) throws Exception {
        String strGroupId = request.getString("GROUP_ID");
        Vector<String> vtId = getTable("GROUP").find("GROUP_ID", strGroupId) == null ? new Vector<>() : getSubtree(strGroupId);
        for (String strId : vtId) {
            getChangeable("GROUP", "GROUP_ID", strId);
        }
        for (String strId : vtId) {
            getTable("GROUP").remove("GROUP_ID", strId);
            getTable("GROUP_USER").remove("GROUP_ID", strId);
            getTable("GROUP_PERMISSION").remove("GROUP_ID", strId);
        }
        return null;
    }

    /** The group's id and its descendants' ids. */
    private Vector<String> getSubtree(String strId) {
        Table tblGroup = getTable("GROUP");
        Vector<String> vtReturn = new Vector<>();
        vtReturn.add(strId);
        for (int i = 0; i < vtReturn.size(); i++) {
            for (Vector<String> vtGroup : tblGroup.select("PARENT_ID", vtReturn.get(i))) {
                vtReturn.add(tblGroup.getValue(vtGroup, "GROUP_ID"));
            }
        }
        return vtReturn;
    }

    /** MELDEVEL-00004 [PARENT_ID] for an unknown parent, MELDEVEL-00015 for the group itself or a descendant. */
    private void checkParent(String strId, String strParentId) throws AppException {
        if (strParentId != null && !strParentId.equals("")) {
            getRow("GROUP", "GROUP_ID", strParentId);
            if (strId != null && getSubtree(strId).contains(strParentId)) {
                throw new AppException("MELDEVEL-00015");
            }
        }
    }

    /** Replaces the group's rights with the rows [OBJECT_ID, RIGHT_CODE, VALUE] whose VALUE is "1" or "0", when not null. */
    private void setPermissions(String strId, Vector vtObject) {
        if (vtObject != null) {
            Table tblPermission = getTable("GROUP_PERMISSION");
            tblPermission.remove("GROUP_ID", strId);
            for (Object obj : vtObject) {
                Vector vtRow = (Vector) obj;
                if (String.valueOf(vtRow.get(2)).matches("[01]")) {
                    tblPermission.addRow(strId, String.valueOf(vtRow.get(0)), String.valueOf(vtRow.get(1)),
                            String.valueOf(vtRow.get(2)));
                }
            }
        }
    }
}
