// Stand-in for the maker's framework library com.meldevel (not available): a check box whose value is "1" or "0".
package com.meldevel.swing;

import javax.swing.JCheckBox;

public class JXCheckBox extends JCheckBox implements ControlableValue {
    private Boolean mbBackup;

    public Object getValue() {
        return isSelected() ? "1" : "0";
    }

    public void setValue(Object objValue) {
        setSelected("1".equals(objValue));
    }

    public void backup() {
        mbBackup = isSelected();
    }

    public void restore() {
        if (mbBackup != null) {
            setSelected(mbBackup);
        }
    }

    public void clearBackup() {
        mbBackup = null;
    }

    public boolean isChanged() {
        return mbBackup != null && mbBackup != isSelected();
    }
}
