package meldevel.admin.client.form;

import com.meldevel.swing.JXTree;
import com.meldevel.swing.PopupSearchData;
import com.meldevel.swing.SearchTreeHelper;
import com.meldevel.util.StringUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MemberSelectionTree extends JXTree {
    public MemberSelectionTree() {
        this(null);
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (pop.isSearching() == false)
                    pop.startSearch(MemberSelectionTree.this, e);
            }
        });
    }

    public MemberSelectionTree(DefaultMutableTreeNode root) {
        super();
        setModel(new MemberTreeModel(root));

        this.setCellRenderer(new MemberSelectionTreeEditor());
        this.setCellEditor(new MemberSelectionTreeEditor());

        SwingUtilities.getUIActionMap(this).remove("toggleSelectionPreserveAnchor");

    }

    private static transient PopupSearchData pop = new PopupSearchData(new SearchTreeHelper());

    /*
     * @param value the <code>Object</code> value to convert to text
    * @param sel true if the node is selected
    * @param expanded true if the node is expanded
    * @param leaf true if the node is a leaf node
    * @param row the row index of the node being referenced
    * @param hasFocus true if the node has the focus
    * @return the <code>String</code> representation of the node's value
    */
    public String convertValueToText(Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof DefaultMutableTreeNode) {
            Object objUserObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (objUserObject != null && objUserObject instanceof Vector) {
                Vector vt = (Vector) objUserObject;
                return StringUtil.nvl(vt.elementAt(1), "") + " - " + StringUtil.nvl(vt.elementAt(2), "");
            }
        }

        return super.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
    }

    public void setRoot(DefaultMutableTreeNode nd) {
        ((DefaultTreeModel) this.getModel()).setRoot(nd);
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) ((DefaultTreeModel) this.getModel()).getRoot();
    }

}
