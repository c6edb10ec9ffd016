/*
 * Declares two callbacks that each receive a JPanel to work on.
 */
package meldevel.admin.client.form;

import javax.swing.JPanel;

public interface AboutListener {
    public void initLicense(JPanel pnlAbout);

    public void initAbout(JPanel pnlAbout);
}
