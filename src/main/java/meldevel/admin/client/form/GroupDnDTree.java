/*
 * Shows groups as a drag-and-drop tree and sends each drop to the server through the transmitter.
 * setData builds one node per group row in a first pass, then attaches each node to its parent or
 * to the root. Dropping group paths sends one changeParent request per group and then lets the
 * base class handle the tree. Dropping user rows sends moveUserToGroup or copyUserToGroup and
 * appends the new rows to the target node's user list. setTransmitter has to be called before any
 * drop, and setDictionary before setData if the root caption is to be translated.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.Dictionary;
import com.meldevel.swing.DnDTree;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.Transmitter;
import com.meldevel.util.StringUtil;

import java.awt.dnd.DnDConstants;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

// Group tree of FormMember: each node's row is [id, name, description, status, "G", user rows, Vector];
// users dropped from the user table are copied or moved into a group, and a dropped group gets a new parent
public class GroupDnDTree extends DnDTree {
    /**
     * Starts with its own Dictionary, so mdic is never null even if setData or updateLanguage runs
     * before setDictionary.
     */
    private Dictionary mdic = new Dictionary();
    private Transmitter mTransmitter;

    public void setDictionary(Dictionary dic) {
        mdic = dic;
    }

    // The root's caption follows the form's language
    public void updateLanguage(Dictionary dic) {
        setDictionary(dic);
        // Only a row vector is edited; index 1 is the name that convertValueToText shows, and
        // nodeChanged makes the model report the new caption.
        if (getRoot().getUserObject() instanceof Vector) {
            ((Vector) getRoot().getUserObject()).setElementAt(mdic.getString("AllUsers"), 1);
            ((DefaultTreeModel) getModel()).nodeChanged(getRoot());
        }
    }

    public void setTransmitter(Transmitter transmitter) {
        mTransmitter = transmitter;
    }

    public String convertValueToText(Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object obj = ((DefaultMutableTreeNode) value).getUserObject();
        if (obj instanceof Vector) {
            Vector vt = (Vector) obj;
            String strDescription = StringUtil.nvl(vt.elementAt(2), "");
            // Example: name Sales with description East shows as "Sales - East"; with a null or
            // empty description it shows just "Sales".
            return vt.elementAt(1) + (strDescription.equals("") ? "" : " - " + strDescription);
        }
        return super.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
    }

    private static Vector createRow(Object objId, Object objName, Object objDescription, Object objStatus, Vector vtUser) {
        Vector vtRow = new Vector();
        vtRow.addElement(objId);
        vtRow.addElement(objName);
        vtRow.addElement(objDescription);
        vtRow.addElement(objStatus);
        vtRow.addElement("G");
        vtRow.addElement(vtUser);
        vtRow.addElement(new Vector());
        return vtRow;
    }

    // Groups [id, name, description, status, parent id, user ids] under a root holding the users in no group
    public void setData(Vector vtGroup, Vector vtOrphanUser, Vector vtUser) {
        // The root gets an empty id, status "1" and a copy of the orphan list, so later changes to
        // the root row do not touch the caller's vector.
        DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode(
                createRow("", mdic.getString("AllUsers"), "", "1", new Vector(vtOrphanUser)));
        Hashtable<Object, DefaultMutableTreeNode> mapNode = new Hashtable<Object, DefaultMutableTreeNode>();
        // Every node is created and keyed by group id before any linking, so a child listed before
        // its parent still finds it.
        for (Object obj : vtGroup) {
            Vector vt = (Vector) obj;
            mapNode.put(vt.elementAt(0), new DefaultMutableTreeNode(createRow(vt.elementAt(0), vt.elementAt(1),
                    vt.elementAt(2), vt.elementAt(3), getGrantedUserList((Vector) vt.elementAt(5), vtUser))));
        }
        for (Object obj : vtGroup) {
            Vector vt = (Vector) obj;
            // A parent id that maps to no group node puts the group directly under the root.
            DefaultMutableTreeNode ndParent = mapNode.get(vt.elementAt(4));
            (ndParent == null ? ndRoot : ndParent).add(mapNode.get(vt.elementAt(0)));
        }
        setRoot(ndRoot);
        // select the root once the form listens to the selection
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setSelectionRow(0);
            }
        });
    }

    // The user rows of those user ids
    public static Vector getGrantedUserList(Vector vtUserId, Vector vtUser) {
        // Keeps vtUser's order and matches ids with equals; an id with no matching user row is
        // skipped.
        Vector vtReturn = new Vector();
        for (Object obj : vtUser) {
            if (vtUserId.contains(((Vector) obj).elementAt(0))) {
                vtReturn.addElement(obj);
            }
        }
        return vtReturn;
    }

    public boolean isDropAllowed(Object objData, int iAction) {
        // A group drop is refused if any path is the root alone (count 1) or the destination is
        // inside the dragged subtree; isNodeDescendant counts the node itself, so dropping a group
        // on itself is refused too.
        if (objData instanceof TreePath[]) {
            for (TreePath path : (TreePath[]) objData) {
                if (path.getPathCount() == 1 || ((DefaultMutableTreeNode) path.getLastPathComponent()).isNodeDescendant(mndDestination)) {
                    return false;
                }
            }
            return super.isDropAllowed(objData, iAction);
        }
        // Any other data, such as user rows, may go to any group except the root.
        return mndDestination != getRoot();
    }

    protected void drop(Object objData, int iLocation, int iAction) throws Exception {
        // Both branches use this id: as the new parent of dragged groups, or as the target group
        // of dropped users.
        String strGroupId = (String) ((Vector) mndDestination.getUserObject()).elementAt(0);
        if (objData instanceof TreePath[]) {
            // One changeParent request per dragged group, all sent before super.drop runs.
            for (TreePath path : (TreePath[]) objData) {
                Packet request = TransportFactory.createPacket();
                request.setString("GROUP_ID", (String) ((Vector) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).elementAt(0));
                request.setString("PARENT_ID", strGroupId);
                mTransmitter.sendRequest("GroupBean", "changeParent", request);
            }
            super.drop(objData, iLocation, iAction);
            return;
        }
        // Index 0 of the dropped data is the source group id sent as FROM_GROUP_ID; index 2 holds
        // the user rows whose ids are sent.
        Vector vtData = (Vector) objData;
        Vector vtUserRow = (Vector) vtData.elementAt(2);
        Vector vtUserId = new Vector();
        for (Object obj : vtUserRow) {
            vtUserId.addElement(((Vector) obj).elementAt(0));
        }
        Packet request = TransportFactory.createPacket();
        request.setString("GROUP_ID", strGroupId);
        request.setString("FROM_GROUP_ID", (String) vtData.elementAt(0));
        request.setVector("USER", vtUserId);
        // Only ACTION_MOVE selects moveUserToGroup; every other action selects copyUserToGroup.
        mTransmitter.sendRequest("MemberBean", iAction == DnDConstants.ACTION_MOVE ? "moveUserToGroup" : "copyUserToGroup", request);
        // Rows already in the destination list, compared with equals, are not added again: with
        // [a, b] present and [b, c] dropped, the list becomes [a, b, c].
        Vector vtGroupUser = (Vector) ((Vector) mndDestination.getUserObject()).elementAt(5);
        for (Object obj : vtUserRow) {
            if (!vtGroupUser.contains(obj)) {
                vtGroupUser.addElement(obj);
            }
        }
    }
}
