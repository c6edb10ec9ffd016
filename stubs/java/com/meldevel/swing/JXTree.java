// Stand-in for the maker's framework library com.meldevel (not available): a tree over a DefaultTreeModel.
package com.meldevel.swing;

import com.meldevel.dictionary.Dictionary;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class JXTree extends JTree {
    public JXTree() {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    public void setRoot(DefaultMutableTreeNode nd) {
        ((DefaultTreeModel) getModel()).setRoot(nd);
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) getModel().getRoot();
    }

    /** Its form's language pass (at build and at each change of language) hands it the form's dictionary. */
    public void updateLanguage(Dictionary dic) {
    }

    public void expandAll() {
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    public void collapseAll() {
        for (int i = getRowCount() - 1; i >= 0; i--) {
            collapseRow(i);
        }
    }
}
