// Stand-in for the maker's framework library com.meldevel (not available): a dialog built from its config.
package com.meldevel.swing;

import com.meldevel.transport.client.Transmitter;
import com.meldevel.util.Global;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class JXDialog extends JDialog implements ConfigWindow {
    protected BuildHelper helper;
    private Transmitter mTransmitter;

    /** The owner is the window that holds the parent component. */
    public JXDialog(Component parent, boolean bModal) {
        super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent),
                bModal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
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
            WindowManager.addWindow(this);
            try {
                afterOpen();
            } catch (Exception ex) {
                MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void afterOpen() throws Exception {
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
}
