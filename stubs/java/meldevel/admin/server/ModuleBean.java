// Part of the stand-in for the Meldevel admin server (which cannot be had): the module (menu) tree and its rights.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

/** Modules in MODULE (OBJECT_ID, PARENT_ID, ORD, OBJ_TYPE, NAME, DESCRIPTION, STATUS, INCLUDE_MENU), rights in MODULE_RIGHT. */
public class ModuleBean extends Bean {
    private static final String[] FIELDS = {"NAME", "DESCRIPTION", "STATUS", "INCLUDE_MENU"};
    /** The descriptions the seed's rights have. */
    private static final Map<String, String> RIGHT_NAMES = Map.of("S", "Open", "I", "Insert", "U", "Update", "D", "Delete");

    /** The tree as rows [OBJECT_ID, OBJ_TYPE, DESCRIPTION, INCLUDE_MENU, STATUS, NAME, rights, children (groups only)]. */
    public Vector queryStructure(Packet request) {
        return getStructure("");
    }

    private Vector getStructure(String strParentId) {
        Table tblModule = getTable("MODULE");
        Vector<Vector<String>> vtChild = tblModule.select("PARENT_ID", strParentId);
        vtChild.sort((vt1, vt2) -> Long.compare(toLong(tblModule.getValue(vt1, "ORD")), toLong(tblModule.getValue(vt2, "ORD"))));
        Vector vtReturn = new Vector();
        for (Vector<String> vtModule : vtChild) {
            String strId = tblModule.getValue(vtModule, "OBJECT_ID");
            Vector vtRow = values(tblModule, vtModule, "OBJECT_ID", "OBJ_TYPE", "DESCRIPTION", "INCLUDE_MENU", "STATUS", "NAME");
            Vector vtRight = new Vector();
            for (Vector<String> vtRightRow : getTable("MODULE_RIGHT").select("OBJECT_ID", strId)) {
                vtRight.addElement(getTable("MODULE_RIGHT").getValue(vtRightRow, "RIGHT_CODE"));
            }
            vtRow.addElement(vtRight);
            if ("G".equals(tblModule.getValue(vtModule, "OBJ_TYPE"))) {
                vtRow.addElement(getStructure(strId));
            }
            vtReturn.addElement(vtRow);
        }
        return vtReturn;
    }

    /** Adds a module, group or separator at the end of its parent; a system group gets every right of it. */
    public Packet insert(Packet request) throws Exception {
        checkName(request.getString("NAME"), "");
        Table tblModule = getTable("MODULE");
        String strParentId = nvl(request.getString("PARENT_ID"));
        long lOrd = 0;
        for (Vector<String> vt : tblModule.select("PARENT_ID", strParentId)) {
            lOrd = Math.max(lOrd, toLong(tblModule.getValue(vt, "ORD")) + 1);
        }
        String strId = tblModule.nextId("OBJECT_ID");
        Vector<String> vtModule = tblModule.addRow(strId, strParentId, String.valueOf(lOrd), request.getString("OBJ_TYPE"));
        Packet response = new Packet();
        for (String strField : FIELDS) {
            tblModule.setValue(vtModule, strField, nvl(request.getString(strField)));
            response.setString(strField, nvl(request.getString(strField)));
        }
        setRights(strId, request.getVector("RIGHT"));
        response.setString("OBJECT_ID", strId);
        return response;
    }

    public Object update(Packet request) throws Exception {
        Vector<String> vtModule = getChangeable("MODULE", "OBJECT_ID", request.getString("OBJECT_ID"));
        Table tblModule = getTable("MODULE");
        checkName(request.getString("NAME"), tblModule.getValue(vtModule, "OBJECT_ID"));
        for (String strField : FIELDS) {
            if (request.getString(strField) != null) {
                tblModule.setValue(vtModule, strField, request.getString(strField));
            }
        }
        if (request.getObject("RIGHT") != null) {
            setRights(tblModule.getValue(vtModule, "OBJECT_ID"), request.getVector("RIGHT"));
        }
        return null;
    }

    public Object delete(Packet request) throws Exception {
        String strId = getId(getChangeable("MODULE", "OBJECT_ID", request.getString("OBJECT_ID")));
        getTable("MODULE").remove("OBJECT_ID", strId);
        getTable("MODULE_RIGHT").remove("OBJECT_ID", strId);
        getTable("GROUP_PERMISSION").remove("OBJECT_ID", strId);
        return null;
    }

    /** Makes the OBJECT ids, in their order, the children of PARENT_ID. */
    public Object updateStructure(Packet request) {
        Table tblModule = getTable("MODULE");
        Vector vtId = request.getVector("OBJECT");
        for (int i = 0; i < vtId.size(); i++) {
            Vector<String> vtModule = tblModule.find("OBJECT_ID", (String) vtId.elementAt(i));
            if (vtModule != null) {
                tblModule.setValue(vtModule, "PARENT_ID", nvl(request.getString("PARENT_ID")));
                tblModule.setValue(vtModule, "ORD", String.valueOf(i));
            }
        }
        return null;
    }

    private String getId(Vector<String> vtModule) {
        return getTable("MODULE").getValue(vtModule, "OBJECT_ID");
    }

    private static String nvl(String str) {
        return str == null ? "" : str;
    }

    /** Another module with the name: MELDEVEL-00011. */
    private void checkName(String strName, String strOwnId) throws AppException {
        Vector<String> vtOther = strName == null ? null : getTable("MODULE").find("NAME", strName);
        if (vtOther != null && !getId(vtOther).equals(strOwnId)) {
            throw new AppException("MELDEVEL-00011", new Vector<>(java.util.List.of(strName)));
        }
    }

    /** The module's rights become the codes given; rights dropped lose their permissions; system groups get every right. */
    private void setRights(String strId, Vector vtCode) {
        Table tblRight = getTable("MODULE_RIGHT");
        Table tblPermission = getTable("GROUP_PERMISSION");
        for (Vector<String> vt : tblRight.select("OBJECT_ID", strId)) {
            if (vtCode == null || !vtCode.contains(tblRight.getValue(vt, "RIGHT_CODE"))) {
                tblPermission.remove("OBJECT_ID", strId, "RIGHT_CODE", tblRight.getValue(vt, "RIGHT_CODE"));
            }
        }
        tblRight.remove("OBJECT_ID", strId);
        for (Object obj : vtCode == null ? new Vector() : vtCode) {
            tblRight.addRow(strId, (String) obj, RIGHT_NAMES.get(obj));
            for (Vector<String> vtGroup : getTable("GROUP").select("STATUS", "2")) {
                String strGroupId = getTable("GROUP").getValue(vtGroup, "GROUP_ID");
                if (tblPermission.find("GROUP_ID", strGroupId, "OBJECT_ID", strId, "RIGHT_CODE", (String) obj) == null) {
                    tblPermission.addRow(strGroupId, strId, (String) obj, "1");
                }
            }
        }
    }

    /**
     * Combo data: the module tree for the request's GROUP_ID as rows [OBJECT_ID, NAME, DESCRIPTION, type, STATUS, "",
     * children]; an M row's children are its rights [RIGHT_CODE, RIGHT_CODE, DESCRIPTION, "R", inherited, value].
     */
    public Vector queryPermissionTree(Packet request) {
        Vector<String> vtGroup = getTable("GROUP").find("GROUP_ID", request.getString("GROUP_ID"));
        return getPermissionNodes("", request.getString("GROUP_ID"),
                vtGroup == null ? "" : getTable("GROUP").getValue(vtGroup, "PARENT_ID"));
    }

    /** Inherited: "1" when the parent group's chain grants the right; value: the group's own VALUE or "". */
    private Vector getPermissionNodes(String strParentId, String strGroupId, String strGroupParentId) {
        Table tblModule = getTable("MODULE");
        Table tblRight = getTable("MODULE_RIGHT");
        Table tblPermission = getTable("GROUP_PERMISSION");
        Vector<Vector<String>> vtModule = tblModule.select("PARENT_ID", strParentId);
        vtModule.sort((vt1, vt2) -> Long.compare(toLong(tblModule.getValue(vt1, "ORD")),
                toLong(tblModule.getValue(vt2, "ORD"))));
        Vector vtReturn = new Vector();
        for (Vector<String> vt : vtModule) {
            String strId = tblModule.getValue(vt, "OBJECT_ID");
            String strType = tblModule.getValue(vt, "OBJ_TYPE");
            if (strType.equals("S")) {
                continue;
            }
            boolean bGroup = strType.equals("G");
            Vector vtChildren = bGroup ? getPermissionNodes(strId, strGroupId, strGroupParentId) : new Vector();
            for (Vector<String> vtRight : bGroup ? new Vector<Vector<String>>() : tblRight.select("OBJECT_ID", strId)) {
                String strCode = tblRight.getValue(vtRight, "RIGHT_CODE");
                Vector vtRow = values(tblRight, vtRight, "RIGHT_CODE", "RIGHT_CODE", "DESCRIPTION");
                vtRow.add("R");
                vtRow.add(isGranted(strGroupParentId, strId, strCode, new HashSet<>()) ? "1" : "0");
                Vector<String> vtValue = tblPermission.find("GROUP_ID", strGroupId, "OBJECT_ID", strId, "RIGHT_CODE", strCode);
                vtRow.add(vtValue == null ? "" : tblPermission.getValue(vtValue, "VALUE"));
                vtChildren.add(vtRow);
            }
            Vector vtRow = values(tblModule, vt, "OBJECT_ID", "NAME", "DESCRIPTION", "OBJ_TYPE", "STATUS");
            vtRow.add("");
            vtRow.add(vtChildren);
            vtReturn.add(vtRow);
        }
        return vtReturn;
    }
}
