/*
 * A tree of module groups, modules and rights in which a right's allow, deny or inherit value can
 * be edited inline or set in bulk from a right-click menu. Each node's user object is a Vector:
 * slot 0 is the right name, slots 1 and 2 are the caption and description shown as "caption -
 * description", slot 3 is the node kind ("R" for a right), slot 4 is a status and slot 5 is the
 * access value. A right-click settles the selection, then preparePopup gathers the distinct right
 * Vectors under the selected nodes. It builds menu items that call setAccessType, which walks down
 * each subtree writing slot 5 and notifying the model. With the no-argument constructor, a key
 * press also starts a popup search that is shared by all instances.
 */
package meldevel.admin.client.form;

import com.meldevel.swing.JXTree;
import com.meldevel.swing.PopupSearchData;
import com.meldevel.swing.SearchTreeHelper;
import com.meldevel.swing.Skin;
import com.meldevel.util.StringUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ModulePermissionTree extends JXTree {
    public ModulePermissionTree() {
        // Delegates with a null root, and only this constructor adds the search key listener.
        this(null);
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // A new search is not started while one is already running.
                if (pop.isSearching() == false)
                    pop.startSearch(ModulePermissionTree.this, e);
            }
        });
    }

    public ModulePermissionTree(DefaultMutableTreeNode root) {
        super();
        setModel(new ModuleTreeModel(root));

        this.setCellRenderer(new ModulePermissionTreeRenderer());
        this.setCellEditor(new ModulePermissionTreeEditor(this));

        // Removing this entry from the UI action map disables that keyboard selection action on
        // this tree.
        SwingUtilities.getUIActionMap(this).remove("toggleSelectionPreserveAnchor");

        this.addMouseListener(new MouseAdapter() {
            /**
             * Invoked when the mouse button has been clicked (pressed
             * and released) on a component.
             */
            public void mouseClicked(MouseEvent e) {
                // Only the right (third) mouse button opens the access menu, placed at the click
                // point in tree coordinates.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    showPopup(e.getX(), e.getY());
                }
            }

        });
    }

    /**
     * Because this is static, one search popup state is shared by every instance of this tree.
     */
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
        // Vector nodes render as "slot1 - slot2" with null shown as empty, matching the renderer;
        // for example slot 1 "MOD1" with a null slot 2 gives "MOD1 - ". Any other value falls back
        // to JTree's default text.
        if (value instanceof DefaultMutableTreeNode) {
            Object objUserObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (objUserObject != null && objUserObject instanceof Vector) {
                Vector vt = (Vector) objUserObject;
                return StringUtil.nvl(vt.elementAt(1), "") + " - " + StringUtil.nvl(vt.elementAt(2), "");
            }
        }

        return super.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
    }

    public boolean isPathEditable(TreePath path) {
        Object obj = path.getLastPathComponent();
        if (obj instanceof DefaultMutableTreeNode == false) return false;

        Object objUserObject = ((DefaultMutableTreeNode) obj).getUserObject();
        if (objUserObject != null && objUserObject instanceof Vector) {
            Vector vt = (Vector) objUserObject;

            // Only right nodes (kind "R") can be edited in place, while group rows, module rows
            // and non-Vector nodes never can.
            if (!"R".equals(vt.elementAt(3))) {
                return false;
            }
            // For rights, JTree's own editable flag still decides.
            return super.isPathEditable(path);
        }
        return false;
    }

    public void setRoot(DefaultMutableTreeNode nd) {
        ((DefaultTreeModel) this.getModel()).setRoot(nd);
    }

    public DefaultMutableTreeNode getRoot() {
        return (DefaultMutableTreeNode) ((DefaultTreeModel) this.getModel()).getRoot();
    }

    /**
     * Returns null when no right node lies at or under any of the paths. Otherwise the top three
     * items apply to every right under the selection, followed by one submenu per distinct right
     * for setting that right alone.
     */
    public JPopupMenu preparePopup(final TreePath[] path) {
        // No right found under the selected nodes -> no menu, null
        final Vector vtMenu = new Vector/*<Vector<0.MName,1.Caption,2.Description>>*/();
        for (int iIndex = 0; iIndex < path.length; iIndex++) {
            Object obj = path[iIndex].getLastPathComponent();
            if (obj instanceof DefaultMutableTreeNode)
                gatherMenuItem((DefaultMutableTreeNode) obj, vtMenu);
        }

        if (vtMenu.size() <= 0) return null;

        JPopupMenu mnuPopup = new JPopupMenu();
        JMenuItem mnuAllow;
        JMenuItem mnuDeny;
        JMenuItem mnuInherit;

        // Add all allow/deny items first
        mnuAllow = new JMenuItem(getAllowLabel());
        mnuAllow.setIcon(ModulePermissionTreeRenderer.iconAccessAllow);
        mnuAllow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // "1" is stored for allow, "0" for deny and the empty string for inherit, and the
                // renderer reads these same codes from slot 5.
                setAccessType(path, "1");
            }
        });
        mnuPopup.add(mnuAllow);
        mnuDeny = new JMenuItem(getDenyLabel());
        mnuDeny.setIcon(ModulePermissionTreeRenderer.iconAccessDeny);
        mnuDeny.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setAccessType(path, "0");
            }
        });
        mnuPopup.add(mnuDeny);
        mnuInherit = new JMenuItem(getInheritLabel());
        mnuInherit.setIcon(ModulePermissionTreeRenderer.iconAccess);
        mnuInherit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setAccessType(path, "");
            }
        });
        mnuPopup.add(mnuInherit);

        // Add the separator
        mnuPopup.addSeparator();

        // Each submenu is captioned like the tree rows, as "caption - description" of the
        // collected right.
        for (int iIndex = 0; iIndex < vtMenu.size(); iIndex++) {
            final Vector vtMenuRow = (Vector) vtMenu.elementAt(iIndex);
            JMenu mnuRight = new JMenu(StringUtil.nvl(vtMenuRow.elementAt(1), "") + " - " + StringUtil.nvl(vtMenuRow.elementAt(2), ""));
            mnuRight.setIcon(ModulePermissionTreeRenderer.iconAccess);
            mnuPopup.add(mnuRight);
            //Get right
            final String strRight = (String) vtMenuRow.elementAt(0);
            mnuAllow = new JMenuItem(getAllowLabel());
            mnuAllow.setIcon(ModulePermissionTreeRenderer.iconAccessAllow);
            mnuAllow.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setAccessType(path, "1", strRight);
                }
            });
            mnuRight.add(mnuAllow);

            mnuDeny = new JMenuItem(getDenyLabel());
            mnuDeny.setIcon(ModulePermissionTreeRenderer.iconAccessDeny);
            mnuDeny.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setAccessType(path, "0", strRight);
                }
            });
            mnuRight.add(mnuDeny);

            mnuInherit = new JMenuItem(getInheritLabel());
            mnuInherit.setIcon(ModulePermissionTreeRenderer.iconAccess);
            mnuInherit.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setAccessType(path, "", strRight);
                }
            });
            mnuRight.add(mnuInherit);
        }

        Skin.applySkin(mnuPopup);
        return mnuPopup;
    }

    /**
     * A null right name means every right node under the paths is changed.
     */
    public void setAccessType(TreePath[] path, final String strAccessType) {
        setAccessType(path, strAccessType, null);
    }

    public void setAccessType(TreePath[] path, final String strAccessType, final String strRight) {
        for (int iIndex = 0; iIndex < path.length; iIndex++) {
            Object obj = path[iIndex].getLastPathComponent();
            if (obj instanceof DefaultMutableTreeNode)
                setAccessType((DefaultMutableTreeNode) obj, strAccessType, strRight);
        }
    }

    /**
     * Recursion always continues into the children whether or not this node matched, so selecting
     * a group or module reaches every right below it.
     */
    private void setAccessType(DefaultMutableTreeNode nd, final String strAccessType, final String strRight) {
        Object objUserObject = nd.getUserObject();
        if (objUserObject != null && objUserObject instanceof Vector) {
            Vector vt = (Vector) objUserObject;
            if ("R".equals(vt.elementAt(3))) {
                if (strRight != null) {
                    if (strRight.equals(vt.elementAt(0))) {
                        // nodeChanged notifies the model about this one node only.
                        vt.setElementAt(strAccessType, 5);
                        ((DefaultTreeModel) this.getModel()).nodeChanged(nd);
                    }
                } else {
                    vt.setElementAt(strAccessType, 5);
                    ((DefaultTreeModel) this.getModel()).nodeChanged(nd);
                }
            }
        }

        Enumeration enm = nd.children();
        while (enm.hasMoreElements()) {
            Object obj = enm.nextElement();
            if (obj instanceof DefaultMutableTreeNode)
                setAccessType((DefaultMutableTreeNode) obj, strAccessType, strRight);
        }
    }

    /**
     * The label getters are public, so a subclass can supply other text for the three choices.
     */
    public String getAllowLabel() {
        return "Allow";
    }

    public String getDenyLabel() {
        return "Deny";
    }

    public String getInheritLabel() {
        return "Inherit";
    }

    private void gatherMenuItem(DefaultMutableTreeNode nd, Vector vtMenu) {
        Object objUserObject = nd.getUserObject();
        if (objUserObject != null && objUserObject instanceof Vector) {
            Vector vt = (Vector) objUserObject;
            // indexOf relies on Vector.equals, which compares elements, so rights whose Vectors
            // hold equal elements are listed once.
            if ("R".equals(vt.elementAt(3))
                    && vtMenu.indexOf(vt) < 0)
                vtMenu.addElement(vt);
        }

        Enumeration enm = nd.children();
        while (enm.hasMoreElements()) {
            Object obj = enm.nextElement();
            if (obj instanceof DefaultMutableTreeNode)
                gatherMenuItem((DefaultMutableTreeNode) obj, vtMenu);
        }
    }

    private void showPopup(int x, int y) {
        TreePath path = this.getPathForLocation(x, y);
        // Clicks that land outside any row do nothing.
        if (path == null) return;

        // Get all selected values
        boolean bSelected = false;
        TreePath[] pathSelected = this.getSelectionPaths();
        if (pathSelected != null) {
            for (int iIndex = 0; iIndex < pathSelected.length; iIndex++) {
                // If the clicked row is already selected, the menu acts on the whole selection;
                // otherwise the selection becomes that row alone. For example, with A and B
                // selected, a right-click on C selects and affects only C.
                if (path.equals(pathSelected[iIndex]))
                    bSelected = true;
            }
        }

        // If current selected value is a new one -> change the selection
        if (!bSelected) {
            this.setSelectionPath(path);
            pathSelected = new TreePath[]{path};
        }

        JPopupMenu popup = this.preparePopup(pathSelected);

        if (popup != null)
            popup.show(this, x, y);
    }
}
