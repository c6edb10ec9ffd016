// Stand-in for the maker's framework library com.meldevel (not available): a list of check boxes over rows [value, caption].
package com.meldevel.swing;

import java.awt.GridLayout;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** Its value is the Vector of the checked rows' values. */
public class JXCheckList extends JPanel implements ControlableValue {
    private Vector mvtData = new Vector();
    private Vector mvtBackup;

    public JXCheckList() {
        super(new GridLayout(0, 1));
    }

    /** Shows the rows, keeping the values that stay checked. */
    public void setData(Vector vtRows) {
        Vector vtValue = getValue();
        mvtData = vtRows;
        removeAll();
        for (Object obj : vtRows) {
            Vector vtRow = (Vector) obj;
            JCheckBox chk = new JCheckBox(String.valueOf(vtRow.elementAt(1)));
            chk.setEnabled(isEnabled());
            add(chk);
        }
        setValue(vtValue);
        revalidate();
        repaint();
    }

    public Vector getData() {
        return mvtData;
    }

    public void setEnabled(boolean bEnabled) {
        super.setEnabled(bEnabled);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setEnabled(bEnabled);
        }
    }

    public Vector getValue() {
        Vector vt = new Vector();
        for (int i = 0; i < getComponentCount(); i++) {
            if (((JCheckBox) getComponent(i)).isSelected()) {
                vt.addElement(((Vector) mvtData.elementAt(i)).elementAt(0));
            }
        }
        return vt;
    }

    public void setValue(Object objValue) {
        for (int i = 0; i < getComponentCount(); i++) {
            Object obj = ((Vector) mvtData.elementAt(i)).elementAt(0);
            ((JCheckBox) getComponent(i)).setSelected(objValue instanceof Collection && ((Collection) objValue).contains(obj));
        }
    }

    public void backup() {
        mvtBackup = getValue();
    }

    public void restore() {
        if (mvtBackup != null) {
            setValue(mvtBackup);
        }
    }

    public void clearBackup() {
        mvtBackup = null;
    }

    public boolean isChanged() {
        return mvtBackup != null && !mvtBackup.equals(getValue());
    }
}
