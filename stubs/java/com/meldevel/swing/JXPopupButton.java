// Stand-in for the maker's framework library com.meldevel (not available): a button that opens a menu.
package com.meldevel.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class JXPopupButton extends JButton {
    public JPopupMenu popupMenu = new JPopupMenu();

    public JXPopupButton() {
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popupMenu.show(JXPopupButton.this, 0, getHeight());
            }
        });
    }
}
