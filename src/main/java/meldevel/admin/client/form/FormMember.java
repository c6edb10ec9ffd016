/*
 * A Swing admin window for groups and users. Groups sit in a drag-and-drop tree; users of the
 * selected group are listed in a table. Each tree node holds a Vector row: column 0 is the id, 1
 * the name, 3 the status, and 5 the list of user rows, which is what the table shows. Menu items
 * and mouse gestures set mstrMemberType to "G" or "U" and then press a button on the control
 * panel. The add, modify, remove and validateInput callbacks read that field to decide whether
 * they act on groups or users. Changes go to server beans through AppClient.sendRequest and are
 * then copied into the local row vectors.
 */
package meldevel.admin.client.form;

import com.meldevel.swing.ControlButtonListener;
import com.meldevel.swing.DnDVectorTable;
import com.meldevel.swing.JXCheckBox;
import com.meldevel.swing.JXFrame;
import com.meldevel.swing.JXPopupButton;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.PanelControlButton;
import com.meldevel.swing.TransferableData;
import com.meldevel.swing.WindowManager;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.util.CollectionUtil;
import com.meldevel.util.Global;
import com.meldevel.util.StringUtil;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import meldevel.admin.client.AppClient;
import meldevel.admin.client.PermissionUpdatable;

//------------------------------------------------------------------------------

public class FormMember extends JXFrame implements ControlButtonListener {
    /**
     * Column of the enabled/disabled/system status, in both user rows and group rows.
     */
    public static final int INDEX_STATUS = 3;
    /**
     * Column of the password status in user rows; changePasswordStatus filters and writes this
     * column.
     */
    public static final int INDEX_PASSWORD_STATUS = 4;

    public static final String STATUS_ENABLED = "1";
    public static final String STATUS_DISABLED = "0";
    public static final String STATUS_SYSTEM = "2";
    /**
     * Has the same value as STATUS_DISABLED, but it is only compared against the password-status
     * column, never the status column.
     */
    public static final String STATUS_EXPIRED = "0";

    /**
     * Stays "-1" until the constructor replaces it with the server's minimum length; it is handed
     * to every DialogUserEntry.
     */
    public String strPassLength = "-1";
    /**
     * Set in jbInit from the "GroupList" control, and dereferenced without a null check by the
     * table's drag and popup code.
     */
    private GroupDnDTree treeGroup;
    /**
     * Null until the first group or user action or focus change; "G" routes panel callbacks to
     * groups and "U" to users.
     */
    private String mstrMemberType;
    /**
     * True only while onChangeGroup runs, so a user-selection event fired during that window
     * cannot switch the form back to user mode.
     */
    private boolean bChangingGroup = false;

    //------------------------------------------------------------------------------
    public DnDVectorTable createUserTable() {
        return tblUser;
    }

    //------------------------------------------------------------------------------
    public PanelControlButton createControlButton() {
        return pnlButton;
    }

    /**
     * Control panel whose normal state swaps the plain Add button for the "AddPopup" drop-down,
     * and in user mode the Remove button for "RemovePopup".
     */
    private PanelControlButton pnlButton = new PanelControlButton(this) {
        public void setNormalState() {
            super.setNormalState();
            // Removing before adding keeps a single Add control at position 0.
            super.remove(btnAdd);
            super.add((JXPopupButton) getFormData().getControl("AddPopup"), 0);
            // While mstrMemberType is still null (during jbInit) or "G", the plain Remove button
            // stays in place.
            if (mstrMemberType != null && !mstrMemberType.equals("G")) {
                super.remove(btnRemove);
                super.add((JXPopupButton) getFormData().getControl("RemovePopup"), 3);
                // The popup items copy the enabled state of the buttons they replace, so
                // permission checks on btnRemove and btnModify carry over to them.
                getFormData().getControl("RemovePopup").setEnabled(btnRemove.isEnabled());
                getFormData().getControl("RemoveFromGroup").setEnabled(btnModify.isEnabled());
            }
        }

        // With continuous adding on, re-clicks the matching Add menu item, which sets the member
        // type again and presses btnAdd to open the next entry dialog.
        public void completeAdd() {
            if (isCountinuousAdding()) {
                if (mstrMemberType.equals("G")) {
                    ((AbstractButton) getFormData().getControl("AddGroup")).doClick();
                } else if (mstrMemberType.equals("U")) {
                    ((AbstractButton) getFormData().getControl("AddUser")).doClick();
                }
            }
        }
    };

    //------------------------------------------------------------------------------
    private DnDVectorTable tblUser = new DnDVectorTable(5) {
        // Rows picked up by the last drag, kept from createTransferableData until dragDropEnd can
        // remove them after a move.
        private Vector mvtData = null;

        // Builds the drag payload as [source group id, source group name, selected user rows] from
        // the tree's selected node, so a group must be selected. If nothing is selected it returns
        // null, so no drag starts, although mvtData still holds the empty vector.
        public TransferableData createTransferableData(Vector vtSelected, int iAction) {
            TreePath path = treeGroup.getSelectionPath();
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
            Vector vtData = new Vector();
            vtData.addElement(((Vector) nd.getUserObject()).elementAt(0));
            vtData.addElement(((Vector) nd.getUserObject()).elementAt(1));
            vtData.addElement(vtSelected);
            mvtData = vtSelected;

            if (mvtData.size() == 0) return null;
            return new TransferableData(vtData);
        }

        // Uses the tree's current selection as the source group. Only a MOVE drop deletes the
        // dragged rows from the table and from that group's user list; copies and cancelled drops
        // leave both unchanged.
        public void dragDropEnd(DragSourceDropEvent dsde) {
            TreePath path = treeGroup.getSelectionPath();
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
            Vector vtUser = (Vector) ((Vector) nd.getUserObject()).elementAt(5);

            if (dsde.getDropAction() == DnDConstants.ACTION_MOVE && mvtData != null) {
                for (int iIndex = 0; iIndex < mvtData.size(); iIndex++) {
                    deleteRow((Vector) mvtData.elementAt(iIndex));
                    // Vector.remove(Object) matches by element-wise equality and drops only the
                    // first equal row.
                    vtUser.remove(mvtData.elementAt(iIndex));
                }

            }
            // Cleared on every outcome so a later drop cannot act on stale rows.
            mvtData = null;
        }

        // Requesting focus first fires the focus listener, which calls onChangeUser when the form
        // is not already in user mode, before the menu is built.
        public void preparePopupMenu() {
            tblUser.requestFocus();
            super.preparePopupMenu();
            getPopupMenu().add((JMenuItem) getFormData().getControl("ForceChangePassword"));
            getPopupMenu().add((JMenuItem) getFormData().getControl("DisableUser"));
            getPopupMenu().add((JMenuItem) getFormData().getControl("EnableUser"));

            getPopupMenu().add((JMenuItem) getFormData().getControl("DuplicateUser"));
            getPopupMenu().add((JMenuItem) getFormData().getControl("ModifyUser"));
            getPopupMenu().add((JMenuItem) getFormData().getControl("RemoveUserFromGroup"));
            getPopupMenu().add((JMenuItem) getFormData().getControl("RemoveUserPermanent"));

            // The permission string is checked for the letters I, U and D, for insert, update and
            // delete rights.
            boolean bAllowInsert = getPermission().indexOf("I") >= 0;
            boolean bAllowUpdate = getPermission().indexOf("U") >= 0;
            boolean bAllowDelete = getPermission().indexOf("D") >= 0;

            int iSelected = tblUser.getSelectedRow();
            // Status values come from the row returned by getSelectedRow only, even when several
            // rows are selected.
            Vector vtData = tblUser.getRow(iSelected);
            String strStatus = (String) vtData.elementAt(INDEX_STATUS);
            String strPasswordStatus = (String) vtData.elementAt(INDEX_PASSWORD_STATUS);
            boolean bSingleSelection = false;
            // Only a single selected system user loses update and delete rights. With several rows
            // selected the system rows are skipped later by filterUpdatableSelectedUser instead.
            if (tblUser.getSelectedRowCount() == 1) {
                bSingleSelection = true;
                if (strStatus.equals(STATUS_SYSTEM)) {
                    //If the user is system user
                    bAllowUpdate = false;
                    bAllowDelete = false;
                }
            }

            // Example: one selected row with status "1" and password status "0" disables this item
            // but enables DisableUser and disables EnableUser. With two rows selected, Disable and
            // Enable are both offered and the filter drops rows already in the target state.
            getFormData().setControlEnabled("ForceChangePassword", bAllowUpdate
                    && !strStatus.equals(STATUS_SYSTEM)
                    && (!bSingleSelection || !(strPasswordStatus.equals(STATUS_EXPIRED) ||
                    strPasswordStatus.equals(STATUS_SYSTEM))));
            getFormData().setControlEnabled("DisableUser", bAllowUpdate && !strStatus.equals(STATUS_SYSTEM) && (!bSingleSelection || !strStatus.equals(STATUS_DISABLED)));
            getFormData().setControlEnabled("EnableUser", bAllowUpdate && !strStatus.equals(STATUS_SYSTEM) && (!bSingleSelection || !strStatus.equals(STATUS_ENABLED)));
            getFormData().setControlEnabled("ModifyUser", bAllowUpdate && !strStatus.equals(STATUS_SYSTEM));
            // Removal from a group depends only on update rights, so a single system user is
            // blocked through bAllowUpdate rather than by a status test here.
            getFormData().setControlEnabled("RemoveUserFromGroup", bAllowUpdate);
            getFormData().setControlEnabled("RemoveUserPermanent", bAllowDelete);
            getFormData().setControlEnabled("DuplicateUser", bAllowInsert);
        }
    };

    //------------------------------------------------------------------------------
    public FormMember() throws Exception {
        // Must come before jbInit, which passes getTransmitter() on to the group tree.
        setTransmitter(AppClient.transmitter);
        jbInit();
        ((AbstractButton) getFormData().getControl("ShowUserInChildGroup")).doClick();
        // Any server failure here propagates out of the constructor.
        strPassLength = getPasswordMinimumLength();
    }

    //------------------------------------------------------------------------------
    private void jbInit() throws Exception {
        // buildForm creates every named control that getFormData().getControl looks up below.
        buildForm();
        treeGroup = (GroupDnDTree) getFormData().getControl("GroupList");
        treeGroup.setDictionary(getDictionary());
        treeGroup.setTransmitter(getTransmitter());

        getFormAssistant().ensureComboDataFilled(getConfig());
        // The tree is built from three server-side combo lists: groups, users without a group, and
        // all users.
        treeGroup.setData(getFormAssistant().getComboData("GROUP"), getFormAssistant().getComboData("ORPHAN_USER"), getFormAssistant().getComboData("USER"));
        // mstrMemberType is still null here, so the panel keeps its plain Remove button.
        pnlButton.setNormalState();
        onChangeAction(0, 0);

        // Dragging users out of the table, by copy or by move, needs update rights. Groups can
        // only be moved, and only with update rights.
        boolean bAllowUpdate = getPermission().indexOf("U") >= 0;
        tblUser.setAllowCopy(bAllowUpdate);
        tblUser.setAllowMove(bAllowUpdate);

        treeGroup.setAllowCopy(false);
        treeGroup.setAllowMove(bAllowUpdate);

        ((AbstractButton) getFormData().getControl("AddGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Each handler below sets the member type first because add, modify and
                        // remove branch on it when the panel button fires them.
                        mstrMemberType = "G";
                        pnlButton.btnAdd.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("RemoveGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "G";
                        pnlButton.btnRemove.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("EnableGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "G";
                        // Group status changes bypass the panel and go straight to the server
                        // through changeGroupStatus.
                        changeGroupStatus(STATUS_ENABLED);
                    }
                });
        ((AbstractButton) getFormData().getControl("DisableGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "G";
                        changeGroupStatus(STATUS_DISABLED);
                    }
                });
        ((AbstractButton) getFormData().getControl("ModifyGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "G";
                        pnlButton.btnModify.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("DuplicateGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "G";
                        // btnAddCopy is the panel button used for duplicating, for both groups and
                        // users.
                        pnlButton.btnAddCopy.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("AddUser")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        pnlButton.btnAdd.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("ModifyUser")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        pnlButton.btnModify.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("DuplicateUser")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        pnlButton.btnAddCopy.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("RemovePermanent")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        pnlButton.btnRemove.doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("RemoveFromGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        // Removing from a group does not go through the panel; it calls
                        // removeUserFromGroup directly.
                        removeUserFromGroup();
                    }
                });
        ((AbstractButton) getFormData().getControl("RemoveUserFromGroup")).addActionListener(
                new ActionListener() {
                    // The table-popup entry delegates to the "RemoveFromGroup" item so both menus
                    // share one handler.
                    public void actionPerformed(ActionEvent e) {
                        ((AbstractButton) getFormData().getControl("RemoveFromGroup")).doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("RemoveUserPermanent")).addActionListener(
                new ActionListener() {
                    // Delegates to "RemovePermanent", which sets user mode and presses btnRemove.
                    public void actionPerformed(ActionEvent e) {
                        ((AbstractButton) getFormData().getControl("RemovePermanent")).doClick();
                    }
                });
        ((AbstractButton) getFormData().getControl("EnableUser")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        changeUserStatus(STATUS_ENABLED);
                    }
                });
        ((AbstractButton) getFormData().getControl("DisableUser")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        changeUserStatus(STATUS_DISABLED);
                    }
                });
        ((JMenuItem) getFormData().getControl("ForceChangePassword")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        mstrMemberType = "U";
                        // Only STATUS_EXPIRED is ever sent from this menu.
                        changePasswordStatus(STATUS_EXPIRED);
                    }
                });

        ((AbstractButton) getFormData().getControl("ShowUserInChildGroup")).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Changing the checkbox rebuilds the table and keeps the current user
                        // selected if it is still listed.
                        fillUserList(null);
                    }
                });

        // Focus moving between tree and table switches the panel to the matching mode. It is
        // skipped when already in that mode so the panel is not reset needlessly.
        treeGroup.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (!"G".equals(mstrMemberType)) {
                    onChangeGroup();
                }
            }
        });
        tblUser.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (!"U".equals(mstrMemberType)) {
                    onChangeUser();
                }
            }
        });

        treeGroup.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // BUTTON3 is the right mouse button; this builds and shows the group popup.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    TreePath path = treeGroup.getPathForLocation(e.getX(), e.getY());
                    if (path == null)
                        return;

                    DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
                    // The root node gets no popup.
                    if (nd == treeGroup.getRoot()) {
                        return;
                    }
                    TreePath[] pathSelected = treeGroup.getSelectionPaths();
                    // With nothing selected yet, no popup is shown.
                    if (pathSelected == null)
                        return;

                    // if one of the curently selected paths
                    if (treeGroup.isPathSelected(path)) {
                        // A click on an already selected node keeps the whole multi-selection; a
                        // click elsewhere selects only the clicked node.
                        treeGroup.addSelectionPath(path);
                    } else {
                        treeGroup.setSelectionPath(path);
                    }

                    boolean bAllowInsert = getPermission().indexOf("I") >= 0;
                    boolean bAllowUpdate = getPermission().indexOf("U") >= 0;
                    boolean bAllowDelete = getPermission().indexOf("D") >= 0;
                    Vector vtData = (Vector) nd.getUserObject();
                    // Status is read from the clicked node even when several groups are selected.
                    String strStatus = (String) vtData.elementAt(INDEX_STATUS);

                    boolean bSingleSelection = false;
                    if (treeGroup.getSelectionCount() == 1) {
                        bSingleSelection = true;
                        // As in the user popup, only a single selected system group loses update
                        // and delete rights; in a multi-selection filterUpdatableSelectedGroup
                        // skips system groups.
                        if (strStatus.equals(STATUS_SYSTEM)) {
                            //If is selected group is system group
                            bAllowUpdate = false;
                            bAllowDelete = false;
                        }
                    }

                    getFormData().setControlEnabled("DisableGroup", bAllowUpdate && !strStatus.equals(STATUS_SYSTEM) && (!bSingleSelection || !strStatus.equals(STATUS_DISABLED)));
                    getFormData().setControlEnabled("EnableGroup", bAllowUpdate && !strStatus.equals(STATUS_SYSTEM) && (!bSingleSelection || !strStatus.equals(STATUS_ENABLED)));
                    getFormData().setControlEnabled("ModifyGroup", bAllowUpdate && !strStatus.equals(STATUS_SYSTEM));
                    getFormData().setControlEnabled("RemoveGroup", bAllowDelete);
                    getFormData().setControlEnabled("DuplicateGroup", bAllowInsert);

                    ((JPopupMenu) getFormData().getControl("PopupGroup")).show(
                            (Component) e.getSource(),
                            e.getX(), e.getY());
                }
            }

            public void mousePressed(MouseEvent e) {
                // A double press on a node of an enabled tree opens Modify for it; mode is already
                // "G" from the selection or focus listener.
                if (e.getClickCount() > 1 && treeGroup.isEnabled()) {
                    TreePath path = treeGroup.getPathForLocation(e.getX(), e.getY());
                    if (path == null)
                        return;

                    pnlButton.btnModify.doClick();
                }
            }

        });

        tblUser.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click anywhere in the table opens Modify for the selected user.
                if (e.getClickCount() > 1) {
                    pnlButton.btnModify.doClick();
                    return;
                }
            }
        });

        treeGroup.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Selection changes caused by dragging are ignored so the table is not refilled in
                // the middle of a drag.
                if (treeGroup.isDragging())
                    return;

                // The table is refilled before switching to group mode, so the panel reflects the
                // new group.
                fillUserList(null);
                onChangeGroup();
            }
        });

        tblUser.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Waits for the final event of a mouse selection and ignores changes made while
                // the tree is dragging.
                if (e.getValueIsAdjusting() || treeGroup.isDragging())
                    return;

                onChangeUser();
            }
        });

    }

    /**
     * Returns [user ids, user rows] for the selected table rows that this operation may touch, or
     * null when none qualify or the user declines. strOperation forms the dictionary keys
     * Message.NoUserTo., Confirm.SomeUserTo. and Confirm., with the selected group's name as
     * argument.
     */
    private Vector[] filterUpdatableSelectedUser(
            int iFilterIndex,
            String strFilterValue,
            String strOperation,
            boolean bGatherChildOnly) {
        TreePath path = treeGroup.getSelectionPath();
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
        Vector vtData = (Vector) nd.getUserObject();
        // The selected group's own user list, not including users of child groups.
        Vector vtChild = (Vector) vtData.elementAt(5);

        int[] iSelected = tblUser.getSelectedRows();
        Vector vtUser = new Vector();
        Vector vtSelectedUser = new Vector();
        for (int iIndex = 0; iIndex < iSelected.length; iIndex++) {
            Vector vtUserRow = tblUser.getRow(iSelected[iIndex]);
            // Skips system users, the session's own user (matched on column 1), rows whose filter
            // column already holds the target value, and, when bGatherChildOnly is set, rows not
            // in the group's own list. Example: three rows selected, one of them a system user,
            // leaves two and asks the "SomeUserTo" question.
            if (vtUserRow.elementAt(INDEX_STATUS).equals(STATUS_SYSTEM) || isLoggedInUser((String) vtUserRow.elementAt(1))
                    || (iFilterIndex >= 0
                    && vtUserRow.elementAt(iFilterIndex).equals(strFilterValue))
                    || (bGatherChildOnly
                    && vtChild.indexOf(vtUserRow) < 0)) {
            } else {
                // Ids and rows are appended in step, so index i of both vectors describes the same
                // user.
                vtUser.addElement(vtUserRow.elementAt(0));
                vtSelectedUser.addElement(vtUserRow);
            }
        }
        String strGroupName = (String) vtData.elementAt(1);
        if (vtUser.size() <= 0) {
            MessageBox.showMessageDialog(this,
                    getDictionary().getString("Message.NoUserTo." + strOperation, strGroupName),
                    Global.APP_NAME,
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        } else if (vtUser.size() < iSelected.length) {
            if (MessageBox.showConfirmDialog(
                    this,
                    getDictionary().getString("Confirm.SomeUserTo." + strOperation, strGroupName),
                    Global.APP_NAME,
                    JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION)
                return null;
        } else {
            int iReturn = MessageBox.showConfirmDialog(
                    this.getParent(),
                    getDictionary().getString("Confirm." + strOperation, strGroupName),
                    Global.APP_NAME,
                    JOptionPane.YES_NO_OPTION);
            if (iReturn != JOptionPane.YES_OPTION)
                return null;
        }

        return new Vector[]{vtUser, vtSelectedUser};
    }

    /**
     * Group counterpart of filterUpdatableSelectedUser; it returns [group ids, group rows] or
     * null. Each selected node and its direct children are considered, but not deeper descendants.
     */
    private Vector[] filterUpdatableSelectedGroup(
            int iFilterIndex,
            String strFilterValue,
            String strOperation) {
        Vector vtGroup = new Vector();
        Vector vtSelectedGroup = new Vector();
        boolean bSkipped = false;
        TreePath[] paths = treeGroup.getSelectionPaths();
        // No selection returns null without any message.
        if (paths == null || paths.length == 0)
            return null;

        for (int iIndex = 0; iIndex < paths.length; iIndex++) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) paths[iIndex].getLastPathComponent();
            Vector vtGroupRow = (Vector) nd.getUserObject();
            if (vtGroupRow.elementAt(INDEX_STATUS).equals(STATUS_SYSTEM) || (iFilterIndex >= 0 && vtGroupRow.elementAt(iFilterIndex).equals(strFilterValue))) {
                // Only skipped selected nodes set bSkipped; skipped children do not, so they never
                // trigger the partial-change question.
                bSkipped = true;
            } else {
                vtGroup.addElement(vtGroupRow.elementAt(0));
                vtSelectedGroup.addElement(vtGroupRow);
            }
            // Add all children from selected values
            if (nd.getChildCount() > 0) {
                // A child that is itself selected is visited both here and as its own path, so its
                // id can appear twice.
                for (int iChildIndex = 0; iChildIndex < nd.getChildCount(); iChildIndex++) {
                    DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iChildIndex);
                    vtGroupRow = (Vector) ndChild.getUserObject();
                    if (vtGroupRow.elementAt(INDEX_STATUS).equals(STATUS_SYSTEM) || (iFilterIndex >= 0 && vtGroupRow.elementAt(iFilterIndex).equals(strFilterValue))) {
                    } else {
                        vtGroup.addElement(vtGroupRow.elementAt(0));
                        vtSelectedGroup.addElement(vtGroupRow);
                    }
                }
            }
        }
        if (vtGroup.size() <= 0) {
            MessageBox.showMessageDialog(this,
                    getDictionary().getString("Message.NoGroupTo." + strOperation),
                    Global.APP_NAME,
                    JOptionPane.INFORMATION_MESSAGE);
            return null;
        } else if (bSkipped) {
            if (MessageBox.showConfirmDialog(
                    this,
                    getDictionary().getString("Confirm.SomeGroupTo." + strOperation),
                    Global.APP_NAME,
                    JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION)
                return null;
        } else {
            int iReturn = MessageBox.showConfirmDialog(
                    this.getParent(),
                    getDictionary().getString("Confirm." + strOperation),
                    Global.APP_NAME,
                    JOptionPane.YES_NO_OPTION);
            if (iReturn != JOptionPane.YES_OPTION)
                return null;
        }

        return new Vector[]{vtGroup, vtSelectedGroup};
    }

    //------------------------------------------------------------------------------
    private void changePasswordStatus(String strStatus) {
        // The operation key becomes, for example, "ChangePasswordStatus.0" when called with
        // STATUS_EXPIRED.
        Vector[] vtResult = filterUpdatableSelectedUser(INDEX_PASSWORD_STATUS, strStatus, "ChangePasswordStatus." + strStatus, false);
        if (vtResult == null)
            return;
        Vector vtUser = vtResult[0];
        Vector vtSelectedUser = vtResult[1];
        try {
            Packet request = TransportFactory.createPacket();
            request.setVector("USER", vtUser);
            request.setString("STATUS", strStatus);
            // Local rows change only after the request returns; if it throws, nothing local is
            // touched and an error dialog is shown.
            AppClient.sendRequest("MemberBean", "changePasswordStatus", request);
            for (int iIndex = 0; iIndex < vtSelectedUser.size(); iIndex++) {
                Vector vtUserRow = (Vector) vtSelectedUser.elementAt(iIndex);
                // Writes STATUS_EXPIRED regardless of the argument; the only caller passes that
                // same value.
                vtUserRow.setElementAt(STATUS_EXPIRED, INDEX_PASSWORD_STATUS);
            }
            // The rows were edited in place, so a repaint is enough to show the new values.
            tblUser.repaint();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void changeUserStatus(String strStatus) {
        // Rows already holding strStatus are filtered out. Example: enabling a mix of "0" and "1"
        // users sends only the "0" ones.
        Vector[] vtResult = filterUpdatableSelectedUser(INDEX_STATUS, strStatus, "ChangeUserStatus." + strStatus, false);

        if (vtResult == null)
            return;
        Vector vtUser = vtResult[0];
        Vector vtSelectedUser = vtResult[1];
        try {
            Packet request = TransportFactory.createPacket();

            request.setVector("USER", vtUser);
            request.setString("STATUS", strStatus);
            AppClient.sendRequest("MemberBean", "changeUserStatus", request);
            for (int iIndex = 0; iIndex < vtSelectedUser.size(); iIndex++) {
                Vector vtUserRow = (Vector) vtSelectedUser.elementAt(iIndex);
                // Updates the status column of each row from the table selection in place.
                vtUserRow.setElementAt(strStatus, INDEX_STATUS);
            }
            tblUser.repaint();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void changeGroupStatus(String strStatus) {
        // Uses the tree's selected nodes and their direct children as the target groups.
        Vector[] vtResult = filterUpdatableSelectedGroup(INDEX_STATUS, strStatus, "ChangeGroupStatus." + strStatus);
        if (vtResult == null)
            return;
        Vector vtGroup = vtResult[0];
        Vector vtSelectedGroup = vtResult[1];
        try {
            Packet request = TransportFactory.createPacket();

            request.setVector("GROUP", vtGroup);
            request.setString("STATUS", strStatus);
            AppClient.sendRequest("MemberBean", "changeGroupStatus", request);
            for (int iIndex = 0; iIndex < vtSelectedGroup.size(); iIndex++) {
                Vector vtGroupRow = (Vector) vtSelectedGroup.elementAt(iIndex);
                // The rows are the nodes' own user objects, so a tree repaint shows the new
                // status.
                vtGroupRow.setElementAt(strStatus, INDEX_STATUS);
            }
            treeGroup.repaint();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    //------------------------------------------------------------------------------
    public void onChangeAction(int iOldAction, int iNewAction) {
    }

    //------------------------------------------------------------------------------
    public boolean validateInput(int iOldAction, int iNewAction) {
        // Leaving action 0 for 9, 2 or 3: user mode needs a selected row; group mode needs a
        // selected, non-root node, but only when the panel's current action is 9.
        if (iOldAction == 0
                && (iNewAction == 9
                || iNewAction == 2
                || iNewAction == 3)) {
            if (mstrMemberType.equals("U")) {
                if (tblUser.getSelectedRow() < 0)
                    return false;
            } else if (mstrMemberType.equals("G") && pnlButton.getCurrentAction() == 9) {
                TreePath path = treeGroup.getSelectionPath();
                if (path == null)
                    return false;

                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (nd == treeGroup.getRoot()) {
                    return false;
                }
            }
        } else if ((iOldAction == 1
                || iOldAction == 9
                || iOldAction == 2)
                && iNewAction == 6) {
            // Leaving action 1, 9 or 2 for 6 defers to helper.validateInput(). Every other
            // transition passes.
            return helper.validateInput();
        }
        return true;
    }

    //------------------------------------------------------------------------------
    public boolean add() {
        try {
            // User mode creates a user with the selected group as its starting group, so a tree
            // selection is required.
            if (mstrMemberType.equals("U")) {
                TreePath path = treeGroup.getSelectionPath();
                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
                Vector vtGroupData = (Vector) nd.getUserObject();
                String strGroupID = (String) vtGroupData.elementAt(0);

                String strPrimaryKey = null;
                // Under action 9 the selected user's id seeds the dialog; otherwise the key stays
                // null and the dialog starts from defaults.
                if (pnlButton.getCurrentAction() == 9) {
                    strPrimaryKey = (String) tblUser.getRow(tblUser.getSelectedRow()).elementAt(0);
                }
                DialogUserEntry frm = new DialogUserEntry(this, strPrimaryKey, strGroupID, pnlButton.getCurrentAction(),strPassLength);
                if (strPrimaryKey == null || strPrimaryKey.length() == 0) {
                    // Loading defaults and then taking a fresh backup makes the defaults the
                    // dialog's baseline values.
                    frm.getFormData().loadFieldDefaultValue();
                    frm.getFormData().clearBackup();
                    frm.getFormData().backup();
                }
                WindowManager.centeredWindow(frm);
                // After centeredWindow returns, a non-null mvtReturnValue means the dialog
                // produced a saved record.
                if(!(frm.mvtReturnValue == null)) {
                    onUpdateUser(frm.mvtReturnValue);
                    Vector vtData = onUpdateUser(frm.mvtReturnValue);

                    getFormAssistant().ensureComboDataFilled(getConfig());
                    // Adds the new row to the cached USER combo list, which onUpdateGroup later
                    // uses to resolve group members.
                    getFormAssistant().getComboData("USER").add(vtData);
                    return true;
                }
                else
                    return false;
            } else if (mstrMemberType.equals("G")) {
                TreePath path = treeGroup.getSelectionPath();
                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
                Vector vtData = (Vector) nd.getUserObject();
                String strPrimaryKey = (String) vtData.elementAt(0);
                // The selected node's id is passed as the dialog's key, together with the panel's
                // current action.
                DialogGroupEntry frmGroup = new DialogGroupEntry(this, strPrimaryKey, pnlButton.getCurrentAction());
                WindowManager.centeredWindow(frmGroup);
                if (frmGroup.mvtReturnValue != null) {
                    onUpdateGroup(frmGroup.mvtReturnValue);
                    return true;
                }
            } else {
                // Any other mode, including null, ends up in the error dialog below and returns
                // false.
                throw new Exception("Member type " + mstrMemberType + " is not supported");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    //------------------------------------------------------------------------------
    public boolean modify() {
        try {
            if (mstrMemberType.equals("U")) {
                TreePath path = treeGroup.getSelectionPath();
                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
                Vector vtGroupData = (Vector) nd.getUserObject();
                String strGroupID = (String) vtGroupData.elementAt(0);
                Vector vtData = tblUser.getRow(tblUser.getSelectedRow());
                String strPrimaryKey = (String) vtData.elementAt(0);
                // User edits open the dialog with action 2 for the selected row and the selected
                // group.
                DialogUserEntry frm = new DialogUserEntry(this, strPrimaryKey, strGroupID, 2, strPassLength);
                WindowManager.centeredWindow(frm);
                if (frm.mvtReturnValue == null)
                    return false;
                onUpdateUser(frm.mvtReturnValue);
            } else if (mstrMemberType.equals("G")) {
                TreePath path = treeGroup.getSelectionPath();
                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();

                Vector vtData = (Vector) nd.getUserObject();
                String strPrimaryKey = (String) vtData.elementAt(0);
                // Group edits open the dialog with action 2 for the selected node.
                DialogGroupEntry frm = new DialogGroupEntry(this, strPrimaryKey, 2);
                WindowManager.centeredWindow(frm);
                if (frm.mvtReturnValue == null)
                    return false;
                onUpdateGroup(frm.mvtReturnValue);
            }
            // Reload permissions so the menu reflects the modified member
            Packet request = TransportFactory.createPacket();
            // Runs after a successful edit in either mode, and also when the mode is neither "U"
            // nor "G".
            Packet response = AppClient.sendRequest("PermissionBean", "queryPermissionData", request);
            AppClient.setPermissionInfo((Vector) response.getReturn());
            // Only a main window that implements PermissionUpdatable gets its menu refreshed.
            if (AppClient.getMainApplet() instanceof PermissionUpdatable)
                ((PermissionUpdatable) AppClient.getMainApplet()).updateMenuState();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    //------------------------------------------------------------------------------
    public boolean remove() {
        try {
            if (mstrMemberType.equals("U")) {
                // A filter index of -1 turns off the "already in target state" test, so only
                // system users and the session user are skipped.
                Vector[] vtResult = filterUpdatableSelectedUser(-1, null, "RemoveUserPermanent", false);
                if (vtResult == null)
                    return false;

                Vector vtUser = vtResult[0];
                Vector vtSelectedUser = vtResult[1];
                // Each user gets its own pair of requests. A failed removeIPDetail is only
                // printed, but a failed delete leaves the loop through the outer catch, and users
                // already deleted stay removed locally.
                for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                    String strUser = (String) vtUser.elementAt(iIndex);
                    Packet request = TransportFactory.createPacket();
                    request.setString("USER_ID", strUser);
                    try {
                        AppClient.sendRequest("UserBean", "removeIPDetail", request);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppClient.sendRequest("UserBean", "delete", request);
                    // vtUser and vtSelectedUser were filled in step, so the same index gives this
                    // user's row.
                    Vector vtUserData = (Vector) vtSelectedUser.elementAt(iIndex);
                    tblUser.deleteRow(vtUserData);
                    // The user is also removed from every group node's list, not just the one
                    // shown.
                    removeUserFromAllNode(strUser);
                }
                // Recomputes button states now that the selected rows are gone.
                onChangeUser();
                return true;
            } else if (mstrMemberType.equals("G")) {
                Vector[] vtResult = filterUpdatableSelectedGroup(-1, null, "RemoveGroup");
                if (vtResult == null)
                    return false;
                Vector vtGroup = vtResult[0];
                for (int iIndex = 0; iIndex < vtGroup.size(); iIndex++) {
                    // Groups are deleted one request at a time; removing a node also takes its
                    // subtree out of the tree.
                    String strGroup = (String) vtGroup.elementAt(iIndex);
                    Packet request = TransportFactory.createPacket();
                    request.setString("GROUP_ID", strGroup);
                    AppClient.sendRequest("GroupBean", "delete", request);
                    MutableTreeNode nd = getChild(strGroup);
                    if (nd == null) continue; // a child group has left the tree with its parent
                    ((DefaultTreeModel) treeGroup.getModel()).removeNodeFromParent(nd);
                }
                onChangeGroup();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Reached only when the mode is neither "U" nor "G"; nothing is removed.
        return true;
    }

    /**
     * Orders row vectors by one column as lower-cased text, with values passed through
     * StringUtil.nvl with "" as fallback. Example: on column 1, "bob" sorts before "Carol" because
     * "bob" is less than "carol".
     */
    class VectorComparator implements Comparator {
        int miColumn;

        public VectorComparator(int iColumn) {
            miColumn = iColumn;
        }

        public int compare(Object o1, Object o2) {
            Vector v1 = (Vector) o1;
            Vector v2 = (Vector) o2;
            String s1 = StringUtil.nvl(v1.get(miColumn), "").toLowerCase();
            String s2 = StringUtil.nvl(v2.get(miColumn), "").toLowerCase();
            return s1.compareTo(s2);
        }

        /**
         * Never reports equality with another comparator; sorting does not use this method.
         */
        public boolean equals(Object obj) {
            return false;
        }
    }

    //------------------------------------------------------------------------------
    public void fillUserList(String strUserID) {
        // With no group selected the table is emptied.
        TreePath path = treeGroup.getSelectionPath();
        if (path == null) {
            tblUser.setData(new Vector());
            return;
        }
        int iSelected = tblUser.getSelectedRow();
        // When no id is passed, the currently selected user is remembered so it can be selected
        // again after the refill.
        if (strUserID == null && iSelected >= 0) {
            Vector vtRow = tblUser.getRow(iSelected);
            strUserID = (String) vtRow.elementAt(0);
        }

        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
        Vector vtData = (Vector) nd.getUserObject();
        if (!((JXCheckBox) getFormData().getControl("ShowUserInChildGroup")).isSelected()) {
            Vector vt = (Vector) vtData.elementAt(5);
            // Sorts the node's own list in place, so the stored order of that group's users
            // changes too.
            Collections.sort(vt, new VectorComparator(1));
            tblUser.setData(vt);
        } else {
            // Merges users of this node and all its descendants, keeps one row per id (column 0),
            // then sorts by column 1.
            Vector vt = CollectionUtil.filterUnique2DVector(getDescendantData(nd, 5), new int[]{0});
            Collections.sort(vt, new VectorComparator(1));
            tblUser.setData(vt);
        }
        if (strUserID != null) {
            // A user that is no longer listed simply leaves the selection empty.
            int iIndex = tblUser.getRowIndexForData(0, strUserID);
            if (iIndex >= 0)
                tblUser.changeSelectedRow(iIndex);
        }
    }

    //------------------------------------------------------------------------------
    public boolean removeUserFromGroup() {
        try {
            TreePath path = treeGroup.getSelectionPath();
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
            // Users shown at the root are not members of a real group, so there is nothing to
            // remove them from.
            if (nd == treeGroup.getRoot()) {
                MessageBox.showMessageDialog(this,
                        getDictionary().getString("Message.RemoveUserFromRoot"),
                        Global.APP_NAME,
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            // bGatherChildOnly limits the change to direct members, since the table may also list
            // users of child groups.
            Vector[] vtResult = filterUpdatableSelectedUser(-1, null, "RemoveUserFromGroup", true);
            if (vtResult == null)
                return false;

            Vector vtUser = vtResult[0];
            Vector vtUserData = vtResult[1];
            String strGroup = (String) ((Vector) nd.getUserObject()).elementAt(0);
            Packet request = TransportFactory.createPacket();
            request.setString("GROUP_ID", strGroup);
            request.setVector("USER", vtUser);
            // A single request carries every user id for the one group.
            AppClient.sendRequest("MemberBean", "removeUserFromGroup", request);

            for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                String strUser = (String) vtUser.elementAt(iIndex);

                // Users left without any group go back to the root node
                removeUserFromNode(nd, strUser);
                // findUser searches every node, root included; only when the user is found nowhere
                // is the row put back under the root.
                if (findUser(strUser) == null) {
                    addUserToNode(treeGroup.getRoot(), (Vector) vtUserData.elementAt(iIndex));
                }
            }
            // Refreshes the table so the removed members disappear from the view.
            fillUserList(null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this.getParent(), e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    //------------------------------------------------------------------------------
    public boolean search() {
        // No search is done; it just reports success.
        return true;
    }

    //------------------------------------------------------------------------------
    public Vector onUpdateUser(Vector vtUpdatedValue) {
        // Takes the first five columns of the dialog result as the table row.
        Vector vtData = new Vector();
        vtData.addElement(vtUpdatedValue.elementAt(0));
        vtData.addElement(vtUpdatedValue.elementAt(1));
        vtData.addElement(vtUpdatedValue.elementAt(2));
        vtData.addElement(vtUpdatedValue.elementAt(3));
        vtData.addElement(vtUpdatedValue.elementAt(4));
        int i = tblUser.getSelectedRow();
        // Replaces the selected table row only when it has the same id, so a newly added user does
        // not overwrite a different row.
        if (i > -1 && tblUser.getRow(i).elementAt(0).equals(vtData.elementAt(0))) {
            tblUser.setRow(tblUser.getSelectedRow(), vtData);
        }

        // Element 5, when present and non-null, is the user's new list of group ids.
        if (vtUpdatedValue.size() > 5) {
            Vector vtGroup = (Vector) vtUpdatedValue.elementAt(5);
            if (vtGroup != null) {

                String strUserID = (String) vtUpdatedValue.elementAt(0);
                removeUserFromAllNode(strUserID); //For EDIT
                // An empty group list puts the user under the root; otherwise the user goes to
                // each listed group found in the tree, and unknown ids are ignored. Example:
                // ["G1","G2"] adds the same row to both nodes.
                if (vtGroup.size() == 0) {
                    addUserToNode(treeGroup.getRoot(), vtData);
                } else {
                    addUserToGroup(vtGroup, vtData);
                }

                // Refills the table and selects the updated user.
                fillUserList(strUserID);
            }
        }
        return vtData;
    }

    //------------------------------------------------------------------------------
    public void onUpdateGroup(Vector vtUpdatedValue) throws Exception {
        DefaultMutableTreeNode nd;
        Vector vtData = new Vector();
        // The dialog result carries columns 0–4, the parent group id at 5 and the member list at
        // 6.
        vtData.addElement(vtUpdatedValue.elementAt(0));
        vtData.addElement(vtUpdatedValue.elementAt(1));
        vtData.addElement(vtUpdatedValue.elementAt(2));
        vtData.addElement(vtUpdatedValue.elementAt(3));
        vtData.addElement(vtUpdatedValue.elementAt(4));
        Vector vtUser = (Vector) vtUpdatedValue.elementAt(6);

        if (vtUser != null && vtUser.size() > 0) {
            // Member entries are mapped against the cached USER combo list, which add keeps up to
            // date.
            vtUser = GroupDnDTree.getGrantedUserList(vtUser, getFormAssistant().getComboData("USER"));
        } else {
            vtUser = new Vector();
        }
        vtData.addElement(vtUser);
        // New node rows are five columns, then the user list at 5 and an empty Vector at 6.
        vtData.addElement(new Vector());
        String strGroup = (String) vtUpdatedValue.elementAt(5);
        // An empty parent id resolves to the root node through getChild.
        MutableTreeNode ndParent = getChild(strGroup);
        nd = getChild((String) vtData.elementAt(0));
        if (nd != null) {
            // A node whose parent changed is detached first; its child nodes move along with it.
            if (ndParent != nd.getParent()) {
                ((DefaultTreeModel) treeGroup.getModel()).removeNodeFromParent(nd);
            }
            nd.setUserObject(vtData);
            ((DefaultTreeModel) treeGroup.getModel()).nodeChanged(nd);
            // An existing group's table view is rebuilt from its and its descendants' users, one
            // row per id.
            tblUser.setData(CollectionUtil.filterUnique2DVector(getDescendantData(nd, 5), new int[]{0}));
        } else {
            nd = new DefaultMutableTreeNode(vtData);
        }

        // Attaches a new node, or a node detached above, as the last child of its parent.
        if (ndParent != nd.getParent()) {
            ((DefaultTreeModel) treeGroup.getModel()).insertNodeInto(nd, ndParent, ndParent.getChildCount());
        }
        // Selecting the node fires the tree selection listener, which refills the table and
        // switches to group mode.
        treeGroup.setSelectionPath(new TreePath(
                ((DefaultTreeModel) treeGroup.getModel()).getPathToRoot(nd))
        );
    }

    //------------------------------------------------------------------------------
    private static void addUserToNode(DefaultMutableTreeNode nd, Vector vtUserRow) {
        // Appends without checking for duplicates; callers either strip the user from every node
        // first or check findUser.
        Vector vtData = (Vector) nd.getUserObject();
        Vector vtUser = (Vector) vtData.elementAt(5);
        vtUser.addElement(vtUserRow);
    }

    //------------------------------------------------------------------------------
    public void onChangeGroup() {
        try {
            // Set before the panel reset so any user-selection event raised meanwhile is ignored
            // by onChangeUser.
            bChangingGroup = true;
            mstrMemberType = "G";
            pnlButton.setNormalState();
            // Permission checks run after the reset, and the status rules below can only disable
            // further.
            pnlButton.checkPermission();
            TreePath path = treeGroup.getSelectionPath();
            if (path == null) {
                pnlButton.btnModify.setEnabled(false);
                pnlButton.btnRemove.setEnabled(false);
                pnlButton.btnAddCopy.setEnabled(false);
                return;
            }
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
            Vector vtData = (Vector) nd.getUserObject();
            // The root cannot be modified, removed or duplicated.
            if (nd == treeGroup.getRoot()) {
                pnlButton.btnModify.setEnabled(false);
                pnlButton.btnRemove.setEnabled(false);
                pnlButton.btnAddCopy.setEnabled(false);
            } else if (vtData.elementAt(INDEX_STATUS).equals(STATUS_SYSTEM)) {
                pnlButton.btnModify.setEnabled(false);

                // Like the popup, only a single selected system group blocks Remove; with several
                // selected, the filter skips system groups.
                if (treeGroup.getSelectionCount() == 1) {
                    pnlButton.btnRemove.setEnabled(false);
                }
            }
        } finally {
            // Cleared in finally so the early return with no selection also resets the flag.
            bChangingGroup = false;
        }
    }

    //------------------------------------------------------------------------------
    public void onChangeUser() {
        if (bChangingGroup)
            return;
        mstrMemberType = "U";
        pnlButton.setNormalState();
        pnlButton.checkPermission();
        if (tblUser.getSelectedRow() < 0) {
            pnlButton.btnModify.setEnabled(false);
            pnlButton.btnAddCopy.setEnabled(false);
            // In user mode setNormalState put RemovePopup in place of btnRemove, so the popup is
            // what gets disabled.
            getFormData().getControl("RemovePopup").setEnabled(false);
            return;
        }
        Vector vtData = tblUser.getRow(tblUser.getSelectedRow());
        // Status comes from the first selected row only; a single system user blocks Modify and
        // the remove popup.
        if (vtData.elementAt(INDEX_STATUS).equals(STATUS_SYSTEM)) {
            pnlButton.btnModify.setEnabled(false);
            if (tblUser.getSelectedRowCount() == 1) {
                getFormData().getControl("RemovePopup").setEnabled(false);
            }
        }
    }

    //------------------------------------------------------------------------------
    private Vector getDescendantData(DefaultMutableTreeNode nd, int iDataIndex) {
        // Collects, depth first, the list at iDataIndex from this node and all descendants,
        // duplicates included. Example: root [a] with child [b, a] gives [a, b, a].
        Vector vtReturn = new Vector();
        Vector vtData = (Vector) nd.getUserObject();
        vtReturn.addAll((Vector) vtData.elementAt(iDataIndex));
        Enumeration enm = nd.children();
        while (enm.hasMoreElements()) {
            vtReturn.addAll(getDescendantData((DefaultMutableTreeNode) enm.nextElement(), iDataIndex));
        }
        return vtReturn;
    }

    //------------------------------------------------------------------------------
    private Vector findUser(String strUserID) {
        // Searches the whole tree from the root.
        return findUser(strUserID, treeGroup.getRoot());
    }

    //------------------------------------------------------------------------------
    private Vector findUser(String strUserID, DefaultMutableTreeNode nd) {
        // Nodes whose user object is not a Vector are skipped, but their children are still
        // searched.
        if (nd.getUserObject() instanceof Vector) {
            Vector vtData = (Vector) nd.getUserObject();
            Vector vtUser = (Vector) vtData.elementAt(5);
            for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
                Vector vtUserRow = (Vector) vtUser.elementAt(iIndex);
                // Returns the first row with a matching id in a depth-first walk, or null if none
                // matches.
                if (vtUserRow.elementAt(0).equals(strUserID)) {
                    return vtUserRow;
                }
            }
        }
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            Vector vtReturn = findUser(strUserID, ndChild);
            if (vtReturn != null)
                return vtReturn;
        }
        return null;
    }

    //------------------------------------------------------------------------------
    private DefaultMutableTreeNode getChild(String strGroupID) {
        // An empty id stands for the root node.
        if (strGroupID.equals("")) {
            return treeGroup.getRoot();
        }
        return getChild(strGroupID, treeGroup.getRoot());
    }

    //------------------------------------------------------------------------------
    private DefaultMutableTreeNode getChild(String strGroupID, DefaultMutableTreeNode nd) {
        Vector vtData = (Vector) nd.getUserObject();
        // Compares against column 0 of each node's row, so every user object here must be a
        // Vector.
        if (strGroupID.equals(vtData.elementAt(0))) {
            return nd;
        }

        for (int i = 0; i < nd.getChildCount(); i++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(i);
            Vector vtChildData = (Vector) ndChild.getUserObject();
            if (strGroupID.equals(vtChildData.elementAt(0))) {
                return ndChild;
            }

            // A match found below this child is returned; null means the id is not in this
            // subtree.
            if (getChild(strGroupID, ndChild) != null) {
                return getChild(strGroupID, ndChild);
            }
        }
        return null;
    }

    //------------------------------------------------------------------------------
    private void removeUserFromAllNode(String strUserID) {
        // Starts at the root so every group's list is cleaned.
        removeUserFromAllNode(treeGroup.getRoot(), strUserID);
    }

    //------------------------------------------------------------------------------
    private void removeUserFromAllNode(DefaultMutableTreeNode nd, String strUserID) {
        // Strips this node first, then repeats for each child subtree.
        removeUserFromNode(nd, strUserID);
        for (int iIndex = 0; iIndex < nd.getChildCount(); iIndex++) {
            DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iIndex);
            removeUserFromAllNode(ndChild, strUserID);
        }
    }

    //------------------------------------------------------------------------------
    private void removeUserFromNode(DefaultMutableTreeNode nd, String strUserID) {
        Vector vtData = (Vector) nd.getUserObject();
        Vector vtUser = (Vector) vtData.elementAt(5);
        for (int iIndex = 0; iIndex < vtUser.size(); iIndex++) {
            Vector vtAllUserRow = (Vector) vtUser.elementAt(iIndex);
            if (vtAllUserRow.elementAt(0).equals(strUserID)) {
                // Stepping the index back means the element that moves into this slot is checked
                // too. Example: removing a from [a, a, b] leaves [b].
                vtUser.removeElementAt(iIndex--);
            }
        }
    }

    //------------------------------------------------------------------------------
    private void addUserToGroup(Vector vtGroup, Vector vtUserRow) {
        // Group ids that getChild cannot find are skipped without error.
        for (int iIndex = 0; iIndex < vtGroup.size(); iIndex++) {
            String strGroupID = (String) vtGroup.elementAt(iIndex);

            DefaultMutableTreeNode nd = getChild(strGroupID);
            if (nd != null) {
                addUserToNode(nd, vtUserRow);
            }
        }
    }

    //------------------------------------------------------------------------------
    private String getPassExpireDuration() throws Exception {
        Packet request = TransportFactory.createPacket();
        Packet response = AppClient.sendRequest("MemberBean", "getPassExpireDuration", request);
        // Reads the server's answer from the "mstrPassDur" key of the response packet.
        return response.getString("mstrPassDur");
    }

    //------------------------------------------------------------------------------
    private String getPasswordMinimumLength() throws Exception {
        Packet request = TransportFactory.createPacket();
        Packet response = AppClient.sendRequest("MemberBean", "getPasswordMinimumLength", request);
        // Reads the "mstrPassLength" key; any transport error goes back to the constructor.
        return response.getString("mstrPassLength");
    }

    private boolean isLoggedInUser(String strUserName) {
        // Compared against column 1 of a user row; a match keeps the session's own account out of
        // bulk changes.
        return strUserName.equals(AppClient.getSessionValue("SessionUser"));
    }

    public void onClosing() {
        // Closing the window goes through the panel's Exit button.
        pnlButton.btnExit.doClick();
    }

    public String getPermission() {
        // The permission string is looked up by this class's fully qualified name and checked
        // elsewhere for the letters I, U and D.
        return AppClient.getPermission(this.getClass().getName());
    }
}
