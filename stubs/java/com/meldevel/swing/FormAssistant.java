// Stand-in for the maker's framework library com.meldevel (not available): applies a form's captions from its dictionary.
package com.meldevel.swing;

import com.meldevel.dictionary.Dictionary;
import com.meldevel.dictionary.DictionaryNode;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.Transmitter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class FormAssistant {
    private final BuildHelper mHelper;
    private final Hashtable<String, Vector> mapCombo = new Hashtable<String, Vector>();

    public FormAssistant(BuildHelper helper) {
        mHelper = helper;
    }

    /**
     * Loads once each combo data set that the config declares (Combo.NAME=Bean.function; the request is the owner's
     * getQueryComboDataRequest() where it has one, with COMBO_NAME), and fills the combos and tables whose Combo names it.
     */
    public void ensureComboDataFilled(Dictionary config) throws Exception {
        DictionaryNode ndCombo = config.getNode("Combo");
        if (ndCombo == null) {
            return;
        }
        Object objOwner = mHelper.getOwner();
        for (DictionaryNode nd : ndCombo.getChildList()) {
            if (mapCombo.containsKey(nd.mstrName)) {
                continue;
            }
            Packet request = null;
            try {
                request = (Packet) objOwner.getClass().getMethod("getQueryComboDataRequest").invoke(objOwner);
            } catch (NoSuchMethodException ex) {
            }
            if (request == null) {
                request = TransportFactory.createPacket();
            }
            request.setString("COMBO_NAME", nd.mstrName);
            Transmitter transmitter = (Transmitter) objOwner.getClass().getMethod("getTransmitter").invoke(objOwner);
            int iDot = nd.mstrValue.lastIndexOf('.');
            Packet response = transmitter.sendRequest(nd.mstrValue.substring(0, iDot), nd.mstrValue.substring(iDot + 1), request);
            Vector vt = (Vector) response.getReturn();
            mapCombo.put(nd.mstrName, vt == null ? new Vector() : vt);
        }
        FormData formData = mHelper.formData;
        for (String strName : formData.getControlNames()) {
            Vector vt = mapCombo.get(formData.getControlDefinition(strName).getString("Combo"));
            JComponent cmp = formData.getControl(strName);
            if (vt != null && cmp instanceof JXCombo) {
                ((JXCombo) cmp).setData(vt);
            } else if (vt != null && cmp instanceof VectorTable) {
                ((VectorTable) cmp).setData(vt);
            } else if (vt != null && cmp instanceof JXCheckList) {
                ((JXCheckList) cmp).setData(vt);
            }
        }
    }

    public Vector getComboData(String strName) {
        return mapCombo.get(strName);
    }

    void applyCaptions() throws Exception {
        updateLanguage(mHelper.getContent(), mHelper.getOwner(), mHelper.formData, mHelper.getConfig(), mHelper.getDictionary());
    }

    /** Sets the title and every control's caption, mnemonic and tooltip from the dictionary; panels with their own helper follow. */
    public void updateLanguage(Container cntRoot, Object objOwner, FormData formData, Dictionary config, Dictionary dic) throws Exception {
        String strTitle = dic.getString("Title");
        if (!strTitle.equals("")) {
            if (objOwner instanceof Frame) {
                ((Frame) objOwner).setTitle(strTitle);
            } else if (objOwner instanceof Dialog) {
                ((Dialog) objOwner).setTitle(strTitle);
            }
        }
        for (String strName : formData.getControlNames()) {
            JComponent cmp = formData.getControl(strName);
            DictionaryNode nd = formData.getControlDefinition(strName);
            String strKey = nd.getString("Caption").equals("") ? strName : nd.getString("Caption");
            String strText = dic.getString(strKey);
            if (cmp instanceof AbstractButton) {
                ((AbstractButton) cmp).setText(strText);
                String strMnemonic = dic.getString(strKey + ".Mnemonic");
                if (strMnemonic.length() > 0) {
                    ((AbstractButton) cmp).setMnemonic(strMnemonic.charAt(0));
                }
            } else if (cmp instanceof JLabel) {
                ((JLabel) cmp).setText(strText);
            } else if (cmp.getBorder() instanceof TitledBorder) {
                ((TitledBorder) cmp.getBorder()).setTitle(strText);
                cmp.repaint();
            } else if (!nd.getString("Items").equals("")) {
                Vector vtItems = new Vector();
                if (cmp instanceof JXCombo) {
                    for (int i = 0; i < ((JXCombo) cmp).getItemCount(); i++) {
                        vtItems.addElement(((JXCombo) cmp).getItemAt(i));
                    }
                } else if (cmp instanceof VectorTable) {
                    vtItems = ((VectorTable) cmp).getData();
                } else if (cmp instanceof JXCheckList) {
                    vtItems = ((JXCheckList) cmp).getData();
                }
                for (Object obj : vtItems) {
                    Vector vtRow = (Vector) obj;
                    String str = dic.getString(strName + "." + vtRow.elementAt(0));
                    vtRow.setElementAt(str.equals("") ? vtRow.elementAt(0) : str, 1);
                }
                if (cmp instanceof JXCheckList) {
                    ((JXCheckList) cmp).setData(vtItems);
                }
                cmp.repaint();
            }
            if (cmp instanceof JXPanel && cmp != cntRoot) {
                ((JXPanel) cmp).updateLanguage();
            }
            if (cmp instanceof JXTree) {
                ((JXTree) cmp).updateLanguage(dic);
            }
            if (cmp instanceof VectorTable && nd.getChild("Column") != null) {
                Vector<DictionaryNode> vtColumn = nd.getChild("Column").getChildList();
                for (int i = 0; i < vtColumn.size(); i++) {
                    ((VectorTable) cmp).setHeader(i, dic.getString(vtColumn.elementAt(i).mstrName));
                }
            }
            String strTip = dic.getString(strKey + ".Tooltip");
            cmp.setToolTipText(strTip.equals("") ? null : strTip);
            Component cmpTab = cmp.getParent() instanceof javax.swing.JViewport ? cmp.getParent().getParent() : cmp;
            if (cmpTab.getParent() instanceof JTabbedPane) {
                JTabbedPane tab = (JTabbedPane) cmpTab.getParent();
                tab.setTitleAt(tab.indexOfComponent(cmpTab), strText);
            }
        }
    }
}
