/*
 * A selection tree whose items carry a "TRUE" or "FALSE" string in their value column. initUI
 * installs a MemberSelectionTree, builds the form and wires the Select and Deselect buttons to
 * write the default or blank value into every node, then repaint. backup() snapshots
 * getSelectedItem(). isChanged() and the getChangedData overloads compare the current selection
 * with that snapshot. restore() reapplies it through selectItem and then drops it.
 */
package meldevel.admin.client.form;

import com.meldevel.util.CollectionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;

public class PanelMemberSelection extends AbstractPanelTreeInput {

    public PanelMemberSelection() throws Exception {
        initUI();
    }

    /**
     * khoi tao giao dien
     *
     * @throws Exception
     */
    protected void initUI() throws Exception {
        // The tree and the Expand/Collapse buttons are assigned, and the form built, before
        // super.initUI() runs.
        treeItem = new MemberSelectionTree();
        this.helper.buildForm();
        btnExpand = (JButton) helper.formData.getControl("Expand");
        btnCollapse = (JButton) helper.formData.getControl("Collapse");
        super.initUI();

        ((JButton) helper.formData.getControl("Select")).addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setAllValue(getTree().getRoot(), getDefaultValue());
                getTree().repaint();
            }
        });

        ((JButton) helper.formData.getControl("Deselect")).addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setAllValue(getTree().getRoot(), getBlankValue());
                getTree().repaint();
            }
        });
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        helper.formData.getControl("Select").setEnabled(b);
        helper.formData.getControl("Deselect").setEnabled(b);
    }

    public Object getBlankValue() {
        return "FALSE";
    }

    public Object getDefaultValue() {
        return "TRUE";
    }

    /**
     * Boolean.valueOf ignores case, so "TRUE" or "true" counts as selected; "FALSE", any other
     * text or null gives false, and a non-String value throws ClassCastException.
     */
    public boolean isSelectedItem(Vector vtItem) {
        return Boolean.valueOf((String) vtItem.elementAt(INDEX_VALUE)).booleanValue();
    }

    /**
     * Snapshot taken by backup() and the flag telling whether one exists; getBackupData() returns
     * null while no backup is held.
     */
    private Vector vtCurrentData = null;
    private boolean bStored = false;

    public void backup() {
        vtCurrentData = CollectionUtil.cloneVector(this.getSelectedItem());
        bStored = true;
    }

    public Vector getBackupData() {
        return vtCurrentData;
    }

    /**
     * A clone of the snapshot is handed to selectItem, and the backup is cleared afterwards, so
     * isChanged() reports false until the next backup().
     */
    public void restore() {
        if (!bStored) {
            return;
        }
        this.selectItem(CollectionUtil.cloneVector(vtCurrentData));
        bStored = true;
        this.clearBackup();
    }

    public boolean isChanged() {
        // With no backup there is nothing to compare against, so the panel reports no change, and
        // the getChangedData overloads below return an empty Vector.
        if (!bStored) {
            return false;
        }
        return !CollectionUtil.isSimilar(this.getSelectedItem(), vtCurrentData);
    }

    public Vector getChangedData() {
        if (!bStored) {
            return new Vector();
        }
        return CollectionUtil.getChangedData(getSelectedItem(), vtCurrentData);
    }

    public Vector getChangedData(int[] iUniqueKey) {
        if (!bStored) {
            return new Vector();
        }
        return CollectionUtil.getChangedData(getSelectedItem(), vtCurrentData, iUniqueKey);
    }

    public Vector getChangedData(int iUniqueKey) {
        if (!bStored) {
            return new Vector();
        }
        return CollectionUtil.getChangedData(getSelectedItem(), vtCurrentData, iUniqueKey);
    }

    public void clearBackup() {
        vtCurrentData = null;
        bStored = false;
    }
}
