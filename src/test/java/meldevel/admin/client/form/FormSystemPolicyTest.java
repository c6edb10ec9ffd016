/*
 * Drives the system policy window through the administrator's menu and checks both what it shows
 * and what the server enforces afterwards at sign-in and password change. Each test signs in as
 * admin on a new main window and opens the policy form by its menu item. It edits options through
 * helpers that find controls by component name: a check box named after the option and a text
 * field with the same name plus a txt prefix. Changes are saved with OK or Apply. Later assertions
 * read the result back through AppClient, a direct bean request, or logins over new
 * ServletTransmitter instances.
 */
package meldevel.admin.client.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.swing.JXCombo;
import com.meldevel.swing.JXText;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.AppTransmitter;
import com.meldevel.transport.client.ServletTransmitter;
import com.meldevel.util.AppException;
import com.meldevel.util.crypto.EncryptionService;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import meldevel.admin.client.AppClient;
import meldevel.admin.client.GuiTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The system security policy, opened from the administrator's menu, and the rules the server applies with it. */
class FormSystemPolicyTest extends GuiTest {
    private FormMain main;

    @BeforeEach
    void signIn() throws Exception {
        // Every test starts from a new main window signed in as admin, so the menu lookup in open
        // always runs against this window.
        main = FormMainTest.startMain();
        FormMainTest.signedIn(main, "admin", "admin123");
    }

    FormSystemPolicy open() {
        // The menu item is found by the form's class name rather than by its caption, so the
        // lookup does not depend on the current language.
        click(FormMainTest.menuItem(main, "meldevel.admin.client.form.FormSystemPolicy"));
        return window(FormSystemPolicy.class);
    }

    static <T extends JComponent> T ctl(FormSystemPolicy frm, Class<T> cls, String strName) {
        // The check box and field of one option differ only by the txt prefix, so the requested
        // type decides which of the two is searched for.
        return find(frm.getContentPane(), cls, c -> strName.equals(c.getName()));
    }

    /** Clicks the option's check box and types its value into its field, which the box has enabled. */
    static void set(FormSystemPolicy frm, String strName, String strValue) throws Exception {
        // The box must start unchecked: doClick toggles it, so calling set on an option that is
        // already checked would clear it, and the enabled assertion would then fail.
        edt(() -> {
            ctl(frm, JCheckBox.class, strName).doClick();
            assertTrue(ctl(frm, JXText.class, "txt" + strName).isEnabled());
            ctl(frm, JXText.class, "txt" + strName).setText(strValue);
        });
    }

    /** From now on every value the program sends to the server is also kept in the vector returned. */
    static Vector<Object> recordSent(String strHost) {
        Vector<Object> vtSent = new Vector<>();
        // The earlier transmitter is kept in trm and every call is forwarded to it, so sessions
        // and replies stay as before; requests are only copied on the way.
        AppTransmitter trm = AppClient.transmitter;
        AppClient.transmitter = new ServletTransmitter(strHost, "AdminServlet", null) {
            public Packet sendRequest(String strClass, String strFunction, Packet request) throws Exception {
                // Only the packet's values are kept, not its keys, so a test can ask whether a
                // given plain string was ever sent at all.
                vtSent.addAll(request.getData().values());
                return trm.sendRequest(strClass, strFunction, request);
            }
        };
        return vtSent;
    }

    static void press(FormSystemPolicy frm, String strButton) {
        click(ctl(frm, JButton.class, strButton));
    }

    static boolean checked(FormSystemPolicy frm, String strName) {
        return ctl(frm, JCheckBox.class, strName).isSelected();
    }

    static String text(FormSystemPolicy frm, String strName) {
        return ctl(frm, JXText.class, "txt" + strName).getText();
    }

    void save(String strName, String strValue) throws Exception {
        FormSystemPolicy frm = open();
        set(frm, strName, strValue);
        press(frm, "OK");
        // The wait ends once OK has disposed the window, since isDisplayable turns false then;
        // later checks therefore see the saved state.
        await(() -> !frm.isDisplayable());
    }

    @Test
    void openShowsWhatTheServerHolds() throws Exception {
        FormSystemPolicy frm = open();
        // Initial state: StrongPassword and MinimumLength are on with length 6, the other three
        // options are off, and Apply stays disabled until something changes.
        assertTrue(checked(frm, "StrongPassword") && checked(frm, "MinimumLength"));
        assertEquals("6", text(frm, "MinimumLength"));
        assertFalse(checked(frm, "AccessSynchronous") || checked(frm, "MaxLoginFailure") || checked(frm, "ExpireDuration"));
        assertEquals("0", ctl(frm, JXCombo.class, "ChangeInfoUser").getSelectedValue());
        assertFalse(ctl(frm, JButton.class, "Apply").isEnabled());
    }

    @Test
    void appliedValueIsShownAfterReopening() throws Exception {
        FormSystemPolicy frm = open();
        set(frm, "MaxLoginFailure", "3");
        // Apply saves but keeps the window open, and disables itself once the save has gone
        // through; that is what the wait below watches for.
        press(frm, "Apply");
        await(() -> !ctl(frm, JButton.class, "Apply").isEnabled());
        // Nothing is left unsaved at this point, so Cancel closes the window directly and no
        // answer is given to a prompt.
        press(frm, "Cancel");
        await(() -> !frm.isDisplayable());
        FormSystemPolicy frm2 = open();
        assertTrue(checked(frm2, "MaxLoginFailure"));
        assertEquals("3", text(frm2, "MaxLoginFailure"));
        assertEquals("3", AppClient.getPolicy("MAX_LOGIN_FAILURE"));
    }

    @Test
    void okSavesAndCloses() throws Exception {
        save("ExpireDuration", "30");
        // The value is read straight from MemberBean, so the check does not depend on the form
        // reloading it.
        Packet response = AppClient.sendRequest("MemberBean", "getPassExpireDuration", TransportFactory.createPacket());
        assertEquals("30", response.getString("mstrPassDur"));
    }

    @Test
    void cancelWithUnsavedChangesAsksWhetherToSave() throws Exception {
        // Answer 1 runs first and must leave nothing saved, so the second pass still finds
        // ExpireDuration unchecked and set can switch it on; answer 0 then stores "30".
        for (int iAnswer : new int[]{1, 0}) {
            FormSystemPolicy frm = open();
            set(frm, "ExpireDuration", "30");
            press(frm, "Cancel");
            assertEquals(DefaultDictionary.getString("Confirm.SaveOnExit"), answer(iAnswer));
            await(() -> !frm.isDisplayable());
            assertEquals(iAnswer == 0 ? "30" : "", AppClient.getPolicy("PASSWORD_EXPIRE_DURATION"));
        }
    }

    @Test
    void emptyOrTooSmallValuesAreRefusedBeforeSending() throws Exception {
        FormSystemPolicy frm = open();
        set(frm, "MaxLoginFailure", "");
        press(frm, "OK");
        // The empty value is refused with MELDEVEL-00002, and the value "0" with MELDEVEL-00004;
        // the window stays open and nothing reaches the policy.
        assertTrue(answer(0).startsWith("MELDEVEL-00002"));
        edt(() -> ctl(frm, JXText.class, "txtMaxLoginFailure").setText("0"));
        press(frm, "OK");
        assertTrue(answer(0).startsWith("MELDEVEL-00004"));
        assertTrue(frm.isDisplayable());
        assertEquals("", AppClient.getPolicy("MAX_LOGIN_FAILURE"));
        // MaxLoginFailure is turned off again, so the only invalid input left is "two" in
        // AccessSynchronous, whose message names MAX_OPEN_SESSION_USER.
        edt(() -> ctl(frm, JCheckBox.class, "MaxLoginFailure").doClick());
        set(frm, "AccessSynchronous", "two");
        press(frm, "OK");
        assertTrue(answer(0).startsWith("MELDEVEL-00004: MAX_OPEN_SESSION_USER"));
    }

    @Test
    void shorterOrWeakNewPasswordIsRefusedInChangePasswordAndNoneIsSentInPlain() throws Exception {
        FormSystemPolicy frm = open();
        // MinimumLength is already checked when the form opens, so its text is set directly;
        // calling set would uncheck it.
        edt(() -> ctl(frm, JXText.class, "txtMinimumLength").setText("8"));
        press(frm, "OK");
        await(() -> !frm.isDisplayable());
        // Recording starts only after the policy is saved, so only traffic from the
        // change-password dialog is captured.
        Vector<Object> vtSent = recordSent(host());
        click((AbstractButton) FormMainTest.control(main, "ChangePassword"));
        DialogChangePassword dlg = window(DialogChangePassword.class);
        // With a minimum of 8: "abcd123" has 7 characters and gets MELDEVEL-00010, "abcdefgh" has
        // 8 letters and no digit and gets MELDEVEL-00017, and "abcd1234" is accepted and ends the
        // loop.
        for (String strNew : new String[]{"abcd123", "abcdefgh", "abcd1234"}) {
            edt(() -> {
                try {
                    dlg.getFormData().setFieldValue("OldPassword", "admin123");
                    dlg.getFormData().setFieldValue("NewPassword", strNew);
                    dlg.getFormData().setFieldValue("ConfirmPassword", strNew);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
            click((JButton) dlg.getFormData().getControl("OK"));
            if (strNew.equals("abcd1234")) {
                assertEquals(dlg.getDictionary().getString("SuccessMessage"), answer(0));
                break;
            }
            assertTrue(answer(0).startsWith(strNew.length() < 8 ? "MELDEVEL-00010" : "MELDEVEL-00017"));
            // After each refusal, focus has to come back to the NewPassword field before the next
            // attempt is made.
            await(() -> dlg.getMostRecentFocusOwner() == dlg.getFormData().getField("NewPassword"));
        }
        // Neither the old nor the new password may appear among the sent values in plain form.
        assertFalse(vtSent.contains("admin123") || vtSent.contains("abcd1234"));
        FormMainTest.login(new ServletTransmitter(host(), "AdminServlet", null), "admin", "abcd1234", true);
    }

    @Test
    void thatManyWrongPasswordsDisableTheUser() throws Exception {
        // With a limit of 2, the two wrong passwords give MELDEVEL-00006, and the correct third
        // one is then refused with MELDEVEL-00008.
        save("MaxLoginFailure", "2");
        ServletTransmitter trm = new ServletTransmitter(host(), "AdminServlet", null);
        for (String strPassword : new String[]{"wrong1", "wrong2", "user123"}) {
            AppException ex = assertThrows(AppException.class, () -> FormMainTest.login(trm, "user1", strPassword, true));
            assertEquals(strPassword.equals("user123") ? "MELDEVEL-00008" : "MELDEVEL-00006", ex.getReason());
        }
    }

    @Test
    void sessionsAUserMayOpenFollowThePolicy() throws Exception {
        save("AccessSynchronous", "2");
        ServletTransmitter[] trm = new ServletTransmitter[3];
        for (int i = 0; i < trm.length; i++) {
            trm[i] = new ServletTransmitter(host(), "AdminServlet", null);
            if (i < 2) {
                FormMainTest.login(trm[i], "user1", "user123", false);
            }
        }
        // With two sessions already open, a third login with false is refused; the same login on
        // trm[2] with true then succeeds.
        assertEquals("MELDEVEL-00024", assertThrows(AppException.class, () -> FormMainTest.login(trm[2], "user1", "user123", false)).getReason());
        FormMainTest.login(trm[2], "user1", "user123", true);
        FormSystemPolicy frm = open();
        assertEquals("2", text(frm, "AccessSynchronous"));
        // Unchecking AccessSynchronous and pressing OK clears the limit; a newly opened form
        // confirms the box is off.
        edt(() -> ctl(frm, JCheckBox.class, "AccessSynchronous").doClick());
        press(frm, "OK");
        await(() -> !frm.isDisplayable());
        assertFalse(checked(open(), "AccessSynchronous"));
        // Even after the limit is cleared, a repeated login on trm[0] with false still fails with
        // MELDEVEL-00024.
        assertEquals("MELDEVEL-00024", assertThrows(AppException.class, () -> FormMainTest.login(trm[0], "user1", "user123", false)).getReason());
    }

    @Test
    void passwordOlderThanTheDurationHasExpired() throws Exception {
        save("ExpireDuration", "30");
        ServletTransmitter trm = new ServletTransmitter(host(), "AdminServlet", null);
        // With a 30-day duration, user1's login reports PasswordExpired as TRUE; after
        // changePassword with the encrypted old and new values over the same transmitter, the flag
        // is absent.
        assertEquals("TRUE", FormMainTest.login(trm, "user1", "user123", true).getString("PasswordExpired"));
        Packet request = TransportFactory.createPacket();
        request.setString("OldPassword", new EncryptionService().encrypt("user123"));
        request.setString("NewPassword", new EncryptionService().encrypt("user456"));
        trm.sendRequest("PermissionBean", "changePassword", request);
        assertNull(FormMainTest.login(trm, "user1", "user456", true).getString("PasswordExpired"));
    }
}
