/*
 * Extends the simple list form with a member panel that picks the users and groups for each row.
 * buildForm loads the panel's choices; the selected row's columns 4 and 5 hold the user and group
 * vectors, which fillDetailValue shows and fillRowData writes from the request after the base
 * class fills the row. Add and search requests always carry the panel's selections, and modify
 * requests carry them only when they changed.
 */
package meldevel.admin.client.form;

import com.meldevel.transport.Packet;
import com.meldevel.util.CollectionUtil;

import java.util.Vector;

import meldevel.admin.client.AppSimpleListForm;

public class FormSchedule extends AppSimpleListForm
{
	/**
	 * Assigned only in buildForm from the "Member" control, so it stays null until buildForm has
	 * run.
	 */
	private PanelMemberSelection pnlMember;

	public FormSchedule() throws Exception
	{
		jbInit();
	}

	/**Component initialization*/
	public void buildForm() throws Exception
	{
		super.buildForm();
		pnlMember = (PanelMemberSelection)getFormData().getControl("Member");
		getFormAssistant().ensureComboDataFilled(getConfig());
		// The combo data must be loaded before the "MEMBER_PERMISSION" list is read into the
		// panel.
		pnlMember.setData(getFormAssistant().getComboData("MEMBER_PERMISSION"), true);
	}

	protected void fillDetailValue() throws Exception
	{
		super.fillDetailValue();
		int iSelected = tblItemList.getSelectedRow();
		if (iSelected >= 0)
		{
			Vector vtRowData = tblItemList.getRow(iSelected);
			pnlMember.selectItem((Vector)vtRowData.elementAt(4),"U");
			pnlMember.selectItem((Vector)vtRowData.elementAt(5),"G");

			String strStatus = getFormData().getFieldString("STATUS");
			// Status "2" disables modify and remove; otherwise checkPermission sets the buttons.
			if(strStatus.equals("2"))	{
				pnlButton.btnModify.setEnabled(false);
				pnlButton.btnRemove.setEnabled(false);
			}
			else	{
        pnlButton.checkPermission();
      }
		}
		else {
			pnlButton.btnModify.setEnabled(false);
			pnlButton.btnRemove.setEnabled(false);
		}
	}

	protected void fillDefaultValue() throws Exception
	{
		super.fillDefaultValue();
		pnlMember.selectItem(null);
	}

	protected void clearDetailValue() throws Exception
	{
		super.clearDetailValue();
		pnlMember.selectItem(null);
	}

	public void fillRowData(Vector vtRowData,Packet request,Packet response) throws Exception
	{
		super.fillRowData(vtRowData,request,response);
		// Pads or cuts the row to 6 elements so setElementAt on 4 and 5 cannot go out of range.
		vtRowData.setSize(6);

		// A "User" entry is present only when fillMemberToRequest ran; otherwise columns 4 and 5
		// keep what setSize left.
		if (request.getObject("User") != null)
		{
			vtRowData.setElementAt(request.getObject("User"),4);
			vtRowData.setElementAt(request.getObject("Group"),5);
		}
	}

	private void fillMemberToRequest(Packet request)
	{
		Vector vtUser = pnlMember.getSelectedItem("U");
		Vector vtGroup = pnlMember.getSelectedItem("G");
		// Each selection is passed through filterUnique2DVector keyed on column 0.
		request.setObject("User", CollectionUtil.filterUnique2DVector(vtUser,new int[]{0}));
		request.setObject("Group", CollectionUtil.filterUnique2DVector(vtGroup,new int[]{0}));
	}

	public Packet prepareAddRequest() throws Exception
	{
		Packet request = super.prepareAddRequest();
		fillMemberToRequest(request);
		return request;
	}

	public Packet prepareModifyRequest() throws Exception
	{
		Packet request = super.prepareModifyRequest();
		if (pnlMember.isChanged())
			fillMemberToRequest(request);
		return request;
	}

	public Packet prepareSearchRequest() throws Exception
	{
		Packet request = super.prepareSearchRequest();
		fillMemberToRequest(request);
		return request;
	}
}
