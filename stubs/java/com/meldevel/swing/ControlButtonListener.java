// Stand-in for the maker's framework library com.meldevel (not available): what a PanelControlButton drives.
package com.meldevel.swing;

/** Action codes: 0 normal, 1 add, 9 add-copy, 2 modify, 3 remove, 4 search, 6 save. */
public interface ControlButtonListener {
    boolean validateInput(int iOldAction, int iNewAction);

    void onChangeAction(int iOldAction, int iNewAction);

    boolean add();

    boolean modify();

    boolean remove();

    boolean search();

    String getPermission();

    void exit();

    void backup();

    void restore();

    boolean isChanged();
}
