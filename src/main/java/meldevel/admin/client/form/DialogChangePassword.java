/*
 * Modal dialog that lets the user change their password. Construction builds the form, prefills
 * the three password fields from the saved configuration table, and wires OK to onOK and Cancel to
 * dispose. onOK checks that the confirmation matches, encrypts the non-empty old and new
 * passwords, has AppClient check the plain new password, and then sends both encrypted values to
 * the "changePassword" operation of "PermissionBean". miReturnValue becomes OK_OPTION only when
 * that whole sequence succeeds, and DialogLogin reads it after showing this dialog.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.ErrorDictionary;
import com.meldevel.swing.JXDialog;
import com.meldevel.swing.MessageBox;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.util.AppException;
import com.meldevel.util.Global;
import com.meldevel.util.StringUtil;
import com.meldevel.util.crypto.EncryptionService;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import meldevel.admin.client.AppClient;

public class DialogChangePassword extends JXDialog {
    /**
     * Result read by the caller once the dialog is gone; closing through Cancel or any failure
     * leaves CANCEL_OPTION.
     */
    public int miReturnValue = JOptionPane.CANCEL_OPTION;

    public DialogChangePassword(Component parent) throws Exception {
        super(parent, true);
        jbInit();
    }

    public void jbInit() throws Exception {
        buildForm();

        // Load last change password info
        Hashtable prt = null;
        // If the config file cannot be loaded, an empty table is used, so each get below returns
        // null and every field receives the second argument given to StringUtil.nvl.
        try {
            prt = Global.loadHashtable(Global.FILE_CONFIG);
        }
        catch (Exception e) {
            prt = new Hashtable();
        }
        this.getFormData().setFieldValue("OldPassword",
                StringUtil.nvl(prt.get("OldPassword"), ""));
        this.getFormData().setFieldValue("NewPassword",
                StringUtil.nvl(prt.get("NewPassword"), ""));
        this.getFormData().setFieldValue("ConfirmPassword",
                StringUtil.nvl(prt.get("ConfirmPassword"), ""));
        // Load last change password info

        ((JButton) getFormData().getControl("OK"))
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onOK();
                    }
                });

        ((JButton) getFormData().getControl("Cancel"))
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Cancel only disposes, so miReturnValue keeps CANCEL_OPTION.
                        dispose();
                    }
                });
    }

    /**
     * Each early return or caught exception leaves the dialog open, with focus moved to the field
     * the user should correct.
     */
    void onOK() {
        try {
            if (!helper.validateInput()) {
                return;
            }

            // Get data from form
            String strOldPassword = getFormData().getFieldString("OldPassword");
            String strConfirmPassword = getFormData().getFieldString(
                    "ConfirmPassword");
            String strNewPassword = getFormData().getFieldString("NewPassword");
            // The plain new password is kept because strNewPassword is replaced by its encrypted
            // form below, and validatePassword is given the unencrypted text.
            String strRealPassword = strNewPassword;
            // Get data from form

            // Validate logic data
            if (!strConfirmPassword.equals(strNewPassword)) {
                MessageBox.showMessageDialog(this,
                        ErrorDictionary.getString("MELDEVEL-00007"),
                        Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                getFormData().getField("ConfirmPassword").requestFocus();
                return;
            }
            // Validate logic data

            // Encrypt password info
            if (!strOldPassword.equals("")) {
                strOldPassword = new EncryptionService().encrypt(strOldPassword);
            }
            if (!strNewPassword.equals("")) {
                strNewPassword = new EncryptionService().encrypt(strNewPassword);
            }
            // Encrypt password info

            // Save encrypted password
            Packet request = TransportFactory.createPacket();
            request.setString("OldPassword", strOldPassword);
            request.setString("NewPassword", strNewPassword);
            // validatePassword runs before sendRequest, so if it throws, no request is sent and
            // the catch block moves focus to NewPassword.
            AppClient.validatePassword(strRealPassword);
            AppClient.sendRequest("PermissionBean",
                    "changePassword", request);
            // Save encrypted password

            MessageBox
                    .showMessageDialog(this, getDictionary().getString(
                            "SuccessMessage"), Global.APP_NAME,
                            JOptionPane.INFORMATION_MESSAGE);

            // Set before dispose so that the caller sees success once the dialog has closed.
            miReturnValue = JOptionPane.OK_OPTION;
            dispose();
        }
        catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME,
                    JOptionPane.ERROR_MESSAGE);
            // Only an AppException whose context is "validatePassword" points at the new password;
            // every other failure, including server errors, refocuses OldPassword.
            if ((e instanceof AppException)
                    && ((AppException) e).getContext()
                            .equals("validatePassword")) {
                getFormData().getField("NewPassword").requestFocus();
            }
            else {
                getFormData().getField("OldPassword").requestFocus();
            }
        }
    }
}
