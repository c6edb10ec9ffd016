// Stand-in for the maker's framework library com.meldevel (not available): the config-driven list form.
package com.meldevel.swing;

import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;

public abstract class AbstractSimpleListForm extends JXFrame implements ControlButtonListener {
    protected VectorTable tblItemList;
    protected PanelControlButton pnlButton;

    protected void jbInit() throws Exception {
        buildForm();
    }

    public void buildForm() throws Exception {
        super.buildForm();
        tblItemList = (VectorTable) getFormData().getControl("ItemList");
        pnlButton = new PanelControlButton(this);
    }

    public Packet prepareAddRequest() throws Exception {
        return TransportFactory.createPacket();
    }

    public Packet prepareModifyRequest() throws Exception {
        return TransportFactory.createPacket();
    }

    public Packet prepareSearchRequest() throws Exception {
        return TransportFactory.createPacket();
    }

    public boolean validateInput(int iOldAction, int iNewAction) {
        return true;
    }

    public void onChangeAction(int iOldAction, int iNewAction) {
    }

    public boolean add() {
        return false;
    }

    public boolean modify() {
        return false;
    }

    public boolean remove() {
        return false;
    }

    public boolean search() {
        return false;
    }
}
