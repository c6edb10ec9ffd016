// Stand-in for the maker's framework library com.meldevel (not available): a text field with a maximum length and change tracking.
package com.meldevel.swing;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class JXText extends JTextField implements TextValue {
    public void setMaxLength(int iMaxLength) {
        limit(this, iMaxLength);
    }

    /** Keeps the text of a component at most iMaxLength characters (no limit when it is 0 or less). */
    static void limit(javax.swing.text.JTextComponent txt, final int iMaxLength) {
        ((AbstractDocument) txt.getDocument()).setDocumentFilter(new DocumentFilter() {
            public void replace(FilterBypass fb, int iOffset, int iLength, String str, AttributeSet attr) throws BadLocationException {
                if (str != null && iMaxLength > 0) {
                    int iRoom = iMaxLength - fb.getDocument().getLength() + iLength;
                    str = str.substring(0, Math.max(0, Math.min(iRoom, str.length())));
                }
                super.replace(fb, iOffset, iLength, str, attr);
            }

            public void insertString(FilterBypass fb, int iOffset, String str, AttributeSet attr) throws BadLocationException {
                replace(fb, iOffset, 0, str, attr);
            }
        });
    }
}
