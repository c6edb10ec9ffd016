// Stand-in for the maker's framework library com.meldevel (not available): the controls and data fields a BuildHelper made, by name.
package com.meldevel.swing;

import com.meldevel.dictionary.DictionaryNode;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/** A field is a control with Field=NAME in the config; Column gives its index in a row, Default its value for a new row. */
public class FormData {
    private final BuildHelper mHelper;
    private final LinkedHashMap<String, JComponent> mapControl = new LinkedHashMap<String, JComponent>();
    private final LinkedHashMap<String, DictionaryNode> mapDefinition = new LinkedHashMap<String, DictionaryNode>();
    private final LinkedHashMap<String, JComponent> mapField = new LinkedHashMap<String, JComponent>();
    private final LinkedHashMap<String, DictionaryNode> mapFieldDefinition = new LinkedHashMap<String, DictionaryNode>();

    public FormData(BuildHelper helper) {
        mHelper = helper;
    }

    void addControl(String strName, JComponent cmp, DictionaryNode nd) {
        mapControl.put(strName, cmp);
        mapDefinition.put(strName, nd);
        String strField = nd.getString("Field");
        if (!strField.equals("")) {
            mapField.put(strField, cmp);
            mapFieldDefinition.put(strField, nd);
        }
    }

    public Set<String> getControlNames() {
        return mapControl.keySet();
    }

    public Set<String> getFieldNames() {
        return mapField.keySet();
    }

    public JComponent getControl(String strName) {
        return strName == null ? null : mapControl.get(strName);
    }

    public JComponent getField(String strName) {
        return mapField.get(strName);
    }

    public JComponent getLayout(String strName) {
        return getControl(strName);
    }

    public DictionaryNode getControlDefinition(String strName) {
        return mapDefinition.get(strName);
    }

    boolean isMandatory(String strField) {
        return mapFieldDefinition.get(strField).getString("Mandatory").equals("1");
    }

    /** The dictionary's caption of a field: its Caption key, else the field name. */
    String getFieldCaption(String strField) {
        DictionaryNode nd = mapFieldDefinition.get(strField);
        String strKey = nd.getString("Caption").equals("") ? strField : nd.getString("Caption");
        String str = mHelper.getDictionary().getString(strKey);
        return str.equals("") ? strField : str;
    }

    public Object getFieldValue(String strField) throws Exception {
        JComponent cmp = mapField.get(strField);
        if (cmp instanceof ControlableValue) {
            return ((ControlableValue) cmp).getValue();
        } else if (cmp instanceof VectorTable) {
            return ((VectorTable) cmp).getData();
        } else if (cmp instanceof AbstractButton) {
            return ((AbstractButton) cmp).isSelected() ? "1" : "0";
        }
        return null;
    }

    public String getFieldString(String strField) throws Exception {
        Object obj = getFieldValue(strField);
        return obj == null ? "" : obj.toString();
    }

    public void setFieldValue(String strField, Object objValue) throws Exception {
        JComponent cmp = mapField.get(strField);
        if (cmp instanceof ControlableValue) {
            ((ControlableValue) cmp).setValue(objValue);
        } else if (cmp instanceof VectorTable) {
            ((VectorTable) cmp).setData((Vector) objValue);
        } else if (cmp instanceof AbstractButton) {
            ((AbstractButton) cmp).setSelected("1".equals(objValue));
        }
    }

    private int getColumn(String strField) {
        String str = mapFieldDefinition.get(strField).getString("Column");
        return str.equals("") ? -1 : Integer.parseInt(str);
    }

    /** Fields from a row, each from its Column. */
    public void loadFieldValue(Vector vtRow) throws Exception {
        for (String strField : mapField.keySet()) {
            int iColumn = getColumn(strField);
            if (iColumn >= 0) {
                setFieldValue(strField, iColumn < vtRow.size() ? vtRow.elementAt(iColumn) : null);
            }
        }
    }

    public void loadFieldValue(Map map) throws Exception {
        for (String strField : mapField.keySet()) {
            if (map.containsKey(strField)) {
                setFieldValue(strField, map.get(strField));
            }
        }
    }

    /** Fields into a row, each at its Column; the row grows as needed. */
    public void storeFieldValue(Vector vtRow) throws Exception {
        for (String strField : mapField.keySet()) {
            int iColumn = getColumn(strField);
            if (iColumn >= 0) {
                if (vtRow.size() <= iColumn) {
                    vtRow.setSize(iColumn + 1);
                }
                vtRow.setElementAt(getFieldValue(strField), iColumn);
            }
        }
    }

    public void storeFieldValue(Map map) throws Exception {
        for (String strField : mapField.keySet()) {
            Object obj = getFieldValue(strField);
            if (obj != null) {
                map.put(strField, obj);
            }
        }
    }

    /** Only the fields changed since backup(); a field that tracks no change counts as changed. */
    public void storeChangedFieldValue(Map map) throws Exception {
        for (String strField : mapField.keySet()) {
            JComponent cmp = mapField.get(strField);
            Object obj = getFieldValue(strField);
            if (obj != null && (!(cmp instanceof TrackChangeListener) || ((TrackChangeListener) cmp).isChanged())) {
                map.put(strField, obj);
            }
        }
    }

    public void clearFieldValue() throws Exception {
        for (String strField : mapField.keySet()) {
            setFieldValue(strField, mapField.get(strField) instanceof VectorTable ? new Vector() : null);
        }
    }

    public void loadFieldDefaultValue() throws Exception {
        clearFieldValue();
        for (String strField : mapField.keySet()) {
            DictionaryNode nd = mapFieldDefinition.get(strField).getChild("Default");
            if (nd != null) {
                setFieldValue(strField, nd.mstrValue);
            }
        }
    }

    public void setFieldEnabled(boolean bEnabled) {
        for (JComponent cmp : mapField.values()) {
            cmp.setEnabled(bEnabled);
        }
    }

    public void setControlEnabled(String strName, boolean bEnabled) {
        JComponent cmp = getControl(strName);
        if (cmp != null) {
            cmp.setEnabled(bEnabled);
        }
    }

    /** Calls a method with no argument on every control that has it (backup, restore, clearBackup, isChanged). */
    private boolean callControls(String strMethod) {
        boolean bReturn = false;
        for (JComponent cmp : mapControl.values()) {
            try {
                Method mtd = cmp.getClass().getMethod(strMethod);
                bReturn |= Boolean.TRUE.equals(mtd.invoke(cmp));
            } catch (NoSuchMethodException ex) {
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return bReturn;
    }

    public void backup() {
        callControls("backup");
    }

    public void restore() {
        callControls("restore");
    }

    public void clearBackup() {
        callControls("clearBackup");
    }

    public boolean isChanged() {
        return callControls("isChanged");
    }
}
