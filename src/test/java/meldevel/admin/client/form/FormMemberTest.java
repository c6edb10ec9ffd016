/*
 * Drives the users-and-groups form through its real windows against the test server, with each
 * test signed in as admin and starting from a freshly opened form. The static helpers reach
 * controls by their form-data names and find groups by name in the tree. The instance helpers act
 * on the current form held in frm, which reopen(FormMember) replaces after closing the old window,
 * so later assertions read what the server stored rather than what the client cached. Every change
 * is followed by await polling until the tree or user list shows it.
 */
package meldevel.admin.client.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevel.swing.JXDialog;
import com.meldevel.swing.JXPopupButton;
import com.meldevel.swing.PanelControlButton;
import com.meldevel.swing.VectorTable;
import com.meldevel.swing.WindowManager;
import com.meldevel.transport.Packet;
import com.meldevel.transport.client.ServletTransmitter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.event.InputEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import meldevel.admin.client.GuiTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Users and groups: the group tree, the user table, and the user and group dialogs. */
class FormMemberTest extends GuiTest {
    /**
     * Main window, signed in afresh before each test; menu items and the language switch are read
     * from it.
     */
    private FormMain main;
    /**
     * The form currently shown; reassigned by each reopen, so helpers must read it anew rather
     * than hold an old copy.
     */
    private FormMember frm;

    @BeforeEach
    void open() throws Exception {
        main = FormMainTest.startMain();
        FormMainTest.signedIn(main, "admin", "admin123");
        frm = reopen();
    }

    /**
     * Opens the form from the main menu and waits until its tree has exactly one selected node and
     * the window manager returns this new window rather than a closing one. That is the point at
     * which loading has finished.
     */
    FormMember reopen() throws Exception {
        click(FormMainTest.menuItem(main, "meldevel.admin.client.form.FormMember"));
        FormMember frmNew = window(FormMember.class);
        await(() -> tree(frmNew).getSelectionCount() == 1 && WindowManager.getWindow(FormMember.class) == frmNew);
        return frmNew;
    }

    static GroupDnDTree tree(FormMember frm) {
        return (GroupDnDTree) frm.getFormData().getControl("GroupList");
    }

    static VectorTable users(FormMember frm) {
        return (VectorTable) frm.getFormData().getControl("UserTable");
    }

    static PanelControlButton buttons(FormMember frm) {
        return (PanelControlButton) frm.getFormData().getControl("ControlButton");
    }

    /**
     * Walks every node depth first and compares element 1 of its row Vector, the group name, so
     * the first match wins; returns null when no node has the name, which tests use to prove a
     * removal.
     */
    static TreePath group(FormMember frm, String strName) {
        Enumeration en = tree(frm).getRoot().depthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) en.nextElement();
            if (strName.equals(((Vector) nd.getUserObject()).elementAt(1))) {
                return new TreePath(nd.getPath());
            }
        }
        return null;
    }

    void selectGroup(String strName) throws Exception {
        // Runs on the event thread because tree selection drives the form's listeners, which
        // reload the user table.
        edt(() -> tree(frm).setSelectionPath(group(frm, strName)));
    }

    void selectUser(String strName) throws Exception {
        // Finds the row whose column 1 equals the user name and selects it in the table.
        edt(() -> users(frm).changeSelectedRow(users(frm).getRowIndexForData(1, strName)));
    }

    /**
     * Reads column 1 of the rows the table currently shows after filtering, in display order, so
     * equality checks also test sorting.
     */
    List<Object> userNames() {
        Vector vt = new Vector();
        for (Object obj : users(frm).getFilteredData()) {
            vt.add(((Vector) obj).elementAt(1));
        }
        return vt;
    }

    void menu(String strControl) {
        click((AbstractButton) frm.getFormData().getControl(strControl));
    }

    /**
     * Takes name/value pairs, for example ("GROUP_NAME", "Auditors") sets one field; the setter's
     * checked exceptions are wrapped so they can leave the event-thread lambda.
     */
    static void fill(JXDialog dlg, Object... objField) throws Exception {
        edt(() -> {
            try {
                for (int i = 0; i < objField.length; i += 2) {
                    dlg.getFormData().setFieldValue((String) objField[i], objField[i + 1]);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    static void ok(JXDialog dlg) {
        click((JButton) dlg.getFormData().getControl("OK"));
    }

    @Test
    void choosingAGroupListsItsUsersAndOptionallyThoseOfItsChildGroups() throws Exception {
        // Users is selected with its child groups included, so user2 from Sales is listed; after
        // the toggle only Users' own members expired and user1 remain.
        selectGroup("Users");
        await(() -> userNames().equals(List.of("expired", "user1", "user2")));
        click((AbstractButton) frm.getFormData().getControl("ShowUserInChildGroup"));
        await(() -> userNames().equals(List.of("expired", "user1")));
        selectGroup("Sales");
        await(() -> userNames().equals(List.of("user2")));
    }

    @Test
    void groupsAreAddedCopiedModifiedRenamedInFullAndRemoved() throws Exception {
        selectGroup("Users");
        menu("AddGroup");
        DialogGroupEntry dlg = window(DialogGroupEntry.class);
        // With Users selected, the new group's parent defaults to Users' id "2".
        assertEquals("2", dlg.getFormData().getFieldString("PARENT_ID"));
        fill(dlg, "GROUP_NAME", "Auditors", "USER", new Vector(List.of("5")));
        ok(dlg);
        await(() -> group(frm, "Auditors") != null);
        assertEquals(group(frm, "Users"), group(frm, "Auditors").getParentPath());
        // The new group is now the one shown, so its list holds only the member given by id "5".
        assertEquals(List.of("orphan"), userNames());

        menu("DuplicateGroup");
        DialogGroupEntry dlgCopy = window(DialogGroupEntry.class);
        // A duplicate carries over the member list of the group it copies.
        assertEquals("[5]", dlgCopy.getFormData().getFieldValue("USER").toString());
        fill(dlgCopy, "GROUP_NAME", "Auditors 2");
        ok(dlgCopy);
        await(() -> group(frm, "Auditors 2") != null);
        menu("ModifyGroup");
        DialogGroupEntry dlgRename = window(DialogGroupEntry.class);
        fill(dlgRename, "GROUP_NAME", "Auditors of the whole company");
        ok(dlgRename);
        await(() -> group(frm, "Auditors of the whole company") != null);
        // Flushes the event queue so the tree has laid out the renamed node before its bounds are
        // measured.
        edt(() -> { });
        JTree tree = tree(frm);
        TreePath path = group(frm, "Auditors of the whole company");
        JLabel lbl = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, path.getLastPathComponent(), false, false, true, tree.getRowForPath(path), false);
        assertEquals(group(frm, "Users"), path.getParentPath());
        // The row must be at least as wide as the renderer wants for the longer name, or the label
        // would be cut short by a stale cached width.
        assertTrue(tree.getPathBounds(path).width >= lbl.getPreferredSize().width);

        selectGroup("Auditors");
        menu("ModifyGroup");
        DialogGroupEntry dlgModify = window(DialogGroupEntry.class);
        // An empty PARENT_ID moves the group to the root, and OBJECT gives it one rights row.
        fill(dlgModify, "DESCRIPTION", "Read only", "PARENT_ID", "", "OBJECT", new Vector(List.of(new Vector(List.of("3", "S", "1")))));
        ok(dlgModify);
        // A path count of 2 means root plus the group, i.e. it now sits directly under the root.
        await(() -> group(frm, "Auditors").getPathCount() == 2);
        frm = reopen(frm);
        // Element 2 of a group's row is its description, read after reopening so it comes from the
        // server.
        assertEquals("Read only", ((Vector) ((DefaultMutableTreeNode) group(frm, "Auditors").getLastPathComponent()).getUserObject()).elementAt(2));

        selectGroup("Auditors of the whole company");
        menu("RemoveGroup");
        // Confirms the removal prompt.
        answer(0);
        await(() -> group(frm, "Auditors of the whole company") == null);
        assertNull(group(reopen(frm), "Auditors of the whole company"));
    }

    @Test
    void removingAGroupRemovesItsChildGroupsWithoutAMessage() throws Exception {
        selectGroup("Users");
        menu("RemoveGroup");
        answer(0);
        await(() -> group(frm, "Users") == null);
        edt(() -> { });
        // After the confirmed removal no other dialog is showing, so deleting Users' child group
        // Sales raises no extra message.
        assertFalse(java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof javax.swing.JDialog && w.isShowing()));
        frm = reopen(frm);
        assertNull(group(frm, "Users"));
        assertNull(group(frm, "Sales"));
    }

    @Test
    void theBarsRemoveIsTheUserMenuForAUserAndThePlainButtonForAGroup() throws Exception {
        selectGroup("Sales");
        await(() -> userNames().equals(List.of("user2")));
        selectUser("user2");
        JXPopupButton btnPopup = (JXPopupButton) frm.getFormData().getControl("RemovePopup");
        // The popup remove button replaces the plain one in the button bar while a user is
        // selected; waiting for a width > 0 ensures it has been laid out before being clicked.
        await(() -> btnPopup.getParent() == buttons(frm) && btnPopup.getWidth() > 0);
        click(btnPopup);
        await(btnPopup.popupMenu::isShowing);
        menu("RemovePermanent");
        answer(0);
        await(() -> userNames().isEmpty());
        selectGroup("Users");
        // Selecting a group puts the plain remove button back in the bar.
        await(() -> buttons(frm).btnRemove.getParent() == buttons(frm) && buttons(frm).btnRemove.getWidth() > 0);
    }

    @Test
    void afterAGroupIsRemovedNothingIsSelectedTheTableIsEmptyAndItsButtonsAreGrey() throws Exception {
        selectGroup("Sales");
        await(() -> userNames().equals(List.of("user2")));
        click(buttons(frm).btnRemove);
        answer(0);
        await(() -> group(frm, "Sales") == null);
        edt(() -> { });
        assertNull(tree(frm).getSelectionPath());
        assertTrue(userNames().isEmpty());
        // With nothing selected, add/copy, modify and remove are all disabled.
        assertFalse(buttons(frm).btnAddCopy.isEnabled() || buttons(frm).btnModify.isEnabled() || buttons(frm).btnRemove.isEnabled());
    }

    @Test
    void aGroupAddedAtTheRootWithNoParentShowsAtTheTopAtOnce() throws Exception {
        selectGroup("Tất cả người dùng");
        menu("AddGroup");
        DialogGroupEntry dlg = window(DialogGroupEntry.class);
        fill(dlg, "GROUP_NAME", "Auditors");
        ok(dlg);
        await(() -> group(frm, "Auditors") != null);
        assertEquals(2, group(frm, "Auditors").getPathCount());
    }

    FormMember reopen(FormMember frmOld) throws Exception {
        click(buttons(frmOld).btnExit);
        await(() -> !frmOld.isDisplayable());
        return frm = reopen();
    }

    @Test
    void groupsAreEnabledAndDisabledAndASystemGroupIsLeftAlone() throws Exception {
        selectGroup("Sales");
        menu("DisableGroup");
        answer(0);
        // Disabling sets the group's status element to "0".
        await(() -> "0".equals(((Vector) ((DefaultMutableTreeNode) group(frm, "Sales").getLastPathComponent()).getUserObject()).elementAt(FormMember.INDEX_STATUS)));
        menu("DisableGroup");
        // A second disable of a group already disabled is refused with a message containing that
        // word, which answer returns.
        assertTrue(answer(0).contains("khóa"));
        menu("EnableGroup");
        answer(0);
        selectGroup("Administrators");
        // The Administrators group is treated as a system group: it cannot be modified or removed.
        assertFalse(buttons(frm).btnModify.isEnabled());
        assertFalse(buttons(frm).btnRemove.isEnabled());
        frm = reopen(frm);
        // Enabling restored the status to "1" on the server.
        assertEquals("1", ((Vector) ((DefaultMutableTreeNode) group(frm, "Sales").getLastPathComponent()).getUserObject()).elementAt(FormMember.INDEX_STATUS));
    }

    @Test
    void usersAreAddedWithAPasswordLongEnoughCopiedAndModified() throws Exception {
        // Collects what the client sends to the server, so the test can later show that neither
        // password appears among the sent values.
        Vector<Object> vtSent = FormSystemPolicyTest.recordSent(host());
        selectGroup("Sales");
        menu("AddUser");
        DialogUserEntry dlg = window(DialogUserEntry.class);
        await(() -> { // the selected group is set once the dialog has opened
            try {
                return "[3]".equals(dlg.getFormData().getFieldValue("GROUP").toString());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        fill(dlg, "USER_NAME", "user3", "FULL_NAME", "User Three", "Password", "abc1", "ConfirmPassword", "abc1");
        ok(dlg);
        // A four-character password is rejected with a message starting with this code; the dialog
        // stays open, so the next fill reuses it.
        assertTrue(answer(0).startsWith("MELDEVEL-00010"));
        fill(dlg, "Password", "abcdef12", "ConfirmPassword", "abcdef12");
        ok(dlg);
        await(() -> userNames().contains("user3"));

        selectUser("user3");
        menu("DuplicateUser");
        DialogUserEntry dlgCopy = window(DialogUserEntry.class);
        assertEquals("User Three", dlgCopy.getFormData().getFieldString("FULL_NAME"));
        fill(dlgCopy, "USER_NAME", "user4", "Password", "abcdef34", "ConfirmPassword", "abcdef34");
        ok(dlgCopy);
        await(() -> userNames().contains("user4"));

        selectUser("user4");
        menu("ModifyUser");
        DialogUserEntry dlgModify = window(DialogUserEntry.class);
        // Moves user4 from Sales to the group with id "2", Users.
        fill(dlgModify, "FULL_NAME", "User Four", "GROUP", new Vector(List.of("2")));
        ok(dlgModify);
        await(() -> !dlgModify.isShowing());
        frm = reopen(frm);
        selectGroup("Users");
        click((AbstractButton) frm.getFormData().getControl("ShowUserInChildGroup"));
        await(() -> userNames().contains("user4"));
        assertEquals("User Four", users(frm).getRow(users(frm).getRowIndexForData(1, "user4")).elementAt(2));
        assertFalse(vtSent.contains("abcdef12") || vtSent.contains("abcdef34"));
        // A login with the stored password succeeds, proving the password was kept by the server.
        assertNotNull(FormMainTest.login(new ServletTransmitter(host(), "AdminServlet", null), "user3", "abcdef12", true));
    }

    @Test
    void addingAUserKeepsTheSelectedOneInTheGroupsOwnList() throws Exception {
        // Turns off the child-group listing so Sales shows only its own members, user2 first and
        // then the added user3.
        click((AbstractButton) frm.getFormData().getControl("ShowUserInChildGroup"));
        selectGroup("Sales");
        await(() -> userNames().equals(List.of("user2")));
        selectUser("user2");
        menu("AddUser");
        DialogUserEntry dlg = window(DialogUserEntry.class);
        fill(dlg, "USER_NAME", "user3", "FULL_NAME", "User Three", "Password", "abcdef12", "ConfirmPassword", "abcdef12");
        ok(dlg);
        await(() -> userNames().equals(List.of("user2", "user3")));
    }

    @Test
    void usersAreDisabledForcedToChangeTheirPasswordAndRemoved() throws Exception {
        selectGroup("Sales");
        await(() -> userNames().equals(List.of("user2")));
        selectUser("user2");
        menu("ForceChangePassword");
        answer(0);
        selectUser("user2");
        menu("DisableUser");
        answer(0);
        // Disabling sets status "0" on the selected user's row, the only row in Sales.
        await(() -> "0".equals(users(frm).getRow(0).elementAt(FormMember.INDEX_STATUS)));
        menu("EnableUser");
        answer(0);
        Packet response = FormMainTest.login(new ServletTransmitter(host(), "AdminServlet", null), "user2", "user234", true);
        // The forced change shows up at login as an expired password.
        assertEquals("TRUE", response.getString("PasswordExpired"));

        menu("RemoveFromGroup");
        answer(0);
        await(() -> userNames().isEmpty());
        // Selecting the root lists every user, so user2, now in no group, can still be removed for
        // good.
        selectGroup("Tất cả người dùng");
        await(() -> userNames().contains("user2"));
        selectUser("user2");
        menu("RemovePermanent");
        answer(0);
        await(() -> !userNames().contains("user2"));
        reopen(frm);
        assertFalse(userNames("Tất cả người dùng").contains("user2"));
    }

    /**
     * Selects a group and reads its list right away, for use after a reopen once the form has
     * settled.
     */
    List<Object> userNames(String strGroup) throws Exception {
        selectGroup(strGroup);
        return userNames();
    }

    @Test
    void theSignedInAndSystemUsersAreLeftOut() throws Exception {
        selectGroup("Administrators");
        await(() -> userNames().equals(List.of("admin")));
        selectUser("admin");
        menu("DisableUser");
        assertTrue(answer(0).contains("Administrators"));
        // The signed-in admin keeps status "2"; the refusal message names Administrators.
        assertEquals("2", users(frm).getRow(0).elementAt(FormMember.INDEX_STATUS));
    }

    @Test
    void theRootsCaptionFollowsTheLanguage() throws Exception {
        edt(FormMainTest.toolsItem(main, "English")::doClick);
        // Renders the root's text as the tree would, after switching the language to English.
        assertEquals("All users", tree(frm).convertValueToText(tree(frm).getRoot(), false, true, false, 0, false));
    }

    @Test
    void usersAreDraggedIntoAGroupAndAGroupOntoAnother() throws Exception {
        selectGroup("Users");
        click((AbstractButton) frm.getFormData().getControl("ShowUserInChildGroup"));
        await(() -> userNames().equals(List.of("expired", "user1")));
        Vector vtUser1 = users(frm).getRow(users(frm).getRowIndexForData(1, "user1"));
        // A dropped user bundle: source group id "2", name "Users" and the dragged rows. COPY to
        // Sales adds user1 there while keeping it in Users; MOVE to Administrators takes expired
        // out of Users.
        Vector vtData = new Vector(List.of("2", "Users", new Vector(List.of(vtUser1))));
        edt(() -> tree(frm).dropOn(group(frm, "Sales"), vtData, DnDConstants.ACTION_COPY));
        edt(() -> tree(frm).dropOn(group(frm, "Administrators"), new Vector(List.of("2", "Users",
                new Vector(List.of(users(frm).getRow(users(frm).getRowIndexForData(1, "expired")))))), DnDConstants.ACTION_MOVE));
        // Runs on its own thread so the test thread stays free to poll with await while the group
        // move goes to the server.
        new Thread(() -> tree(frm).dropOn(group(frm, "Administrators"), new TreePath[]{group(frm, "Sales")}, DnDConstants.ACTION_MOVE)).start();
        await(() -> group(frm, "Sales").getParentPath().equals(group(frm, "Administrators")));
        frm = reopen(frm);
        // Sales now holds user1 (copied) and user2; Users keeps only user1, since Sales is no
        // longer its child.
        assertEquals(List.of("user1", "user2"), userNames("Sales"));
        assertEquals(List.of("user1"), userNames("Users"));
        assertEquals(group(frm, "Administrators"), group(frm, "Sales").getParentPath());
    }

    /** Drags with the mouse from one row of the tree to another, letting go once the drop site there has answered. */
    static void drag(JTree tree, TreePath pathFrom, TreePath pathTo) throws Exception {
        // Slots 0 and 1 hold the start and target screen points; slot 2 is the last drag location
        // reported by the drag source. An array is used so the lambdas can write to them.
        Point[] pt = new Point[3];
        edt(() -> {
            tree.scrollPathToVisible(pathFrom);
            for (int i = 0; i < 2; i++) {
                Rectangle rc = tree.getPathBounds(i == 0 ? pathFrom : pathTo);
                // Aims 10 pixels inside the row's left edge and at its vertical middle, then
                // converts to screen coordinates for the robot.
                pt[i] = new Point(rc.x + 10, rc.y + rc.height / 2);
                SwingUtilities.convertPointToScreen(pt[i], tree);
            }
        });
        DragSourceAdapter lsn = new DragSourceAdapter() {
            public void dragEnter(DragSourceDragEvent e) {
                pt[2] = e.getLocation();
            }

            public void dragOver(DragSourceDragEvent e) {
                pt[2] = e.getLocation();
            }
        };
        DragSource.getDefaultDragSource().addDragSourceListener(lsn);
        Robot robot = new Robot();
        robot.mouseMove(pt[0].x, pt[0].y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            // Moves in ten equal steps; for example, from (100, 50) to (100, 90) step 5 lands at
            // (100, 70). Each step waits for idle so the drag gesture is recognised.
            robot.mouseMove(pt[0].x + (pt[1].x - pt[0].x) * i / 10, pt[0].y + (pt[1].y - pt[0].y) * i / 10);
            robot.waitForIdle();
        }
        // Releases only once the drag source has reported the target point, so the drop lands on
        // the target row and not on the way there.
        await(() -> pt[1].equals(pt[2]));
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        DragSource.getDefaultDragSource().removeDragSourceListener(lsn);
    }

    @Test
    void aGroupDraggedWithTheMouseOntoAnotherMovesThereAndStaysSelected() throws Exception {
        drag(tree(frm), group(frm, "Sales"), group(frm, "Administrators"));
        await(() -> group(frm, "Sales").getParentPath().equals(group(frm, "Administrators")));
        // Users has no child groups left once Sales has moved away.
        assertEquals(0, ((DefaultMutableTreeNode) group(frm, "Users").getLastPathComponent()).getChildCount());
        // The moved group stays selected, and Modify opens it under its own name.
        assertEquals(group(frm, "Sales"), tree(frm).getSelectionPath());
        click(buttons(frm).btnModify);
        DialogGroupEntry dlg = window(DialogGroupEntry.class);
        assertEquals("Sales", dlg.getFormData().getFieldString("GROUP_NAME"));
        click((JButton) dlg.getFormData().getControl("Cancel"));
        await(() -> !dlg.isShowing());
        frm = reopen(frm);
        assertEquals(group(frm, "Administrators"), group(frm, "Sales").getParentPath());
    }

    @Test
    void changedRightsShowInTheMenuOfTheGroupsUsers() throws Exception {
        selectGroup("Sales");
        menu("ModifyGroup");
        DialogGroupEntry dlg = window(DialogGroupEntry.class);
        // Gives Sales two rights rows; after this, user2 signing in gets only the FormModule
        // permission and its menu item is visible.
        fill(dlg, "OBJECT", new Vector(List.of(new Vector(List.of("3", "S", "1")), new Vector(List.of("5", "S", "0")))));
        ok(dlg);
        await(() -> !dlg.isShowing());
        Packet response = FormMainTest.login(new ServletTransmitter(host(), "AdminServlet", null), "user2", "user234", true);
        assertEquals("[[meldevel.admin.client.form.FormModule, S]]", response.getVector("vtPermission").toString());
        assertTrue(FormMainTest.menuItem(main, "meldevel.admin.client.form.FormModule").isVisible());
    }
}
