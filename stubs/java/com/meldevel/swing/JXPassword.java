// Stand-in for the maker's framework library com.meldevel (not available): a password field.
package com.meldevel.swing;

import javax.swing.JPasswordField;

public class JXPassword extends JPasswordField implements TextValue {
}
