// Stand-in for the maker's framework library com.meldevel (not available): a text field that takes only numbers.
package com.meldevel.swing;

import java.math.BigDecimal;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** Its value is a BigDecimal, or "" when it is empty (a Packet holds no null). */
public class JXNumber extends JXText {
    private String mstrPattern = "-?\\d*(\\.\\d*)?";

    public JXNumber() {
        setHorizontalAlignment(RIGHT);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void replace(FilterBypass fb, int iOffset, int iLength, String str, AttributeSet attr) throws BadLocationException {
                String strText = fb.getDocument().getText(0, fb.getDocument().getLength());
                if ((strText.substring(0, iOffset) + (str == null ? "" : str) + strText.substring(iOffset + iLength)).matches(mstrPattern)) {
                    super.replace(fb, iOffset, iLength, str, attr);
                }
            }

            public void insertString(FilterBypass fb, int iOffset, String str, AttributeSet attr) throws BadLocationException {
                replace(fb, iOffset, 0, str, attr);
            }
        });
    }

    /** At most iPrecision digits, iScale of them after the point. */
    public void setDataLength(int iPrecision, int iScale) {
        mstrPattern = "-?\\d{0," + (iPrecision - iScale) + "}" + (iScale > 0 ? "(\\.\\d{0," + iScale + "})?" : "");
    }

    public Object getValue() {
        return getText().equals("") ? "" : new BigDecimal(getText());
    }
}
