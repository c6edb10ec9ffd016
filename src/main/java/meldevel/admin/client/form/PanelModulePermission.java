/*
 * A permission tree where module items (type "M") keep their entries in a child vector of the row
 * rather than as tree nodes. Each entry's value is "1", "0" or blank "". setValue takes rows of
 * parent ID, entry ID and an optional value, and writes them into those entries. getValue walks
 * the same structure back into such rows for every non-blank entry. The Allow/Deny/Clean buttons
 * overwrite every node, and backup/restore/isChanged compare getValue() against a cloned snapshot.
 */
package meldevel.admin.client.form;

import com.meldevel.swing.ControlableValue;
import com.meldevel.swing.JXCombo;
import com.meldevel.util.CollectionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;

public class PanelModulePermission extends AbstractPanelTreeInput implements ControlableValue {

    public PanelModulePermission() throws Exception {
        initUI();
    }

    /**
     * khoi tao giao dien
     *
     * @throws Exception
     */
    protected void initUI() throws Exception {
        treeItem = new ModulePermissionTree();
        this.helper.buildForm();
        btnExpand = (JButton) helper.formData.getControl("Expand");
        btnCollapse = (JButton) helper.formData.getControl("Collapse");
        super.initUI();

        ((JButton) helper.formData.getControl("AllowAll")).addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setAllValue(getTree().getRoot(), "1");
                getTree().repaint();
            }
        });

        ((JButton) helper.formData.getControl("DenyAll")).addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setAllValue(getTree().getRoot(), "0");
                getTree().repaint();
            }
        });

        ((JButton) helper.formData.getControl("CleanAll")).addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setAllValue(getTree().getRoot(), "");
                getTree().repaint();
            }
        });
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        ((JButton) helper.formData.getControl("AllowAll")).setEnabled(b);
        ((JButton) helper.formData.getControl("CleanAll")).setEnabled(b);
        ((JButton) helper.formData.getControl("DenyAll")).setEnabled(b);
    }

    /**
     * kiem tra loai co phai la nhom hay khong
     */
    public boolean isTypeGroup(String str) {
        // "G" and "M" both count as groups; a null argument throws NullPointerException.
        return str.equals("G") || str.equals("M");
    }

    /**
     * gia tri khi bo chon doi tuong
     */
    public Object getBlankValue() {
        return "";
    }

    /**
     * gia tri mac dinh khi chon doi tuong
     */
    public Object getDefaultValue() {
        return "1";
    }

    /**
     * kiem tra xem item co duoc chon hay khong
     */
    public boolean isSelectedItem(Vector vtItem) {
        // Only the empty string counts as unselected, so a deny value "0" is still selected and is
        // returned by getValue().
        return !vtItem.elementAt(INDEX_VALUE).equals("");
    }

    public JXCombo getAccessTypeControl() {
        // Assumes the tree's cell editor is a JXCombo; any other editor type throws
        // ClassCastException here.
        return (JXCombo) treeItem.getCellEditor();
    }

    public void setValue(Object objValue) {
        // The recursive setValue removes matched rows from the vector it is given, so it receives
        // the result of cloneVector instead of objValue. A null objValue is passed on as null,
        // which leaves every entry blank.
        Vector vtItem = objValue == null ? (Vector) objValue : CollectionUtil.cloneVector((Vector) objValue);
        setValue(treeItem.getRoot(), vtItem);
        treeItem.repaint();
    }

    /**
     * chon cac item dua vao doi tuong truyen vao
     */
    public void setValue(DefaultMutableTreeNode nd, Vector vtItem) {
        // Tree nodes with no user object or with a type other than "M" are descended recursively;
        // only "M" rows have their INDEX_CHILD entries updated.
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild == null) {
                continue;
            }
            Vector vtChildRow = (Vector) ndChild.getUserObject();
            if (vtChildRow == null) {
                setValue(ndChild, vtItem);
                continue;
            }
            if (vtChildRow.elementAt(INDEX_TYPE).equals("M")) {
                String strParentID = (String) vtChildRow.elementAt(INDEX_ID);
                Vector vtGrandChild = (Vector) vtChildRow.elementAt(INDEX_CHILD);
                for (int iGrandChildIndex = 0; iGrandChildIndex < vtGrandChild.size(); iGrandChildIndex++) {
                    Vector vtGrandChildRow = (Vector) vtGrandChild.elementAt(iGrandChildIndex);
                    // Every entry is reset to blank first, so an entry with no matching row in
                    // vtItem ends up unselected.
                    vtGrandChildRow.setElementAt(getBlankValue(), INDEX_VALUE);
                    if (vtItem == null) {
                        continue;
                    }
                    for (int iItemIndex = 0; iItemIndex < vtItem.size(); iItemIndex++) {
                        Vector vtItemRow = (Vector) vtItem.elementAt(iItemIndex);
                        // A row matches when column 0 equals this module's ID and column 1 equals
                        // the entry's ID.
                        if (!vtItemRow.elementAt(0).equals(strParentID)) {
                            continue;
                        }
                        if (!vtItemRow.elementAt(1).equals(vtGrandChildRow.elementAt(INDEX_ID))) {
                            continue;
                        }
                        // With a third column, e.g. {"M1","A","0"}, entry A under M1 gets "0" and
                        // the row is removed so it cannot match again. A two-column row {"M1","A"}
                        // sets the default "1" and stays in vtItem. The break right after means
                        // the index shift from the removal does not skip anything.
                        if (vtItemRow.size() > 2) {
                            vtGrandChildRow.setElementAt(vtItemRow.elementAt(2), INDEX_VALUE);
                            vtItem.removeElementAt(iItemIndex);
                        } else {
                            vtGrandChildRow.setElementAt(getDefaultValue(), INDEX_VALUE);
                        }
                        break;
                    }
                }
            } else {
                setValue(ndChild, vtItem);
            }
        }
    }

    /**
     * lay thong tin cac item duoc chon
     */
    public Object getValue() {
        // getValue(node) returns null only for a null node, which happens here when the tree has
        // no root; callers then get an empty Vector instead.
        Vector vt = getValue(treeItem.getRoot());
        if (vt != null) {
            return vt;
        }
        return new Vector();
    }

    /**
     * chi tra ve thong tin ve item duoc chon
     */
    public Vector getValue(DefaultMutableTreeNode nd) {
        if (nd == null) {
            return null;
        }
        Vector vtReturn = new Vector();
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            if (ndChild == null) {
                continue;
            }
            Vector vtChildRow = (Vector) ndChild.getUserObject();
            if (vtChildRow == null) {
                // Nodes without a user object act as plain containers, and their descendants' rows
                // are merged into the result.
                vtReturn.addAll(getValue(ndChild));
                continue;
            }
            if (vtChildRow.elementAt(INDEX_TYPE).equals("M")) {
                String strParentID = (String) vtChildRow.elementAt(INDEX_ID);
                Vector vtGrandChild = (Vector) vtChildRow.elementAt(INDEX_CHILD);
                for (int iGrandChildIndex = 0; iGrandChildIndex < vtGrandChild.size(); iGrandChildIndex++) {
                    Vector vtGrandChildRow = (Vector) vtGrandChild.elementAt(iGrandChildIndex);

                    // Each selected entry yields one row {parentID, entryID, value}, e.g.
                    // {"M1","A","1"}, which is the same shape setValue accepts.
                    if (isSelectedItem(vtGrandChildRow)) {
                        Vector vtRow = new Vector();
                        vtRow.addElement(strParentID);
                        vtRow.addElement(vtGrandChildRow.elementAt(INDEX_ID));
                        vtRow.addElement(vtGrandChildRow.elementAt(INDEX_VALUE));
                        vtReturn.addElement(vtRow);
                    }
                }
            } else {
                vtReturn.addAll(getValue(ndChild));
            }
        }

        return vtReturn;
    }

    /**
     * Values are shown as stored; no mapping is applied.
     */
    public Object getDisplayValue(Object objValue) {
        return objValue;
    }

    private Vector vtCurrentData = null;
    private boolean bStored = false;

    /**
     * backup data from tree
     */
    public void backup() {
        // The snapshot is a clone of getValue(), so later edits to the tree do not alter it.
        vtCurrentData = CollectionUtil.cloneVector((Vector) this.getValue());
        bStored = true;
    }

    public Vector getBackupData() {
        return vtCurrentData;
    }

    /**
     * goi lai phuong thuc setValue
     */
    public void restore() {
        if (!bStored) {
            return;
        }
        // The snapshot is cloned once more before setValue, which clones it again before consuming
        // rows. The backup is then cleared, so isChanged() stays false until the next backup().
        this.setValue(CollectionUtil.cloneVector(vtCurrentData));
        bStored = true;
        this.clearBackup();
    }

    /**
     * kiem tra thong tin co thay doi hay khong
     */
    public boolean isChanged() {
        if (!bStored) {
            return false;
        }
        // Without a backup the panel never reports a change; otherwise CollectionUtil.isSimilar
        // compares the current rows with the snapshot.
        return !CollectionUtil.isSimilar((Vector) this.getValue(), vtCurrentData);
    }

    /**
     * Tra ve cac thong tin da thay doi trong tree
     */
    public Vector getChangedData() {
        if (!bStored) {
            return new Vector();
        }
        // Current rows are passed first and the snapshot second. An empty Vector is returned when
        // no backup exists.
        return CollectionUtil.getChangedData((Vector) getValue(), vtCurrentData);
    }

    /**
     * Tra ve cac thong tin da thay doi trong tree dua tren cac unique key truyen vao
     */
    public Vector getChangedData(int[] iUniqueKey) {
        // Same comparison as getChangedData(), with the given unique key indexes passed through to
        // CollectionUtil.
        if (!bStored) {
            return new Vector();
        }
        return CollectionUtil.getChangedData((Vector) getValue(), vtCurrentData, iUniqueKey);
    }

    public Vector getChangedData(int iUniqueKey) {
        if (!bStored) {
            return new Vector();
        }
        return CollectionUtil.getChangedData((Vector) getValue(), vtCurrentData, iUniqueKey);
    }

    /**
     * clear backup
     */
    public void clearBackup() {
        vtCurrentData = null;
        bStored = false;
    }
}
