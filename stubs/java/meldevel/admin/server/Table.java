// Part of the stand-in for the Meldevel admin server (which cannot be had): one in-memory table of the store.
package meldevel.admin.server;

import java.util.Vector;

/** Named columns and rows of String values; a row is a Vector in column order. */
public class Table {
    private final String mstrName;
    private final Vector<String> mvtColumn;
    private final Vector<Vector<String>> mvtRow = new Vector<>();

    public Table(String strName, Vector<String> vtColumn) {
        mstrName = strName;
        mvtColumn = vtColumn;
    }

    public String getName() {
        return mstrName;
    }

    public Vector<String> getColumns() {
        return mvtColumn;
    }

    /** The rows themselves: changing them changes the table. */
    public Vector<Vector<String>> getRows() {
        return mvtRow;
    }

    public int getColumnIndex(String strColumn) {
        int i = mvtColumn.indexOf(strColumn);
        if (i < 0) {
            throw new IllegalArgumentException("No column " + strColumn + " in table " + mstrName);
        }
        return i;
    }

    public String getValue(Vector<String> vtRow, String strColumn) {
        return vtRow.get(getColumnIndex(strColumn));
    }

    public void setValue(Vector<String> vtRow, String strColumn, String strValue) {
        vtRow.set(getColumnIndex(strColumn), strValue == null ? "" : strValue);
    }

    /** The rows matching every (column, value) pair, e.g. select("GROUP_ID", "1", "USER_ID", "2"). */
    public Vector<Vector<String>> select(String... strColumnValue) {
        int[] iColumn = new int[strColumnValue.length / 2];
        for (int i = 0; i < iColumn.length; i++) {
            iColumn[i] = getColumnIndex(strColumnValue[2 * i]);
        }
        Vector<Vector<String>> vtReturn = new Vector<>();
        for (Vector<String> vtRow : mvtRow) {
            boolean bMatch = true;
            for (int i = 0; i < iColumn.length && bMatch; i++) {
                bMatch = vtRow.get(iColumn[i]).equals(strColumnValue[2 * i + 1]);
            }
            if (bMatch) {
                vtReturn.add(vtRow);
            }
        }
        return vtReturn;
    }

    /** The first row matching every (column, value) pair, or null. */
    public Vector<String> find(String... strColumnValue) {
        Vector<Vector<String>> vt = select(strColumnValue);
        return vt.isEmpty() ? null : vt.get(0);
    }

    /** Removes the rows matching every (column, value) pair. */
    public void remove(String... strColumnValue) {
        mvtRow.removeAll(select(strColumnValue));
    }

    /** Appends a row; missing trailing values are "". */
    public Vector<String> addRow(String... strValue) {
        Vector<String> vtRow = new Vector<>();
        for (int i = 0; i < mvtColumn.size(); i++) {
            vtRow.add(i < strValue.length && strValue[i] != null ? strValue[i] : "");
        }
        mvtRow.add(vtRow);
        return vtRow;
    }

    /** One more than the largest number in the column (1 for an empty table). */
    public String nextId(String strColumn) {
        int iColumn = getColumnIndex(strColumn);
        long lMax = 0;
        for (Vector<String> vtRow : mvtRow) {
            try {
                lMax = Math.max(lMax, Long.parseLong(vtRow.get(iColumn)));
            } catch (NumberFormatException e) {
                // not a number: ignored
            }
        }
        return String.valueOf(lMax + 1);
    }
}
