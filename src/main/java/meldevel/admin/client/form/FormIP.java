/*
 * Extends the simple list form with a member panel for users and groups and with manual reordering
 * of the table rows. buildForm loads the panel's choices and wires the First, Up, Down and Last
 * buttons; each moves the selected row and then calls updateOrder, which sends every visible row's
 * first column and new position to the server in one request. A row keeps its user and group
 * vectors in columns 6 and 7: fillRowData writes them from the request after the base class fills
 * the row, and fillDetailValue shows them again when the row is selected. The add, modify and
 * search requests carry the panel's selections.
 */
package meldevel.admin.client.form;

import com.meldevel.swing.MessageBox;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.util.CollectionUtil;
import com.meldevel.util.Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import meldevel.admin.client.AppClient;
import meldevel.admin.client.AppSimpleListForm;

public class FormIP extends AppSimpleListForm {
  /**
   * Assigned only in buildForm from the "Member" control, so it stays null until buildForm has
   * run.
   */
  private PanelMemberPermission pnlMember;

  public FormIP() throws Exception {
    jbInit();
  }

  /**Component initialization*/
  public void buildForm() throws Exception
  {
    super.buildForm();
    pnlMember = (PanelMemberPermission) getFormData().getControl("Member");
    // Combo data must be loaded before getComboData reads the "MEMBER_PERMISSION" list.
    getFormAssistant().ensureComboDataFilled(getConfig());
    pnlMember.setData(getFormAssistant().getComboData("MEMBER_PERMISSION"), true);

    ((AbstractButton) getFormData().getControl("First")).addActionListener(
        new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int iselected = tblItemList.getSelectedRow();
          // An index of -1 means no selection and 0 means the row is already first; both return
          // without sending an order update.
          if (iselected <= 0) {
            return;
          }
          Vector vtSelected = tblItemList.getRow(iselected);
          tblItemList.deleteRow(iselected);
          // Delete then insert at 0: with row 3 selected, it becomes row 0 and old rows 0 to 2
          // shift down to 1 to 3.
          tblItemList.insertRow(0, vtSelected);
          // Keeps the selection on the moved row so the next click moves the same item.
          tblItemList.changeSelectedRow(0);
          updateOrder();
        }
        }
    );
    ((AbstractButton) getFormData().getControl("Up")).addActionListener(
        new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int iselected = tblItemList.getSelectedRow();
          if (iselected <= 0) {
            return;
          }
          Vector vtSelected = tblItemList.getRow(iselected);
          tblItemList.deleteRow(iselected);
          // With row 2 selected, it trades places with row 1.
          tblItemList.insertRow(iselected - 1, vtSelected);
          tblItemList.changeSelectedRow(iselected - 1);
          updateOrder();
        }
        }
    );
    ((AbstractButton) getFormData().getControl("Down")).addActionListener(
        new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int iselected = tblItemList.getSelectedRow();
          // The last row cannot move down: with 5 rows, index 4 returns early, as does -1.
          if (iselected < 0 || iselected >= tblItemList.getRowCount() - 1) {
            return;
          }
          Vector vtSelected = tblItemList.getRow(iselected);
          tblItemList.deleteRow(iselected);
          tblItemList.insertRow(iselected + 1, vtSelected);
          tblItemList.changeSelectedRow(iselected + 1);
          updateOrder();
        }
        }
    );
    ((AbstractButton) getFormData().getControl("Last")).addActionListener(
        new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int iselected = tblItemList.getSelectedRow();
          if (iselected < 0 || iselected >= tblItemList.getRowCount() - 1) {
            return;
          }
          Vector vtSelected = tblItemList.getRow(iselected);
          tblItemList.deleteRow(iselected);
          tblItemList.addRow(vtSelected);
          // After the delete and addRow the count is back to its old value, so the appended row
          // sits at count - 1.
          tblItemList.changeSelectedRow(tblItemList.getRowCount() - 1);
          updateOrder();
        }
        }
    );
  }

  protected void fillDetailValue()
      throws Exception {
    super.fillDetailValue();
    int iSelected = tblItemList.getSelectedRow();
    if (iSelected >= 0) {
      Vector vtRowData = tblItemList.getRow(iSelected);
      // Columns 6 and 7 hold the user and group vectors that fillRowData stored.
      pnlMember.selectItem((Vector)vtRowData.elementAt(6), "U");
      pnlMember.selectItem((Vector)vtRowData.elementAt(7), "G");

      String strStatus = getFormData().getFieldString("STATUS");
      // Status "2" disables modify and remove; any other status lets checkPermission decide which
      // buttons are enabled.
      if(strStatus.equals("2"))	{
        pnlButton.btnModify.setEnabled(false);
        pnlButton.btnRemove.setEnabled(false);
      }
      else	{
        pnlButton.checkPermission();
      }
    }
    else  {
      pnlButton.btnModify.setEnabled(false);
      pnlButton.btnRemove.setEnabled(false);
    }
  }

  protected void fillDefaultValue()
      throws Exception {
    super.fillDefaultValue();
    pnlMember.selectItem(null);
  }

  protected void clearDetailValue() throws Exception
  {
    super.clearDetailValue();
    pnlMember.selectItem(null);
  }

  public void fillRowData(Vector vtRowData, Packet request, Packet response)
      throws Exception
  {
    super.fillRowData(vtRowData, request, response);
    // Pads the row with nulls up to 8 elements, or cuts it to 8, so setElementAt on 6 and 7 cannot
    // go out of range.
    vtRowData.setSize(8);

    // A modify with unchanged members has no "User" entry, so columns 6 and 7 keep whatever
    // setSize left.
    if (request.getObject("User") != null) {
      vtRowData.setElementAt(request.getObject("User"), 6);
      vtRowData.setElementAt(request.getObject("Group"), 7);
    }
  }

  private void fillMemberToRequest(Packet request) {
    Vector vtUser = pnlMember.getSelectedItem("U");
    Vector vtGroup = pnlMember.getSelectedItem("G");
    // Each selection is passed through filterUnique2DVector with column 0 as the key before it
    // goes into the request.
    request.setObject("User",
                      CollectionUtil.filterUnique2DVector(vtUser,
        new int[] {
        0}
        )
        );
    request.setObject("Group",
                      CollectionUtil.filterUnique2DVector(vtGroup,
        new int[] {
        0}
        )
        );
  }

  public Packet prepareAddRequest() throws Exception {
    Packet request = super.prepareAddRequest();
    fillMemberToRequest(request);
    // ORD is the current row count: with 4 rows it is "4", the position the new row takes at the
    // end and the same index updateOrder would give it.
    request.setString("ORD", String.valueOf(tblItemList.getRowCount()));
    return request;
  }

  public Packet prepareModifyRequest() throws Exception
  {
    Packet request = super.prepareModifyRequest();
    // Members are sent only when the panel reports a change, which also leaves the row's stored
    // member columns untouched in fillRowData.
    if (pnlMember.isChanged()) {
      fillMemberToRequest(request);
    }
    return request;
  }

  public Packet prepareSearchRequest()
      throws Exception {
    Packet request = super.prepareSearchRequest();
    fillMemberToRequest(request);
    return request;
  }

  public void updateOrder()	{
    // Uses the rows currently shown: three rows give [col0, "0"], [col0, "1"], [col0, "2"].
    Vector vtData = tblItemList.getFilteredData();
    Vector vtIP = new Vector();
    for (int iIndex = 0; iIndex < vtData.size(); iIndex++) {
      Vector vtIPRow = new Vector();
      vtIPRow.addElement( ( (Vector) vtData.elementAt(iIndex)).elementAt(0));
      vtIPRow.addElement(String.valueOf(iIndex));
      vtIP.addElement(vtIPRow);
    }
    try	{
      Packet request = TransportFactory.createPacket();
      request.setVector("IP_LIST", vtIP);
      AppClient.sendRequest("IPBean", "updateOrder", request);
    }
    catch (Exception e) {
      e.printStackTrace();
      MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
      dispose();
    }
  }
}
