/*
 * Drives the modules form against the test server: the menu tree, the details and rights of its
 * nodes, their order and parents, and the language of its captions. Each test signs in as admin
 * and opens the form from the main menu. Helpers find nodes by name, select them on the event
 * thread and add nodes by filling the detail fields and saving. reopen closes and reopens the
 * form, so assertions read what the server kept. Actions that raise a modal message are answered
 * through answer, and drops that wait for one run on their own thread.
 */
package meldevel.admin.client.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevel.swing.DnDTree;
import com.meldevel.swing.PanelControlButton;

import java.awt.dnd.DnDConstants;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import meldevel.admin.client.AppClient;
import meldevel.admin.client.GuiTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The modules form: the menu tree, its nodes' detail and rights, their order and parents. */
class FormModuleTest extends GuiTest {
    /**
     * Class name of this form, used both as the menu key and as the module named in a permission
     * row.
     */
    private static final String MODULE = "meldevel.admin.client.form.FormModule";
    private FormMain main;

    @BeforeEach
    void signIn() throws Exception {
        main = FormMainTest.startMain();
        FormMainTest.signedIn(main, "admin", "admin123");
    }

    FormModule open() throws Exception {
        click(FormMainTest.menuItem(main, MODULE));
        FormModule frm = window(FormModule.class);
        // Waits until the tree is showing and the window manager returns this window, so the form
        // has finished opening.
        await(() -> tree(frm).isShowing() && com.meldevel.swing.WindowManager.getWindow(FormModule.class) == frm);
        return frm;
    }

    static DnDTree tree(FormModule frm) {
        return (DnDTree) frm.getFormData().getControl("TreeModule");
    }

    static PanelControlButton buttons(FormModule frm) {
        return (PanelControlButton) frm.getFormData().getControl("ControlButton");
    }

    /** The tree path of the node whose name (row 5) is given. */
    static TreePath path(FormModule frm, String strName) {
        java.util.Enumeration en = tree(frm).getRoot().depthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) en.nextElement();
            // Nodes whose user object is not a Vector are skipped, not cast; element 5 holds the
            // name being matched.
            if (nd.getUserObject() instanceof Vector && strName.equals(((Vector) nd.getUserObject()).elementAt(5))) {
                return new TreePath(nd.getPath());
            }
        }
        return null;
    }

    static void select(FormModule frm, String strName) throws Exception {
        edt(() -> tree(frm).setSelectionPath(path(frm, strName)));
    }

    /** Adds a node of the menu item's kind (Module, ModuleGroup) under the selected group. */
    static void add(FormModule frm, String strKind, String strName, Vector vtRight) throws Exception {
        // The menu item named by strKind starts a new node, which is added under the selected
        // node.
        click((JMenuItem) frm.getFormData().getControl(strKind));
        // Save becomes enabled once the form has entered edit mode, so fields can be set from here
        // on.
        await(() -> buttons(frm).btnSave.isEnabled());
        ListFormTest.set(frm, "NAME", strName);
        ListFormTest.set(frm, "DESCRIPTION", strName + " module");
        ListFormTest.set(frm, "STATUS", "1");
        ListFormTest.set(frm, "INCLUDE_MENU", "1");
        ListFormTest.set(frm, "RIGHT", vtRight);
        click(buttons(frm).btnSave);
        // Done once the saved node appears in the tree.
        await(() -> path(frm, strName) != null);
    }

    static int index(FormModule frm, String strName) {
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path(frm, strName).getLastPathComponent();
        // Position among siblings, used to check reordering; throws if the name is not found.
        return nd.getParent().getIndex(nd);
    }

    FormModule reopen(FormModule frm) throws Exception {
        click(buttons(frm).btnExit);
        await(() -> !frm.isDisplayable());
        return open();
    }

    @Test
    void treeShowsEveryNodeWithItsIconByTypeAndStatus() throws Exception {
        FormModule frm = open();
        DefaultMutableTreeNode ndGroup = (DefaultMutableTreeNode) tree(frm).getRoot().getChildAt(0);
        // The first top-level group has eight children, and element 1 of the third is "S".
        assertEquals(8, ndGroup.getChildCount());
        assertEquals("S", ((Vector) ((DefaultMutableTreeNode) ndGroup.getChildAt(2)).getUserObject()).elementAt(1));
        JLabel lbl = (JLabel) tree(frm).getCellRenderer().getTreeCellRendererComponent(tree(frm), ndGroup, false, false, false, 1, false);
        // The renderer picks the icon by node type and status and labels the node as name, a dash,
        // then description.
        assertEquals(FormModule.iconSystemGroupModule, lbl.getIcon());
        assertEquals("Administration - Administration", lbl.getText());
    }

    @Test
    void modulesAreAddedModifiedAndRemoved() throws Exception {
        FormModule frm = open();
        select(frm, "Administration");
        add(frm, "ModuleGroup", "Reports", new Vector());
        select(frm, "Reports");
        add(frm, "Module", "meldevel.report.Daily", new Vector(java.util.List.of("S", "I")));
        click((JMenuItem) frm.getFormData().getControl("ModuleSeparator"));
        // The separator is added under Reports next to the new module, giving two children.
        await(() -> ((DefaultMutableTreeNode) path(frm, "Reports").getLastPathComponent()).getChildCount() == 2);
        select(frm, "meldevel.report.Daily");
        click(buttons(frm).btnModify);
        await(() -> buttons(frm).btnSave.isEnabled());
        ListFormTest.set(frm, "DESCRIPTION", "Daily report");
        ListFormTest.set(frm, "RIGHT", new Vector(java.util.List.of("S")));
        click(buttons(frm).btnSave);
        // Action 0 is the state the bar returns to after a save or cancel.
        await(() -> buttons(frm).getCurrentAction() == 0);
        select(frm, "Reports");
        click(buttons(frm).btnModify);
        await(() -> buttons(frm).btnSave.isEnabled());
        // A group node has no rights field to edit.
        assertFalse(frm.getFormData().getControl("RIGHT").isVisible());
        click(buttons(frm).btnCancel);
        await(() -> buttons(frm).getCurrentAction() == 0);
        FormModule frm2 = reopen(frm);
        Vector vtRow = (Vector) ((DefaultMutableTreeNode) path(frm2, "meldevel.report.Daily").getLastPathComponent()).getUserObject();
        assertEquals("Daily report", vtRow.elementAt(2));
        // Element 2 is the description and element 6 the rights, both read after reopening.
        assertEquals("[S]", vtRow.elementAt(6).toString());

        select(frm2, "Reports");
        click(buttons(frm2).btnRemove);
        answer(0);
        // Removing Reports, which still has a child, shows a second message after the confirm, and
        // the node stays.
        assertFalse(answer(0).isEmpty());
        assertNotNull(path(frm2, "Reports"));
        select(frm2, "meldevel.report.Daily");
        click(buttons(frm2).btnRemove);
        answer(0);
        await(() -> path(frm2, "meldevel.report.Daily") == null);
        assertNull(path(reopen(frm2), "meldevel.report.Daily"));
    }

    @Test
    void modifyAfterAddChangesTheNewModuleNotItsParentAndShowsItsLabelInFull() throws Exception {
        FormModule frm = open();
        select(frm, "Administration");
        add(frm, "ModuleGroup", "Reports", new Vector());
        click(buttons(frm).btnModify);
        await(() -> buttons(frm).btnSave.isEnabled());
        ListFormTest.set(frm, "DESCRIPTION", "Monthly reports of every branch");
        click(buttons(frm).btnSave);
        await(() -> buttons(frm).getCurrentAction() == 0);
        DnDTree tree = tree(frm);
        TreePath path = path(frm, "Reports");
        JLabel lbl = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, path.getLastPathComponent(), true, false, true, tree.getRowForPath(path), false);
        assertEquals("Reports - Monthly reports of every branch", lbl.getText());
        assertTrue(tree.getPathBounds(path).width >= lbl.getPreferredSize().width);
        // Element 2 holds the new description as kept by the server.
        assertEquals("Monthly reports of every branch", ((Vector) ((DefaultMutableTreeNode) path(reopen(frm), "Reports").getLastPathComponent()).getUserObject()).elementAt(2));
    }

    @Test
    void nodesAreReorderedAndMovedAndTheServerKeepsIt() throws Exception {
        FormModule frm = open();
        select(frm, "Administration");
        add(frm, "ModuleGroup", "Reports", new Vector());
        select(frm, "meldevel.admin.client.form.FormIP");
        click((AbstractButton) frm.getFormData().getControl("Up"));
        // One click on Up leaves FormIP at index 2 among its siblings, an order that survives the
        // reopen checked below.
        await(() -> index(frm, "meldevel.admin.client.form.FormIP") == 2);
        FormModule frm1 = reopen(frm);
        TreePath pathReports = path(frm1, "Reports");
        // Dropping Administration onto Reports, its own descendant, is refused with a message; the
        // drop runs on its own thread because it waits for that dialog while the test answers it.
        new Thread(() -> tree(frm1).dropOn(pathReports, new TreePath[]{path(frm1, "Administration")}, DnDConstants.ACTION_MOVE)).start();
        assertFalse(answer(0).isEmpty());
        TreePath pathSchedule = path(frm1, "meldevel.admin.client.form.FormSchedule");
        new Thread(() -> tree(frm1).dropOn(pathReports, new TreePath[]{pathSchedule}, DnDConstants.ACTION_MOVE)).start();
        // Confirms moving FormSchedule under Reports.
        answer(0);
        await(() -> path(frm1, "meldevel.admin.client.form.FormSchedule").getParentPath().equals(path(frm1, "Reports")));
        FormModule frm2 = reopen(frm1);
        assertEquals(path(frm2, "Reports"), path(frm2, "meldevel.admin.client.form.FormSchedule").getParentPath());
        assertEquals(2, index(frm2, "meldevel.admin.client.form.FormIP"));
    }

    @Test
    void aNewModuleShowsInTheMenuAtTheNextSignIn() throws Exception {
        FormModule frm = open();
        select(frm, "Administration");
        add(frm, "Module", "meldevel.report.Weekly", new Vector(java.util.List.of("S")));
        click(buttons(frm).btnExit);
        click((AbstractButton) FormMainTest.control(main, "Login"));
        // Signs out through the Login control and confirms; the menu rebuilt at the next sign-in
        // contains the new module.
        answer(0);
        FormMainTest.signedIn(main, "admin", "admin123");
        assertTrue(FormMainTest.menuItem(main, "meldevel.report.Weekly").isVisible());
    }

    @Test
    void aNewModulesRightsReadWithTheirNames() throws Exception {
        FormModule frm = open();
        select(frm, "Administration");
        add(frm, "Module", "meldevel.report.Weekly", new Vector(java.util.List.of("S", "I")));
        click(FormMainTest.menuItem(main, "meldevel.admin.client.form.FormMember"));
        FormMember frmMember = window(FormMember.class);
        await(() -> FormMemberTest.tree(frmMember).getSelectionCount() == 1);
        click((AbstractButton) frmMember.getFormData().getControl("AddGroup"));
        javax.swing.JTree tree = ((PanelModulePermission) window(DialogGroupEntry.class).getFormData().getControl("OBJECT")).getTree();
        // The first child of the rights tree's root, and its last child, which is the module just
        // added.
        javax.swing.tree.TreeNode ndModule = ((DefaultMutableTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 0)).getLastChild();
        Vector vtText = new Vector();
        for (int i = 0; i < ndModule.getChildCount(); i++) {
            vtText.add(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, ndModule.getChildAt(i), false, false, true, 0, false)).getText());
        }
        // Each right of the new module renders as its code followed by its name.
        assertEquals("[S - Open, I - Insert]", vtText.toString());
    }

    @Test
    void aSeparatorAddedBesideATopLevelModuleGoesUnderTheRoot() throws Exception {
        FormModule frm = open();
        // Row 0 is selected, so the new module and then the separator are added at top level; the
        // root goes from one child to three.
        edt(() -> tree(frm).setSelectionRow(0));
        add(frm, "Module", "meldevel.report.Top", new Vector(java.util.List.of("S")));
        click((JMenuItem) frm.getFormData().getControl("ModuleSeparator"));
        await(() -> tree(frm).getRoot().getChildCount() == 3);
        assertEquals(3, tree(reopen(frm)).getRoot().getChildCount());
    }

    @Test
    void aMoveTheServerDoesNotTakeLeavesTheTreeAsItWas() throws Exception {
        FormModule frm = open();
        TreePath pathIP = path(frm, "meldevel.admin.client.form.FormIP");
        // With the server stopped the move to the root fails; the two answers dismiss the messages
        // this raises, and flushing the event queue lets any rollback finish.
        server.stop();
        new Thread(() -> tree(frm).dropOn(null, new TreePath[]{pathIP}, DnDConstants.ACTION_MOVE)).start();
        answer(0);
        answer(0);
        edt(() -> { });
        assertEquals(pathIP, path(frm, "meldevel.admin.client.form.FormIP"));
    }

    @Test
    void withoutTheModifyRightUpAndDownStayDisabledAfterAnAction() throws Exception {
        // Grants only "S" on this form, so after an action ends, Up and Down must stay disabled.
        AppClient.setPermissionInfo(new Vector(java.util.List.of(new Vector(java.util.List.of(MODULE, "S")))));
        FormModule frm = open();
        click(buttons(frm).btnSearch);
        await(() -> buttons(frm).btnCancel.isEnabled());
        click(buttons(frm).btnCancel);
        await(() -> buttons(frm).getCurrentAction() == 0);
        edt(() -> { });
        assertFalse(frm.getFormData().getControl("Up").isEnabled() || frm.getFormData().getControl("Down").isEnabled());
    }

    @Test
    void captionsFollowTheLanguage() throws Exception {
        FormModule frm = open();
        edt(FormMainTest.toolsItem(main, "English")::doClick);
        assertEquals("Modules", frm.getTitle());
        assertEquals("Separator", ((JMenuItem) frm.getFormData().getControl("ModuleSeparator")).getText());
    }

    @Test
    void theRootsCaptionFollowsTheLanguage() throws Exception {
        FormModule frm = open();
        edt(FormMainTest.toolsItem(main, "English")::doClick);
        assertEquals("All modules", tree(frm).convertValueToText(tree(frm).getRoot(), false, true, false, 0, false));
        // Switching back to Vietnamese changes the root's caption again.
        edt(FormMainTest.toolsItem(main, "Tiếng Việt")::doClick);
        assertEquals("Tất cả chức năng", tree(frm).convertValueToText(tree(frm).getRoot(), false, true, false, 0, false));
    }
}
