// Stand-in for the maker's framework library com.meldevel (not available): a small popup in which the user types text to find.
package com.meldevel.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PopupSearchData {
    private final SearchTreeHelper mHelper;
    private final JPopupMenu popup = new JPopupMenu();
    private final JTextField txtSearch = new JTextField(12);
    private JTree mTree;

    public PopupSearchData(SearchTreeHelper helper) {
        mHelper = helper;
        popup.add(txtSearch);
        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                find();
            }

            public void removeUpdate(DocumentEvent e) {
                find();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        txtSearch.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    popup.setVisible(false);
                    mTree.requestFocus();
                }
            }
        });
    }

    private void find() {
        if (mTree != null && txtSearch.getText().length() > 0) {
            mHelper.search(mTree, txtSearch.getText());
        }
    }

    public boolean isSearching() {
        return popup.isVisible();
    }

    /** Opens the popup under the tree with the letter or digit that was typed. */
    public void startSearch(JTree tree, KeyEvent e) {
        if (!Character.isLetterOrDigit(e.getKeyChar())) {
            return;
        }
        mTree = tree;
        txtSearch.setText("");
        popup.show(tree, 0, tree.getVisibleRect().y);
        txtSearch.requestFocus();
        txtSearch.setText(String.valueOf(e.getKeyChar()));
        e.consume();
    }
}
