/*
 * Exercises the list-and-detail windows for IP rules, schedules and the access log. Each window
 * opens from the admin menu and shows its rows in a VectorTable named ItemList. It is driven
 * through a PanelControlButton whose add, modify, remove, search, save, cancel and exit buttons
 * the tests click. Helpers reach controls through the frame's FormData by name and make every
 * change on the event thread; the tests then await the list or button state that follows. Saved
 * results are checked after exiting and reopening, so the rows are loaded again rather than kept
 * from the edit.
 */
package meldevel.admin.client.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevel.swing.FormData;
import com.meldevel.swing.JXFrame;
import com.meldevel.swing.PanelControlButton;
import com.meldevel.swing.VectorTable;

import java.awt.Component;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import meldevel.admin.client.DefaultSimpleListForm;
import meldevel.admin.client.GuiTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The IP rules, schedules and access log list forms, opened from the administrator's menu. */
class ListFormTest extends GuiTest {
    private FormMain main;

    @BeforeEach
    void signIn() throws Exception {
        main = FormMainTest.startMain();
        FormMainTest.signedIn(main, "admin", "admin123");
    }

    <T extends JXFrame> T open(String strModule, Class<T> cls) throws Exception {
        click(FormMainTest.menuItem(main, strModule));
        T frm = window(cls);
        // Waiting until the list is showing and WindowManager holds this frame for its class keeps
        // the tests from touching a window that is not ready.
        await(() -> frm.getFormData().getControl("ItemList").isShowing()
                && com.meldevel.swing.WindowManager.getWindow(cls) == frm);
        return frm;
    }

    static VectorTable list(JXFrame frm) {
        return (VectorTable) frm.getFormData().getControl("ItemList");
    }

    static PanelControlButton buttons(JXFrame frm) {
        return (PanelControlButton) frm.getFormData().getControl("ControlButton");
    }

    static void set(JXFrame frm, String strField, Object objValue) throws Exception {
        edt(() -> {
            try {
                // The lambda passed to edt cannot throw checked exceptions, so the exceptions from
                // setFieldValue are rethrown unchecked.
                frm.getFormData().setFieldValue(strField, objValue);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    static void select(JXFrame frm, int iRow) throws Exception {
        edt(() -> list(frm).changeSelectedRow(iRow));
    }

    /** Sets the value of a member (type "U"/"G", id) in a form's member tree as its editor does. */
    static void setMember(JXFrame frm, String strType, String strId, Object objValue) throws Exception {
        // The control named Member is cast to AbstractPanelTreeInput so that its tree can be
        // walked.
        AbstractPanelTreeInput pnl = (AbstractPanelTreeInput) frm.getFormData().getControl("Member");
        edt(() -> {
            // Walks the whole tree depth first. A node matches when its user object is a Vector
            // holding the type at INDEX_TYPE and the id at INDEX_ID; for example "G" and "2" picks
            // group 2.
            java.util.Enumeration en = pnl.getTree().getRoot().depthFirstEnumeration();
            while (en.hasMoreElements()) {
                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) en.nextElement();
                Object obj = nd.getUserObject();
                if (obj instanceof Vector && strType.equals(((Vector) obj).elementAt(AbstractPanelTreeInput.INDEX_TYPE)) && strId.equals(((Vector) obj).elementAt(AbstractPanelTreeInput.INDEX_ID))) {
                    // The value goes through the model's valueForPathChanged, as an editor commit
                    // would, and only the first match is changed; when nothing matches, nothing
                    // happens.
                    pnl.getTree().getModel().valueForPathChanged(new TreePath(nd.getPath()), objValue);
                    return;
                }
            }
        });
    }

    <T extends JXFrame> T reopen(T frm, String strModule, Class<T> cls) throws Exception {
        // Exits and waits until the frame is disposed before opening the module again, so open
        // picks up the new window.
        click(buttons(frm).btnExit);
        await(() -> !frm.isDisplayable());
        return open(strModule, cls);
    }

    static int find(JXFrame frm, int iColumn, Object objValue) {
        // Tests treat a negative index as meaning that no row holds the value.
        return list(frm).getRowIndexForData(iColumn, objValue);
    }

    @Test
    void ipRulesAreListedAndSearched() throws Exception {
        FormIP frm = open("meldevel.admin.client.form.FormIP", FormIP.class);
        // The list starts with two rules. Search enables Save, which then runs the search;
        // "192.168" leaves only the rule 192.168.1.*.
        assertEquals(2, list(frm).getRowCount());
        click(buttons(frm).btnSearch);
        await(() -> buttons(frm).btnSave.isEnabled());
        set(frm, "IP_ADDRESS", "192.168");
        click(buttons(frm).btnSave);
        await(() -> list(frm).getRowCount() == 1);
        assertEquals("192.168.1.*", list(frm).getRow(0).elementAt(1));
    }

    @Test
    void ipRuleIsAddedModifiedAndRemovedWithItsMembers() throws Exception {
        String strModule = "meldevel.admin.client.form.FormIP";
        FormIP frm = open(strModule, FormIP.class);
        click(buttons(frm).btnAdd);
        await(() -> buttons(frm).btnSave.isEnabled());
        // A newly added rule starts with STATUS "1", unlike the status "2" of the rule that cannot
        // be changed.
        assertEquals("1", frm.getFormData().getFieldString("STATUS"));
        set(frm, "IP_ADDRESS", "10.0.0.*");
        set(frm, "ACCESS", "0");
        setMember(frm, "G", "2", "0");
        click(buttons(frm).btnSave);
        await(() -> find(frm, 1, "10.0.0.*") >= 0);
        FormIP frm2 = reopen(frm, strModule, FormIP.class);
        int iRow = find(frm2, 1, "10.0.0.*");
        Vector vtRow = list(frm2).getRow(iRow);
        // The reloaded row keeps ACCESS in column 2 and group members in column 7 as [id, value]
        // pairs; user members follow later in column 6.
        assertEquals("0", vtRow.elementAt(2));
        assertEquals("[[2, 0]]", vtRow.elementAt(7).toString());

        select(frm2, iRow);
        click(buttons(frm2).btnModify);
        await(() -> buttons(frm2).btnSave.isEnabled());
        set(frm2, "DESCRIPTION", "Lab");
        setMember(frm2, "U", "2", "1");
        click(buttons(frm2).btnSave);
        // The Add button being enabled again marks the end of the modify, once the save has gone
        // through.
        await(() -> buttons(frm2).btnAdd.isEnabled());
        FormIP frm3 = reopen(frm2, strModule, FormIP.class);
        vtRow = list(frm3).getRow(find(frm3, 1, "10.0.0.*"));
        assertEquals("Lab", vtRow.elementAt(3));
        assertEquals("[[2, 1]]", vtRow.elementAt(6).toString());

        select(frm3, find(frm3, 1, "10.0.0.*"));
        click(buttons(frm3).btnRemove);
        // Answer 0 accepts the removal prompt; after reopening, the list is back to its two
        // starting rules.
        answer(0);
        await(() -> find(frm3, 1, "10.0.0.*") < 0);
        FormIP frm4 = reopen(frm3, strModule, FormIP.class);
        assertEquals(2, list(frm4).getRowCount());
    }

    @Test
    void ipRulesAreReorderedAndTheOrderIsKept() throws Exception {
        String strModule = "meldevel.admin.client.form.FormIP";
        FormIP frm = open(strModule, FormIP.class);
        select(frm, 1);
        // First moves the selected row 1 to the top, so rule "2" heads the list; the order
        // survives a reopen, and Down puts rule "1" first again.
        click((AbstractButton) frm.getFormData().getControl("First"));
        await(() -> "2".equals(list(frm).getRow(0).elementAt(0)));
        FormIP frm2 = reopen(frm, strModule, FormIP.class);
        assertEquals("2", list(frm2).getRow(0).elementAt(0));
        select(frm2, 0);
        click((AbstractButton) frm2.getFormData().getControl("Down"));
        await(() -> "1".equals(list(frm2).getRow(0).elementAt(0)));
    }

    @Test
    void systemRuleCannotBeModifiedOrRemoved() throws Exception {
        FormIP frm = open("meldevel.admin.client.form.FormIP", FormIP.class);
        select(frm, find(frm, 0, "1"));
        // Rule "1" has STATUS "2", and both Modify and Remove are disabled for it, while rule "2"
        // can be modified.
        assertEquals("2", frm.getFormData().getFieldString("STATUS"));
        assertFalse(buttons(frm).btnModify.isEnabled());
        assertFalse(buttons(frm).btnRemove.isEnabled());
        select(frm, find(frm, 0, "2"));
        assertTrue(buttons(frm).btnModify.isEnabled());
    }

    @Test
    void afterARemoveTheDetailAndButtonsFollowTheRowThenSelected() throws Exception {
        FormIP frm = open("meldevel.admin.client.form.FormIP", FormIP.class);
        select(frm, find(frm, 0, "2"));
        click(buttons(frm).btnRemove);
        answer(0);
        await(() -> list(frm).getRowCount() == 1);
        // The empty task flushes pending event-queue work, so the detail fields and buttons
        // reflect the row selected after the removal.
        edt(() -> { });
        assertEquals("127.0.0.1", frm.getFormData().getFieldString("IP_ADDRESS"));
        assertFalse(buttons(frm).btnModify.isEnabled());
        assertFalse(buttons(frm).btnRemove.isEnabled());
    }

    @Test
    void missingMandatoryFieldIsRefusedBeforeSending() throws Exception {
        FormIP frm = open("meldevel.admin.client.form.FormIP", FormIP.class);
        click(buttons(frm).btnAdd);
        await(() -> buttons(frm).btnSave.isEnabled());
        click(buttons(frm).btnSave);
        assertTrue(answer(0).startsWith("MELDEVEL-00002"));
        // The refused save leaves the panel in action 1, as while adding; Cancel returns it to 0,
        // and the list keeps its two rows.
        assertEquals(1, buttons(frm).getCurrentAction());
        click(buttons(frm).btnCancel);
        await(() -> buttons(frm).getCurrentAction() == 0);
        assertEquals(2, list(frm).getRowCount());
    }

    @Test
    void scheduleIsAddedWithItsWeekAndMembers() throws Exception {
        String strModule = "meldevel.admin.client.form.FormSchedule";
        FormSchedule frm = open(strModule, FormSchedule.class);
        PanelSchedule pnl = (PanelSchedule) frm.getFormData().getControl("Schedule");
        // The week table lives in the helper form of PanelSchedule, not in the frame's own form
        // data.
        VectorTable tblWeek = (VectorTable) pnl.helper.formData.getControl("Week");
        click(buttons(frm).btnAdd);
        await(() -> buttons(frm).btnSave.isEnabled());
        set(frm, "SCHEDULE_NAME", "Mornings");
        // Selecting row 0 and clicking WorkingTime adds one entry, which is saved as [MON,
        // 08:00:00, 17:30:00].
        edt(() -> tblWeek.changeSelectedRow(0));
        click((AbstractButton) pnl.helper.formData.getControl("WorkingTime"));
        await(() -> ((Vector) pnl.getValue()).size() == 1);
        setMember(frm, "U", "2", "TRUE");
        click(buttons(frm).btnSave);
        await(() -> find(frm, 1, "Mornings") >= 0);
        FormSchedule frm2 = reopen(frm, strModule, FormSchedule.class);
        Vector vtRow = list(frm2).getRow(find(frm2, 1, "Mornings"));
        assertEquals("[[MON, 08:00:00, 17:30:00]]", vtRow.elementAt(3).toString());
        assertEquals("[[2, TRUE]]", vtRow.elementAt(4).toString());
    }

    @Test
    void scheduleTimesAreValidated() throws Exception {
        FormSchedule frm = open("meldevel.admin.client.form.FormSchedule", FormSchedule.class);
        PanelSchedule pnl = (PanelSchedule) frm.getFormData().getControl("Schedule");
        select(frm, find(frm, 0, "1"));
        click(buttons(frm).btnModify);
        await(() -> buttons(frm).btnSave.isEnabled());
        // Each case holds start, end and the start of the expected message: hours past 24, an end
        // before the start, an empty start, and a null end.
        String[][] strTime = {{"25:00:00", "26:00:00", "MELDEVEL-00004"}, {"10:00:00", "09:00:00", "MELDEVEL-00003"},
            {"", "09:00:00", "MELDEVEL-00002"}, {"08:00:00", null, "Cannot invoke"}};
        for (String[] str : strTime) {
            Vector vt = new Vector();
            vt.add(new Vector(java.util.Arrays.asList("MON", str[0], str[1])));
            edt(() -> pnl.setValue(vt));
            click(buttons(frm).btnSave);
            assertTrue(answer(0).startsWith(str[2]));
            // After each refused save, no dialog may still be showing and the panel must remain in
            // action 2, the modify state.
            edt(() -> { });
            assertFalse(java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof javax.swing.JDialog && w.isShowing()));
            assertEquals(2, buttons(frm).getCurrentAction());
        }
    }

    @Test
    void systemScheduleCannotBeModified() throws Exception {
        FormSchedule frm = open("meldevel.admin.client.form.FormSchedule", FormSchedule.class);
        // Schedule "2" is the one whose Modify and Remove buttons stay disabled.
        select(frm, find(frm, 0, "2"));
        assertFalse(buttons(frm).btnModify.isEnabled());
        assertFalse(buttons(frm).btnRemove.isEnabled());
    }

    /** True when every button of each panel's button row shows whole. */
    static boolean buttonsShown(FormData... data) {
        for (FormData dat : data) {
            for (Component cmp : dat.getControl("Buttons").getComponents()) {
                // A button counts as cut off when its visible height is less than its full height;
                // only height is compared, and an empty argument list gives true.
                if (((JComponent) cmp).getVisibleRect().height < cmp.getHeight()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    void everyButtonOfTheWeekAndMemberPanelsShowsInBothLanguages() throws Exception {
        FormSchedule frm = open("meldevel.admin.client.form.FormSchedule", FormSchedule.class);
        FormIP frmIP = open("meldevel.admin.client.form.FormIP", FormIP.class);
        FormData[] data = {((PanelSchedule) frm.getFormData().getControl("Schedule")).helper.formData,
            ((PanelMemberPermission) frmIP.getFormData().getControl("Member")).helper.formData};
        assertTrue(buttonsShown(data));
        // The language is switched through the tools menu, and the empty edt task lets the
        // relayout finish before the buttons are measured again.
        edt(FormMainTest.toolsItem(main, "English")::doClick);
        edt(() -> { });
        assertTrue(buttonsShown(data));
    }

    @Test
    void accessLogListsTheModulesOpenedAndSearchesByUserAndModule() throws Exception {
        FormIP frm = open("meldevel.admin.client.form.FormIP", FormIP.class);
        // Exiting the IP form first means the log lists a row for it, with the module in column 2;
        // Add stays disabled in the log.
        click(buttons(frm).btnExit);
        DefaultSimpleListForm frmLog = open("AccessLogViewer", DefaultSimpleListForm.class);
        assertTrue(find(frmLog, 2, "meldevel.admin.client.form.FormIP") >= 0);
        assertFalse(buttons(frmLog).btnAdd.isEnabled());
        click(buttons(frmLog).btnSearch);
        await(() -> buttons(frmLog).btnSave.isEnabled());
        set(frmLog, "MODULE", "AccessLog");
        set(frmLog, "USER_NAME", "adm");
        // The partial values "AccessLog" and "adm" narrow the log to a single row, whose user in
        // column 1 is admin.
        click(buttons(frmLog).btnSave);
        await(() -> list(frmLog).getRowCount() == 1);
        assertEquals("admin", list(frmLog).getRow(0).elementAt(1));
    }

    @Test
    void captionsFollowTheLanguage() throws Exception {
        FormIP frm = open("meldevel.admin.client.form.FormIP", FormIP.class);
        // The default language shows the Vietnamese caption; after switching to English, the title
        // and the captions on the frame and inside the member panel all change.
        assertEquals("Thêm", buttons(frm).btnAdd.getText());
        edt(FormMainTest.toolsItem(main, "English")::doClick);
        assertEquals("IP access rules", frm.getTitle());
        assertEquals("Add", buttons(frm).btnAdd.getText());
        assertEquals("First", ((AbstractButton) frm.getFormData().getControl("First")).getText());
        assertEquals("Expand", ((AbstractButton) ((PanelMemberPermission) frm.getFormData().getControl("Member"))
                .helper.formData.getControl("Expand")).getText());
    }
}
