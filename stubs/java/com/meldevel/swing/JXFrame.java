// Stand-in for the maker's framework library com.meldevel (not available): a window built from its config.
package com.meldevel.swing;

import com.meldevel.transport.client.Transmitter;
import com.meldevel.util.Global;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class JXFrame extends JFrame implements ConfigWindow {
    protected BuildHelper helper;
    private Transmitter mTransmitter;

    public JXFrame() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        helper = new BuildHelper(this);
    }

    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            onClosing();
        } else if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            WindowManager.removeWindow(this);
        } else if (e.getID() == WindowEvent.WINDOW_OPENED) {
            onOpened();
        }
    }

    /** Keeps one window per class and key: a second one gives the focus to the first and closes. */
    public void onOpened() {
        WindowManager.refresh();
        for (Window wnd : new java.util.Vector<Window>(WindowManager.mvtWindow)) {
            if (wnd != this && wnd.getClass().equals(getClass()) && ((JXFrame) wnd).helper.getKey().equals(helper.getKey())) {
                wnd.toFront();
                dispose();
                return;
            }
        }
        WindowManager.addWindow(this);
        try {
            afterOpen();
        } catch (Exception e) {
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            dispose();
        }
    }

    protected void afterOpen() throws Exception {
    }

    public void onClosing() {
        exit();
    }

    public void exit() {
        dispose();
    }

    public void setTransmitter(Transmitter transmitter) {
        mTransmitter = transmitter;
    }

    public Transmitter getTransmitter() {
        return mTransmitter;
    }

    public BuildHelper getHelper() {
        return helper;
    }

    public void backup() {
        getFormData().backup();
    }

    public boolean isChanged() {
        return getFormData().isChanged();
    }

    public void restore() {
        getFormData().restore();
    }

    public void clearBackup() {
        getFormData().clearBackup();
    }
}
