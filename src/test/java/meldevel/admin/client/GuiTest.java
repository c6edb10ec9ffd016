/*
 * Test base that starts a local server before each test, points the client at it and keeps its
 * settings in a fresh temp file. After each test it closes every window, marks the client signed
 * out and stops the server. The static helpers let tests act on the event thread and click without
 * blocking on modal windows. They also poll until a window, a message box or any condition
 * appears, failing after 15 seconds. find and collect walk the component tree, including menu
 * items, to reach controls by type and predicate.
 */
package meldevel.admin.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.meldevel.swing.WindowManager;
import com.meldevel.util.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import meldevel.admin.server.AdminServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Starts the server stand-in on a free port for each test and drives the program's windows as a user does. */
public abstract class GuiTest {
    protected AdminServer server;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the server take any free port; host() reads the one it got.
        server = AdminServer.start(0);
        System.setProperty("Server.Host", host());
        // A new temp directory per test keeps saved settings from one test out of the next.
        Global.FILE_CONFIG = Files.createTempDirectory("meldevel").resolve("config.txt").toString();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Windows are closed on the event thread and waited for, so the next test starts with none
        // open.
        SwingUtilities.invokeAndWait(() -> {
            WindowManager.closeAll();
            for (Window wnd : Window.getWindows()) {
                wnd.dispose();
            }
        });
        AppClient.setLoginStatus(false);
        server.stop();
    }

    protected String host() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public static void edt(Runnable run) throws Exception {
        SwingUtilities.invokeAndWait(run);
    }

    /** Clicks later on the event thread, so that a modal window it opens does not hold the test. */
    public static void click(AbstractButton btn) {
        SwingUtilities.invokeLater(btn::doClick);
    }

    public static <T> T await(Supplier<T> sup) {
        // Polls every 50 ms for up to 15 seconds. A result counts only if it is neither null nor
        // Boolean.FALSE, so a Supplier<Boolean> works as a condition.
        long lEnd = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < lEnd) {
            T t = sup.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                break;
            }
        }
        fail("timed out");
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    public static <T extends Window> T window(Class<T> cls) {
        return await(() -> {
            for (Window wnd : Window.getWindows()) {
                if (cls.isInstance(wnd) && wnd.isShowing()) {
                    return cls.cast(wnd);
                }
            }
            return null;
        });
    }

    /** The showing message or confirmation box. */
    public static JOptionPane message() {
        return await(() -> {
            for (Window wnd : Window.getWindows()) {
                if (wnd instanceof JDialog && wnd.isShowing()) {
                    JOptionPane opt = find(wnd, JOptionPane.class, o -> true);
                    if (opt != null) {
                        return opt;
                    }
                }
            }
            return null;
        });
    }

    /** Answers the showing message box with the button at that index (0 = Yes/OK, 1 = No) and gives its text. */
    public static String answer(int iButton) {
        JOptionPane opt = message();
        String strText = String.valueOf(opt.getMessage());
        // Buttons are taken in component tree order, which decides what each index means.
        Vector<AbstractButton> vt = new Vector<AbstractButton>();
        collect(opt, AbstractButton.class, vt);
        click(vt.elementAt(iButton));
        // Waits until the box has closed, so the next step sees the state after the answer.
        await(() -> !opt.isShowing());
        return strText;
    }

    public static <T extends Component> T find(Container cnt, Class<T> cls, Predicate<T> pred) {
        Vector<T> vt = new Vector<T>();
        collect(cnt, cls, vt);
        for (T t : vt) {
            if (pred.test(t)) {
                return t;
            }
        }
        return null;
    }

    private static <T extends Component> void collect(Container cnt, Class<T> cls, Vector<T> vt) {
        // A JMenu keeps its items in its popup, not in getComponents, so menu items are reached
        // through getMenuComponents. The walk is depth first and visits a parent before its
        // children, so find returns the first match in that order.
        for (Component cmp : cnt instanceof javax.swing.JMenu ? ((javax.swing.JMenu) cnt).getMenuComponents() : cnt.getComponents()) {
            if (cls.isInstance(cmp)) {
                vt.add(cls.cast(cmp));
            }
            if (cmp instanceof Container) {
                collect((Container) cmp, cls, vt);
            }
        }
    }
}
