// Stand-in for the maker's framework library com.meldevel (not available): the registry of the program's open windows.
package com.meldevel.swing;

import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class WindowManager {
    static final Vector<Window> mvtWindow = new Vector<Window>();
    private static Class mclsDefault;

    public static void setDefaultWindowClass(Class cls) {
        mclsDefault = cls;
    }

    /** The window class of that name made with its no-argument constructor, else the default window class made with the name. */
    public static Window createWindow(String strName) throws Exception {
        Class cls;
        try {
            cls = Class.forName(strName);
        } catch (ClassNotFoundException ex) {
            return (Window) mclsDefault.getConstructor(String.class).newInstance(strName);
        }
        return (Window) cls.getConstructor().newInstance();
    }

    public static synchronized void refresh() {
        for (Window wnd : new Vector<Window>(mvtWindow)) {
            if (!wnd.isDisplayable()) {
                mvtWindow.remove(wnd);
            }
        }
    }

    public static synchronized Window getWindow(Class cls) {
        for (Window wnd : mvtWindow) {
            if (wnd.getClass().equals(cls) && wnd.isDisplayable()) {
                return wnd;
            }
        }
        return null;
    }

    public static synchronized void addWindow(Window wnd) {
        if (!mvtWindow.contains(wnd)) {
            mvtWindow.addElement(wnd);
        }
    }

    public static synchronized void removeWindow(Window wnd) {
        mvtWindow.remove(wnd);
    }

    /** Centres the window and shows it; waits only when it is a modal dialog. */
    public static void centeredWindow(Window wnd) {
        if (wnd.getWidth() == 0 || wnd.getHeight() == 0) {
            wnd.pack();
        }
        wnd.setLocationRelativeTo(null);
        wnd.setVisible(true);
        if (wnd instanceof Dialog && ((Dialog) wnd).isModal()) {
            return;
        }
        wnd.toFront();
    }

    public static void closeAll() {
        Vector<Window> vt;
        synchronized (WindowManager.class) {
            vt = new Vector<Window>(mvtWindow);
        }
        for (Window wnd : vt) {
            wnd.dispose();
            removeWindow(wnd);
        }
    }

    public static void updateLookAndField() {
        for (Window wnd : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(wnd);
        }
    }

    /** Calls updateLanguage() on every open window that has one. */
    public static void updateLanguage() throws Exception {
        Vector<Window> vt;
        synchronized (WindowManager.class) {
            vt = new Vector<Window>(mvtWindow);
        }
        for (Window wnd : vt) {
            Method mtd;
            try {
                mtd = wnd.getClass().getMethod("updateLanguage");
            } catch (NoSuchMethodException ex) {
                continue;
            }
            mtd.invoke(wnd);
        }
    }
}
