/*
 * Declares one callback that implementers use to refresh their menu state.
 */
package meldevel.admin.client;

public interface PermissionUpdatable {

    public void updateMenuState();
}
