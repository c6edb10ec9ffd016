// Stand-in for the maker's framework library com.meldevel (not available): the add/modify/remove/search/save/cancel/exit button bar.
package com.meldevel.swing;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.util.Global;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Add, add-copy, modify and search enter an editing state and back up the listener's controls; Save runs validateInput(old, 6), then add(), modify() or search();
 * Cancel restores the controls; Remove calls remove(). With DirectEdit (config: Control.NAME.DirectEdit=true), Add and Modify
 * call add() or modify() at once, the listener opening its own editor.
 */
public class PanelControlButton extends JXPanel {
    public JButton btnAdd = new JButton();
    public JButton btnAddCopy = new JButton();
    public JButton btnModify = new JButton();
    public JButton btnRemove = new JButton();
    public JButton btnSearch = new JButton();
    public JButton btnSave = new JButton();
    public JButton btnCancel = new JButton();
    public JButton btnExit = new JButton();
    private final JButton[] mbtnAll = {btnAdd, btnAddCopy, btnModify, btnRemove, btnSearch, btnSave, btnCancel, btnExit};
    protected final ControlButtonListener mListener;
    private int miAction = 0;
    private boolean mbDirectEdit = false;

    public PanelControlButton(ControlButtonListener listener) {
        super(new FlowLayout(FlowLayout.LEFT, 3, 3));
        mListener = listener;
        final int[] iAction = {1, 9, 2, 3, 4, 6, 0, -1};
        for (int i = 0; i < mbtnAll.length; i++) {
            add(mbtnAll[i]);
            final int iCode = iAction[i];
            mbtnAll[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onButton(iCode);
                }
            });
        }
        updateLanguage();
        btnSave.setEnabled(false);
        btnCancel.setEnabled(false);
    }

    public void setDirectEdit(boolean bDirectEdit) {
        mbDirectEdit = bDirectEdit;
    }

    public void updateLanguage() {
        String[] strKey = {"Add", "AddCopy", "Modify", "Remove", "Search", "Save", "Cancel", "Exit"};
        for (int i = 0; i < mbtnAll.length; i++) {
            mbtnAll[i].setText(DefaultDictionary.getString("Button." + strKey[i]));
        }
    }

    public int getCurrentAction() {
        return miAction;
    }

    public boolean isCountinuousAdding() {
        return false;
    }

    public void completeAdd() {
    }

    /** Puts the standard buttons back in their order, as a form may have swapped some for its own. */
    public void setNormalState() {
        miAction = 0;
        removeAll();
        for (JButton btn : mbtnAll) {
            add(btn);
        }
        revalidate();
        repaint();
        btnSave.setEnabled(false);
        btnCancel.setEnabled(false);
        btnSearch.setEnabled(true);
        btnExit.setEnabled(true);
        checkPermission();
    }

    /** Enables the buttons by the listener's rights: I add, U modify, D remove. */
    public void checkPermission() {
        String strPermission = mListener.getPermission();
        boolean bNormal = miAction == 0;
        btnAdd.setEnabled(bNormal && strPermission.indexOf('I') >= 0);
        btnAddCopy.setEnabled(bNormal && strPermission.indexOf('I') >= 0);
        btnModify.setEnabled(bNormal && strPermission.indexOf('U') >= 0);
        btnRemove.setEnabled(bNormal && strPermission.indexOf('D') >= 0);
    }

    private void setEditState() {
        for (JButton btn : new JButton[]{btnAdd, btnAddCopy, btnModify, btnRemove, btnSearch}) {
            btn.setEnabled(false);
        }
        btnSave.setEnabled(true);
        btnCancel.setEnabled(true);
    }

    private void onButton(int iCode) {
        int iOld = miAction;
        if (iCode == -1) {
            if (exit()) {
                mListener.exit();
            }
            return;
        }
        if (iCode == 0) {
            mListener.restore();
            back(iOld);
            return;
        }
        if (iCode == 6) {
            save();
            return;
        }
        miAction = iCode;
        if (!mListener.validateInput(iOld, iCode)) {
            miAction = iOld;
            return;
        }
        if (iCode == 3 || (mbDirectEdit && iCode != 4)) {
            boolean bDone = iCode == 3 ? mListener.remove() : iCode == 2 ? mListener.modify() : mListener.add();
            miAction = iOld;
            mListener.onChangeAction(iOld, 0);
            if (bDone && (iCode == 1 || iCode == 9)) {
                completeAdd();
            }
            return;
        }
        setEditState();
        mListener.onChangeAction(iOld, iCode);
        mListener.backup();
    }

    private boolean save() {
        int iOld = miAction;
        if (!mListener.validateInput(iOld, 6)) {
            return false;
        }
        boolean bDone = iOld == 1 || iOld == 9 ? mListener.add() : iOld == 2 ? mListener.modify() : iOld != 4 || mListener.search();
        if (bDone) {
            back(iOld);
            if (iOld == 1 || iOld == 9) {
                completeAdd();
            }
        }
        return bDone;
    }

    private void back(int iOld) {
        setNormalState();
        mListener.onChangeAction(iOld, 0);
    }

    /** True when the form may close: nothing is being edited, or the user saved or dropped the changes. */
    public boolean exit() {
        if (miAction == 0 || miAction == 4 || !mListener.isChanged()) {
            return true;
        }
        int iAnswer = MessageBox.showConfirmDialog(this, DefaultDictionary.getString("Confirm.SaveOnExit"), Global.APP_NAME,
                JOptionPane.YES_NO_CANCEL_OPTION);
        return iAnswer == JOptionPane.NO_OPTION || (iAnswer == JOptionPane.YES_OPTION && save());
    }
}
