// Stand-in for the maker's framework library com.meldevel (not available): a table over a Vector of row Vectors.
package com.meldevel.swing;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** Its columns show indexes of the rows (addColumn, or config: Control.NAME.Column.CAPTION=index, .Key=1, .Editable=1). */
public class VectorTable extends JTable {
    protected final VectorModel mModel;

    public VectorTable() {
        this(0);
    }

    /** A table showing the first iColumn indexes of its rows. */
    public VectorTable(int iColumn) {
        super(new VectorModel());
        mModel = (VectorModel) getModel();
        for (int i = 0; i < iColumn; i++) {
            addColumn("", i, false);
        }
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setAutoCreateRowSorter(true);
        getTableHeader().setReorderingAllowed(false);
    }

    public void addColumn(String strHeader, int iDataIndex, boolean bEditable) {
        mModel.mvtHeader.addElement(strHeader);
        mModel.mvtIndex.addElement(iDataIndex);
        mModel.mvtEditable.addElement(bEditable);
        mModel.fireTableStructureChanged();
    }

    public void removeAllColumn() {
        mModel.mvtHeader.clear();
        mModel.mvtIndex.clear();
        mModel.mvtEditable.clear();
        mModel.fireTableStructureChanged();
    }

    public void setHeader(int iColumn, String strHeader) {
        mModel.mvtHeader.setElementAt(strHeader, iColumn);
        if (iColumn < getColumnModel().getColumnCount()) {
            getColumnModel().getColumn(convertColumnIndexToView(iColumn)).setHeaderValue(strHeader);
            getTableHeader().repaint();
        }
    }

    public void setHeaderSort(boolean bSort) {
        setAutoCreateRowSorter(bSort);
        if (!bSort) {
            setRowSorter(null);
        }
    }

    /** Keeps the Vector it is given: later changes to its rows show in the table. */
    public void setData(Vector vtData) {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        mModel.mvtData = vtData == null ? new Vector() : vtData;
        mModel.fireTableDataChanged();
    }

    public Vector getData() {
        return mModel.mvtData;
    }

    /** The rows in the order shown. */
    public Vector getFilteredData() {
        Vector vt = new Vector();
        for (int i = 0; i < getRowCount(); i++) {
            vt.addElement(getRow(i));
        }
        return vt;
    }

    /** The row shown at a view index. */
    public Vector getRow(int iViewRow) {
        return (Vector) mModel.mvtData.elementAt(convertRowIndexToModel(iViewRow));
    }

    public Vector getRowData(int[] iViewRow) {
        Vector vt = new Vector();
        for (int i : iViewRow) {
            vt.addElement(getRow(i));
        }
        return vt;
    }

    public void setRow(int iViewRow, Vector vtRow) {
        int iRow = convertRowIndexToModel(iViewRow);
        mModel.mvtData.setElementAt(vtRow, iRow);
        mModel.fireTableRowsUpdated(iRow, iRow);
    }

    public void addRow(Vector vtRow) {
        mModel.mvtData.addElement(vtRow);
        mModel.fireTableRowsInserted(mModel.mvtData.size() - 1, mModel.mvtData.size() - 1);
    }

    public void insertRow(int iViewRow, Vector vtRow) {
        int iRow = iViewRow < getRowCount() ? convertRowIndexToModel(iViewRow) : mModel.mvtData.size();
        mModel.mvtData.insertElementAt(vtRow, iRow);
        mModel.fireTableRowsInserted(iRow, iRow);
    }

    public void deleteRow(int iViewRow) {
        int iRow = convertRowIndexToModel(iViewRow);
        mModel.mvtData.removeElementAt(iRow);
        mModel.fireTableRowsDeleted(iRow, iRow);
    }

    public void deleteRow(Vector vtRow) {
        int iRow = mModel.mvtData.indexOf(vtRow);
        if (iRow >= 0) {
            deleteRow(convertRowIndexToView(iRow));
        }
    }

    /** Selects the row shown at a view index and scrolls to it; none when it is out of range. */
    public void changeSelectedRow(int iViewRow) {
        if (iViewRow < 0 || iViewRow >= getRowCount()) {
            clearSelection();
            return;
        }
        setRowSelectionInterval(iViewRow, iViewRow);
        scrollRectToVisible(getCellRect(iViewRow, 0, true));
    }

    /** The view index of the first row whose data index equals the value, or -1. */
    public int getRowIndexForData(int iDataIndex, Object objValue) {
        for (int i = 0; i < getRowCount(); i++) {
            Vector vtRow = getRow(i);
            if (iDataIndex < vtRow.size() && objValue != null && objValue.equals(vtRow.elementAt(iDataIndex))) {
                return i;
            }
        }
        return -1;
    }

    /** The data index of the last column: the value of [name, value] rows. */
    public int getValueIndex() {
        return mModel.mvtIndex.isEmpty() ? 0 : mModel.mvtIndex.lastElement();
    }

    /** Starts editing a cell and gives its editor the focus. */
    public void editCellAtEx(int iRow, int iColumn) {
        changeSelectedRow(iRow);
        if (editCellAt(iRow, iColumn)) {
            Component cmp = getEditorComponent();
            if (cmp != null) {
                cmp.requestFocus();
            }
        }
    }
}
