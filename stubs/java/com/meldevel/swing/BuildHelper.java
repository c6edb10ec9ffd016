// Stand-in for the maker's framework library com.meldevel (not available): builds a form from its config and dictionary.
package com.meldevel.swing;

import com.meldevel.dictionary.DefaultDictionary;
import com.meldevel.dictionary.Dictionary;
import com.meldevel.dictionary.DictionaryNode;
import com.meldevel.dictionary.ErrorDictionary;
import com.meldevel.util.Global;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The config (getConfigBase() + key + ".properties") declares, in order:
 * Title, Size=w,h, Layout (of the owner's content), DefaultButton, and one node a control:
 * Control.NAME=Class (a javax.swing, com.meldevel.swing or owner-package class, or a full name), with
 * .Parent (a control name; none = the owner), .Place (BorderLayout side, or GridBag "x,y[,w,h[,weightx,weighty]]"),
 * .Layout (Border, GridBag, Flow, FlowRight, BoxX, BoxY, Grid:rows,columns), .Border (Title, Empty), .Caption (dictionary key,
 * default the name), .Items (v1,v2: rows [value, caption] of a combo or table, the caption the dictionary's NAME.v), .Combo
 * (combo data NAME), .Column.CAPTION=index (table columns), any other property through its setter (.Enabled=false, .MaxLength=20),
 * and for a data field .Field=FIELD_NAME with .Column (index in a row), .Mandatory=1, .Default.
 * The owner's public createNAME() or getNAME() gives a ready-made control. Combo.NAME=Bean.function declares combo data.
 * Captions come from the dictionary (getDictionaryBase() + key + language + ".txt").
 */
public class BuildHelper {
    private static final LinkedHashMap mapCache = new LinkedHashMap();
    private static final String[] PACKAGES = {"javax.swing.", "com.meldevel.swing."};
    public FormData formData = new FormData(this);
    protected Container mcntOwner;
    private FormAssistant mAssistant;

    public BuildHelper(Container cntOwner) {
        mcntOwner = cntOwner;
    }

    public Container getOwner() {
        return mcntOwner;
    }

    public String getKey(Class cls) {
        return cls.getName().replace('.', '/');
    }

    /** The owner's public getKey() where it has one, else the key of its class. */
    public String getKey() {
        try {
            Method mtd = mcntOwner.getClass().getMethod("getKey");
            if (mtd.getReturnType() == String.class) {
                return (String) mtd.invoke(mcntOwner);
            }
        } catch (Exception ex) {
        }
        return getKey(mcntOwner.getClass());
    }

    public String getConfigBase() {
        return "resource/";
    }

    public String getDictionaryBase() {
        return "resource/";
    }

    public Dictionary getConfig() {
        Dictionary dic = Dictionary.getCachedDictionary(getConfigBase() + getKey() + ".properties", mapCache);
        return dic == null ? new Dictionary() : dic;
    }

    public Dictionary getDictionary() {
        Dictionary dic = Dictionary.getCachedDictionary(getDictionaryBase() + getKey() + DefaultDictionary.getCurrentLanguage() + ".txt", mapCache);
        return dic == null ? new Dictionary() : dic;
    }

    public FormAssistant getFormAssistant() {
        if (mAssistant == null) {
            mAssistant = new FormAssistant(this);
        }
        return mAssistant;
    }

    public Container getContent() {
        return mcntOwner instanceof RootPaneContainer ? ((RootPaneContainer) mcntOwner).getContentPane() : mcntOwner;
    }

    public void buildForm() throws Exception {
        Dictionary config = getConfig();
        formData = new FormData(this);
        Container cntContent = getContent();
        cntContent.setLayout(createLayout(config.getString("Layout"), cntContent));
        Object objBackground = callOwner("getBackgroundLabel");
        if (objBackground instanceof Component) {
            cntContent.add((Component) objBackground, BorderLayout.CENTER);
        }
        DictionaryNode ndControls = config.getNode("Control");
        if (ndControls != null) {
            for (DictionaryNode nd : ndControls.getChildList()) {
                buildControl(nd);
            }
        }
        getFormAssistant().applyCaptions();
        String strSize = config.getString("Size");
        if (!strSize.equals("") && mcntOwner instanceof Window) {
            String[] str = strSize.split(",");
            mcntOwner.setSize(Integer.parseInt(str[0].trim()), Integer.parseInt(str[1].trim()));
        }
        JComponent btnDefault = formData.getControl(config.getString("DefaultButton"));
        if (btnDefault instanceof JButton && mcntOwner instanceof RootPaneContainer) {
            ((RootPaneContainer) mcntOwner).getRootPane().setDefaultButton((JButton) btnDefault);
        }
    }

    private Object callOwner(String strMethod) throws Exception {
        try {
            return mcntOwner.getClass().getMethod(strMethod).invoke(mcntOwner);
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    private Class findClass(String strClass) throws ClassNotFoundException {
        if (strClass.indexOf('.') < 0) {
            String strOwnerPackage = mcntOwner.getClass().getPackage().getName() + ".";
            for (String strPackage : new String[]{PACKAGES[0], PACKAGES[1], strOwnerPackage}) {
                try {
                    return Class.forName(strPackage + strClass);
                } catch (ClassNotFoundException ex) {
                }
            }
        }
        return Class.forName(strClass);
    }

    private static final java.util.List<String> RESERVED = java.util.Arrays.asList("Parent", "Place", "Layout", "Border",
            "Caption", "Items", "Field", "Column", "Mandatory", "Default", "Combo");

    /** The owner's public createNAME() or getNAME() where it gives a component, else a new one of the configured class. */
    private JComponent createControl(DictionaryNode nd) throws Exception {
        for (String strPrefix : new String[]{"create", "get"}) {
            Object obj = callOwner(strPrefix + nd.mstrName);
            if (obj instanceof JComponent) {
                return (JComponent) obj;
            }
        }
        return (JComponent) findClass(nd.mstrValue).getConstructor().newInstance();
    }

    /** Sets a property such as Enabled=false or MaxLength=20 through the control's setter. */
    private static void setProperty(JComponent cmp, String strName, String strValue) throws Exception {
        for (Method mtd : cmp.getClass().getMethods()) {
            if (mtd.getName().equals("set" + strName) && mtd.getParameterCount() == 1) {
                Class cls = mtd.getParameterTypes()[0];
                if (cls == boolean.class) {
                    mtd.invoke(cmp, Boolean.valueOf(strValue) || strValue.equals("1"));
                    return;
                } else if (cls == int.class) {
                    mtd.invoke(cmp, Integer.parseInt(strValue));
                    return;
                } else if (cls == String.class) {
                    mtd.invoke(cmp, strValue);
                    return;
                }
            }
        }
    }

    private static Vector itemRows(String strItems) {
        Vector vtRows = new Vector();
        for (String strValue : strItems.split("\\s*,\\s*")) {
            Vector vtRow = new Vector();
            vtRow.addElement(strValue);
            vtRow.addElement(strValue);
            vtRows.addElement(vtRow);
        }
        return vtRows;
    }

    private void buildControl(DictionaryNode nd) throws Exception {
        String strName = nd.mstrName;
        JComponent cmp = createControl(nd);
        cmp.setName(strName);
        formData.addControl(strName, cmp, nd);
        if (!nd.getString("Layout").equals("")) {
            cmp.setLayout(createLayout(nd.getString("Layout"), cmp));
        }
        if (nd.getString("Border").equalsIgnoreCase("Empty")) {
            cmp.setBorder(new EmptyBorder(5, 5, 5, 5));
        } else if (nd.getString("Border").equalsIgnoreCase("Title")) {
            cmp.setBorder(new TitledBorder(""));
        }
        for (DictionaryNode ndChild : nd.getChildList()) {
            if (!RESERVED.contains(ndChild.mstrName) && ndChild.mstrValue != null) {
                setProperty(cmp, ndChild.mstrName, ndChild.mstrValue);
            }
        }
        if (cmp instanceof VectorTable && nd.getChild("Column") != null) {
            VectorTable tbl = (VectorTable) cmp;
            tbl.removeAllColumn();
            for (DictionaryNode ndColumn : nd.getChild("Column").getChildList()) {
                tbl.addColumn(ndColumn.mstrName, Integer.parseInt(ndColumn.mstrValue), ndColumn.getString("Editable").equals("1"));
            }
        }
        if (!nd.getString("Items").equals("")) {
            if (cmp instanceof JXCombo) {
                ((JXCombo) cmp).setData(itemRows(nd.getString("Items")));
            } else if (cmp instanceof JXCheckList) {
                ((JXCheckList) cmp).setData(itemRows(nd.getString("Items")));
            } else if (cmp instanceof VectorTable) {
                ((VectorTable) cmp).setData(itemRows(nd.getString("Items")));
            }
        }
        if (cmp instanceof JPopupMenu) {
            return;
        }
        String strParent = nd.getString("Parent");
        Container cntParent = strParent.equals("") ? getContent() : formData.getControl(strParent);
        if (cmp instanceof JMenuBar && strParent.equals("") && mcntOwner instanceof RootPaneContainer) {
            ((RootPaneContainer) mcntOwner).getRootPane().setJMenuBar((JMenuBar) cmp);
            return;
        }
        Component cmpAdd = (cmp instanceof JTable || cmp instanceof JTree || cmp instanceof JList
                || cmp instanceof javax.swing.JTextArea || cmp instanceof JXCheckList) ? new JScrollPane(cmp) : cmp;
        if (cntParent instanceof JXPopupButton) {
            ((JXPopupButton) cntParent).popupMenu.add(cmpAdd);
        } else if (cntParent instanceof JTabbedPane) {
            ((JTabbedPane) cntParent).addTab(strName, cmpAdd);
        } else if (cntParent instanceof JMenu || cntParent instanceof JMenuBar || cntParent instanceof JPopupMenu) {
            cntParent.add(cmpAdd);
        } else {
            cntParent.add(cmpAdd, createConstraint(cntParent, cmp, nd.getString("Place")));
        }
    }

    private static java.awt.LayoutManager createLayout(String strLayout, Container cnt) {
        if (strLayout.equalsIgnoreCase("GridBag")) {
            return new GridBagLayout();
        } else if (strLayout.equalsIgnoreCase("Flow")) {
            return new FlowLayout(FlowLayout.LEFT) {
                /** As tall as the rows it wraps into in the container's width (its parent's before its first layout). */
                public Dimension preferredLayoutSize(Container cnt) {
                    Dimension dim = super.preferredLayoutSize(cnt);
                    Insets ins = cnt.getInsets();
                    int iMax = (cnt.getWidth() > 0 ? cnt : cnt.getParent()).getWidth() - ins.left - ins.right - 2 * getHgap();
                    int iX = 0;
                    for (Component cmp : cnt.getComponents()) {
                        Dimension dimCmp = cmp.getPreferredSize();
                        if (iX > 0 && iMax > 0 && iX + dimCmp.width > iMax) {
                            dim.height += getVgap() + dimCmp.height;
                            iX = 0;
                        }
                        iX += (iX > 0 ? getHgap() : 0) + dimCmp.width;
                    }
                    return dim;
                }
            };
        } else if (strLayout.equalsIgnoreCase("FlowRight")) {
            return new FlowLayout(FlowLayout.RIGHT);
        } else if (strLayout.equalsIgnoreCase("BoxX")) {
            return new BoxLayout(cnt, BoxLayout.X_AXIS);
        } else if (strLayout.equalsIgnoreCase("BoxY")) {
            return new BoxLayout(cnt, BoxLayout.Y_AXIS);
        } else if (strLayout.startsWith("Grid:")) {
            String[] str = strLayout.substring(5).split(",");
            return new GridLayout(Integer.parseInt(str[0].trim()), Integer.parseInt(str[1].trim()), 4, 4);
        }
        return new BorderLayout();
    }

    private static Object createConstraint(Container cntParent, Component cmp, String strPlace) {
        if (cntParent.getLayout() instanceof BorderLayout) {
            return strPlace.equals("") ? BorderLayout.CENTER : strPlace;
        }
        if (!(cntParent.getLayout() instanceof GridBagLayout)) {
            return null;
        }
        String[] str = (strPlace.equals("") ? "0,0" : strPlace).split(",");
        int[] iGrid = {0, 0, 1, 1};
        double[] dWeight = {0, 0};
        for (int j = 0; j < str.length; j++) {
            if (j < 4) {
                iGrid[j] = Integer.parseInt(str[j].trim());
            } else if (j < 6) {
                dWeight[j - 4] = Double.parseDouble(str[j].trim());
            }
        }
        boolean bCompact = cmp instanceof AbstractButton || cmp instanceof JLabel;
        int iFill = dWeight[1] > 0 ? GridBagConstraints.BOTH : bCompact ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
        return new GridBagConstraints(iGrid[0], iGrid[1], iGrid[2], iGrid[3], dWeight[0], dWeight[1], GridBagConstraints.WEST, iFill,
                new Insets(3, 3, 3, 3), 0, 0);
    }

    /** Checks the fields: a mandatory field left empty and a field that does not validate are refused, with a message. */
    public boolean validateInput() {
        for (String strField : formData.getFieldNames()) {
            JComponent cmp = formData.getField(strField);
            if (!cmp.isEnabled()) {
                continue;
            }
            String strError = null;
            try {
                Method mtdValidate = null;
                try {
                    mtdValidate = cmp.getClass().getMethod("validateInput");
                } catch (NoSuchMethodException ex) {
                }
                if (mtdValidate != null && !Boolean.TRUE.equals(mtdValidate.invoke(cmp))) {
                    return false;
                }
                if (formData.isMandatory(strField) && formData.getFieldString(strField).equals("")) {
                    strError = ErrorDictionary.getString("MELDEVEL-00002", formData.getFieldCaption(strField));
                }
            } catch (Exception ex) {
                strError = ex.getMessage();
            }
            if (strError != null) {
                MessageBox.showMessageDialog(cmp, strError, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
                cmp.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }
}
