// Stand-in for the maker's framework library com.meldevel (not available): a table model over a Vector of row Vectors.
package com.meldevel.swing;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** Each column shows one index of the rows; the rows Vector is kept as given, not copied. */
public class VectorModel extends AbstractTableModel {
    Vector mvtData = new Vector();
    final Vector<String> mvtHeader = new Vector<String>();
    final Vector<Integer> mvtIndex = new Vector<Integer>();
    final Vector<Boolean> mvtEditable = new Vector<Boolean>();

    public int getRowCount() {
        return mvtData.size();
    }

    public int getColumnCount() {
        return mvtIndex.size();
    }

    public String getColumnName(int iColumn) {
        return mvtHeader.elementAt(iColumn);
    }

    public Object getValueAt(int iRow, int iColumn) {
        Vector vtRow = (Vector) mvtData.elementAt(iRow);
        int iIndex = mvtIndex.elementAt(iColumn);
        return iIndex < vtRow.size() ? vtRow.elementAt(iIndex) : null;
    }

    public boolean isCellEditable(int iRow, int iColumn) {
        return mvtEditable.elementAt(iColumn);
    }

    public void setValueAt(Object objValue, int iRow, int iColumn) {
        Vector vtRow = (Vector) mvtData.elementAt(iRow);
        int iIndex = mvtIndex.elementAt(iColumn);
        if (vtRow.size() <= iIndex) {
            vtRow.setSize(iIndex + 1);
        }
        vtRow.setElementAt(objValue, iIndex);
        fireTableCellUpdated(iRow, iColumn);
    }
}
