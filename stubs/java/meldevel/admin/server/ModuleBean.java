// Part of the stand-in for the Meldevel admin server (which cannot be had): modules and their rights.
package meldevel.admin.server;

import com.meldevel.transport.Packet;

import java.util.HashSet;
import java.util.Vector;

/** Modules in MODULE (OBJECT_ID, PARENT_ID, ORD, OBJ_TYPE "G"/"M"/"S", NAME, ...) and their rights in MODULE_RIGHT. */
public class ModuleBean extends Bean {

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
