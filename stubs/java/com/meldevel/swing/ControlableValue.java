// Stand-in for the maker's framework library com.meldevel (not available): a control whose value is read and written as one object.
package com.meldevel.swing;

public interface ControlableValue extends TrackChangeListener {
    Object getValue() throws Exception;

    void setValue(Object objValue) throws Exception;
}
