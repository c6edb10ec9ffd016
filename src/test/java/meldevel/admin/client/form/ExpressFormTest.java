/*
 * Tests the EXPRESS:Contact list window, opened from the main menu after signing in as admin,
 * against the two rows the server starts with. Helpers open the window and wait for its table, and
 * reopen it through Exit so rows come fresh from the server. They also find editors by component
 * name, set text on the event thread and enter an edit mode by waiting for Save to enable. The
 * tests cover per-field editors, stored add, modify, search and remove, the row count label, the
 * close prompt, single-window opening, and refusals by the form and the server.
 */
package meldevel.admin.client.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevel.swing.JTableContainer;
import com.meldevel.swing.JXNumber;
import com.meldevel.swing.JXText;
import com.meldevel.swing.JXTextArea;
import com.meldevel.swing.PanelControlButton;
import com.meldevel.swing.VectorTable;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import meldevel.admin.client.GuiTest;
import meldevel.express.client.FormSingleList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The express module EXPRESS:Contact, opened from the administrator's menu. */
class ExpressFormTest extends GuiTest {
    private static final String MODULE = "EXPRESS:Contact";
    private FormMain main;

    @BeforeEach
    void signIn() throws Exception {
        main = FormMainTest.startMain();
        FormMainTest.signedIn(main, "admin", "admin123");
    }

    FormSingleList open() {
        click(FormMainTest.menuItem(main, MODULE));
        FormSingleList frm = window(FormSingleList.class);
        await(() -> table(frm).isShowing());
        return frm;
    }

    /**
     * The old window must stop being displayable first, or window() could hand back the one that
     * is closing.
     */
    FormSingleList reopen(FormSingleList frm) {
        click(buttons(frm).btnExit);
        await(() -> !frm.isDisplayable());
        return open();
    }

    static VectorTable table(FormSingleList frm) {
        return find(frm, VectorTable.class, t -> true);
    }

    static PanelControlButton buttons(FormSingleList frm) {
        return find(frm, PanelControlButton.class, p -> true);
    }

    /**
     * Matches the component whose name equals the field name; returns null when none matches.
     */
    static JComponent editor(FormSingleList frm, String strField) {
        return find(frm, JComponent.class, c -> strField.equals(c.getName()));
    }

    /**
     * Returns the text the editor kept, which differs from the text given when the editor filters
     * its input.
     */
    static String set(FormSingleList frm, String strField, String strText) throws Exception {
        JTextComponent txt = (JTextComponent) editor(frm, strField);
        edt(() -> txt.setText(strText));
        return txt.getText();
    }

    /** Clicks a button that starts editing and waits until Save is enabled. */
    static void start(FormSingleList frm, AbstractButton btn) {
        click(btn);
        await(() -> buttons(frm).btnSave.isEnabled());
    }

    /**
     * Looks the name up in column 1; the tests treat a negative result as absent.
     */
    static int row(FormSingleList frm, String strName) {
        return table(frm).getRowIndexForData(1, strName);
    }

    @Test
    void menuItemOpensOneEditorPerFieldAndTheRows() throws Exception {
        assertEquals("Danh bạ liên hệ", FormMainTest.menuItem(main, MODULE).getText());
        FormSingleList frm = open();
        assertEquals("Contact", frm.getTitle());
        assertTrue(editor(frm, "ID") instanceof JXNumber);
        assertEquals(JXText.class, editor(frm, "NAME").getClass());
        assertTrue(editor(frm, "NOTE") instanceof JXTextArea);
        assertEquals(2, table(frm).getRowCount());
        assertEquals("Nguyễn Văn An", ((JXText) editor(frm, "NAME")).getText());
    }

    @Test
    void rowIsAddedModifiedSearchedAndRemoved() throws Exception {
        FormSingleList frm = open();
        start(frm, buttons(frm).btnAdd);
        set(frm, "ID", "7");
        set(frm, "NAME", "Lê Văn Cường");
        click(buttons(frm).btnSave);
        // Reopening after each step checks that the change reached the server and not just the
        // table.
        await(() -> row(frm, "Lê Văn Cường") >= 0);
        FormSingleList frm2 = reopen(frm);
        edt(() -> table(frm2).changeSelectedRow(row(frm2, "Lê Văn Cường")));
        start(frm2, buttons(frm2).btnModify);
        set(frm2, "NOTE", "Kho");
        click(buttons(frm2).btnSave);
        await(() -> buttons(frm2).btnAdd.isEnabled());
        FormSingleList frm3 = reopen(frm2);
        start(frm3, buttons(frm3).btnSearch);
        set(frm3, "NAME", "cường");
        click(buttons(frm3).btnSave);
        await(() -> table(frm3).getRowCount() == 1);
        assertEquals("[7, Lê Văn Cường, Kho]", table(frm3).getRow(0).toString());
        click(buttons(frm3).btnRemove);
        await(() -> table(frm3).getRowCount() == 0);
        FormSingleList frm4 = reopen(frm3);
        // The two starting rows are back without the new one, which shows the remove was stored.
        assertEquals(2, table(frm4).getRowCount());
        assertTrue(row(frm4, "Lê Văn Cường") < 0);
    }

    @Test
    void windowEventReachesListenersOnce() throws Exception {
        FormSingleList frm = open();
        int[] iCount = {0};
        frm.addWindowListener(new WindowAdapter() {
            public void windowIconified(WindowEvent e) {
                iCount[0]++;
            }
        });
        edt(() -> frm.dispatchEvent(new WindowEvent(frm, WindowEvent.WINDOW_ICONIFIED)));
        assertEquals(1, iCount[0]);
    }

    @Test
    void rowCountEqualsTheRowsShownAfterSearchAndRemove() throws Exception {
        FormSingleList frm = open();
        JTableContainer cnt = find(frm, JTableContainer.class, c -> true);
        JLabel lbl = (JLabel) ((BorderLayout) cnt.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        start(frm, buttons(frm).btnSearch);
        set(frm, "NAME", "bình");
        click(buttons(frm).btnSave);
        await(() -> table(frm).getRowCount() == 1);
        // An empty task on the event thread lets pending updates run first, so the label is read
        // after it changed.
        edt(() -> { });
        assertEquals(" Số dòng: 1", lbl.getText());
        click(buttons(frm).btnRemove);
        await(() -> table(frm).getRowCount() == 0);
        edt(() -> { });
        assertEquals(" Số dòng: 0", lbl.getText());
    }

    @Test
    void closingWithChangesAsksAndASecondWindowIsNotOpened() throws Exception {
        FormSingleList frm = open();
        // Snapshot of the windows before the second click. A new FormSingleList that is not
        // displayable shows the click built one but did not open it.
        Set<Window> setOld = Set.of(Window.getWindows());
        click(FormMainTest.menuItem(main, MODULE));
        edt(() -> { });
        await(() -> Stream.of(Window.getWindows()).anyMatch(w -> w instanceof FormSingleList && !setOld.contains(w) && !w.isDisplayable()));
        start(frm, buttons(frm).btnModify);
        set(frm, "NAME", "Tên khác");
        // Answer index 2 keeps the window open and index 1 closes it. Opening again shows the old
        // name, so neither answer saved the edit.
        for (int iAnswer : new int[] {2, 1}) {
            SwingUtilities.invokeLater(() -> frm.dispatchEvent(new WindowEvent(frm, WindowEvent.WINDOW_CLOSING)));
            assertTrue(answer(iAnswer).startsWith("Dữ liệu đã thay đổi"));
            assertEquals(iAnswer == 2, frm.isDisplayable());
        }
        assertEquals("Nguyễn Văn An", ((JXText) editor(open(), "NAME")).getText());
    }

    @Test
    void emptyMandatoryFieldIsRefusedBeforeSendingAndEditorsKeepToTheirFields() throws Exception {
        FormSingleList frm = open();
        start(frm, buttons(frm).btnAdd);
        // The ID editor drops non-digit text and a seven-digit value, and NAME keeps at most 30 of
        // 40 characters.
        assertEquals("", set(frm, "ID", "12a"));
        assertEquals("", set(frm, "ID", "1234567"));
        assertEquals(30, set(frm, "NAME", "x".repeat(40)).length());
        set(frm, "ID", "9");
        set(frm, "NAME", "");
        click(buttons(frm).btnSave);
        edt(() -> { });
        // Still in add mode (1), with no message box and no new row, so the empty NAME was refused
        // before any request was sent.
        assertEquals(1, buttons(frm).getCurrentAction());
        assertTrue(Stream.of(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isShowing()));
        assertEquals(2, table(frm).getRowCount());
    }

    @Test
    void serverRefusesAnExistingIdAndOneThatFindsNoRow() throws Exception {
        FormSingleList frm = open();
        start(frm, buttons(frm).btnAddCopy);
        click(buttons(frm).btnSave);
        // Add-copy saves the current row unchanged, so its ID already exists.
        assertTrue(answer(0).startsWith("MELDEVEL-00004"));
        click(buttons(frm).btnCancel);
        start(frm, buttons(frm).btnModify);
        set(frm, "ID", "99");
        click(buttons(frm).btnSave);
        assertTrue(answer(0).startsWith("MELDEVEL-00004"));
        // The refused modify stays in mode 2 until Cancel brings it back to 0.
        assertEquals(2, buttons(frm).getCurrentAction());
        click(buttons(frm).btnCancel);
        await(() -> buttons(frm).getCurrentAction() == 0);
        assertEquals(2, table(reopen(frm)).getRowCount());
    }
}
