// Stand-in for the maker's framework library com.meldevel (not available): a tree whose nodes are moved by drag and drop.
package com.meldevel.swing;

import com.meldevel.util.Global;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** Its own drags carry the selected TreePath[]; other data (a TransferableData Vector) may be dropped on it too. */
public class DnDTree extends JXTree {
    protected TreePath pathDestination;
    protected TreePath[] pathSource;
    protected DefaultMutableTreeNode mndDestination;
    private boolean mbAllowCopy = true;
    private boolean mbAllowMove = true;
    private boolean mbDragging = false;

    public DnDTree() {
        final DragSourceAdapter lsnSource = new DragSourceAdapter() {
            public void dragDropEnd(DragSourceDropEvent e) {
                DnDTree.this.dragDropEnd(e);
            }
        };
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent e) {
                        if (getSelectionPaths() == null || !(mbAllowCopy || mbAllowMove)) {
                            return;
                        }
                        pathSource = getSelectionPaths();
                        mbDragging = true;
                        e.startDrag(null, new TransferableData(new Vector(Arrays.asList(pathSource))), lsnSource);
                    }
                });
        new DropTarget(this, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent e) {
                try {
                    e.acceptDrop(e.getDropAction());
                    Object obj = e.getTransferable().getTransferData(TransferableData.FLAVOR);
                    e.dropComplete(dropOn(getPathForLocation(e.getLocation().x, e.getLocation().y), obj, e.getDropAction()));
                } catch (Exception ex) {
                    e.dropComplete(false);
                }
            }
        });
    }

    public void setAllowCopy(boolean bAllowCopy) {
        mbAllowCopy = bAllowCopy;
    }

    public void setAllowMove(boolean bAllowMove) {
        mbAllowMove = bAllowMove;
    }

    public boolean isDragging() {
        return mbDragging;
    }

    /** Drops data on a row (null: the root) at the end of its children, when isDropAllowed agrees. */
    public boolean dropOn(TreePath path, Object objData, int iAction) {
        if (objData instanceof Vector && !((Vector) objData).isEmpty() && ((Vector) objData).elementAt(0) instanceof TreePath) {
            objData = ((Vector) objData).toArray(new TreePath[0]);
        }
        if (objData instanceof TreePath[] && pathSource == null) {
            pathSource = (TreePath[]) objData;
        }
        pathDestination = path;
        mndDestination = path == null ? getRoot() : (DefaultMutableTreeNode) path.getLastPathComponent();
        try {
            if (!isDropAllowed(objData, iAction)) {
                return false;
            }
            drop(objData, mndDestination.getChildCount(), iAction);
            return true;
        } catch (Exception ex) {
            MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        } finally {
            if (!mbDragging) {
                pathSource = null;
            }
        }
    }

    public void dragDropEnd(DragSourceDropEvent e) {
        mbDragging = false;
        pathSource = null;
    }

    /** Copy and move as allowed; only onto a node that allows children and is none of the dragged nodes. */
    public boolean isDropAllowed(Object objData, int iAction) {
        int iAllowed = (mbAllowCopy ? DnDConstants.ACTION_COPY : 0) | (mbAllowMove ? DnDConstants.ACTION_MOVE : 0);
        if ((iAction & iAllowed) == 0 || !mndDestination.getAllowsChildren()) {
            return false;
        }
        if (objData instanceof TreePath[]) {
            for (TreePath path : (TreePath[]) objData) {
                if (path.getLastPathComponent() == mndDestination) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Moves the dragged nodes under the destination, from the child index given on, leaving out an ancestor of it; they stay selected. */
    protected void drop(Object objData, int iLocation, int iAction) throws Exception {
        if (!(objData instanceof TreePath[])) {
            return;
        }
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        Vector vtMoved = new Vector();
        for (TreePath path : (TreePath[]) objData) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (nd.isNodeDescendant(mndDestination) || nd.getParent() == null) {
                continue;
            }
            if (nd.getParent() == mndDestination && mndDestination.getIndex(nd) < iLocation) {
                iLocation--;
            }
            model.removeNodeFromParent(nd);
            model.insertNodeInto(nd, mndDestination, Math.min(iLocation++, mndDestination.getChildCount()));
            vtMoved.addElement(new TreePath(model.getPathToRoot(nd)));
        }
        if (!vtMoved.isEmpty()) {
            setSelectionPaths((TreePath[]) vtMoved.toArray(new TreePath[0]));
        }
    }
}
