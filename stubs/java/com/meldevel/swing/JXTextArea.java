// Stand-in for the maker's framework library com.meldevel (not available): a text area with a maximum length and change tracking.
package com.meldevel.swing;

import javax.swing.JTextArea;

public class JXTextArea extends JTextArea implements ControlableValue, TrackChangeListener {
    private String mstrBackup;

    public JXTextArea() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    public void setMaxLength(int iMaxLength) {
        JXText.limit(this, iMaxLength);
    }

    public Object getValue() {
        return getText();
    }

    public void setValue(Object objValue) {
        setText(objValue == null ? "" : objValue.toString());
    }

    public void backup() {
        mstrBackup = getText();
    }

    public void restore() {
        if (mstrBackup != null) {
            setText(mstrBackup);
        }
    }

    public void clearBackup() {
        mstrBackup = null;
    }

    public boolean isChanged() {
        return mstrBackup != null && !mstrBackup.equals(getText());
    }
}
