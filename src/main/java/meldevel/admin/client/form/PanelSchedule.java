/*
 * Edits a weekly schedule as a list of time ranges for each day, using two linked tables. Each
 * Week row can carry, at index 2, a vector of [start, end] rows. Selecting a day loads that vector
 * into the Time table, and the preset buttons rewrite it for every selected day. setValue and
 * getValue convert between these nested rows and flat rows of [day key, start, end...]. backup,
 * restore, isChanged and getChangedData all compare against a snapshot taken in that flat form.
 */
package meldevel.admin.client.form;

import com.meldevel.dictionary.Dictionary;
import com.meldevel.dictionary.ErrorDictionary;
import com.meldevel.swing.BuildHelper;
import com.meldevel.swing.ControlableValue;
import com.meldevel.swing.JXPanel;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.VectorTable;
import com.meldevel.util.CollectionUtil;
import com.meldevel.util.DateUtil;
import com.meldevel.util.Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PanelSchedule extends JXPanel implements ControlableValue
{
	/**
	 * Week table; element 0 of each row is the key matched in setValue and written out by
	 * getValue, and element 2, added on demand, holds that day's range rows.
	 */
	private VectorTable tblWeek;
	/**
	 * Time table; fillAccessTime gives it the range vector of the selected day, or an empty vector
	 * when no day is selected.
	 */
	private VectorTable tblTime;
	BuildHelper helper = new BuildHelper(this);
	/**
	 * Snapshot in getValue form, set by backup; bStored tells whether it is valid, since a null
	 * here also follows clearBackup.
	 */
	private Vector vtCurrentData = null;
	private boolean bStored = false;

	public PanelSchedule() throws Exception
	{
		helper.buildForm();
		tblWeek = (VectorTable) helper.formData.getControl("Week");
		tblTime = (VectorTable) helper.formData.getControl("Time");

		tblWeek.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips the intermediate events of a drag so the Time table is reloaded only once
				// the selection settles.
				if (e.getValueIsAdjusting())
				{
					return;
				}
				fillAccessTime();
			}
		});
		((AbstractButton) helper.formData.getControl("FullTime")).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fillFullTime();
			}
		});
		((AbstractButton) helper.formData.getControl("WorkingTime")).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fillWorkingTime();
			}
		});
		((AbstractButton) helper.formData.getControl("FreeTime")).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fillFreeTime();
			}
		});
		((AbstractButton) helper.formData.getControl("Clear")).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearTime();
			}
		});
		((AbstractButton) helper.formData.getControl("ApplyAll")).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				applyAllDay();
			}
		});

	}

	//Hiển thị thời gian được dùng
	public void fillAccessTime()
	{
		// Ends any open cell edit before the Time table is handed other data, so a half-typed
		// value is committed to the day that was being shown.
		if (tblTime.isEditing())
		{
			tblTime.getCellEditor().stopCellEditing();
		}

		if (tblWeek.getSelectedRow() < 0)
		{
			tblTime.setData(new Vector());
		}
		else
		{
			// With several days selected, only the row reported by getSelectedRow is shown.
			Vector vtRow = tblWeek.getRow(tblWeek.getSelectedRow());

			//Cột 2 là cột dữ liệu mở rộng
			if (vtRow.size() <= 2)
			{
				// Adds index 2 on first use so the elementAt(2) below has a vector to return.
				vtRow.addElement(new Vector());
			}
			tblTime.setData((Vector) vtRow.elementAt(2));
		}
	}

	//Chọn được sử dụng cả ngày
	public void fillFullTime()
	{
		// Applies to every selected day; with no selection the loop does nothing but the Time
		// table is still refreshed.
		int[] iSelected = tblWeek.getSelectedRows();

		for (int iIndex = 0; iIndex < iSelected.length; iIndex++)
		{
			Vector vtRow = tblWeek.getRow(iSelected[iIndex]);

			//Cột 2 là cột dữ liệu mở rộng
			if (vtRow.size() <= 2)
			{
				vtRow.addElement(new Vector());
			}

			Vector vtTime = (Vector) vtRow.elementAt(2);
			// Replaces rather than appends: existing ranges are dropped and one range
			// 00:00:00–23:59:59 is added; vtRow is reused to build that range row.
			vtTime.clear();
			vtRow = new Vector();
			vtRow.addElement("00:00:00");
			vtRow.addElement("23:59:59");
			vtTime.addElement(vtRow);
		}
		// Reloads the Time table so the new ranges of the selected day are visible.
		fillAccessTime();
	}

	//Chọn được sử dụng trong giờ làm việc
	public void fillWorkingTime()
	{
		int[] iSelected = tblWeek.getSelectedRows();

		for (int iIndex = 0; iIndex < iSelected.length; iIndex++)
		{
			Vector vtRow = tblWeek.getRow(iSelected[iIndex]);

			//Cột 2 là cột dữ liệu mở rộng
			if (vtRow.size() <= 2)
			{
				vtRow.addElement(new Vector());
			}

			Vector vtTime = (Vector) vtRow.elementAt(2);
			// Replaces the day's ranges with the single range 08:00:00–17:30:00.
			vtTime.clear();
			vtRow = new Vector();
			vtRow.addElement("08:00:00");
			vtRow.addElement("17:30:00");
			vtTime.addElement(vtRow);
		}
		fillAccessTime();
	}

	//Chọn được sử dụng ngoài giờ làm việc
	public void fillFreeTime()
	{
		int[] iSelected = tblWeek.getSelectedRows();

		for (int iIndex = 0; iIndex < iSelected.length; iIndex++)
		{
			Vector vtRow = tblWeek.getRow(iSelected[iIndex]);

			//Cột 2 là cột dữ liệu mở rộng
			if (vtRow.size() <= 2)
			{
				vtRow.addElement(new Vector());
			}

			Vector vtTime = (Vector) vtRow.elementAt(2);
			// Replaces the day's ranges with three ranges: 00:00:00–07:00:00, 12:00:00–13:30:00
			// and 17:30:00–23:59:59.
			vtTime.clear();
			vtRow = new Vector();
			vtRow.addElement("00:00:00");
			vtRow.addElement("07:00:00");
			vtTime.addElement(vtRow);
			vtRow = new Vector();
			vtRow.addElement("12:00:00");
			vtRow.addElement("13:30:00");
			vtTime.addElement(vtRow);
			vtRow = new Vector();
			vtRow.addElement("17:30:00");
			vtRow.addElement("23:59:59");
			vtTime.addElement(vtRow);
		}
		fillAccessTime();
	}

	//Chọn bỏ thời gian sử dụng
	public void clearTime()
	{
		int[] iSelected = tblWeek.getSelectedRows();

		for (int iIndex = 0; iIndex < iSelected.length; iIndex++)
		{
			Vector vtRow = tblWeek.getRow(iSelected[iIndex]);
			//Chưa có cột dữ liệu mở rộng thì không có gì để xoá
			if (vtRow.size() <= 2)
			{
				// A day that never got index 2 has no ranges, so it is left unchanged.
				continue;
			}
			Vector vtTime = (Vector) vtRow.elementAt(2);
			vtTime.clear();
		}
		fillAccessTime();
	}

	//Áp dụng thời gian đang hiển thị cho tất cả các ngày
	public void applyAllDay()
	{
		// Covers every day regardless of selection, and each day gets its own cloneVector result
		// of the Time table data; the Time table is not reloaded here.
		for (int iIndex = 0; iIndex < tblWeek.getRowCount(); iIndex++)
		{
			Vector vtRow = tblWeek.getRow(iIndex);
			//Cột 2 là cột dữ liệu mở rộng
			if (vtRow.size() <= 2)
			{
				vtRow.addElement(CollectionUtil.cloneVector(tblTime.getData()));
			}
			else
			{
				vtRow.setElementAt(CollectionUtil.cloneVector(tblTime.getData()), 2);
			}
		}
	}

	public void clearValue()
	{
		Vector vtWeek = tblWeek.getData();
		for (int iWeekIndex = 0; iWeekIndex < vtWeek.size(); iWeekIndex++)
		{
			Vector vtWeekRow = (Vector) vtWeek.elementAt(iWeekIndex);
			//Cột 2 là cột dữ liệu mở rộng
			if (vtWeekRow.size() > 2)
			{
				// Only days that already have index 2 get an empty list; the others stay without
				// one.
				vtWeekRow.setElementAt(new Vector(), 2);
			}
		}
	}

	/**
	 * @param objValue
	 */
	public void setValue(Object objValue)
	{
		//Làm rỗng giá trị
		clearValue();

		//Kiểm tra dữ liệu nhập vào
		if (objValue != null && objValue instanceof Vector)
		{
			// The code below reads element 1 of each merged row as a vector of rows whose element
			// 0 is the day key.
			Vector vtData = CollectionUtil.merge2DVector((Vector) objValue, new int[]
			{ 0 });

			Vector vtWeek = tblWeek.getData();
			for (int iWeekIndex = 0; iWeekIndex < vtWeek.size(); iWeekIndex++)
			{
				Vector vtWeekRow = (Vector) vtWeek.elementAt(iWeekIndex);
				// The binary search on column 0 relies on vtData being sorted by that column; a
				// day with no match keeps the empty list set by clearValue.
				int iResult = CollectionUtil.binarySearchSorted2DVector(vtData, new Object[]
				{ vtWeekRow.elementAt(0) }, new int[]
				{ 0 });

				if (iResult >= 0)
				{
					Vector vtDataRow = (Vector) vtData.elementAt(iResult);

					// Drops the day key from each row of the copy, so the rows take the [start,
					// end] shape that the Time table shows.
					Vector vtTime = CollectionUtil.cloneVector((Vector) vtDataRow.elementAt(1));
					for (int iTimeIndex = 0; iTimeIndex < vtTime.size(); iTimeIndex++)
					{
						Vector vtTimeRow = (Vector) vtTime.elementAt(iTimeIndex);
						vtTimeRow.remove(0);
					}

					//Cột 2 là cột dữ liệu mở rộng
					if (vtWeekRow.size() <= 2)
					{
						vtWeekRow.addElement(vtTime);
					}
					else
					{
						vtWeekRow.setElementAt(vtTime, 2);
					}
				}
			}
		}

		//Vẽ lại thành phần mới
		tblWeek.repaint();
		//Hiển thị bảng dữ liệu
		fillAccessTime();
	}

	/**
	 * @return java.lang.Object
	 */
	public Object getValue()
	{
		// Flattens the schedule: a day keyed "Mon" with ranges [08:00:00, 17:30:00] and [18:00:00,
		// 20:00:00] yields two rows, [Mon, 08:00:00, 17:30:00] and [Mon, 18:00:00, 20:00:00]. Days
		// without ranges add nothing.
		Vector vtReturn = new Vector();
		Vector vtWeek = tblWeek.getData();
		for (int iWeekIndex = 0; iWeekIndex < vtWeek.size(); iWeekIndex++)
		{
			Vector vtWeekRow = (Vector) vtWeek.elementAt(iWeekIndex);

			//Cột 2 là cột dữ liệu mở rộng
			if (vtWeekRow.size() > 2)
			{
				Vector vtTime = (Vector) vtWeekRow.elementAt(2);
				if (vtTime.size() > 0)
				{
					for (int iTimeIndex = 0; iTimeIndex < vtTime.size(); iTimeIndex++)
					{
						Vector vtTimeRow = (Vector) vtTime.elementAt(iTimeIndex);
						Vector vtReturnRow = new Vector();
						vtReturnRow.addElement(vtWeekRow.elementAt(0));
						vtReturnRow.addAll(vtTimeRow);
						vtReturn.addElement(vtReturnRow);
					}
				}
			}
		}

		return vtReturn;
	}

	/**
	 * @param objValue
	 * @return java.lang.Object
	 */
	public Object getDisplayValue(Object objValue)
	{
		// Returns the given value unchanged.
		return objValue;
	}

	/**
	 * @param bEnable
	 */
	public void setEnabled(boolean bEnable)
	{
		// Besides the panel itself, only the Time table and the five buttons are toggled; the Week
		// table is not.
		super.setEnabled(bEnable);

		tblTime.setEnabled(bEnable);
		helper.formData.getControl("FullTime").setEnabled(bEnable);
		helper.formData.getControl("WorkingTime").setEnabled(bEnable);
		helper.formData.getControl("FreeTime").setEnabled(bEnable);
		helper.formData.getControl("Clear").setEnabled(bEnable);
		helper.formData.getControl("ApplyAll").setEnabled(bEnable);

	}

	public void backup()
	{
		// The snapshot is in getValue form, which is the form isChanged and getChangedData compare
		// against.
		vtCurrentData = CollectionUtil.cloneVector((Vector) getValue());
		bStored = true;

	}

	public void restore()
	{
		if (!bStored)
		{
			return;
		}

		// setValue gets a clone, not the snapshot itself; clearBackup afterwards drops the
		// snapshot, so a second restore with no new backup does nothing and isChanged returns
		// false.
		setValue(CollectionUtil.cloneVector(vtCurrentData));
		bStored = true;
		clearBackup();
	}

	/**
	 * @return boolean
	 */
	public boolean isChanged()
	{
		// With no snapshot, nothing counts as changed.
		if (!bStored)
		{
			return false;
		}

		return !CollectionUtil.isSimilar((Vector) getValue(), vtCurrentData);
	}

	/**
	 * @return java.util.Vector
	 */
	public Vector getChangedData()
	{
		if (!bStored)
		{
			return new Vector();
		}

		// Compares the current flat rows with the snapshot through CollectionUtil.getChangedData.
		return CollectionUtil.getChangedData((Vector) getValue(), vtCurrentData);
	}

	public void clearBackup()
	{
		vtCurrentData = null;
		bStored = false;
	}

	//kiểm tra nhập liệu không hợp lệ trả về false
	//	ngược lại trả về true
	/**
	 * @return boolean
	 */
	public boolean validateInput()
	{
		//Kiểm tra phần tử con
		if (!helper.validateInput())
		{
			return false;
		}

		try
		{
			// Checks the ranges of every day in turn and stops at the first bad one. It shows a
			// message, selects that day and opens the editor on the bad cell: column 0 for the
			// start, column 1 for the end.
			Vector vtDay = (Vector) helper.formData.getFieldValue("Week");

			for (int iDayIndex = 0; iDayIndex < vtDay.size(); iDayIndex++)
			{
				Vector vtDayRow = (Vector) vtDay.elementAt(iDayIndex);

				if (vtDayRow.size() > 2)
				{
					Vector vtTime = (Vector) vtDayRow.elementAt(2);
					for (int iTimeIndex = 0; iTimeIndex < vtTime.size(); iTimeIndex++)
					{
						Vector vtTimeRow = (Vector) vtTime.elementAt(iTimeIndex);
						String strStartTime = vtTimeRow.elementAt(0).toString();
						String strEndTime = vtTimeRow.elementAt(1).toString();

						//Thời gian bắt đầu
						if (strStartTime.equals(""))
						{
							MessageBox.showMessageDialog(this, ErrorDictionary.getString("MELDEVEL-00002", helper.getDictionary().getString("StartTime")), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
							((VectorTable) helper.formData.getField("Week")).changeSelectedRow(iDayIndex);
							((VectorTable) helper.formData.getField("Time")).editCellAtEx(iTimeIndex, 0);
							return false;
						}
						else if (strEndTime.equals(""))
						{
							MessageBox.showMessageDialog(this, ErrorDictionary.getString("MELDEVEL-00002", helper.getDictionary().getString("EndTime")), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
							((VectorTable) helper.formData.getField("Week")).changeSelectedRow(iDayIndex);
							((VectorTable) helper.formData.getField("Time")).editCellAtEx(iTimeIndex, 1);
							return false;
						}

						// Empty values are caught first; values that are present must parse with
						// the HH:mm:ss pattern.
						if (!DateUtil.isDate(strStartTime, "HH:mm:ss"))
						{
							MessageBox.showMessageDialog(this, ErrorDictionary.getString("MELDEVEL-00004", helper.getDictionary().getString("StartTime")), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
							((VectorTable) helper.formData.getField("Week")).changeSelectedRow(iDayIndex);
							((VectorTable) helper.formData.getField("Time")).editCellAtEx(iTimeIndex, 0);
							return false;
						}
						//Thời gian kết thúc
						else if (!DateUtil.isDate(strEndTime, "HH:mm:ss"))
						{
							MessageBox.showMessageDialog(this, ErrorDictionary.getString("MELDEVEL-00004", helper.getDictionary().getString("EndTime")), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
							((VectorTable) helper.formData.getField("Week")).changeSelectedRow(iDayIndex);
							((VectorTable) helper.formData.getField("Time")).editCellAtEx(iTimeIndex, 1);
							return false;
						}

						//Thời gian bắt đầu không được lớn hơn thời gian kết thúc
						if (DateUtil.toDate(strStartTime, "HH:mm:ss").compareTo(DateUtil.toDate(strEndTime, "HH:mm:ss")) > 0)
						{
							MessageBox.showMessageDialog(this, ErrorDictionary.getString("MELDEVEL-00003", helper.getDictionary().getString("EndTime"), helper.getDictionary().getString("StartTime")), Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
							((VectorTable) helper.formData.getField("Week")).changeSelectedRow(iDayIndex);
							((VectorTable) helper.formData.getField("Time")).editCellAtEx(iTimeIndex, 1);
							return false;
						}

					}
				}
			}

			return true; //Dữ liệu đúng định dạng
		}
		catch (Exception ex)
		{
			// Any exception during the check, such as a row of an unexpected type, is shown to the
			// user; focus then returns to the Week table and validation fails.
			ex.printStackTrace();
			//Hiển thị thông báo lỗi cho người sử dụng
			MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
			helper.formData.getField("Week").requestFocus();
			return false;
		}
	}

	public void updateLanguage() throws Exception
	{
		// Before the form is built there are no controls to relabel.
		if (helper.formData == null)
		{
			return;
		}

		// Relabels only when a config dictionary is available; otherwise the current texts stay.
		Dictionary dic = helper.getConfig();
		if (dic != null)
		{
			helper.getFormAssistant().updateLanguage(this, this, helper.formData, dic, helper.getDictionary());
		}
	}
}
