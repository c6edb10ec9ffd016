// Stand-in for the maker's framework library com.meldevel (not available): a table whose selected rows are dragged out, with a popup menu.
package com.meldevel.swing;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;

public class DnDVectorTable extends VectorTable {
    private final JPopupMenu popupMenu = new JPopupMenu();
    private boolean mbAllowCopy = true;
    private boolean mbAllowMove = true;

    public DnDVectorTable(int iColumn) {
        super(iColumn);
        final DragSourceAdapter lsnSource = new DragSourceAdapter() {
            public void dragDropEnd(DragSourceDropEvent e) {
                DnDVectorTable.this.dragDropEnd(e);
            }
        };
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent e) {
                        int iAction = e.getDragAction() & ((mbAllowCopy ? DnDConstants.ACTION_COPY : 0) | (mbAllowMove ? DnDConstants.ACTION_MOVE : 0));
                        TransferableData data = iAction == 0 ? null : createTransferableData(getRowData(getSelectedRows()), iAction);
                        if (data != null) {
                            e.startDrag(null, data, lsnSource);
                        }
                    }
                });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        int iRow = rowAtPoint(e.getPoint());
        if (e.isPopupTrigger() && iRow >= 0) {
            if (!isRowSelected(iRow)) {
                changeSelectedRow(iRow);
            }
            preparePopupMenu();
            popupMenu.show(this, e.getX(), e.getY());
        }
    }

    public void setAllowCopy(boolean bAllowCopy) {
        mbAllowCopy = bAllowCopy;
    }

    public void setAllowMove(boolean bAllowMove) {
        mbAllowMove = bAllowMove;
    }

    /** The data of a drag of these rows; null cancels it. */
    public TransferableData createTransferableData(Vector vtSelected, int iAction) {
        return new TransferableData(vtSelected);
    }

    public void dragDropEnd(DragSourceDropEvent e) {
    }

    /** Empties the popup menu before it is shown; subclasses fill it. */
    public void preparePopupMenu() {
        popupMenu.removeAll();
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
}
