/*
 * Paints rows of the permission tree, and optionally a list, with one reused opaque label. The
 * label shows an icon chosen from the node's Vector and the text "slot1 - slot2". For groups ("G")
 * and modules ("M") the icon follows status slot 4. For rights ("R") it combines the explicit
 * access in slot 5 with slot 4, which is only compared to "1". List cells ignore the list value
 * and draw whatever Vector was last passed to setDisplayValue.
 */
package meldevel.admin.client.form;

import com.meldevel.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class ModulePermissionTreeRenderer extends JLabel
        implements TreeCellRenderer, ListCellRenderer {

    /**
     * Icons are loaded once when the class is initialized; ModulePermissionTree also reuses the
     * Access icons for its menu items.
     */
    public static final Icon iconModule = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/Module.gif");
    public static final Icon iconModuleSystem = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/ModuleSystem.gif");
    public static final Icon iconModuleDisabled = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/ModuleDisabled.gif");
    public static final Icon iconGroupModule = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/GroupModule.gif");
    public static final Icon iconGroupModuleSystem = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/GroupModuleSystem.gif");
    public static final Icon iconGroupModuleDisabled = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/GroupModuleDisabled.gif");

    public static final Icon iconAccess = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/Access.gif");
    public static final Icon iconAccessAllow = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessAllow.gif");
    public static final Icon iconAccessDeny = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessDeny.gif");

    public static final Icon iconAccessAllowInheritAllow = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessAllowInheritAllow.gif");
    public static final Icon iconAccessDenyInheritAllow = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessDenyInheritAllow.gif");

    public static final Icon iconAccessAllowInheritDeny = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessAllowInheritDeny.gif");
    public static final Icon iconAccessDenyInheritDeny = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessDenyInheritDeny.gif");

    public static final Icon iconAccessInheritAllow = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessInheritAllow.gif");
    public static final Icon iconAccessInheritDeny = meldevel.admin.client.AppClient.getIcon("resource/meldevel/admin/client/image/AccessInheritDeny.gif");

    public ModulePermissionTreeRenderer() {
        this.setOpaque(true);
    }

    public Dimension getPreferredSize() {
        // Width gains 10 pixels of padding, and height is fixed at 19 whatever the font size.
        return new Dimension(super.getPreferredSize().width + 10, 19);
    }

    /**
     * This Vector is drawn only by the list renderer, and when it is null the list cell shows an
     * empty label.
     */
    private Vector mvtCurrent;

    public void setDisplayValue(Vector vt) {
        mvtCurrent = vt;
    }

    /**
     * Sets an icon only for the kinds and codes tested below; any other kind or status leaves the
     * label's current icon, which, since the label is reused, is that of the last row painted.
     */
    public void setIconForStatus(Vector vt) {
        if ("G".equals(vt.elementAt(3))) {
            if ("1".equals(vt.elementAt(4))) { // Active
                this.setIcon(iconGroupModule);
            } else if ("0".equals(vt.elementAt(4))) { // Not active
                this.setIcon(iconGroupModuleDisabled);
            } else if ("2".equals(vt.elementAt(4))) { // System
                this.setIcon(iconGroupModuleSystem);
            }
        } else if ("M".equals(vt.elementAt(3))) {
            if ("1".equals(vt.elementAt(4))) { // Active
                this.setIcon(iconModule);
            } else if ("0".equals(vt.elementAt(4))) { // Not active
                this.setIcon(iconModuleDisabled);
            } else if ("2".equals(vt.elementAt(4))) { // System
                this.setIcon(iconModuleSystem);
            }
        } else if ("R".equals(vt.elementAt(3))) {
            // For rights, slot 5 "1" or "0" is an explicit allow or deny, and anything else, such
            // as the empty inherit value, counts as inherit. Slot 4 then picks the allow variant
            // only when it is "1". For example, slot 5 "0" with slot 4 "1" gives
            // iconAccessDenyInheritAllow.
            if ("1".equals(vt.elementAt(5))) {
                if ("1".equals(vt.elementAt(4))) {
                    this.setIcon(iconAccessAllowInheritAllow);
                } else {
                    this.setIcon(iconAccessAllowInheritDeny);
                }
            } else if ("0".equals(vt.elementAt(5))) {
                if ("1".equals(vt.elementAt(4))) {
                    this.setIcon(iconAccessDenyInheritAllow);
                } else {
                    this.setIcon(iconAccessDenyInheritDeny);
                }
            } else {
                if ("1".equals(vt.elementAt(4))) {
                    this.setIcon(iconAccessInheritAllow);
                } else {
                    this.setIcon(iconAccessInheritDeny);
                }
            }
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean isSelected, boolean expanded, boolean isLeaf, int row,
                                                  boolean hasFocus) {

        // Nodes without a Vector keep the text and icon of the previously painted row.
        if (value instanceof DefaultMutableTreeNode) {
            Object objUserObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (objUserObject != null && objUserObject instanceof Vector) {
                Vector vtCurrent = (Vector) objUserObject;
                this.setIconForStatus(vtCurrent);
                this.setText(StringUtil.nvl(vtCurrent.elementAt(1), "") + " - " + StringUtil.nvl(vtCurrent.elementAt(2), ""));
            }
        }

        // Colors are read from the look and feel on every call, so the label matches the tree's
        // selection styling.
        if (isSelected) {
            this.setBackground(UIManager.getColor("Tree.selectionBackground"));
            this.setForeground(UIManager.getColor("Tree.selectionForeground"));
        } else {
            this.setBackground(UIManager.getColor("Tree.background"));
            this.setForeground(UIManager.getColor("Tree.foreground"));
        }

        this.setFont(tree.getFont());

        return this;
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        // The list value, index and selection state are ignored, and colors are left as last set.
        if (mvtCurrent != null) {
            this.setIconForStatus(mvtCurrent);
            this.setText(StringUtil.nvl(mvtCurrent.elementAt(1), "") + " - " + StringUtil.nvl(mvtCurrent.elementAt(2), ""));
        } else {
            this.setText("");
        }

        return this;
    }

}
