// Stand-in for the maker's framework library com.meldevel (not available).
package com.meldevel.swing;

import javax.swing.JMenuItem;

public class JXMenuItem extends JMenuItem {
}
