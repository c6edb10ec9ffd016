/*
 * Modal dialog that adds, copies or modifies a group record through GroupBean requests. The
 * constructor builds the form, loads the existing group by fetch for modify or copy, or preselects
 * the key as parent for add, and then calls backup. OK sends update for modify and insert
 * otherwise, then fills mvtReturnValue with a row describing the saved group and closes. Closing
 * with unsaved changes asks whether to save, discard or stay.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.swing.JXCombo;
import com.meldevel.swing.JXDialog;
import com.meldevel.swing.JXPassword;
import com.meldevel.swing.JXText;
import com.meldevel.swing.MessageBox;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.util.AppException;
import com.meldevel.util.Global;
import com.meldevel.util.StringUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import meldevel.admin.client.AppClient;

public class DialogGroupEntry extends JXDialog {
    /**
     * Action code; it also picks the title, the request OK sends and whether
     * getQueryComboDataRequest returns a packet.
     */
    public int miAction = 0;
    /**
     * For modify and copy, the group to load; for add, the value preselected as PARENT_ID; after
     * an insert it holds the new id from the response, or "" if none came back.
     */
    private String mstrPrimaryKey = "";
    /**
     * Stays null unless OK succeeds and is reset to null when changes are discarded; on success
     * holds id, name, description, status, "G", parent and user in that order.
     */
    public Vector mvtReturnValue;
    private PanelModulePermission pnlModule;

    /**
     * The form is built first so search and setDefaultValue have controls to fill, and backup is
     * called only after that loading.
     */
    public DialogGroupEntry(Component parent, String strPrimaryKey, int iAction)
            throws Exception {
        super(parent, true);
        setTransmitter(AppClient.transmitter);
        mstrPrimaryKey = strPrimaryKey;
        miAction = iAction;

        jbInit();
        // With a null or empty key nothing is loaded or preselected, whatever the action.
        if ((mstrPrimaryKey != null) && !mstrPrimaryKey.equals("")) {
            // Action codes: 1 = add, 2 = modify, 9 = copy
            if ((miAction == 2)
                    || miAction == 9) {
                search();
            }
            else if (miAction == 1) {
                setDefaultValue();
            }
        }

        backup();
    }

    /**
     * Only reached with a non-empty key from the constructor, so there the key is selected as the
     * parent.
     */
    private void setDefaultValue() {
        if (mstrPrimaryKey == null) {
            ((JXCombo)getFormData().getControl("PARENT_ID")).setSelectedValue("");
        }
        else {
            ((JXCombo)getFormData().getControl("PARENT_ID"))
                    .setSelectedValue(mstrPrimaryKey,0);
        }
    }

    public void jbInit() throws Exception {
        buildForm();

        if (miAction == 1) {
            setTitle(getDictionary().getString("AddTitle"));
        }
        else if (miAction == 9) {
            setTitle(getDictionary().getString("CopyTitle"));
        }
        else {
            setTitle(getDictionary().getString("ModifyTitle"));
        }

        getFormData().getLayout("Detail").transferFocus();
        getFormAssistant().ensureComboDataFilled(getConfig());
        // The OBJECT control must be a PanelModulePermission; ensureComboDataFilled runs first so
        // its combo data is in place before the panel is filled.
        pnlModule = (PanelModulePermission) getFormData().getControl("OBJECT");
        pnlModule.setData((Vector) getFormAssistant().getComboData(
                "OBJECT"));

        ((JXText) getFormData().getControl("GROUP_NAME")).requestFocus();

        ((JButton) getFormData().getControl("OK"))
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onOK();
                    }
                });
        ((JButton) getFormData().getControl("Cancel"))
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onClosing();
                    }
                });
    }

    /**
     * Validation failure leaves the dialog open without sending anything.
     */
    public void onOK() {
        if (!helper.validateInput()) {
            return;
        }

        try {
            // Insert or Update
            Packet request = TransportFactory.createPacket();

            // Modify sends only changed fields plus GROUP_ID; add and copy both send every field
            // through insert, so a copy creates a new group instead of altering the source.
            if (miAction == 2) {
                getFormData().storeChangedFieldValue(request.getData());
                request.setString("GROUP_ID", mstrPrimaryKey);
                AppClient.sendRequest("GroupBean", "update", request);
            }
            else {
                // Copy from same group
                getFormData().storeFieldValue(request.getData());
                // Copy from same group

                Packet response = AppClient.sendRequest("GroupBean", "insert",
                        request);

                mstrPrimaryKey = StringUtil.nvl(response
                        .getString("GROUP_ID"), "");
            }
            // Insert or Update

            // Return data for refresh available table
            mvtReturnValue = new Vector();
            mvtReturnValue.addElement(mstrPrimaryKey);
            mvtReturnValue.addElement(getFormData()
                    .getFieldString("GROUP_NAME"));
            mvtReturnValue.addElement(getFormData()
                    .getFieldString("DESCRIPTION"));
            mvtReturnValue.addElement(getFormData().getFieldString("STATUS"));
            mvtReturnValue.addElement("G");
            mvtReturnValue.addElement(getFormData().getFieldValue("PARENT_ID"));
            mvtReturnValue.addElement(getFormData().getFieldValue("USER"));
            // Return data for refresh available table

            exit();

        }
        catch (Exception e) {
            // Any failure keeps the dialog open: the message is shown, the first tab selected, and
            // focus goes to Password only for an AppException whose context is "validatePassword".
            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME,
                    JOptionPane.ERROR_MESSAGE);

            ((JTabbedPane) getFormData().getLayout("Content"))
                    .setSelectedIndex(0);
            if ((e instanceof AppException)
                    && ((AppException) e).getContext()
                            .equals("validatePassword")) {
                ((JXPassword) getFormData().getField("Password")).requestFocus();
            }
            else {
                getFormData().getLayout("Detail").transferFocus();
            }
        }
    }

    /**
     * Loads the group by GROUP_ID into the fields and returns false after showing a message on
     * failure; the constructor ignores that result.
     */
    public boolean search() {
        try {
            Packet request = TransportFactory.createPacket();
            request.setString("GROUP_ID", StringUtil
                    .nvl(mstrPrimaryKey, ""));
            Packet response = AppClient.sendRequest("GroupBean", "fetch",
                    request);

            System.out.println(mstrPrimaryKey);
            System.out.println(response.getData());
            getFormData().loadFieldValue(response.getData());
            String strStatus = response.getString("STATUS");

            // Only in modify mode, status "2" or a permission string for FormMember without "U"
            // (e.g. "RV" gives indexOf -1) makes the dialog view-only by disabling OK, the fields
            // and the module panel; copy mode never does.
            if ((miAction == 2)
                    && (strStatus.equals("2") || (AppClient.getPermission(
                            FormMember.class.getName()).indexOf("U") < 0))) {
                MessageBox.showMessageDialog(this, getDictionary().getString(
                        "Message.ViewItemOnly"), Global.APP_NAME,
                        JOptionPane.INFORMATION_MESSAGE);
                getFormData().getControl("OK").setEnabled(false);
                getFormData().setFieldEnabled(false);
                pnlModule.setEnabled(false);
            }

            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            MessageBox.showMessageDialog(this, e, Global.APP_NAME,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * JOptionPane.OK_OPTION has the same value as YES_OPTION, so Yes runs onOK, which stays open
     * if saving fails; No discards and exits; Cancel or closing the prompt keeps the dialog open.
     */
    public void onClosing() {
        if (isChanged()) {
            int iResult = MessageBox.showConfirmDialog(this,
                    DefaultDictionary.getString("Confirm.SaveOnExit"),
                    Global.APP_NAME, JOptionPane.YES_NO_CANCEL_OPTION);
            if (iResult == JOptionPane.OK_OPTION) {
                this.onOK();
            }
            else if (iResult == JOptionPane.NO_OPTION) {
                mvtReturnValue = null;
                exit();
            }
        }
        else {
            exit();
        }
    }

    /**
     * Only modify mode supplies a request, carrying GROUP_ID; other modes return null.
     */
    public Packet getQueryComboDataRequest() {
        if (miAction == 2) {
            Packet request = TransportFactory.createPacket();
            request.setString("GROUP_ID", mstrPrimaryKey);
            return request;
        }
        return null;
    }
}
