// Stand-in for the maker's framework library com.meldevel (not available): a panel whose captions follow the language.
package com.meldevel.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JXPanel extends JPanel {
    public JXPanel() {
    }

    public JXPanel(LayoutManager layout) {
        super(layout);
    }

    public void updateLanguage() throws Exception {
    }
}
