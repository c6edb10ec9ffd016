// Stand-in for the maker's framework library com.meldevel (not available): a password field.
package com.meldevel.swing;

import javax.swing.JPasswordField;

public class JXPassword extends JPasswordField implements ControlableValue, TrackChangeListener {
    private String mstrBackup;

    public Object getValue() {
        return new String(getPassword());
    }

    public void setValue(Object objValue) {
        setText(objValue == null ? "" : objValue.toString());
    }

    public void backup() {
        mstrBackup = new String(getPassword());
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
        return mstrBackup != null && !mstrBackup.equals(new String(getPassword()));
    }
}
