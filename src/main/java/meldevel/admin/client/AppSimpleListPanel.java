/*
 * Connects a list panel to the client's shared transmitter and looks up its permission by class
 * name.
 */
package meldevel.admin.client;

import com.meldevel.swing.AbstractSimpleListPanel;

public class AppSimpleListPanel extends AbstractSimpleListPanel {

    public AppSimpleListPanel() {
        super();
        setTransmitter(AppClient.transmitter);
    }

    public String getPermission() {
        // The runtime class name is used, so each subclass gets its own permission entry.
        return AppClient.getPermission(this.getClass().getName());

    }

    public void exit() {
    }
}
