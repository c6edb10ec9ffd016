// Stand-in for the maker's framework library com.meldevel (not available): the config-driven list form.
package com.meldevel.swing;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.dictionary.DictionaryNode;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.util.Global;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list (control ItemList, a VectorTable whose Key=1 columns identify a row) with detail fields and a PanelControlButton
 * (control ControlButton). The config's Bean answers query, insert, update and delete; insert gives back the new key values.
 */
public abstract class AbstractSimpleListForm extends JXFrame implements ControlButtonListener {
    protected VectorTable tblItemList;
    protected PanelControlButton pnlButton;

    public PanelControlButton createControlButton() {
        if (pnlButton == null) {
            pnlButton = new PanelControlButton(this);
        }
        return pnlButton;
    }

    protected void jbInit() throws Exception {
        buildForm();
        tblItemList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting() && pnlButton.getCurrentAction() == 0) {
                    try {
                        fillDetailValue();
                    } catch (Exception ex) {
                        MessageBox.showMessageDialog(AbstractSimpleListForm.this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        tblItemList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1 && tblItemList.isEnabled() && pnlButton.btnModify.isEnabled()) {
                    pnlButton.btnModify.doClick();
                }
            }
        });
        pnlButton.setNormalState();
        onChangeAction(0, 0);
        search();
    }

    public void buildForm() throws Exception {
        super.buildForm();
        tblItemList = (VectorTable) getFormData().getControl("ItemList");
        createControlButton();
    }

    protected Packet sendRequest(String strFunction, Packet request) throws Exception {
        return getTransmitter().sendRequest(getConfig().getString("Bean"), strFunction, request);
    }

    /** The Key=1 columns of the list, as [name, index] pairs. */
    private Vector<DictionaryNode> getKeyColumn() {
        Vector<DictionaryNode> vt = new Vector<DictionaryNode>();
        DictionaryNode nd = getFormData().getControlDefinition("ItemList").getChild("Column");
        for (DictionaryNode ndColumn : nd.getChildList()) {
            if (ndColumn.getString("Key").equals("1")) {
                vt.addElement(ndColumn);
            }
        }
        return vt;
    }

    private void fillKey(Packet request, Vector vtRow) {
        for (DictionaryNode nd : getKeyColumn()) {
            request.setObject(nd.mstrName, vtRow.elementAt(Integer.parseInt(nd.mstrValue)));
        }
    }

    public Packet prepareAddRequest() throws Exception {
        Packet request = TransportFactory.createPacket();
        getFormData().storeFieldValue(request.getData());
        return request;
    }

    public Packet prepareModifyRequest() throws Exception {
        Packet request = TransportFactory.createPacket();
        getFormData().storeChangedFieldValue(request.getData());
        fillKey(request, tblItemList.getRow(tblItemList.getSelectedRow()));
        return request;
    }

    /** The fields the user filled. */
    public Packet prepareSearchRequest() throws Exception {
        Packet request = TransportFactory.createPacket();
        getFormData().storeFieldValue(request.getData());
        for (Object obj : new Vector(request.getData().entrySet())) {
            Map.Entry ent = (Map.Entry) obj;
            if (ent.getValue().toString().equals("") || ent.getValue() instanceof Vector && ((Vector) ent.getValue()).isEmpty()) {
                request.getData().remove(ent.getKey());
            }
        }
        return request;
    }

    protected void fillDetailValue() throws Exception {
        int iSelected = tblItemList.getSelectedRow();
        if (iSelected < 0) {
            clearDetailValue();
        } else {
            getFormData().loadFieldValue(tblItemList.getRow(iSelected));
        }
    }

    protected void fillDefaultValue() throws Exception {
        getFormData().loadFieldDefaultValue();
    }

    protected void clearDetailValue() throws Exception {
        getFormData().clearFieldValue();
    }

    /** Writes the field values into the row, and the key values the server gave back. */
    public void fillRowData(Vector vtRow, Packet request, Packet response) throws Exception {
        getFormData().storeFieldValue(vtRow);
        for (DictionaryNode nd : getKeyColumn()) {
            int iIndex = Integer.parseInt(nd.mstrValue);
            if (vtRow.size() <= iIndex) {
                vtRow.setSize(iIndex + 1);
            }
            if (response.getString(nd.mstrName) != null) {
                vtRow.setElementAt(response.getString(nd.mstrName), iIndex);
            }
        }
    }

    public boolean validateInput(int iOldAction, int iNewAction) {
        if (iOldAction == 0 && (iNewAction == 9 || iNewAction == 2 || iNewAction == 3)) {
            return tblItemList.getSelectedRow() >= 0;
        } else if ((iOldAction == 1 || iOldAction == 9 || iOldAction == 2) && iNewAction == 6) {
            return helper.validateInput();
        }
        return true;
    }

    public void onChangeAction(int iOldAction, int iNewAction) {
        try {
            if (iNewAction == 0) {
                getFormData().setFieldEnabled(false);
                tblItemList.setEnabled(true);
                fillDetailValue();
            } else if (iNewAction == 1 || iNewAction == 9 || iNewAction == 2 || iNewAction == 4) {
                getFormData().setFieldEnabled(true);
                tblItemList.setEnabled(false);
                if (iNewAction == 1) {
                    fillDefaultValue();
                } else if (iNewAction == 4) {
                    clearDetailValue();
                }
            }
        } catch (Exception ex) {
            MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean add() {
        try {
            Packet request = prepareAddRequest();
            Packet response = sendRequest("insert", request);
            Vector vtRow = new Vector();
            fillRowData(vtRow, request, response);
            tblItemList.addRow(vtRow);
            tblItemList.changeSelectedRow(tblItemList.convertRowIndexToView(tblItemList.getData().size() - 1));
            return true;
        } catch (Exception ex) {
            MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public boolean modify() {
        try {
            int iSelected = tblItemList.getSelectedRow();
            Packet request = prepareModifyRequest();
            Packet response = sendRequest("update", request);
            fillRowData(tblItemList.getRow(iSelected), request, response);
            tblItemList.repaint();
            return true;
        } catch (Exception ex) {
            MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** Asks, then deletes the selected rows one by one. */
    public boolean remove() {
        if (MessageBox.showConfirmDialog(this, DefaultDictionary.getString("Confirm.Remove"), Global.APP_NAME,
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        try {
            for (Object obj : tblItemList.getRowData(tblItemList.getSelectedRows())) {
                Packet request = TransportFactory.createPacket();
                fillKey(request, (Vector) obj);
                sendRequest("delete", request);
                tblItemList.deleteRow((Vector) obj);
            }
            return true;
        } catch (Exception ex) {
            MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            tblItemList.changeSelectedRow(Math.min(0, tblItemList.getRowCount() - 1));
        }
    }

    public boolean search() {
        try {
            Packet response = sendRequest("query", prepareSearchRequest());
            tblItemList.setData((Vector) response.getReturn());
            tblItemList.changeSelectedRow(0);
            return true;
        } catch (Exception ex) {
            MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public void onClosing() {
        if (pnlButton.exit()) {
            exit();
        }
    }
}
