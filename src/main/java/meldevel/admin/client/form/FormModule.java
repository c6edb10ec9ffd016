/*
 * Maintains a tree of modules, module groups and separators and keeps it in step with the server
 * through ModuleBean insert, update, delete and updateStructure requests. The constructor fills
 * the tree from the OBJECT_STRUCTURE combo data. Each node's user object is a row vector (0 id, 1
 * type "M", "G" or "S", 2 description, 5 name, 7 a group's children), while the root holds a
 * localized String. Selecting a node loads its row into the detail form through fillDetailValue,
 * and the control-button panel then drives add, modify and remove, gated by validateInput and
 * onChangeAction. Each reorder (drag and drop, Up/Down or remove) sends one parent's full ordered
 * child id list, and modify and remove also reload permissions and the main menu state.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.Dictionary;
import com.meldevel.swing.ControlButtonListener;
import com.meldevel.swing.DnDTree;
import com.meldevel.swing.JXCheckList;
import com.meldevel.swing.JXCombo;
import com.meldevel.swing.JXFrame;
import com.meldevel.swing.JXPopupButton;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.PanelControlButton;
import com.meldevel.swing.Skin;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.util.AppException;
import com.meldevel.util.Global;
import com.meldevel.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import meldevel.admin.client.AppClient;
import meldevel.admin.client.PermissionUpdatable;

/**
 * The form passes itself to pnlButton's constructor and implements ControlButtonListener, so the
 * panel's buttons lead into this class's validateInput, onChangeAction, add, modify and remove.
 */
public class FormModule extends JXFrame implements ControlButtonListener {
	/**
	 * Node icons chosen by the renderer in jbInit from row element 1 (the type) and element 4,
	 * where "0" picks the disabled variant and "2" the system variant.
	 */
	public static final Icon iconModule = AppClient.getIcon("resource/meldevel/admin/client/image/Module.gif");
	public static final Icon iconGroupModule = AppClient.getIcon("resource/meldevel/admin/client/image/GroupModule.gif");
	public static final Icon iconDisabledModule = AppClient.getIcon("resource/meldevel/admin/client/image/ModuleDisabled.gif");
	public static final Icon iconDisabledGroupModule = AppClient.getIcon("resource/meldevel/admin/client/image/GroupModuleDisabled.gif");
	public static final Icon iconSystemModule = AppClient.getIcon("resource/meldevel/admin/client/image/ModuleSystem.gif");
	public static final Icon iconSystemGroupModule = AppClient.getIcon("resource/meldevel/admin/client/image/GroupModuleSystem.gif");
	public static final Icon iconSeparator = AppClient.getIcon("resource/meldevel/admin/client/image/Separator.gif");
	/**
	 * Type of node the next add creates, "M" or "G". The Module and ModuleGroup menu items set it
	 * before clicking btnAdd, and an add-copy overwrites it with mstrModuleType.
	 */
	private String mstrAddModuleType = "M";
	/**
	 * Type (element 1) of the selected row, refreshed by fillDetailValue and sent as OBJ_TYPE by
	 * modify.
	 */
	private String mstrModuleType = "M";
	/**
	 * Tree subclass whose drag-and-drop overrides send the resulting child order to the server.
	 */
	private DnDTree treeModule = new DnDTree() {
		// Separators always read "Separator". Other rows read as element 5, a dash, then element
		// 2, so name "Users" with description "User admin" shows "Users - User admin".
		public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf,
										 int row, boolean hasFocus) {
			if (value instanceof DefaultMutableTreeNode) {
				Object objUserObject = ((DefaultMutableTreeNode) value).getUserObject();
				if (objUserObject instanceof Vector) {
					Vector vt = (Vector) objUserObject;
					if (vt.elementAt(1).equals("S")) {
                        return "Separator";
					} else {
						return vt.elementAt(5) + " - " + vt.elementAt(2);
					}
				}
			}
			// The root's String user object falls through to the default text.
			return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
		}

		// Only the root holds a String, so a language switch re-reads AllModules from the new
		// dictionary and repaints just that node.
		public void updateLanguage(Dictionary dic) {
			if (getRoot().getUserObject() instanceof String) {
				getRoot().setUserObject(dic.getString("AllModules"));
				((DefaultTreeModel) getModel()).nodeChanged(getRoot());
			}
		}

		public void dragDropEnd(DragSourceDropEvent dsde) {
			// The superclass finishes its own drag handling first, and then the destination
			// parent's full child order is resent.
			super.dragDropEnd(dsde);
			try {
				Vector vtChildID = new Vector();
				String strParentID = "";
				DefaultMutableTreeNode ndParent = null;
				// With no destination path, the children of the root are saved with an empty
				// PARENT_ID.
				if (pathDestination == null) {
					ndParent = treeModule.getRoot();
				} else {
					ndParent = (DefaultMutableTreeNode) pathDestination.getLastPathComponent();
					// Level 0 is the root, whose user object is a String and not a row vector, so
					// it can't be cast.
					if (ndParent.getLevel() != 0) {
						strParentID = StringUtil.nvl(((Vector) ndParent.getUserObject()).elementAt(0), "");
					} else {
						strParentID = "";
					}
				}
				for (int iIndex = 0; iIndex < ndParent.getChildCount(); iIndex++) {
					DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) ndParent.getChildAt(iIndex);
					// Every child must hold a row vector; its element 0 is the id, with null
					// turned into "".
					vtChildID.addElement(StringUtil.nvl(((Vector) ndChild.getUserObject()).elementAt(0), ""));
				}
				Packet request = TransportFactory.createPacket();
				request.setString("PARENT_ID", strParentID);
				request.setVector("OBJECT", vtChildID);
				AppClient.sendRequest("ModuleBean", "updateStructure", request);
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				// Any failure here also disposes the whole enclosing form, not just the tree.
				FormModule.this.dispose();
			}
		}

		// Refuses what the superclass refuses, refuses dragging the root or dragging a node into
		// its own subtree, and finally asks the user to confirm.
		public boolean isDropAllowed(Object obj, int iAction) {
			String strDestinationModuleName = "";
			// The destination name is read before the checks so both the refusal and the confirm
			// messages can quote it; a root destination yields its localized label.
			Object objDestination = mndDestination.getUserObject();
			if (objDestination instanceof Vector) {
				strDestinationModuleName = (String) ((Vector) objDestination).elementAt(2);
			} else {
                strDestinationModuleName = StringUtil.nvl(objDestination, "");
			}

			if (!super.isDropAllowed(obj, iAction)) {
				return false;
			}
			if (pathSource != null && pathSource.length > 0) {
				int iIndex = 0;
				while (iIndex < pathSource.length) {
					// A source passes only if it has a parent (it is not the root) and the
					// destination is not inside it. For example, dragging group A onto its own
					// child A/B makes A.isDescendant(A/B) true, so the drop is refused with a
					// message naming A and B.
					if (pathSource[iIndex].getParentPath() != null && !pathSource[iIndex].isDescendant(pathDestination)) {
						iIndex++;
						continue;
					}
					DefaultMutableTreeNode nd = (DefaultMutableTreeNode) pathSource[iIndex].getLastPathComponent();
					String strName;
					if (nd.getUserObject() instanceof Vector) {
						strName = (String) ((Vector) nd.getUserObject()).elementAt(2);
					} else {
						strName = StringUtil.nvl(nd.getUserObject(), "");
					}
					MessageBox.showMessageDialog(this,
							getDictionary().getString("Message.MoveModuleToItsChild",strName,strDestinationModuleName), Global.APP_NAME, JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}
			// Any answer other than Yes, including closing the dialog, cancels the drop.
			if (JOptionPane.YES_OPTION != MessageBox.showConfirmDialog(this,
					getDictionary().getString("Confirm.MoveModule", strDestinationModuleName),
					Global.APP_NAME, JOptionPane.YES_NO_OPTION)) {
				return false;
			}
			return true;
		}

		// Builds the destination parent's final child order and saves it first; super.drop is
		// reached only after the server accepted that order.
		protected void drop(Object obj, int iLocation, int iAction) throws Exception {
			try {
				Vector vtChildID = new Vector();
				String strParentID = "";
				DefaultMutableTreeNode ndParent = null;
				if (pathDestination == null) {
					ndParent = treeModule.getRoot();
				} else {
					ndParent = (DefaultMutableTreeNode) pathDestination.getLastPathComponent();
					// A path count of 1 means the root, which keeps PARENT_ID empty.
					if (pathDestination.getPathCount() > 1) {
						if (ndParent.getUserObject() instanceof Vector) {
							strParentID = StringUtil.nvl(((Vector) ndParent.getUserObject()).elementAt(0), "");
						}
					}
				}
				for (int iIndex = 0; iIndex < ndParent.getChildCount(); iIndex++) {
					DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) ndParent.getChildAt(iIndex);
					vtChildID.addElement(StringUtil.nvl(((Vector) ndChild.getUserObject()).elementAt(0), ""));
				}
				// Dragged ids are inserted at consecutive slots starting at iLocation. With
				// children [A, B, C], iLocation 1 and dragged X and Y, the list becomes [A, X, Y,
				// B, C].
				TreePath[] paths = (TreePath[]) obj;
				for (int iIndex = 0; iIndex < paths.length; iIndex++) {
					if (pathSource != null) {
						// This is the same filter isDropAllowed applies, indexed in step with
						// paths.
						if (pathSource[iIndex].getParentPath() != null && !pathSource[iIndex].isDescendant(pathDestination)) {
							DefaultMutableTreeNode ndSource = (DefaultMutableTreeNode) paths[iIndex].getLastPathComponent();
							vtChildID.insertElementAt(StringUtil.nvl(((Vector) ndSource.getUserObject()).elementAt(0), ""),
									iLocation + iIndex);
						}
					} else {
						DefaultMutableTreeNode ndSource = (DefaultMutableTreeNode) paths[iIndex].getLastPathComponent();
						vtChildID.insertElementAt(StringUtil.nvl(((Vector) ndSource.getUserObject()).elementAt(0), ""),
								iLocation + iIndex);
					}
				}
				Packet request = TransportFactory.createPacket();
				request.setString("PARENT_ID", strParentID);
				request.setVector("OBJECT", vtChildID);
				AppClient.sendRequest("ModuleBean", "updateStructure", request);
			} catch (Exception e) {
				e.printStackTrace();
				MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
				// A failed save returns here, before super.drop runs.
				return;
			}
			super.drop(obj, iLocation, iAction);
		}
	};
	/**
	 * Button panel whose plain Add button is swapped for the AddPopup menu button, which offers
	 * module, group and separator entries.
	 */
	private PanelControlButton pnlButton = new PanelControlButton(this) {
		public void setNormalState() {
			super.setNormalState();
			// Each return to the normal state takes btnAdd out and puts AddPopup back at position
			// 0.
			super.remove(btnAdd);
			super.add((JXPopupButton)getFormData().getControl("AddPopup"), 0);
		}

		public void completeAdd() {
			// In continuous-add mode, finishing an add re-clicks the menu item for the last added
			// type, so the next add starts with the same type through the menu listeners in
			// jbInit.
			if (isCountinuousAdding()) {
				if (mstrAddModuleType.equals("M")) {
					((JMenuItem)getFormData().getControl("Module")).doClick();
				} else if (mstrAddModuleType.equals("G")) {
					((JMenuItem)getFormData().getControl("ModuleGroup")).doClick();
				}
			}
		}

	};
	/**
	 * Rights check list, visible only while a module (type "M") is selected or being edited.
	 */
	private JXCheckList tblRight;
	/**
	 * STATUS combo; a value of "2" keeps the fields read-only and disables Save in onChangeAction.
	 */
	private JXCombo cboStatus;

	/**
	 * Returns the single pnlButton built with this form rather than a new panel.
	 */
	public PanelControlButton createControlButton() {
		return pnlButton;
	}

	public DnDTree createTreeModule() {
		return treeModule;
	}

	/**
	 * Order matters here. jbInit builds the form and controls before combo data is loaded, and the
	 * tree is filled before row 0 is selected; that selection fires fillDetailValue for the root
	 * and leaves modify, copy and remove disabled.
	 */
	public FormModule() throws Exception {
		setTransmitter(AppClient.transmitter);
		jbInit();
		getFormAssistant().ensureComboDataFilled(getConfig());
		DefaultMutableTreeNode ndRoot = new DefaultMutableTreeNode();
		// The root holds a plain String, which is how the rest of the code tells it apart from row
		// vectors.
		ndRoot.setUserObject(getDictionary().getString("AllModules"));
		buildModuleTree(ndRoot, getFormAssistant().getComboData("OBJECT_STRUCTURE"));
		treeModule.setRoot(ndRoot);
		treeModule.setSelectionRow(0);
	}

	public void jbInit() throws Exception {
		//init control
		buildForm();
		tblRight = (JXCheckList) getFormData().getControl("RIGHT");
		cboStatus = (JXCombo) getFormData().getField("STATUS");
		pnlButton.setNormalState();
		// Starts in the idle state, with fields disabled and the tree enabled.
		onChangeAction(0, 0);
		// 'U' marks the modify permission, 'I' the add permission
		((JButton) getFormData().getControl("Up")).setEnabled(getPermission().indexOf('U') >= 0);
		((JButton) getFormData().getControl("Down")).setEnabled(getPermission().indexOf('U') >= 0);
		// A toggle click count of 0 stops double-clicks from expanding nodes, leaving double-click
		// to the modify shortcut added below.
		treeModule.setToggleClickCount(0);
		treeModule.setShowsRootHandles(true);
		treeModule.setAllowCopy(false);
		TreeCellRenderer renderer = new DefaultTreeCellRenderer() {
			public Dimension getPreferredSize() {
				// Every row is drawn 19 pixels high, whatever its icon.
				return new Dimension(super.getPreferredSize().width, 19);
			}

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
														  boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode) value;
				if (nd.getUserObject() instanceof Vector) {
					Icon icon = null;
					Vector vt = (Vector) nd.getUserObject();
					// Rows of type "G" or "M" get the group or module icon, with element 4 "0" or
					// "2" picking the disabled or system variant; any other type, such as "S",
					// gets the separator icon.
					if ("G".equals(vt.elementAt(1))) {
						if ("0".equals(vt.elementAt(4))) {
							icon = iconDisabledGroupModule;
						} else if ("2".equals(vt.elementAt(4))) {
							icon = iconSystemGroupModule;
						} else {
							icon = iconGroupModule;
						}
					} else if ("M".equals(vt.elementAt(1))) {
						if ("0".equals(vt.elementAt(4))) {
							icon = iconDisabledModule;
						} else if ("2".equals(vt.elementAt(4))) {
							icon = iconSystemModule;
						} else {
							icon = iconModule;
						}
					} else {
						icon = iconSeparator;
					}
					setIcon(icon);
					setDisabledIcon(icon);
				} else {
					// The String root is drawn with the system group icon.
					setIcon(iconSystemGroupModule);
					setDisabledIcon(iconSystemGroupModule);
				}
				return this;
			}
		};
		treeModule.setCellRenderer(renderer);
		// Drag moves need the 'U' permission, and copies by drag are never allowed.
		treeModule.setAllowMove(getPermission().indexOf('U') >= 0);
		((DefaultTreeModel) treeModule.getModel()).setAsksAllowsChildren(true);
		//construct popupadd
		pnlButton.add((JXPopupButton)getFormData().getControl("AddPopup"), 0);
		((JXPopupButton)getFormData().getControl("AddPopup")).setEnabled(getPermission().indexOf('I') >= 0);
		// The popup menu is skinned on its own, in addition to the frame.
		Skin.applySkin(((JXPopupButton)getFormData().getControl("AddPopup")).popupMenu);
		Skin.applySkin(this);

		//add event
		((JButton) getFormData().getControl("Up")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(-1);
			}
		});
		((JButton) getFormData().getControl("Down")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(+1);
			}
		});
		((JMenuItem)getFormData().getControl("Module")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mstrAddModuleType = "M";
				// The type has to be set before btnAdd fires, because onChangeAction and add read
				// mstrAddModuleType.
				pnlButton.btnAdd.doClick();
			}
		});
		((JMenuItem)getFormData().getControl("ModuleGroup")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mstrAddModuleType = "G";
				pnlButton.btnAdd.doClick();
			}
		});
		((JMenuItem)getFormData().getControl("ModuleSeparator")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Separators skip the edit cycle and go straight to the server and the tree.
				addSeparator();
			}
		});
		treeModule.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A double-click with a selection presses btnModify, which does nothing while that
				// button is disabled, so fillDetailValue's button states still apply.
				if (e.getClickCount() > 1) {
					TreePath path = treeModule.getSelectionPath();
					if (path != null) {
						pnlButton.btnModify.doClick();
					}
				}
			}
		});
		treeModule.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Every selection change reloads the detail form and the button states.
				fillDetailValue();
			}
		});
	}


	/**
	 * Loads the selected row into the form and sets the rights list and the row-specific buttons.
	 * The root or an empty selection clears the form instead.
	 */
	private void fillDetailValue() {
		TreePath path = treeModule.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (nd != treeModule.getRoot()) {
				Vector vtRow = (Vector) nd.getUserObject();
				try {
					getFormData().loadFieldValue(vtRow);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The type is stored for modify and onChangeAction, which need it after the
				// selection is locked.
				mstrModuleType = (String) vtRow.elementAt(1);
				if (mstrModuleType.equals("M")) {
					tblRight.setVisible(true);
				} else {
					tblRight.setVisible(false);
				}
				// checkPermission resets the buttons from permissions first, so the row-specific
				// disabling below has to come after it.
				pnlButton.checkPermission();
				// Rows whose element 4 is "2" can't be modified or removed, and separators can't
				// be modified or copied.
				if (vtRow.elementAt(4).equals("2")) {
					pnlButton.btnModify.setEnabled(false);
					pnlButton.btnRemove.setEnabled(false);
				} else if (mstrModuleType.equals("S")) {
					pnlButton.btnModify.setEnabled(false);
					pnlButton.btnAddCopy.setEnabled(false);
				}
				((DefaultTreeModel) treeModule.getModel()).nodeChanged(nd);
			} else {
				// The root has no row to show, so the form is cleared and every row action
				// disabled.
				tblRight.setVisible(false);
				pnlButton.btnAddCopy.setEnabled(false);
				pnlButton.btnModify.setEnabled(false);
				pnlButton.btnRemove.setEnabled(false);
				clearDetailValue();
			}
		} else {
			pnlButton.btnAddCopy.setEnabled(false);
			pnlButton.btnModify.setEnabled(false);
			pnlButton.btnRemove.setEnabled(false);
			clearDetailValue();
		}
	}

	private void clearDetailValue() {
		try {
			getFormData().clearFieldValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the selected node one slot up (-1) or down (+1) among its siblings and saves the
	 * parent's new order. A first child moved by -1 gets index -1 and nothing happens.
	 */
	public void move(int iDifference) {
		try {
			TreePath path = treeModule.getSelectionPath();
			if (path != null) {
				DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (nd != treeModule.getRoot()) {
					DefaultMutableTreeNode ndParent = (DefaultMutableTreeNode) nd.getParent();
					int iIndex = ndParent.getIndex(nd);
					iIndex += iDifference;
					if (iIndex >= 0 && iIndex < ndParent.getChildCount()) {
						((DefaultTreeModel) treeModule.getModel()).removeNodeFromParent(nd);
						((DefaultTreeModel) treeModule.getModel()).insertNodeInto(nd, ndParent, iIndex);
						// Removing the node from the model drops its selection, so the path is
						// rebuilt with the same parent and added back.
						treeModule.addSelectionPath(path.getParentPath().pathByAddingChild(nd));
						//save tree
						Packet request = TransportFactory.createPacket();
						String strParentID = "";
						// Top-level nodes are saved with an empty PARENT_ID.
						if (ndParent != treeModule.getRoot() && ndParent.getUserObject() != null) {
							if (ndParent.getUserObject() instanceof Vector) {
								strParentID = StringUtil.nvl(((Vector) ndParent.getUserObject()).elementAt(0), "");
							}
						}
						request.setString("PARENT_ID", strParentID);
						Vector vtChildID = new Vector();
						for (int iChildIndex = 0; iChildIndex < ndParent.getChildCount(); iChildIndex++) {
							vtChildID.addElement(StringUtil.nvl(((Vector)((DefaultMutableTreeNode) ndParent.getChildAt(iChildIndex))
									.getUserObject()).elementAt(0), ""));
						}
						request.setVector("OBJECT", vtChildID);
						AppClient.sendRequest("ModuleBean", "updateStructure", request);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returning false blocks the requested action.
	 */
	public boolean validateInput(int iOldAction, int iNewAction) {
		// 1: add, 2: modify, 3: delete, 6: save, 9: add copy
		if (iNewAction == 2 || iNewAction == 9 || iNewAction == 3) {
			// Modify, copy and delete need a non-empty tree and at least one selected node; only
			// delete accepts several.
			if (treeModule.getRowCount() == 0 || treeModule.getSelectionCount() <= 0) {
				return false;
			}
			if (iNewAction != 3 && treeModule.getSelectionCount() > 1) {
				return false;
			}
			// The lead selection must not be the root, which has no row behind it.
			if (treeModule.getSelectionPath().getLastPathComponent() == treeModule.getRoot()) {
				return false;
			}
		}
		if (((iOldAction == 1) ||
			(iOldAction == 9) ||
			(iOldAction == 2)) &&
			(iNewAction == 6)) {
			// A save that follows add, copy or modify must first pass the form helper's field
			// checks.
			if (!helper.validateInput()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Switches the form between idle browsing (0) and editing (1, 2, 9), enabling either the tree
	 * or the fields.
	 */
	public void onChangeAction(int iOldAction, int iNewAction) {
		// 0: no action, 1: add, 2: modify, 9: add copy
		if (iNewAction == 0) {
			getFormData().setFieldEnabled(false);
			((JButton) getFormData().getControl("Up")).setEnabled(getPermission().indexOf('U') >= 0);
			((JButton) getFormData().getControl("Down")).setEnabled(getPermission().indexOf('U') >= 0);
			treeModule.setEnabled(true);
			treeModule.requestFocus();
		} else if (iNewAction == 9 ||
				iNewAction == 1 ||
				iNewAction == 2) {
			// For an add the rights list follows the chosen add type; modify and copy follow the
			// selected row's type.
			if ((iNewAction == 1 ? mstrAddModuleType : mstrModuleType).equals("M")) {
				tblRight.setVisible(true);
			} else {
				tblRight.setVisible(false);
			}
			if (iNewAction == 9) {
				// A copy takes the source's type so that add inserts a node of the same kind.
				mstrAddModuleType = mstrModuleType;
			} else if (iNewAction == 1) {
				// A plain add starts from empty fields, while copy and modify keep the loaded row.
				clearDetailValue();

			}
			String strStatus = StringUtil.nvl(cboStatus.getSelectedValue(), "");
			// A STATUS value of "2" keeps the fields disabled and also disables Save.
			if (!strStatus.equals("2")) {
				getFormData().setFieldEnabled(true);
			} else {
				pnlButton.btnSave.setEnabled(false);
			}
			// The tree is locked while editing, so the selection that add and modify read can't
			// change.
			treeModule.setEnabled(false);
			getFormData().getLayout("Detail").transferFocus();
		}
	}

	/**
	 * Returns the id of the group a new node goes into. A selected group is its own parent, and a
	 * selected module or separator gives its parent's id. Top-level nodes, the root and no
	 * selection all give "".
	 */
	private String getParentID() {
		DefaultMutableTreeNode nd = null;
		TreePath path = treeModule.getSelectionPath();
		if (path != null && path.getParentPath() != null) {
			nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (nd.getUserObject() instanceof Vector) {
				Vector vtRow = (Vector) nd.getUserObject();
				if (!vtRow.elementAt(1).equals("G")) {
					nd = (DefaultMutableTreeNode) nd.getParent();
					if (nd.getUserObject() instanceof Vector) {
						vtRow = (Vector) nd.getUserObject();
					} else {
						vtRow = null;
					}
				}
				if (vtRow != null) {
					return StringUtil.nvl(vtRow.elementAt(0), "");
				}
			}
		} else {
			nd = treeModule.getRoot();
		}
		return "";
	}

	/**
	 * Returns the type of the selected row, or "" when the root or nothing is selected.
	 */
	private String getParentType() {
		DefaultMutableTreeNode nd = null;
		TreePath path = treeModule.getSelectionPath();
		if (path != null && path.getParentPath() != null) {
			nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (nd.getUserObject() instanceof Vector) {
				Vector vtRow = (Vector) nd.getUserObject();
				if (vtRow != null) {
					return StringUtil.nvl(vtRow.elementAt(1), "");
				}
			}
		} else {
			nd = treeModule.getRoot();
		}
		return "";
	}

	/**
	 * Returns the id of the selected row, or "" for the root or no selection.
	 */
	private String getModuleID() {
		DefaultMutableTreeNode nd = null;
		TreePath path = treeModule.getSelectionPath();
		if (path != null) {
			nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (nd.getUserObject() instanceof Vector) {
				Vector vtRow = (Vector) nd.getUserObject();
				return StringUtil.nvl(vtRow.elementAt(0), "");
			}
		}
		return "";
	}

	/**
	 * Inserts a separator on the server at once, with no form edit, builds its row in the usual
	 * element layout and appends it as the last child of the parent that getParentID chose.
	 */
	public void addSeparator() {
		try {
			//insert database
			Packet request = TransportFactory.createPacket();
			request.setString("PARENT_ID", getParentID());
			request.setString("OBJ_TYPE", "S");
			// The current time in milliseconds gives each separator a distinct NAME.
			request.setString("NAME", "Separator" + String.valueOf(System.currentTimeMillis()));
			request.setString("DESCRIPTION", "Separator");
			request.setString("STATUS", "1");
			request.setString("INCLUDE_MENU", "1");
			Packet response = AppClient.sendRequest("ModuleBean", "insert", request);
			//create row data
			Vector vtModuleInfo = new Vector();
			//element 0
			vtModuleInfo.addElement(StringUtil.nvl(response.getString("OBJECT_ID"), ""));
			//element 1
			vtModuleInfo.addElement(StringUtil.nvl(request.getString("OBJ_TYPE"), ""));
			//element 2
			vtModuleInfo.addElement(StringUtil.nvl(response.getString("DESCRIPTION"), ""));
			//element 3
			vtModuleInfo.addElement(StringUtil.nvl(response.getString("STATUS"), ""));
			//element 4
			vtModuleInfo.addElement(StringUtil.nvl(response.getString("INCLUDE_MENU"), ""));
			//element 5
			vtModuleInfo.addElement(StringUtil.nvl(response.getString("NAME"), ""));
			//get the insert position, not the parent position
			DefaultMutableTreeNode nd = null;
			// Uses the same parent search as getParentID but keeps the node itself, falling back
			// to the root when nothing or the root is selected.
			TreePath path = treeModule.getSelectionPath();
			if (path != null && path.getParentPath() != null) {
				nd = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (nd.getUserObject() instanceof Vector) {
					Vector vtRow = (Vector) nd.getUserObject();
					if (!vtRow.elementAt(1).equals("G")) {
						nd = (DefaultMutableTreeNode) nd.getParent();
						vtRow = nd.getUserObject() instanceof Vector ? (Vector) nd.getUserObject() : null;
					}
				}
			} else {
				nd = treeModule.getRoot();
			}
			//insert a node into treeview
			((DefaultTreeModel) treeModule.getModel()).insertNodeInto(createTreeNode(vtModuleInfo), nd, nd.getChildCount());
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Inserts the form's fields under the parent getParentID chose, then appends the matching node
	 * to the tree and selects it.
	 */
	public boolean add() {
		try {
			//insert database
			Packet request = TransportFactory.createPacket();
			request.setString("PARENT_ID", getParentID());
			request.setString("OBJ_TYPE", mstrAddModuleType);
			// The form fields are written into the packet's data alongside PARENT_ID and OBJ_TYPE.
			getFormData().storeFieldValue(request.getData());
			Packet response = AppClient.sendRequest("ModuleBean", "insert", request);
			//create row data
			Vector vtModuleInfo = new Vector();
			// The row starts from the form's field values. Elements 0 and 1 are then overwritten
			// with the new id and the add type, so storeFieldValue has to fill at least two
			// elements or setElementAt throws.
			getFormData().storeFieldValue(vtModuleInfo);
			//element 0
			vtModuleInfo.setElementAt(response.getString("OBJECT_ID"), 0);
			//element 1
			vtModuleInfo.setElementAt(mstrAddModuleType, 1);
			//get the insert position, not the parent position
			DefaultMutableTreeNode nd = null;
			TreePath path = treeModule.getSelectionPath();
			if (path != null && path.getParentPath() != null) {
				nd = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (nd.getUserObject() instanceof Vector) {
					Vector vtRow = (Vector) nd.getUserObject();
					if (!vtRow.elementAt(1).equals("G")) {
						nd = (DefaultMutableTreeNode) nd.getParent();
						vtRow = nd.getUserObject() instanceof Vector ? (Vector) nd.getUserObject() : null;
					}
				}
			} else {
				nd = treeModule.getRoot();
			}
			//insert a node into treeview
			((DefaultTreeModel) treeModule.getModel()).insertNodeInto(createTreeNode(vtModuleInfo), nd, nd.getChildCount());
			// The new node was appended last, so getLastChild is that node; selecting it reloads
			// the form through fillDetailValue.
			treeModule.setSelectionPath(new TreePath(((DefaultMutableTreeNode) nd.getLastChild()).getPath()));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A reason beginning with MELDEVEL-00011 is shown as the module-exists message, and
			// any other error is shown as it is.
			if (e instanceof AppException && ((AppException) e).getReason().startsWith("MELDEVEL-00011")) {
				MessageBox.showMessageDialog(this, getDictionary().getString("Message.ModuleExisted"),
						Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			} else {
				MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			}
			// Focus goes back to the detail fields before false is returned.
			getFormData().getLayout("Detail").transferFocus();
			return false;
		}
	}

	/**
	 * Sends only the changed fields with the row's id and type, then copies every field value into
	 * the selected node's own row vector and repaints it.
	 */
	public boolean modify() {
		try {
			//update database
			Packet request = TransportFactory.createPacket();
			request.setString("OBJECT_ID", getModuleID());
			request.setString("OBJ_TYPE", mstrModuleType);
			getFormData().storeChangedFieldValue(request.getData());
			Packet response = AppClient.sendRequest("ModuleBean", "update", request);
			TreePath path = treeModule.getSelectionPath();
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) path.getLastPathComponent();
			Vector vtModuleInfo = (Vector) nd.getUserObject();
			getFormData().storeFieldValue(vtModuleInfo);
			((DefaultTreeModel) treeModule.getModel()).nodeChanged(nd);
			//retrieve Packet
			request = TransportFactory.createPacket();
			// After each successful update, permissions are reloaded and the main applet's menu
			// state is refreshed.
			response = AppClient.sendRequest("PermissionBean", "queryPermissionData", request);
			AppClient.setPermissionInfo((Vector) response.getReturn());
			((PermissionUpdatable) AppClient.getMainApplet()).updateMenuState();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException && ((AppException) e).getReason().startsWith("MELDEVEL-00011")) {
				MessageBox.showMessageDialog(this, getDictionary().getString("ModuleExisted"),
						Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			} else {
				MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			}
			getFormData().getLayout("Detail").transferFocus();
			return false;
		}
	}

	/**
	 * Deletes each selected non-root node on the server and from the tree, then saves the root's
	 * child order and reloads permissions.
	 */
	public boolean remove() {
		try {
			TreePath[] paths = treeModule.getSelectionPaths();
			if (paths.length > 0) {
				int iResult = MessageBox.showConfirmDialog(this, getDictionary().getString("ConfirmDelete"),
						Global.APP_NAME, JOptionPane.YES_NO_OPTION);
				// Only NO_OPTION cancels the removal here.
				if (iResult == JOptionPane.NO_OPTION) {
					return false;
				}
				for (int iIndex = 0; iIndex < paths.length; iIndex++) {
					DefaultMutableTreeNode nd = (DefaultMutableTreeNode) paths[iIndex].getLastPathComponent();
					if (nd != treeModule.getRoot()) {
						// A node with children stops the loop with a message, and any selected
						// nodes handled before it have already been deleted on the server.
						if (nd.getChildCount() > 0) {
							MessageBox.showMessageDialog(this, getDictionary().getString("ChildrenExisted"), Global.APP_NAME);
							return false;
						}
						Vector vtRow = (Vector) nd.getUserObject();
						Packet request = TransportFactory.createPacket();
						//element 00
						request.setString("OBJECT_ID", StringUtil.nvl(vtRow.elementAt(0), ""));
						AppClient.sendRequest("ModuleBean", "delete", request);
						//delete successfully
						//process children
						for (int iChildIndex = 0; iChildIndex < nd.getChildCount(); iChildIndex++) {
							DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) nd.getChildAt(iChildIndex);
							TreePath path = new TreePath(((DefaultTreeModel) treeModule.getModel()).getPathToRoot(ndChild));
							if (!treeModule.isPathSelected(path)) {
								((DefaultTreeModel) treeModule.getModel())
										.insertNodeInto(ndChild, treeModule.getRoot(),
												treeModule.getRoot().getChildCount() - 1);
								iChildIndex--;
							}
						}
						//delete selected rows from screen
						treeModule.setSelectionPath(paths[iIndex].getParentPath());
						((DefaultTreeModel) treeModule.getModel()).removeNodeFromParent(nd);
					}
				}
				//save tree
				Vector vtChildID = new Vector();
				// Only the root's child order is saved after removal, under an empty PARENT_ID.
				for (int iIndex = 0; iIndex < treeModule.getRoot().getChildCount(); iIndex++) {
					DefaultMutableTreeNode ndChild = (DefaultMutableTreeNode) treeModule.getRoot().getChildAt(iIndex);
					vtChildID.addElement(StringUtil.nvl(((Vector) ndChild.getUserObject()).elementAt(0), ""));
				}
				Packet request = TransportFactory.createPacket();
				request.setString("PARENT_ID", "");
				request.setVector("OBJECT", vtChildID);
				AppClient.sendRequest("ModuleBean", "updateStructure", request);
				//retrieve Packet
				Packet response = AppClient.sendRequest("PermissionBean", "queryPermissionData", TransportFactory.createPacket());
				AppClient.setPermissionInfo((Vector) response.getReturn());
				((PermissionUpdatable) AppClient.getMainApplet()).updateMenuState();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Appends one node per row of vtChild; groups recurse into their own children through
	 * createTreeNode.
	 */
	private void buildModuleTree(DefaultMutableTreeNode ndParent, Vector vtChild) {
		for (int iIndex = 0; iIndex < vtChild.size(); iIndex++) {
			Vector vtRow = (Vector) vtChild.elementAt(iIndex);
			ndParent.add(createTreeNode(vtRow));
		}
	}

	private DefaultMutableTreeNode createTreeNode(Vector vtRow) {
		DefaultMutableTreeNode ndChild = new DefaultMutableTreeNode(vtRow);
		// Only groups accept children, and with asksAllowsChildren set in jbInit this draws empty
		// groups as folders and modules as leaves.
		if (vtRow.elementAt(1).equals("G")) {
			ndChild.setAllowsChildren(true);
			// A group row with 8 or more elements loses element 7, so an 8-element row keeps 7
			// elements and its nested rows become child nodes.
			if (vtRow.size() >= 8) {
				// element 7 holds the group's children; detach it from the row
				buildModuleTree(ndChild, (Vector) vtRow.remove(7));
			}
		} else {
			ndChild.setAllowsChildren(false);
		}
		return ndChild;
	}

	/**
	 * This form has nothing to search, so it always reports success.
	 */
	public boolean search() {
		return true;
	}

	public void onClosing() {
		// The frame closes only when the button panel's exit returns true.
		if (pnlButton.exit()) {
			super.onClosing();
		}
	}

	/**
	 * Returns the permission string stored for this class name, which the form tests for 'U'
	 * (modify and move) and 'I' (add).
	 */
	public String getPermission() {
		return AppClient.getPermission(this.getClass().getName());
	}
}
