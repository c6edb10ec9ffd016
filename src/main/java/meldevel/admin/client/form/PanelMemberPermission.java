/*
 * A permission panel that builds its form and tree, then wires the AllowAll, DenyAll and CleanAll
 * buttons to pass the tree root and the value "1", "0" or "" to setAllValue and repaint the tree.
 * It also keeps a snapshot of the selected items so later edits can be compared or rolled back.
 * backup must be called first: until then isChanged returns false, every getChangedData returns an
 * empty Vector and restore does nothing. restore reapplies the snapshot and then clears it, so a
 * second restore without a new backup has no effect.
 */
package meldevel.admin.client.form;

import com.meldevel.swing.JXCombo;
import com.meldevel.util.CollectionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;

public class PanelMemberPermission extends AbstractPanelTreeInput {
    public PanelMemberPermission() throws Exception {
        initUI();
    }

    protected void initUI() throws Exception {
        // The tree is created before helper.buildForm and super.initUI run, and the Expand and
        // Collapse buttons are assigned before super.initUI.
        treeItem = new MemberPermissionTree();

        helper.buildForm();

        this.btnExpand = (JButton) helper.formData.getControl("Expand");
        this.btnCollapse = (JButton) helper.formData.getControl("Collapse");

        super.initUI();

        ((JButton) helper.formData.getControl("AllowAll")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllValue(PanelMemberPermission.this.getTree().getRoot(), "1");
                PanelMemberPermission.this.getTree().repaint();
            }
        });

        ((JButton) helper.formData.getControl("DenyAll")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllValue(PanelMemberPermission.this.getTree().getRoot(), "0");
                PanelMemberPermission.this.getTree().repaint();
            }
        });

        ((JButton) helper.formData.getControl("CleanAll")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllValue(PanelMemberPermission.this.getTree().getRoot(), "");
                PanelMemberPermission.this.getTree().repaint();
            }
        });
    }

    /**
     * The three value buttons follow the panel's enabled state along with whatever the superclass
     * toggles.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        ((JButton) helper.formData.getControl("AllowAll")).setEnabled(b);
        ((JButton) helper.formData.getControl("CleanAll")).setEnabled(b);
        ((JButton) helper.formData.getControl("DenyAll")).setEnabled(b);
    }

    /**
     * An empty string marks an item as unset, and CleanAll writes this same value into every node.
     */
    public Object getBlankValue() {
        return "";
    }

    public Object getDefaultValue() {
        return "1";
    }

    /**
     * Any non-empty value counts as selected, so both "1" (allow) and "0" (deny) select an item
     * and only "" does not.
     */
    public boolean isSelectedItem(Vector vtItem) {
        return !vtItem.elementAt(INDEX_VALUE).equals("");
    }

    /**
     * The cast holds only while the tree's cell editor is a JXCombo.
     */
    public JXCombo getAccessTypeControl() {
        return (JXCombo) treeItem.getCellEditor();
    }

    private Vector vtCurrentData = null;
    private boolean bStored = false;

    public void backup() {
        vtCurrentData = CollectionUtil.cloneVector(getSelectedItem());
        bStored = true;
    }

    public Vector getBackupData() {
        return vtCurrentData;
    }

    // Restore nhung gia tri da bi thay doi
    public void restore() {
        if (!bStored) return; // chua luu lai thi khong restore lam gi ca

        selectItem(CollectionUtil.cloneVector(vtCurrentData));
        bStored = true;
        clearBackup();

    }

    public boolean isChanged() {
        if (!bStored) return false; // chua luu lai thi khong can biet thay doi hay khong lam gi

        // Reports a change whenever the current selection is not similar to the snapshot taken by
        // backup.
        return !CollectionUtil.isSimilar(getSelectedItem(), vtCurrentData);
    }

    public Vector getChangedData() {
        if (!bStored) return new Vector(); // chua luu lai thi du lieu thay doi bang khong
        return CollectionUtil.getChangedData(getSelectedItem(), vtCurrentData);
    }

    /**
     * This overload and the single-int one below pass the key column indexes to
     * CollectionUtil.getChangedData.
     */
    public Vector getChangedData(int[] iUniqueKey) {
        if (!bStored) return new Vector(); // chua luu lai thi du lieu thay doi bang khong
        return CollectionUtil.getChangedData(getSelectedItem(), vtCurrentData, iUniqueKey);
    }

    public Vector getChangedData(int iUniqueKey) {
        if (!bStored) return new Vector(); // chua luu lai thi du lieu thay doi bang khong
        return CollectionUtil.getChangedData(getSelectedItem(), vtCurrentData, iUniqueKey);
    }

    public void clearBackup() {
        vtCurrentData = null;
        bStored = false;
    }
}
