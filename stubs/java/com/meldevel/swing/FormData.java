// Stand-in for the maker's framework library com.meldevel (not available): the controls and data fields a BuildHelper made, by name.
package com.meldevel.swing;

import com.meldevel.dictionary.DictionaryNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;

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
        }
        if (cmp instanceof javax.swing.AbstractButton) {
            return ((javax.swing.AbstractButton) cmp).isSelected() ? "1" : "0";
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
        } else if (cmp instanceof javax.swing.AbstractButton) {
            ((javax.swing.AbstractButton) cmp).setSelected("1".equals(objValue));
        }
    }
}
