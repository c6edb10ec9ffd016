package meldevel.admin.client.form;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModuleTreeModel extends DefaultTreeModel {
    public ModuleTreeModel(TreeNode root) {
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
            // Nodes whose user object is not a Vector ignore the edit, and no change event fires
            // for them.
            if (objUserObject != null && objUserObject instanceof Vector) {
                Vector vt = (Vector) objUserObject;
                // The edited value always goes to index 5 of the node's Vector, so that Vector
                // must hold at least six elements or setElementAt throws.
                vt.setElementAt(newValue, 5);
                nodeChanged(nd);
            }
        }
    }

}
