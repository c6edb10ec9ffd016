// Stand-in for the maker's framework library com.meldevel (not available): the value and change tracking of a text control.
package com.meldevel.swing;

/** The text is the value; backup() keeps it as a client property. */
public interface TextValue extends ControlableValue {
    String getText();

    void setText(String strText);

    Object getClientProperty(Object objKey);

    void putClientProperty(Object objKey, Object objValue);

    default Object getValue() {
        return getText();
    }

    default void setValue(Object objValue) {
        setText(objValue == null ? "" : objValue.toString());
    }

    default void backup() {
        putClientProperty(TextValue.class, getText());
    }

    default void restore() {
        if (getClientProperty(TextValue.class) != null) {
            setText((String) getClientProperty(TextValue.class));
        }
    }

    default void clearBackup() {
        putClientProperty(TextValue.class, null);
    }

    default boolean isChanged() {
        Object obj = getClientProperty(TextValue.class);
        return obj != null && !obj.equals(getText());
    }
}
