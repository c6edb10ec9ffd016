/*
 * Tests the main window and sign-in flow against the local server. It covers the menu and
 * background, the applet's host parameter, which modules each user sees, sign-in errors and taking
 * over a session. It also covers expired and changed passwords, look, language and keyboard
 * settings that persist to the next start, help and about, access logging, resending after a lost
 * session, and exit. Helpers start the main window on the event thread, fill and submit the login
 * dialog and find controls and menu items by name. They also call login directly through a
 * separate ServletTransmitter, so a test can act as a second client.
 */
package meldevel.admin.client.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevel.swing.JXPassword;
import com.meldevel.swing.Skin;
import com.meldevel.swing.WindowManager;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.ServletTransmitter;
import com.meldevel.util.AppException;
import com.meldevel.util.Global;
import com.meldevel.util.crypto.EncryptionService;

import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;

import meldevel.admin.client.AppClient;
import meldevel.admin.client.GuiTest;

import org.junit.jupiter.api.Test;

class FormMainTest extends GuiTest {

    static FormMain startMain() throws Exception {
        // A one-element array lets the lambda hand the window out of the event thread.
        FormMain[] main = new FormMain[1];
        edt(() -> {
            main[0] = new FormMain(new String[0]);
            WindowManager.centeredWindow(main[0]);
        });
        return main[0];
    }

    /** Fills the login dialog that is showing and presses OK. */
    static DialogLogin signIn(String strUser, String strPassword) throws Exception {
        DialogLogin dlg = window(DialogLogin.class);
        edt(() -> {
            try {
                // Fields are set on the event thread, and a checked exception is rethrown
                // unchecked because Runnable cannot throw one.
                dlg.getFormData().setFieldValue("UserName", strUser);
                dlg.getFormData().setFieldValue("Password", strPassword);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // Clicked later on the event thread, so a message box opened by OK does not block the
        // test.
        click((JButton) dlg.getFormData().getControl("OK"));
        return dlg;
    }

    /** Signs in through the login dialog and waits until the main window names the user. */
    static void signedIn(FormMain main, String strUser, String strPassword) throws Exception {
        window(DialogLogin.class);
        // Clearing the status first keeps a name left from an earlier sign-in from ending the wait
        // at once.
        edt(() -> ((JLabel) control(main, "Status")).setText(""));
        signIn(strUser, strPassword);
        await(() -> ((JLabel) control(main, "Status")).getText().endsWith(": " + strUser));
    }

    static JComponent control(FormMain main, String strName) {
        return main.getContainerHelper().formData.getControl(strName);
    }

    static JMenuItem menuItem(FormMain main, String strName) {
        // Items are matched by component name, not caption; returns null when the signed-in user
        // has no such item.
        return find((JMenuBar) control(main, "MainMenu"), JMenuItem.class, m -> strName.equals(m.getName()));
    }

    static Packet login(ServletTransmitter trm, String strUser, String strPassword, boolean bForce) throws Exception {
        Packet request = TransportFactory.createPacket();
        request.setString("strUserName", strUser);
        // The password is encrypted before sending, and ForceLogin is set to TRUE only when bForce
        // is true.
        request.setString("strPassword", new EncryptionService().encrypt(strPassword));
        if (bForce) {
            request.setString("ForceLogin", "TRUE");
        }
        trm.setPackage("meldevel.admin.server.");
        return trm.sendRequest("PermissionBean", "login", request);
    }

    @Test
    void startShowsMenuBackgroundAndLoginDialog() throws Exception {
        FormMain main = startMain();
        window(DialogLogin.class);
        JMenuBar bar = (JMenuBar) control(main, "MainMenu");
        assertEquals(bar, main.getJMenuBar());
        // The System, Tools, Help and Status controls sit directly on the menu bar, and the
        // background label is the first component of the content pane.
        for (String strName : new String[]{"System", "Tools", "Help", "Status"}) {
            assertEquals(bar, control(main, strName).getParent());
        }
        assertEquals(main.getBackgroundLabel(), main.getContentPane().getComponent(0));
        assertEquals("1.0", Global.APP_VERSION);
        assertTrue(AppClient.COPY_RIGHT.startsWith("Copyright"));
    }

    @Test
    void appletTakesServerHostFromItsParameter() throws Exception {
        // Points the host at port 1 first, so only the applet parameter can make Server.Host equal
        // host().
        System.setProperty("Server.Host", "http://127.0.0.1:1");
        AppletMain applet = new AppletMain();
        applet.setStub(new java.applet.AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String strName) {
                return strName.equals("Server.Host") ? host() : null;
            }

            public java.applet.AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int w, int h) {
            }
        });
        javax.swing.JFrame frm = new javax.swing.JFrame();
        edt(() -> {
            frm.add(applet);
            applet.init();
            frm.setSize(800, 600);
            frm.setVisible(true);
            applet.start();
        });
        assertEquals(host(), AppClient.getSessionValue("Server.Host"));
        signIn("admin", "admin123");
        // The admin's FormMember item appearing in the applet's own menu bar shows the sign-in
        // went through the applet.
        assertNotNull(await(() -> find(applet.getJMenuBar(), JMenuItem.class, m -> "meldevel.admin.client.form.FormMember".equals(m.getName()))));
        edt(frm::dispose);
    }

    @Test
    void signInShowsOnlyAllowedModulesAndNamesTheUser() throws Exception {
        FormMain main = startMain();
        signedIn(main, "user1", "user123");
        // user1 sees FormIP but neither FormMember nor FormSystemPolicy.
        assertTrue(menuItem(main, "meldevel.admin.client.form.FormIP").isShowing() || menuItem(main, "meldevel.admin.client.form.FormIP").isVisible());
        assertEquals(null, menuItem(main, "meldevel.admin.client.form.FormMember"));
        assertEquals(null, menuItem(main, "meldevel.admin.client.form.FormSystemPolicy"));
        assertTrue(((AbstractButton) control(main, "ChangePassword")).isEnabled());
    }

    @Test
    void wrongPasswordShowsErrorAndFocusesPassword() throws Exception {
        startMain();
        DialogLogin dlg = signIn("admin", "wrong");
        assertTrue(answer(0).startsWith("MELDEVEL-00006"));
        JXPassword txt = (JXPassword) dlg.getFormData().getField("Password");
        // Focus returns to the password field of the still-open dialog, and the client stays
        // signed out.
        await(() -> dlg.getMostRecentFocusOwner() == txt);
        assertFalse(AppClient.getLoginStatus());
    }

    @Test
    void emptyUserNameIsRefusedByTheForm() throws Exception {
        startMain();
        signIn("", "admin123");
        // The empty name is refused with MELDEVEL-00002, and the dialog stays open.
        assertTrue(answer(0).startsWith("MELDEVEL-00002"));
        assertTrue(window(DialogLogin.class).isShowing());
        assertFalse(AppClient.getLoginStatus());
    }

    @Test
    void signedInElsewhereAsksAndYesTakesTheSessionOver() throws Exception {
        // A second client signs admin in first, so the window's sign-in meets an existing session.
        ServletTransmitter trmOther = new ServletTransmitter(host(), "AdminServlet", null);
        login(trmOther, "admin", "admin123", false);
        startMain();
        signIn("admin", "admin123");
        // Answering the box, whose text names the user, with index 0 takes the session over; the
        // other client's next request then fails with MELDEVEL-00025.
        assertTrue(answer(0).contains("admin"));
        await(() -> AppClient.getLoginStatus());
        AppException ex = assertThrows(AppException.class,
                () -> trmOther.sendRequest("PermissionBean", "queryPermissionData", TransportFactory.createPacket()));
        assertEquals("MELDEVEL-00025", ex.getReason());
    }

    @Test
    void expiredPasswordMustBeChangedFirst() throws Exception {
        startMain();
        signIn("expired", "expired123");
        // Closes the message about the expired password. The change password dialog follows, and
        // the client is not signed in until the change is done.
        answer(0);
        DialogChangePassword dlg = window(DialogChangePassword.class);
        assertFalse(AppClient.getLoginStatus());
        edt(() -> {
            try {
                dlg.getFormData().setFieldValue("OldPassword", "expired123");
                dlg.getFormData().setFieldValue("NewPassword", "renewed123");
                dlg.getFormData().setFieldValue("ConfirmPassword", "renewed123");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        click((JButton) dlg.getFormData().getControl("OK"));
        answer(0);
        await(() -> AppClient.getLoginStatus());
        // A forced direct login with the new password no longer reports PasswordExpired.
        Packet response = login(new ServletTransmitter(host(), "AdminServlet", null), "expired", "renewed123", true);
        assertEquals(null, response.getString("PasswordExpired"));
    }

    @Test
    void logoutThenSignInAsAnotherUser() throws Exception {
        FormMain main = startMain();
        signedIn(main, "admin", "admin123");
        assertNotNull(menuItem(main, "meldevel.admin.client.form.FormMember"));
        // Once signed in, the Login control signs out and index 0 confirms; the login dialog that
        // follows lets another user in.
        click((AbstractButton) control(main, "Login"));
        answer(0);
        signedIn(main, "user1", "user123");
        assertEquals(null, menuItem(main, "meldevel.admin.client.form.FormMember"));
    }

    @Test
    void changePasswordChecksConfirmationAndKeepsTheNewOne() throws Exception {
        FormMain main = startMain();
        signedIn(main, "user1", "user123");
        click((AbstractButton) control(main, "ChangePassword"));
        DialogChangePassword dlg = window(DialogChangePassword.class);
        // The first triple has a mismatched confirmation and must be refused with MELDEVEL-00007.
        // The second is accepted, and answer(0) also closes its message.
        String[][] str = {{"user123", "changed1", "changed2"}, {"user123", "changed1", "changed1"}};
        for (String[] strValue : str) {
            edt(() -> {
                try {
                    dlg.getFormData().setFieldValue("OldPassword", strValue[0]);
                    dlg.getFormData().setFieldValue("NewPassword", strValue[1]);
                    dlg.getFormData().setFieldValue("ConfirmPassword", strValue[2]);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
            click((JButton) dlg.getFormData().getControl("OK"));
            String strMessage = answer(0);
            assertEquals(strValue == str[0], strMessage.startsWith("MELDEVEL-00007"));
        }
        await(() -> !dlg.isShowing());
        // The dialog closes with OK_OPTION. A direct login then gets MELDEVEL-00006 with the old
        // password and returns permissions with the new one.
        assertEquals(javax.swing.JOptionPane.OK_OPTION, dlg.miReturnValue);
        ServletTransmitter trm = new ServletTransmitter(host(), "AdminServlet", null);
        assertEquals("MELDEVEL-00006", assertThrows(AppException.class, () -> login(trm, "user1", "user123", true)).getReason());
        assertNotNull(login(trm, "user1", "changed1", true).getVector("vtPermission"));
    }

    @Test
    void lookAndFeelAndLanguageApplyAndComeBackAtNextStart() throws Exception {
        FormMain main = startMain();
        DialogLogin dlg = window(DialogLogin.class);
        assertTrue(toolsItem(main, "Tiếng Việt").isSelected());
        // Picks CDE/Motif from the installed looks; get() throws if the runtime lacks it.
        UIManager.LookAndFeelInfo laf = java.util.Arrays.stream(UIManager.getInstalledLookAndFeels()).filter(l -> l.getName().equals("CDE/Motif")).findFirst().get();
        click(toolsItem(main, laf.getName()));
        await(() -> laf.getClassName().equals(UIManager.getLookAndFeel().getClass().getName()));
        // Rebuilding the look's class name from the menu bar's UI class checks that the open menu
        // bar took the new look, not only UIManager.
        assertEquals(laf.getClassName(), main.getJMenuBar().getUI().getClass().getName().replace("MenuBarUI", "LookAndFeel"));
        // Clicked on the event thread and waited for, so the captions can be read right after.
        edt(toolsItem(main, "English")::doClick);
        assertEquals("System", ((JMenu) control(main, "System")).getText());
        assertEquals("Cancel", ((JButton) dlg.getFormData().getControl("Cancel")).getText());
        edt(() -> {
            dlg.dispose();
            main.dispose();
        });
        // A second start reads the settings kept in the temp config file, bringing back English
        // and the chosen look.
        FormMain main2 = startMain();
        window(DialogLogin.class);
        assertEquals("System", ((JMenu) control(main2, "System")).getText());
        assertTrue(toolsItem(main2, "English").isSelected());
        assertEquals(laf.getClassName(), UIManager.getLookAndFeel().getClass().getName());
        edt(toolsItem(main2, "Tiếng Việt")::doClick);
        assertEquals("Hệ thống", ((JMenu) control(main2, "System")).getText());
    }

    @Test
    void logoutCaptionStaysAfterALanguageChange() throws Exception {
        FormMain main = startMain();
        signedIn(main, "admin", "admin123");
        edt(toolsItem(main, "English")::doClick);
        // Once signed in, the Login control reads Logout, and a language change keeps that
        // caption.
        assertEquals("Logout", ((AbstractButton) control(main, "Login")).getText());
    }

    @Test
    void versionAndCopyrightShowAtTheBottomOfTheBackground() throws Exception {
        FormMain main = startMain();
        window(DialogLogin.class);
        JLabel lbl = main.getBackgroundLabel();
        // Paints the label into an image so its text can be found by colour.
        int h = lbl.getHeight();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(lbl.getWidth(), h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        edt(() -> lbl.paint(img.getGraphics()));
        assertTrue(textIn(img, h - 52, h - 41), "version");
        assertTrue(textIn(img, h - 32, h - 21), "copyright");
        assertFalse(textIn(img, h - 12, h - 1), "nothing below the copyright");
    }

    /** Whether the yellow to orange background text has a pixel in these rows. */
    private static boolean textIn(java.awt.image.BufferedImage img, int iTop, int iBottom) {
        // Scans x from 20 to 419, so the image must be at least 420 pixels wide; a pixel with red
        // above 200 and blue below 100 counts as text.
        for (int y = iTop; y <= iBottom; y++) {
            for (int x = 20; x < 420; x++) {
                java.awt.Color c = new java.awt.Color(img.getRGB(x, y));
                if (c.getRed() > 200 && c.getBlue() < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The item of the Tools menu that reads this text: a look or a language. */
    static JMenuItem toolsItem(FormMain main, String strText) {
        return find(mnuTools(main), JMenuItem.class, m -> m.getText().equals(strText));
    }

    private static JMenu mnuTools(FormMain main) {
        return (JMenu) control(main, "Tools");
    }

    @Test
    void vietnameseKeyboardTypesTelex() throws Exception {
        FormMain main = startMain();
        DialogLogin dlg = window(DialogLogin.class);
        // The keyboard switch is the last item of the Tools menu, and its caption changes with its
        // state.
        JMenuItem mnuSwitch = (JMenuItem) mnuTools(main).getMenuComponent(mnuTools(main).getMenuComponentCount() - 1);
        assertFalse(Skin.VIETNAMESE_KEY.isEnabled());
        edt(mnuSwitch::doClick);
        assertTrue(Skin.VIETNAMESE_KEY.isEnabled());
        assertEquals("Bàn phím: Tiếng Việt (Telex)", mnuSwitch.getText());
        JComponent txt = dlg.getFormData().getField("UserName");
        edt(() -> ((javax.swing.JTextField) txt).setText(""));
        edt(txt::requestFocusInWindow);
        // Robot keys go to the real focus owner, so the field must own focus before typing.
        await(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == txt);
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        // Types a, a, d, d, a, s, after which the field must read "âđá".
        for (int iKey : new int[]{KeyEvent.VK_A, KeyEvent.VK_A, KeyEvent.VK_D, KeyEvent.VK_D, KeyEvent.VK_A, KeyEvent.VK_S}) {
            robot.keyPress(iKey);
            robot.keyRelease(iKey);
        }
        robot.waitForIdle();
        assertEquals("âđá", await(() -> "âđá".equals(((javax.swing.JTextField) txt).getText()) ? "âđá" : null));
        // Turns the static VIETNAMESE_KEY setting off again, so it does not carry into later
        // tests.
        edt(mnuSwitch::doClick);
        assertFalse(Skin.VIETNAMESE_KEY.isEnabled());
    }

    @Test
    void helpContentReadsTheHelpLinkAndAboutShowsTheMainWindowText() throws Exception {
        FormMain main = startMain();
        signedIn(main, "admin", "admin123");
        // After admin signs in, the Link.Help session value holds an http link.
        assertTrue(AppClient.getSessionValue("Link.Help").startsWith("http"));
        click((AbstractButton) control(main, "HelpAbout"));
        DialogAbout dlg = window(DialogAbout.class);
        JPanel pnl = (JPanel) dlg.getFormData().getControl("About");
        // The first label of the About panel names the system.
        assertTrue(((JLabel) pnl.getComponent(0)).getText().contains("Meldevel Admin System"));
        click((JButton) dlg.getFormData().getControl("OK"));
        await(() -> !dlg.isShowing());
    }

    @Test
    void choosingAModuleLogsTheAccessAndOpensItsWindow() throws Exception {
        FormMain main = startMain();
        signedIn(main, "admin", "admin123");
        click(menuItem(main, "meldevel.admin.client.form.FormIP"));
        FormIP frm = window(FormIP.class);
        // The last log row holds the user in column 1 and the module class name in column 2.
        Vector vtLog = (Vector) AppClient.sendRequest("AccessLogViewerBean", "query", TransportFactory.createPacket()).getReturn();
        Vector vtLast = (Vector) vtLog.lastElement();
        assertEquals("admin", vtLast.elementAt(1));
        assertEquals("meldevel.admin.client.form.FormIP", vtLast.elementAt(2));
        click(menuItem(main, "meldevel.admin.client.form.FormIP"));
        // Choosing the same module again adds one more log row. After half a second only one
        // FormIP is showing, so no second window opened.
        await(() -> ((Vector) sendQuiet().getReturn()).size() == vtLog.size() + 1);
        Thread.sleep(500);
        assertEquals(1, java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof FormIP && w.isShowing()).count());
    }

    /**
     * Wraps the checked exception so the call fits in a Supplier.
     */
    private static Packet sendQuiet() {
        try {
            return AppClient.sendRequest("AccessLogViewerBean", "query", TransportFactory.createPacket());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Test
    void sessionExpiryBringsTheLoginBackAndResendsTheRequest() throws Exception {
        FormMain main = startMain();
        signedIn(main, "admin", "admin123");
        // A forced login from another client takes admin's session away from the window.
        login(new ServletTransmitter(host(), "AdminServlet", null), "admin", "admin123", true);
        AtomicReference<Object> result = new AtomicReference<Object>();
        // The request runs on its own thread because it waits until the login dialog is answered
        // and is then sent again.
        new Thread(() -> {
            try {
                result.set(AppClient.sendRequest("PermissionBean", "queryPermissionData", TransportFactory.createPacket()).getReturn());
            } catch (Exception ex) {
                result.set(ex);
            }
        }).start();
        signIn("user1", "user123");
        Vector vtPermission = (Vector) await(result::get);
        // The resent request runs as user1, whose permission data has one row, for FormIP.
        assertEquals(1, vtPermission.size());
        assertEquals("meldevel.admin.client.form.FormIP", ((Vector) vtPermission.elementAt(0)).elementAt(0));
    }

    @Test
    @SuppressWarnings("removal")
    void exitAsksSignsOutAndEnds() throws Exception {
        FormMain main = startMain();
        signedIn(main, "admin", "admin123");
        click((AbstractButton) control(main, "Exit"));
        // Index 1 declines the exit, and the window stays.
        answer(1);
        assertTrue(main.isShowing());
        AtomicReference<Integer> status = new AtomicReference<Integer>();
        SecurityManager smOld = System.getSecurityManager();
        // checkExit records the status and throws, so System.exit does not end the test JVM; every
        // other permission is allowed.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {
            }

            public void checkExit(int iStatus) {
                status.set(iStatus);
                throw new SecurityException("exit");
            }
        });
        try {
            click((AbstractButton) control(main, "Exit"));
            answer(0);
            assertEquals(0, await(status::get));
        } finally {
            // Restored in finally, so later tests run under the previous manager.
            System.setSecurityManager(smOld);
        }
        // A plain login without ForceLogin is accepted after the exit.
        assertNotNull(login(new ServletTransmitter(host(), "AdminServlet", null), "admin", "admin123", false));
    }
}
