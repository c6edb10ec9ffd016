/*
 * Builds the about dialog's form, lets the main applet fill its About and License panels when that
 * applet implements AboutListener, and closes the dialog when OK is pressed.
 */
package meldevel.admin.client.form;

import com.meldevel.swing.JXDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import meldevel.admin.client.AppClient;

// About box: the main window (an AboutListener) fills its about and licence panels
public class DialogAbout extends JXDialog {

    public DialogAbout(Component parent) throws Exception {
        super(parent, true);
        jbInit();
    }

    private void jbInit() throws Exception {
        // Runs before the About, License and OK controls are looked up by name below.
        buildForm();
        // If the main applet is not an AboutListener, both panels are left as buildForm made them.
        Object objMain = AppClient.getMainApplet();
        if (objMain instanceof AboutListener) {
            ((AboutListener) objMain).initAbout((JPanel) getFormData().getControl("About"));
            ((AboutListener) objMain).initLicense((JPanel) getFormData().getControl("License"));
        }
        ((JButton) getFormData().getControl("OK")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }
}
