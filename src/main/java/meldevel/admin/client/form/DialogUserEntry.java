/*
 * Shows a modal form for adding, copying or modifying one user, and sends the result to the
 * server's UserBean. The constructor builds the form, loads the existing record when a key is
 * given and wires OK and Cancel. The caller then runs afterOpen, which puts a new user into the
 * preselected group. onOK checks the passwords and sends update for action 2 or insert for any
 * other action. On success it fills mvtReturnValue for the caller before closing; Cancel closes
 * without setting it, so it stays null.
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
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import meldevel.admin.client.AppClient;

// Add, add-copy and modify of a user: name, full name, status, password, and the groups he belongs to
public class DialogUserEntry extends JXDialog {
    /**
     * Action code: 1 titles the dialog as add, 9 as copy and anything else as modify; onOK treats
     * only 2 as an update.
     */
    public int miAction = 0;
    private String mstrPrimaryKey;
    /**
     * Set to -1 when no length is given, so the length check never fails, since any length is at
     * least 0. A non-numeric string makes parseInt throw out of the constructor.
     */
    private int miPasswordLength;
    public Vector mvtReturnValue;
    private String mstrGroupID;

    public DialogUserEntry(Component parent, String strPrimaryKey, String strGroupID, int iAction, String strPasswordLength)
            throws Exception {
        super(parent, true);
        setTransmitter(AppClient.transmitter);
        mstrPrimaryKey = strPrimaryKey;
        miAction = iAction;
        miPasswordLength = Integer.parseInt(StringUtil.nvl(strPasswordLength, "-1"));
        buildForm();
        setTitle(getDictionary().getString(iAction == 1 ? "AddTitle" : iAction == 9 ? "CopyTitle" : "ModifyTitle"));
        getFormAssistant().ensureComboDataFilled(getConfig());
        // A copy (9) loads the source user, then blanks USER_NAME so the new record needs its own
        // name.
        if (strPrimaryKey != null && !strPrimaryKey.equals("")) {
            Packet request = TransportFactory.createPacket();
            request.setString("USER_ID", strPrimaryKey);
            getFormData().loadFieldValue(AppClient.sendRequest("UserBean", "fetch", request).getData());
            if (iAction == 9) {
                getFormData().setFieldValue("USER_NAME", "");
            }
        }
        mstrGroupID = StringUtil.nvl(strGroupID, "");
        // Runs after the fetched values and the blanked name are in place, so whatever it records
        // includes them.
        backup();
        ((JButton) getFormData().getControl("OK")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });
        ((JButton) getFormData().getControl("Cancel")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    // A new user starts in the selected group, once the caller has loaded the default values
    public void afterOpen() throws Exception {
        // Only a dialog opened with a null key gets the group. An empty-string key skips the fetch
        // in the constructor, but it also skips this.
        if (mstrPrimaryKey == null && !mstrGroupID.equals("")) {
            Vector vtGroup = new Vector();
            vtGroup.addElement(mstrGroupID);
            getFormData().setFieldValue("GROUP", vtGroup);
        }
    }

    void onOK() {
        try {
            if (!helper.validateInput()) {
                return;
            }
            String strPassword = getFormData().getFieldString("Password");
            String strMessage = null;
            // Example with a length of 8: on modify, an empty password passes and the old one is
            // kept; on add, "abc" is refused with a message that carries 8.
            if (!strPassword.equals(getFormData().getFieldString("ConfirmPassword"))) {
                strMessage = ErrorDictionary.getString("MELDEVEL-00007");
            } else if ((miAction != 2 || !strPassword.equals("")) && strPassword.length() < miPasswordLength) {
                strMessage = ErrorDictionary.getString("MELDEVEL-00010", String.valueOf(miPasswordLength));
            }
            if (strMessage != null) {
                MessageBox.showMessageDialog(this, strMessage, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                getFormData().getField("Password").requestFocus();
                return;
            }
            Packet request = TransportFactory.createPacket();
            Map map = request.getData();
            // Modify sends only the changed fields plus USER_ID; add and copy send every field.
            if (miAction == 2) {
                getFormData().storeChangedFieldValue(map);
                request.setString("USER_ID", mstrPrimaryKey);
            } else {
                getFormData().storeFieldValue(map);
            }
            // The plain password fields are removed, so only the encrypted PASSWORD set below
            // reaches the server.
            map.remove("Password");
            map.remove("ConfirmPassword");
            if (miAction != 2 || !strPassword.equals("")) {
                request.setString("PASSWORD", new EncryptionService().encrypt(strPassword));
                // If the password is refused here, the AppException skips the request, and the
                // catch below puts focus back on Password when its context is validatePassword.
                AppClient.validatePassword(strPassword);
            }
            if (miAction == 2) {
                AppClient.sendRequest("UserBean", "update", request);
            } else {
                // Insert returns the new key, which becomes the first element of the result.
                mstrPrimaryKey = AppClient.sendRequest("UserBean", "insert", request).getString("USER_ID");
            }
            // Holds six elements in this order: key, user name, full name, status, password status
            // and the GROUP value.
            mvtReturnValue = new Vector();
            mvtReturnValue.addElement(mstrPrimaryKey);
            for (String strField : new String[]{"USER_NAME", "FULL_NAME", "STATUS", "PASSWORD_STATUS"}) {
                mvtReturnValue.addElement(getFormData().getFieldString(strField));
            }
            mvtReturnValue.addElement(getFormData().getFieldValue("GROUP"));
            dispose();
        } catch (Exception e) {
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            if (e instanceof AppException && ((AppException) e).getContext().equals("validatePassword")) {
                getFormData().getField("Password").requestFocus();
            }
        }
    }
}
