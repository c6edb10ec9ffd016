/*
 * Displays users and groups in a tree where each row shows its access setting, and lets the user
 * change that setting in place with a combo box. The renderer chooses a folder or leaf icon from
 * the type at index 3 and puts a bracketed, translated access label in front of the name and
 * description. AccessEditor offers the three ACCESS values, notifies the tree's editor listeners
 * when a choice is made, and returns the chosen value from getCellEditorValue.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.swing.JXCombo;
import com.meldevel.swing.JXTree;
import com.meldevel.util.StringUtil;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

// Tree of users and groups for IP rules: each row's index 5 is allow "1", deny "0" or none ""
public class MemberPermissionTree extends JXTree {
    /**
     * The order matters: editor item i is built from ACCESS[i], and getTreeCellEditorComponent
     * relabels the items by the same index.
     */
    private static final String[] ACCESS = {"1", "0", ""};

    public MemberPermissionTree() {
        setModel(new MemberTreeModel(new DefaultMutableTreeNode()));
        setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                Object obj = ((DefaultMutableTreeNode) value).getUserObject();
                if (obj instanceof Vector) {
                    Vector vt = (Vector) obj;
                    // Type "G" gets the closed-folder icon and anything else the leaf icon,
                    // whether or not the node has children.
                    setIcon(getTypeIcon("G".equals(vt.elementAt(3))));
                    // Example: row [id, u1, Admin, U, x, "0"] shows as "[<Access.0 text>] u1 -
                    // Admin"; an empty or null index 5 uses the Access.None text.
                    setText(getAccessText(vt.elementAt(5), "None") + StringUtil.nvl(vt.elementAt(1), "") + " - "
                            + StringUtil.nvl(vt.elementAt(2), ""));
                }
                return this;
            }
        });
        setCellEditor(new AccessEditor("None"));
    }

    private static javax.swing.Icon getTypeIcon(boolean bGroup) {
        return javax.swing.UIManager.getIcon(bGroup ? "Tree.closedIcon" : "Tree.leafIcon");
    }

    private static String getAccessText(Object objValue, String strBlank) {
        // Null and "" both look up Access.<strBlank>; if the dictionary returns "" for the key, no
        // bracket prefix is shown at all.
        String str = DefaultDictionary.getString("Access." + (StringUtil.nvl(objValue, "").equals("") ? strBlank : objValue));
        return str.equals("") ? "" : "[" + str + "] ";
    }

    // Combo box editor of an access value: allow "1", deny "0", and "" (shown as Access.<strBlank>)
    public static class AccessEditor extends JXCombo implements TreeCellEditor {
        /**
         * Keeps the tree's CellEditorListeners itself, because the combo base class is not a cell
         * editor; stopCellEditing and cancelCellEditing notify them.
         */
        private final EventListenerList lstListener = new EventListenerList();
        private final String mstrBlank;

        public AccessEditor(String strBlank) {
            mstrBlank = strBlank;
            Vector vtItem = new Vector();
            for (String strValue : ACCESS) {
                Vector vtRow = new Vector();
                vtRow.addElement(strValue);
                vtRow.addElement(getAccessText(strValue, strBlank));
                vtItem.addElement(vtRow);
            }
            setData(vtItem);
            addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only a selection made while the combo is on screen ends the edit, so the
                    // preselection in getTreeCellEditorComponent, made before it is shown, does
                    // not stop editing at once.
                    if (e.getStateChange() == ItemEvent.SELECTED && isShowing()) {
                        stopCellEditing();
                    }
                }
            });
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row) {
            // The labels are rebuilt on every edit, so they follow a language change in
            // DefaultDictionary.
            for (int i = 0; i < getItemCount(); i++) {
                ((Vector) getItemAt(i)).setElementAt(getAccessText(ACCESS[i], mstrBlank), 1);
            }
            Object obj = ((DefaultMutableTreeNode) value).getUserObject();
            // A node whose user object is not a row vector preselects the empty value.
            setSelectedValue(obj instanceof Vector ? ((Vector) obj).elementAt(5) : "");
            return this;
        }

        public Object getCellEditorValue() {
            // With nothing selected the result is "", the same as choosing the blank item.
            return StringUtil.nvl(getSelectedValue(), "");
        }

        public boolean isCellEditable(EventObject e) {
            return true;
        }

        public boolean shouldSelectCell(EventObject e) {
            return true;
        }

        public boolean stopCellEditing() {
            // Never refuses to stop; each listener gets its own ChangeEvent.
            for (CellEditorListener lsn : lstListener.getListeners(CellEditorListener.class)) {
                lsn.editingStopped(new ChangeEvent(this));
            }
            return true;
        }

        public void cancelCellEditing() {
            for (CellEditorListener lsn : lstListener.getListeners(CellEditorListener.class)) {
                lsn.editingCanceled(new ChangeEvent(this));
            }
        }

        public void addCellEditorListener(CellEditorListener lsn) {
            lstListener.add(CellEditorListener.class, lsn);
        }

        public void removeCellEditorListener(CellEditorListener lsn) {
            lstListener.remove(CellEditorListener.class, lsn);
        }
    }
}
