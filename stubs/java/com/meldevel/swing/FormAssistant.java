// Stand-in for the maker's framework library com.meldevel (not available): applies a form's captions from its dictionary.
package com.meldevel.swing;

import com.meldevel.dictionary.Dictionary;
import com.meldevel.dictionary.DictionaryNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class FormAssistant {
    private final BuildHelper mHelper;

    public FormAssistant(BuildHelper helper) {
        mHelper = helper;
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
            } else if (cmp instanceof JXCombo && !nd.getString("Items").equals("")) {
                JXCombo cbo = (JXCombo) cmp;
                for (int i = 0; i < cbo.getItemCount(); i++) {
                    Vector vtRow = (Vector) cbo.getItemAt(i);
                    String str = dic.getString(strName + "." + vtRow.elementAt(0));
                    vtRow.setElementAt(str.equals("") ? vtRow.elementAt(0) : str, 1);
                }
                cbo.repaint();
            } else if (cmp instanceof JXPanel && cmp != cntRoot) {
                ((JXPanel) cmp).updateLanguage();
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
