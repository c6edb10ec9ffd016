// Stand-in for the maker's framework library com.meldevel (not available): the add/modify/remove/search/save/cancel/exit button bar.
package com.meldevel.swing;

import javax.swing.JPanel;

public class PanelControlButton extends JPanel {
    protected final ControlButtonListener mListener;

    public PanelControlButton(ControlButtonListener listener) {
        mListener = listener;
    }
}
