// Stand-in for the maker's framework library com.meldevel (not available): message and confirmation boxes.
package com.meldevel.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class MessageBox {
    /** The text shown for a message: an exception shows its message (an AppException its dictionary text). */
    public static String getText(Object objMessage) {
        if (objMessage instanceof Throwable) {
            Throwable e = (Throwable) objMessage;
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
        return String.valueOf(objMessage);
    }

    public static void showMessageDialog(Component parent, Object objMessage, String strTitle, int iType) {
        JOptionPane.showMessageDialog(parent, getText(objMessage), strTitle, iType);
    }

    public static void showMessageDialog(Component parent, Object objMessage, String strTitle) {
        showMessageDialog(parent, objMessage, strTitle, JOptionPane.INFORMATION_MESSAGE);
    }

    public static int showConfirmDialog(Component parent, Object objMessage, String strTitle, int iOption) {
        return JOptionPane.showConfirmDialog(parent, getText(objMessage), strTitle, iOption);
    }
}
