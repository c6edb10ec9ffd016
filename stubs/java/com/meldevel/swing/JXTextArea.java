// Stand-in for the maker's framework library com.meldevel (not available): a text area with a maximum length and change tracking.
package com.meldevel.swing;

import javax.swing.JTextArea;

public class JXTextArea extends JTextArea implements TextValue {
    public JXTextArea() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    public void setMaxLength(int iMaxLength) {
        JXText.limit(this, iMaxLength);
    }
}
