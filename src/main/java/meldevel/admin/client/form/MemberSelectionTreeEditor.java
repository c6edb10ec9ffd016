/*
 * Lets a tree show each member row as a check box and tick it in place, with one JCheckBox used
 * both to draw and to edit. Rendering takes the label from indexes 1 and 2 and the tick from index
 * 5. A click ends the edit at once, and getCellEditorValue turns the box's state back into "TRUE"
 * or "FALSE".
 */
package meldevel.admin.client.form;

import com.meldevel.util.StringUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

// Check box of a member row (index 5: "TRUE"/"FALSE") for MemberSelectionTree, as renderer and editor
public class MemberSelectionTreeEditor extends AbstractCellEditor implements TreeCellRenderer, TreeCellEditor {
    /**
     * Shared by renderer and editor, so its text, tick, colour and enabled state are set again on
     * every call.
     */
    private JCheckBox chkItem = new JCheckBox();

    public MemberSelectionTreeEditor() {
        chkItem.setOpaque(false);
        chkItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ending the edit on the click means a single click both toggles and commits the
                // value.
                stopCellEditing();
            }
        });
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Object obj = ((DefaultMutableTreeNode) value).getUserObject();
        if (obj instanceof Vector) {
            Vector vt = (Vector) obj;
            chkItem.setText(StringUtil.nvl(vt.elementAt(1), "") + " - " + StringUtil.nvl(vt.elementAt(2), ""));
            // Only exactly "TRUE" ticks the box; "true", null or any other value shows unticked.
            chkItem.setSelected("TRUE".equals(vt.elementAt(5)));
        } else {
            chkItem.setText(StringUtil.nvl(obj, ""));
            chkItem.setSelected(false);
        }
        chkItem.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        chkItem.setEnabled(tree.isEnabled());
        return chkItem;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row) {
        // The editor always draws the cell as selected and focused.
        return getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    }

    public boolean isCellEditable(EventObject e) {
        return true;
    }

    public Object getCellEditorValue() {
        return chkItem.isSelected() ? "TRUE" : "FALSE";
    }
}
