// Stand-in for the maker's framework library com.meldevel (not available): a control that knows whether its value changed since backup().
package com.meldevel.swing;

public interface TrackChangeListener {
    void backup();

    void restore();

    void clearBackup();

    boolean isChanged();
}
