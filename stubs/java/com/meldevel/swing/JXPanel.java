// Stand-in for the maker's framework library com.meldevel (not available): a panel that builds itself with its own BuildHelper.
package com.meldevel.swing;

import javax.swing.JPanel;

public class JXPanel extends JPanel {
    public void updateLanguage() throws Exception {
    }
}
