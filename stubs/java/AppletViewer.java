// Stand-in for the browser's Java plug-in (not available here): hosts the applet named on the command line in a frame.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Usage: {@code java AppletViewer <applet class> [name=value ...]}. Creates the applet, gives it a stub whose
 * parameters are the name=value arguments, puts it in a frame, calls init() and start(), and stop() then
 * destroy() when the frame closes.
 */
@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
    private final Map<String, String> mapParameters = new HashMap<>();
    private final Map<String, InputStream> mapStreams = new HashMap<>();
    private final URL urlBase;
    private Applet applet;
    private JFrame frame;
    private volatile boolean bActive;

    public AppletViewer(String[] args) throws MalformedURLException {
        for (int i = 1; i < args.length; i++) {
            int iEq = args[i].indexOf('=');
            if (iEq > 0) mapParameters.put(args[i].substring(0, iEq), args[i].substring(iEq + 1));
        }
        urlBase = new File(System.getProperty("user.dir")).getAbsoluteFile().toURI().toURL();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java AppletViewer <applet class> [name=value ...]");
            System.exit(2);
        }
        AppletViewer viewer = new AppletViewer(args);
        try {
            SwingUtilities.invokeAndWait(() -> viewer.open(args[0]));
        } catch (InvocationTargetException ex) {
            ex.getCause().printStackTrace();
            System.exit(1);
        }
    }

    private void open(String className) {
        try {
            applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create applet " + className, ex);
        }
        applet.setStub(this);
        frame = new JFrame(className);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        frame.getContentPane().add(applet);
        frame.setSize(1024, 700);
        frame.setLocationRelativeTo(null);
        applet.init();
        frame.setVisible(true);
        applet.start();
        bActive = true;
    }

    private void close() {
        bActive = false;
        try {
            applet.stop();
            applet.destroy();
        } finally {
            frame.dispose();
            System.exit(0);
        }
    }

    // AppletStub

    @Override
    public boolean isActive() {
        return bActive;
    }

    @Override
    public URL getDocumentBase() {
        // In this stub the document base and code base are both the working directory, unlike the
        // browser plug-in, which gives the page's URL and the applet's code base.
        return urlBase;
    }

    @Override
    public URL getCodeBase() {
        return urlBase;
    }

    @Override
    public String getParameter(String name) {
        return mapParameters.get(name);
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        if (frame == null) return;
        SwingUtilities.invokeLater(() -> {
            java.awt.Insets in = frame.getInsets();
            frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
        });
    }

    // AppletContext

    @Override
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        // Always null in this stub, unlike the plug-in, which returns the applet of that name on
        // the same page.
        return null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(applet == null ? Collections.emptyList() : Collections.singletonList(applet));
    }

    @Override
    public void showDocument(URL url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(url.toURI());
            }
        } catch (Exception ex) {
            System.err.println("Cannot open " + url + ": " + ex);
        }
    }

    @Override
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    /**
     * Does nothing in this stub, while the plug-in shows the message in the browser's status line.
     */
    @Override
    public void showStatus(String status) {
    }

    @Override
    public void setStream(String key, InputStream stream) {
        if (stream == null) mapStreams.remove(key);
        else mapStreams.put(key, stream);
    }

    @Override
    public InputStream getStream(String key) {
        return mapStreams.get(key);
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return mapStreams.keySet().iterator();
    }
}
