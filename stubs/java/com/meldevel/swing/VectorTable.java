// Stand-in for the maker's framework library com.meldevel (not available): a table over a Vector of row Vectors.
package com.meldevel.swing;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class VectorTable extends JTable {
    protected final VectorModel mModel;

    public VectorTable() {
        this(new VectorModel());
    }

    protected VectorTable(VectorModel model) {
        super(model);
        mModel = model;
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setAutoCreateRowSorter(true);
        getTableHeader().setReorderingAllowed(false);
    }

    public void setHeaderSort(boolean bSort) {
        setAutoCreateRowSorter(bSort);
        if (!bSort) {
            setRowSorter(null);
        }
    }

    /** Keeps the Vector it is given: later changes to its rows show in the table. */
    public void setData(Vector vtData) {
        mModel.mvtData = vtData;
        mModel.fireTableDataChanged();
    }

    public Vector getData() {
        return mModel.mvtData;
    }

    /** The row shown at a view index. */
    public Vector getRow(int iViewRow) {
        return (Vector) mModel.mvtData.elementAt(convertRowIndexToModel(iViewRow));
    }
}
