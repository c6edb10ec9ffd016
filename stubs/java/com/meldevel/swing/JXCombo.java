// Stand-in for the maker's framework library com.meldevel (not available): a combo box over rows [value, caption, ...].
package com.meldevel.swing;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/** Each item is a row Vector; column 0 is the value, column 1 the text shown. */
public class JXCombo extends JComboBox implements ControlableValue, TrackChangeListener {
    private Object mobjBackup;
    private boolean mbBackup;

    public JXCombo() {
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList lst, Object obj, int iIndex, boolean bSelected, boolean bFocus) {
                if (obj instanceof Vector) {
                    Vector vt = (Vector) obj;
                    obj = vt.size() > 1 ? vt.elementAt(1) : vt.isEmpty() ? "" : vt.elementAt(0);
                }
                return super.getListCellRendererComponent(lst, obj, iIndex, bSelected, bFocus);
            }
        });
    }

    public void setData(Vector vtRows) {
        Object objValue = getSelectedValue();
        setModel(new DefaultComboBoxModel(vtRows));
        if (objValue != null) {
            setSelectedValue(objValue);
        }
    }

    public Object getSelectedValue() {
        Object obj = getSelectedItem();
        return obj instanceof Vector ? ((Vector) obj).elementAt(0) : obj;
    }

    public void setSelectedValue(Object objValue) {
        setSelectedValue(objValue, 0);
    }

    /** Selects the first item whose column equals the value; none when there is no such item. */
    public void setSelectedValue(Object objValue, int iColumn) {
        for (int i = 0; i < getItemCount(); i++) {
            Object obj = getItemAt(i);
            Object objItem = obj instanceof Vector ? ((Vector) obj).elementAt(iColumn) : obj;
            if (objItem != null && objValue != null && objItem.toString().equals(objValue.toString())) {
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(-1);
    }

    public Object getValue() {
        return getSelectedValue();
    }

    public void setValue(Object objValue) {
        setSelectedValue(objValue);
    }

    public void backup() {
        mobjBackup = getSelectedValue();
        mbBackup = true;
    }

    public void restore() {
        if (mbBackup) {
            setSelectedValue(mobjBackup);
        }
    }

    public void clearBackup() {
        mbBackup = false;
    }

    public boolean isChanged() {
        return mbBackup && !String.valueOf(mobjBackup).equals(String.valueOf(getSelectedValue()));
    }
}
