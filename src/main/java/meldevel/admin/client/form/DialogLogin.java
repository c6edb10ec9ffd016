/*
 * Modal login dialog. jbInit prefills user name, password and language from the config table and
 * wires the buttons. onOK saves the user name and language back to the config, switches the
 * dictionary if the language changed, encrypts the password and sends a "login" request to
 * "PermissionBean". A MELDEVEL-00024 refusal can be overridden by confirming and resending with
 * ForceLogin. A PasswordExpired response requires a successful DialogChangePassword. Success
 * records the user, permissions and login status in AppClient, then closes the dialog.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.swing.JXDialog;
import com.meldevel.swing.JXPassword;
import com.meldevel.swing.JXText;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.Skin;
import com.meldevel.swing.WindowManager;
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
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import meldevel.admin.client.AppClient;

public class DialogLogin extends JXDialog {
    public int miReturn = JOptionPane.CANCEL_OPTION;

    public DialogLogin(Component parent) throws Exception {
        super(parent, true);
        jbInit();
    }

    /**
     * If a user name was prefilled, focus goes straight to the password field; otherwise it goes
     * to the user name.
     */
    public void afterOpen() {
        if (((JXText) getFormData().getField("UserName")).getText().length() > 0) {
            ((JXPassword) getFormData().getField("Password"))
                    .requestFocusInWindow();
        }
        else {
            ((JXText) getFormData().getField("UserName"))
                    .requestFocusInWindow();
        }
    }

    private void jbInit() throws Exception {
        buildForm();

        // Load last login info
        Hashtable prt = null;
        try {
            // A failed load falls back to an empty table, so each field gets the second argument
            // given to StringUtil.nvl.
            prt = Global.loadHashtable(Global.FILE_CONFIG);
        }
        catch (Exception e) {
            prt = new Hashtable();
        }
        this.getFormData().setFieldValue("UserName",
                StringUtil.nvl(prt.get("UserName"), ""));
        // The Password key is read here, but onOK writes back only UserName and Language.
        this.getFormData().setFieldValue("Password",
                StringUtil.nvl(prt.get("Password"), ""));
        this.getFormData().setFieldValue("Language",
                StringUtil.nvl(prt.get("Language"), ""));
        // Load last login info

        ((JButton) getFormData().getControl("OK"))
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        onOK();
                    }
                });

        ((JButton) getFormData().getControl("Cancel"))
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        dispose();
                    }
                });
    }

    public void onOK() {
        try {
            if (!helper.validateInput()) {
                return;
            }

            // Get data from form
            String strUserName = getFormData().getFieldString("UserName");
            String strPassword = getFormData().getFieldString("Password");
            String strLanguage = getFormData().getFieldString("Language");
            // Get data from form

            // Save last login info
            Properties prt = null;
            try {
                // Loaded as Properties this time; a failure starts from an empty set, so the store
                // below writes only the two keys set here.
                prt = Global.loadProperties(Global.FILE_CONFIG);
            }
            catch (Exception e) {
                prt = new Properties();
            }
            prt.setProperty("UserName", strUserName);
            prt.setProperty("Language", strLanguage);

            // A failure to write the config is swallowed so that it cannot stop the login.
            try {
                Global.storeProperties(prt, Global.FILE_CONFIG);
            }
            catch (Exception e) {
            }

            // Update main dictionary
            if ((Skin.LANGUAGE_CHANGE_LISTENER != null)
                    && (!DefaultDictionary.getCurrentLanguage()
                            .equals(strLanguage))) {
                Skin.LANGUAGE_CHANGE_LISTENER.changeDictionary(strLanguage);
            }
            // Update main dictionary

            // Save last login info

            Packet request = TransportFactory.createPacket();

            // Encrypt password info
            if (!strPassword.equals("")) {
                strPassword = new EncryptionService().encrypt(strPassword);
            }
            // Encrypt password info

            // Security check
            request.setString("strUserName", strUserName);
            request.setString("strPassword", strPassword);
            // Security check

            // Process login
            Packet response = null;
            try {
                response = AppClient.sendRequest("PermissionBean", "login",
                        request);
            }
            catch (AppException ex) {
                // MELDEVEL-00024 is the only reason handled here; the confirmation text is filled
                // from ex.getInfo(), and any other AppException goes to the outer catch.
                if (ex.getReason().equals("MELDEVEL-00024")) {

                    // Confirming with admin
                    int iReturn = MessageBox.showConfirmDialog(this,
                            getDictionary().getString("Confirm.ForceLogin",
                                    StringUtil.toStringArray(ex.getInfo())),
                            Global.APP_NAME, JOptionPane.YES_NO_OPTION);

                    // Force logger again if admin aggree
                    if (iReturn == JOptionPane.OK_OPTION) {
                        // The same request is reused, so the encrypted credentials are resent with
                        // the extra flag; a second failure goes to the outer catch.
                        request.setString("ForceLogin", "TRUE");
                        response = AppClient.sendRequest("PermissionBean",
                                "login", request);
                    }
                    else {
                        // Declining is not an error: no message is shown and the dialog stays
                        // open.
                        getFormData().getField("UserName").requestFocusInWindow();
                        return;
                    }
                }
                else {
                    throw ex;
                }
            }
            // End

            // Force the user to change an expired password before logging in
            if (response.getString("PasswordExpired") != null) {
                MessageBox.showMessageDialog(this, getDictionary().getString(
                        "PasswordExpiredMessage"), Global.APP_NAME,
                        JOptionPane.INFORMATION_MESSAGE);

                // Enable change password
                DialogChangePassword frm = new DialogChangePassword(this);

                WindowManager.centeredWindow(frm);
                // The result is read right after WindowManager.centeredWindow(frm); anything but
                // OK_OPTION throws MELDEVEL-10003, so no session state is set.
                if (frm.miReturnValue != JOptionPane.OK_OPTION) {
                    throw new AppException("MELDEVEL-10003");
                }
                // End of enable change password
            }

            // After success login
            Vector vtPermission = response.getVector("vtPermission");

            // Reached only after the login and any password change succeed; it fills the AppClient
            // session before dispose closes the dialog.
            AppClient.setSessionValue("SessionUser", strUserName);
            AppClient.setPermissionInfo(vtPermission);
            AppClient.setLoginStatus(true);

            dispose();
        }
        catch (Exception e) {
            e.printStackTrace();

            MessageBox.showMessageDialog(this, e, Global.APP_NAME,
                    JOptionPane.ERROR_MESSAGE);
            // String.valueOf turns a null message into "null", which fails the prefix test and
            // moves focus to UserName; only MELDEVEL-00006 messages move it to Password.
            if (String.valueOf(e.getMessage()).startsWith("MELDEVEL-00006")) {
                getFormData().getField("Password").requestFocusInWindow();
            }
            else {
                getFormData().getField("UserName").requestFocusInWindow();
            }
        }
    }
}
