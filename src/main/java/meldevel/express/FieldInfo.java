package meldevel.express;

import java.io.Serializable;

/** One field of an express module: its name, java.sql.Types type, length, flags and default value. */
public class FieldInfo implements Serializable {
    public String name;
    public int type;
    public int length;
    public boolean readOnly;
    public boolean mandatory;
    /**
     * Must hold a Serializable value, or serializing this object fails.
     */
    public Object defaultValue;
}
