/*
 * Keeps tree nodes whose user object is a Vector in sync after an inline edit. The edited value is
 * written into slot 5 of that Vector. Change events then go out for every node holding that same
 * Vector instance and for each of that node's ancestors, so every row that shows it repaints.
 */
package meldevel.admin.client.form;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MemberTreeModel extends DefaultTreeModel {
    public MemberTreeModel(TreeNode root) {
        super(root);
    }

    /**
     * called from the DefaultCellEditor to set the changed value
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        // change the new value into user objects
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();

        if (nd != null) {
            //User object
            Object objUserObject = nd.getUserObject();
            if (objUserObject != null && objUserObject instanceof Vector) {
                Vector vt = (Vector) objUserObject;
                // The value replaces slot 5 in place instead of replacing the node's user object,
                // so any other node sharing this Vector sees the change as well.
                vt.setElementAt(newValue, 5);
                // The search starts from the root, because the same Vector may hang under several
                // parents anywhere in the tree.
                onChange((DefaultMutableTreeNode) this.getRoot(), vt);
            }
        }
    }

    /**
     * Returns true when this node's subtree holds a child whose user object is obj, firing change
     * events on each match and on the way back up.
     */
    public boolean onChange(DefaultMutableTreeNode nd, Object obj) {
        //duet qua cac chit tu
        boolean bReturn = false;
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild != null) {
                // This is an identity check, so only nodes holding this exact Vector instance
                // match, not nodes whose Vectors merely hold equal elements.
                if (ndChild.getUserObject() == obj) {
                    this.fireTreeNodesChanged(this, getPathToRoot(ndChild), null, null);
                    bReturn = true;
                }
                if (onChange(ndChild, obj))
                    bReturn = true;
            }
        }

        // A match anywhere below also fires a change for this node, so each level of the recursion
        // notifies its own node up to the root.
        if (bReturn)
            this.fireTreeNodesChanged(this, getPathToRoot(nd), null, null);
        return bReturn;
    }
}
