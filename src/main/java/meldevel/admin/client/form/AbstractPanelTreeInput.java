/*
 * Base Swing panel that turns nested row vectors into a tree and reads and writes a value slot on
 * each row. Every row is a Vector laid out by the INDEX_ constants, and a row of type "G" may hold
 * its child rows at INDEX_CHILD, which buildTree walks recursively. Subclasses assign treeItem and
 * the optional expand and collapse buttons, call initUI, and define what blank, default and
 * selected values mean. The selectItem overloads push values from item lists into the rows, and
 * the getSelectedItem overloads collect them back out in depth-first order.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.Dictionary;
import com.meldevel.swing.BuildHelper;
import com.meldevel.swing.JXPanel;
import com.meldevel.swing.JXTree;
import com.meldevel.util.CollectionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractPanelTreeInput extends JXPanel {
    /**
     * Positions within each row Vector; value writes need rows of at least INDEX_VALUE + 1
     * elements, and only group rows longer than INDEX_CHILD have children.
     */
    protected static final int INDEX_ID = 0;
    protected static final int INDEX_NAME = 1;
    protected static final int INDEX_DESCRIPTION = 2;
    protected static final int INDEX_TYPE = 3;
    protected static final int INDEX_STATUS = 4;
    protected static final int INDEX_VALUE = 5;
    protected static final int INDEX_CHILD = 6;
    /**
     * Helper bound to this panel; its formData and dictionaries drive updateLanguage.
     */
    protected BuildHelper helper = new BuildHelper(this);
    protected JXTree treeItem;
    protected JButton btnExpand;
    protected JButton btnCollapse;

    /**
     * Value written into a row's INDEX_VALUE when selectItem clears it before matching.
     */
    abstract public Object getBlankValue();

    /**
     * Value written when an item row matches a node but carries no value of its own.
     */
    abstract public Object getDefaultValue();

    /**
     * Decides which rows getSelectedItem reports; called on every row whose node has a user
     * object.
     */
    abstract public boolean isSelectedItem(Vector vtRow);

    /**
     * The type must be non-null, since equals is called on it; only "G" rows count as groups.
     */
    public boolean isTypeGroup(String strType) {
        return strType.equals("G");
    }

    public void setData(Vector vtData) {
        this.setData(vtData, false);
    }

    /**
     * Replaces the whole tree on each call, and the Properties map is new per call, so duplicate
     * collapsing only spans one data set.
     */
    public void setData(Vector vtData, boolean bCollapseUniqueData) {
        DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode();
        Properties prt = new Properties();
        buildTree(ndRoot, vtData, prt, bCollapseUniqueData);
        treeItem.setRoot(ndRoot);
    }

    /**
     * treeItem must already be assigned; either button may be null and then gets no listener.
     * Editing is turned on so row values can be changed in place.
     */
    protected void initUI() throws Exception {
        treeItem.setEditable(true);
        treeItem.setRootVisible(false);
        treeItem.setShowsRootHandles(true);

        if (btnExpand != null) {
            btnExpand.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    treeItem.expandAll();
                }
            });
        }
        if (btnCollapse != null) {
            btnCollapse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    treeItem.collapseAll();
                }
            });
        }
    }

    /**
     * Adds one node per row under ndParent and recurses into group children with the same
     * Properties, so collapsing spans every depth. With collapsing on, the key is type followed by
     * id, e.g. type "G" and id "12" give "G12"; the first row with a key is stored, and later rows
     * with that key are replaced by it, so those nodes share one Vector and their children are
     * rebuilt from that first row.
     */
    private void buildTree(DefaultMutableTreeNode ndParent, Vector vtMember, Properties prt,
            boolean bCollapseUniqueData) {
        DefaultMutableTreeNode nd = null;
        for (int i = 0; i < vtMember.size(); i++) {
            Vector vtMemberRow = (Vector) vtMember.elementAt(i);

            // Collapse unique data
            if (bCollapseUniqueData) {
                String strUnique = (String) vtMemberRow.elementAt(INDEX_TYPE)
                        + (String) vtMemberRow.elementAt(INDEX_ID);
                Object obj = prt.get(strUnique);
                if (obj == null) {
                    obj = vtMemberRow;
                    prt.put(strUnique, obj);
                } else {
                    vtMemberRow = (Vector) obj;
                }
            }
            // Collapse unique data

            nd = new DefaultMutableTreeNode(vtMemberRow);
            ndParent.add(nd);

            // Group rows of length INDEX_CHILD or less stay leaves.
            if (this.isTypeGroup((String) vtMemberRow.elementAt(INDEX_TYPE)) && vtMemberRow.size() > INDEX_CHILD) {
                this.buildTree(nd, (Vector) vtMemberRow.elementAt(INDEX_CHILD), prt, bCollapseUniqueData);
            }
        }
    }

    /**
     * Writes obj into every descendant's value slot, depth first; the row held by nd itself is
     * left untouched.
     */
    public void setAllValue(DefaultMutableTreeNode nd, Object obj) {
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild != null) {
                Vector vt = (Vector) ndChild.getUserObject();
                if (vt != null) {
                    vt.setElementAt(obj, INDEX_VALUE);
                }
                setAllValue(ndChild, obj);

            }
        }
    }

    /**
     * Matching runs against the result of CollectionUtil.cloneVector, and the repaint makes the
     * new values show.
     */
    public void selectItem(Vector vtItem, String strItemType) {
        selectItem(treeItem.getRoot(), CollectionUtil.cloneVector(vtItem), strItemType);
        treeItem.repaint();
    }

    /**
     * Walks all descendants; only rows of strItemType are reset to blank, then looked up by id in
     * element 0 of each item row. Example: item rows [["7","X"]] give a row with id "7" the value
     * "X", [["7"]] give it getDefaultValue(), and any other id stays blank. Rows of other types
     * keep their value, but their children are still searched.
     */
    public void selectItem(DefaultMutableTreeNode nd, Vector vtItem, String strItemType) {
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild != null) {
                Vector vt = (Vector) ndChild.getUserObject();
                if (vt != null) {
                    // Skip if type not matched strItemType
                    if (!strItemType.equals(vt.elementAt(INDEX_TYPE))) {
                        selectItem(ndChild, vtItem, strItemType);
                        continue;
                    }
                    // Skip if type not matched strItemType

                    vt.setElementAt(getBlankValue(), INDEX_VALUE);

                    if (vtItem != null) {
                        for (int iItemIndex = 0; iItemIndex < vtItem.size(); iItemIndex++) {
                            Vector vtItemRow = (Vector) vtItem.elementAt(iItemIndex);

                            // The first matching item row wins; item rows are not removed here, so
                            // every row with that id gets the same value.
                            if (vtItemRow.elementAt(0).equals(vt.elementAt(INDEX_ID))) {
                                if (vtItemRow.size() > 1) {
                                    vt.setElementAt(vtItemRow.elementAt(1), INDEX_VALUE);
                                }
                                else {
                                    vt.setElementAt(getDefaultValue(), INDEX_VALUE);
                                }
                                break;
                            }
                        }
                    }
                }
                selectItem(ndChild, vtItem, strItemType);
            }
        }
    }

    /**
     * A null list blanks every row in the tree.
     */
    public void selectItem(Vector vtItem) {
        if (vtItem == null) {
            selectItem(treeItem.getRoot(), null);
        }
        else {
            selectItem(treeItem.getRoot(), CollectionUtil.cloneVector(vtItem));
        }
        treeItem.repaint();
    }

    /**
     * Like the typed overload but over all rows, matching id at element 0 and type at element 1
     * and taking the value from element 2; this is the shape getSelectedItem() returns, so its
     * output can be fed back in.
     */
    public void selectItem(DefaultMutableTreeNode nd, Vector vtItem) {
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild != null) {
                Vector vt = (Vector) ndChild.getUserObject();
                if (vt != null) {
                    vt.setElementAt(getBlankValue(), INDEX_VALUE);

                    if (vtItem != null) {
                        for (int iItemIndex = 0; iItemIndex < vtItem.size(); iItemIndex++) {
                            Vector vtItemRow = (Vector) vtItem.elementAt(iItemIndex);

                            if (vtItemRow.elementAt(0).equals(vt.elementAt(INDEX_ID))
                                    && vtItemRow.elementAt(1).equals(vt.elementAt(INDEX_TYPE))) {
                                if (vtItemRow.size() > 2) {
                                    vt.setElementAt(vtItemRow.elementAt(2), INDEX_VALUE);
                                    // A used item row that carries a value is removed, so a second
                                    // node with the same id and type stays blank; removing inside
                                    // the loop is harmless because the break follows. Item rows
                                    // without a value stay, giving every match the default.
                                    vtItem.removeElementAt(iItemIndex);
                                }
                                else {
                                    vt.setElementAt(getDefaultValue(), INDEX_VALUE);
                                }

                                break;
                            }
                        }
                    }
                }
                selectItem(ndChild, vtItem);
            }
        }
    }

    /**
     * Returns [id, value] pairs for selected rows of strItemType, parents before children; never
     * null.
     */
    public Vector getSelectedItem(String strItemType) {
        Vector vt = getSelectedItem(treeItem.getRoot(), strItemType);
        if (vt != null) {
            return vt;
        }
        else {
            return new Vector();
        }
    }

    /**
     * Returns null only for a null node; children of rows of any type are searched.
     */
    public Vector getSelectedItem(DefaultMutableTreeNode nd, String strItemType) {
        Vector vtReturn = new Vector();
        if (nd != null) {
            Vector vtRow;
            for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
                DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
                Vector vt = (Vector) ndChild.getUserObject();
                if (vt != null) {
                    if (strItemType.equals(vt.elementAt(INDEX_TYPE)) && isSelectedItem(vt)) {
                        vtRow = new Vector();
                        vtRow.addElement(vt.elementAt(INDEX_ID));
                        vtRow.addElement(vt.elementAt(INDEX_VALUE));
                        vtReturn.addElement(vtRow);
                    }
                    vtReturn.addAll(getSelectedItem((DefaultMutableTreeNode) nd.getChildAt(iIndex), strItemType));
                }
            }
            return vtReturn;
        }
        else {
            return null;
        }
    }

    /**
     * Returns [id, type, value] triples for every selected row, parents before children; never
     * null.
     */
    public Vector getSelectedItem() {

        Vector vtReturn = new Vector();
        Vector vt = getSelectedItem(treeItem.getRoot());
        if (vt != null) {
            vtReturn.addAll(vt);
        }
        return vtReturn;

    }

    public Vector getSelectedItem(DefaultMutableTreeNode nd) {
        Vector vtReturn = new Vector();
        if (nd != null) {
            Vector vtRow;
            for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
                DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
                Vector vt = (Vector) ndChild.getUserObject();
                if (vt != null) {
                    if (isSelectedItem(vt)) {
                        vtRow = new Vector();
                        vtRow.addElement(vt.elementAt(INDEX_ID));
                        vtRow.addElement(vt.elementAt(INDEX_TYPE));
                        vtRow.addElement(vt.elementAt(INDEX_VALUE));
                        vtReturn.addElement(vtRow);
                    }
                    vtReturn.addAll(getSelectedItem((DefaultMutableTreeNode) nd.getChildAt(iIndex)));
                }
            }
            return vtReturn;
        }
        else {
            return null;
        }
    }

    /**
     * Enabling maps onto tree editability only; super.setEnabled is not called.
     */
    public void setEnabled(boolean b) {
        treeItem.setEditable(b);
    }

    public JXTree getTree() {
        return treeItem;
    }

    /**
     * Does nothing until helper.formData is set, and also skips when no config dictionary is
     * available.
     */
    public void updateLanguage() throws Exception {
        if (helper.formData == null) {
            return;
        }
        Dictionary dic = helper.getConfig();
        if (dic != null) {
            helper.getFormAssistant().updateLanguage(this, this, helper.formData, dic, helper.getDictionary());
        }
    }
}
