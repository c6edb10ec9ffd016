// Stand-in for the maker's framework library com.meldevel (not available): finds a tree row by the start of its text.
package com.meldevel.swing;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class SearchTreeHelper {
    /** Selects the first row, from the selected one on, whose text starts with the text typed (case ignored). */
    public boolean search(JTree tree, String strText) {
        int iStart = Math.max(tree.getLeadSelectionRow(), 0);
        TreePath path = tree.getNextMatch(strText, iStart, javax.swing.text.Position.Bias.Forward);
        if (path == null) {
            return false;
        }
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
    }
}
