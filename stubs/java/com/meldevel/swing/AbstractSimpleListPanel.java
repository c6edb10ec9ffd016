// Stand-in for the maker's framework library com.meldevel (not available): the config-driven list as a panel.
package com.meldevel.swing;

import com.meldevel.transport.client.Transmitter;

/** Builds itself from its config when it is shown, and works as AbstractSimpleListForm does, which it hands each action to. */
public abstract class AbstractSimpleListPanel extends JXPanel implements ControlButtonListener {
    private final AbstractSimpleListForm mList = new AbstractSimpleListForm() {
        {
            helper = new BuildHelper(AbstractSimpleListPanel.this);
        }

        public String getPermission() {
            return AbstractSimpleListPanel.this.getPermission();
        }

        public void exit() {
            AbstractSimpleListPanel.this.exit();
        }
    };

    public PanelControlButton createControlButton() {
        return mList.createControlButton();
    }

    public void setTransmitter(Transmitter transmitter) {
        mList.setTransmitter(transmitter);
    }

    public void addNotify() {
        super.addNotify();
        if (mList.tblItemList == null) {
            try {
                mList.jbInit();
            } catch (Exception ex) {
                MessageBox.showMessageDialog(this, ex, com.meldevel.util.Global.APP_NAME, javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void updateLanguage() throws Exception {
        mList.updateLanguage();
    }

    public boolean validateInput(int iOldAction, int iNewAction) {
        return mList.validateInput(iOldAction, iNewAction);
    }

    public void onChangeAction(int iOldAction, int iNewAction) {
        mList.onChangeAction(iOldAction, iNewAction);
    }

    public boolean add() {
        return mList.add();
    }

    public boolean modify() {
        return mList.modify();
    }

    public boolean remove() {
        return mList.remove();
    }

    public boolean search() {
        return mList.search();
    }

    public void backup() {
        mList.backup();
    }

    public void restore() {
        mList.restore();
    }

    public boolean isChanged() {
        return mList.isChanged();
    }
}
