// Part of the stand-in for the Meldevel admin server (which cannot be had): common queries.
package meldevel.admin.server;

import com.meldevel.transport.Packet;

import java.util.Vector;

public class CommonBean extends Bean {

    /** The policies as [POLICY_NAME, VALUE] rows sorted by name. */
    public Vector getPolicy(Packet request) {
        Table tblPolicy = getTable("POLICY");
        Vector<Vector<String>> vtReturn = new Vector<>();
        for (Vector<String> vtPolicy : tblPolicy.getRows()) {
            Vector<String> vtRow = new Vector<>();
            vtRow.add(tblPolicy.getValue(vtPolicy, "POLICY_NAME"));
            vtRow.add(tblPolicy.getValue(vtPolicy, "VALUE"));
            vtReturn.add(vtRow);
        }
        vtReturn.sort((vt1, vt2) -> vt1.get(0).compareTo(vt2.get(0)));
        return vtReturn;
    }

    /**
     * The member tree (combo data MEMBER_PERMISSION): rows [id, name, description, type, status, "", children].
     * A group ("G": GROUP_NAME, DESCRIPTION) has its child groups, then its users; a user ("U": USER_NAME,
     * FULL_NAME) has none. The top holds the groups without a parent, then the users in no group; each by name.
     */
    public Vector queryMemberTree(Packet request) {
        Vector vtReturn = getGroupNodes("");
        Table tblUser = getTable("USER");
        for (Vector<String> vtUser : sortedBy(tblUser.getRows(), tblUser, "USER_NAME")) {
            if (getTable("GROUP_USER").select("USER_ID", tblUser.getValue(vtUser, "USER_ID")).isEmpty()) {
                vtReturn.add(getNode(tblUser, vtUser, "USER_ID", "USER_NAME", "FULL_NAME", "U", new Vector()));
            }
        }
        return vtReturn;
    }

    /** The nodes of the groups under the parent, each with its child groups and then its users. */
    private Vector getGroupNodes(String strParentId) {
        Table tblGroup = getTable("GROUP");
        Table tblUser = getTable("USER");
        Vector vtReturn = new Vector();
        for (Vector<String> vtGroup : sortedBy(tblGroup.select("PARENT_ID", strParentId), tblGroup, "GROUP_NAME")) {
            String strGroupId = tblGroup.getValue(vtGroup, "GROUP_ID");
            Vector vtChildren = getGroupNodes(strGroupId);
            Vector<Vector<String>> vtUser = new Vector<>();
            for (Vector<String> vtMember : getTable("GROUP_USER").select("GROUP_ID", strGroupId)) {
                Vector<String> vt = tblUser.find("USER_ID", getTable("GROUP_USER").getValue(vtMember, "USER_ID"));
                if (vt != null) {
                    vtUser.add(vt);
                }
            }
            for (Vector<String> vt : sortedBy(vtUser, tblUser, "USER_NAME")) {
                vtChildren.add(getNode(tblUser, vt, "USER_ID", "USER_NAME", "FULL_NAME", "U", new Vector()));
            }
            vtReturn.add(getNode(tblGroup, vtGroup, "GROUP_ID", "GROUP_NAME", "DESCRIPTION", "G", vtChildren));
        }
        return vtReturn;
    }

    private static Vector getNode(Table tbl, Vector<String> vtRow, String strId, String strName, String strDescription,
            String strType, Vector vtChildren) {
        Vector vtNode = new Vector();
        vtNode.add(tbl.getValue(vtRow, strId));
        vtNode.add(tbl.getValue(vtRow, strName));
        vtNode.add(tbl.getValue(vtRow, strDescription));
        vtNode.add(strType);
        vtNode.add(tbl.getValue(vtRow, "STATUS"));
        vtNode.add("");
        vtNode.add(vtChildren);
        return vtNode;
    }

    /** A copy of the rows sorted on the column. */
    private static Vector<Vector<String>> sortedBy(Vector<Vector<String>> vtRows, Table tbl, String strColumn) {
        Vector<Vector<String>> vtReturn = new Vector<>(vtRows);
        vtReturn.sort((vt1, vt2) -> tbl.getValue(vt1, strColumn).compareTo(tbl.getValue(vt2, strColumn)));
        return vtReturn;
    }
}
