/*
 * Builds a generic edit window for one server-side list from field metadata the server supplies.
 * The constructor reads the names from the map and asks the server for the fields. It then lays
 * out one label and editor per field above a table with one column per field, and runs an initial
 * query. Field order in mvtFields is the shared index between editors and table columns. Element i
 * of every row vector belongs to field i, and editors are found by field name in mapControl. Each
 * of add, modify, remove and search builds a packet, sends it to getBean() and updates the table,
 * while failures are logged, shown and returned as false.
 */
package meldevel.express.client;

import com.meldevel.swing.ControlButtonListener;
import com.meldevel.swing.JTableContainer;
import com.meldevel.swing.JXNumber;
import com.meldevel.swing.JXText;
import com.meldevel.swing.JXTextArea;
import com.meldevel.swing.MessageBox;
import com.meldevel.swing.PanelControlButton;
import com.meldevel.swing.Skin;
import com.meldevel.swing.TrackChangeListener;
import com.meldevel.swing.VectorModel;
import com.meldevel.swing.VectorTable;
import com.meldevel.transport.Packet;
import com.meldevel.transport.TransportFactory;
import com.meldevel.transport.client.Transmitter;
import com.meldevel.util.CollectionUtil;
import com.meldevel.util.Global;
import com.meldevel.util.LogUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import meldevel.admin.client.AppClient;
import meldevel.express.FieldInfo;

public class FormSingleList extends JXpFrame implements ControlButtonListener{
  private String mstrDictionary;
  private String mstrDefinition;
  private String mstrName;
  /**
   * Order of this vector fixes the detail grid rows, the table column indices and the row vector
   * positions.
   */
  private Vector<FieldInfo> mvtFields;
  /**
   * Holds the raw editor for each field, never the scroll pane wrapper, so value access reaches
   * the editor itself.
   */
  private Map<String,JComponent> mapControl;
  private JSplitPane mainPane; 
  private JPanel pnlDetail;
  private VectorTable tblItemList;
  private JTableContainer pnlTable;
  private PanelControlButton pnlButton;
  private String mstrObjectName;
  /**
   * Key field names. While the array is empty, modify and remove send every field value, and
   * actions 1, 2 and 9 enable all fields.
   */
  private String[] mstrLKey;
  
  /**
   * The order matters here. loadFields must fill mvtFields before jbInit lays out one row per
   * field, and search reads the editors created by jbInit as query values.
   */
  public FormSingleList(Map map) throws Exception {
    mapControl = new HashMap<String,JComponent>();
    mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    pnlDetail = new JPanel(new GridBagLayout());
    tblItemList = new VectorTable();
    pnlTable = new JTableContainer(tblItemList);
    mstrLKey = new String[0];
    mstrDefinition = (String)map.get("DEFINITION");
    mstrDictionary = (String)map.get("DICTIONARY");
    mstrName = (String)map.get("NAME");
    mstrObjectName = (String)map.get("OBJECT_NAME");
    pnlButton = new PanelControlButton(this);
    loadFields();
    jbInit();
    search();
  }
  
  public String getBean() {
        return "meldevel.express.server.SingleListBean";
  }

  public void loadFields() throws Exception {
    Packet request = TransportFactory.createPacket();
    request.setString("$NAME", mstrName);
    // If the response has no INFO vector, mvtFields stays null and jbInit throws on
    // mvtFields.size().
    Packet response = getTransmitter().sendRequest(getBean(), "loadFields",request);
    mvtFields = (Vector<FieldInfo>)response.getVector("INFO");
  }
  
  protected void jbInit() {
    this.setSize(800,600);
    getContentPane().setLayout(new GridBagLayout());
    setTitle(mstrName);
    FieldInfo fi;
              
    // Grid row i holds field i, with its label in column 0 and its editor in column 1, which takes
    // all extra space.
    for (int i=0;i<mvtFields.size();i++) {
      fi = mvtFields.get(i);
      JLabel label = new JLabel(fi.name);
      pnlDetail.add(label,new GridBagConstraints(0,i,1,1
        ,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,5,5),2,2));
      //create editor for field
      JComponent cmp = createEditor(fi, true);
      // Stored before wrapping, so setControlValue and getControlValue see the text area and not
      // the JScrollPane.
      mapControl.put(fi.name, cmp);
      if (cmp instanceof JTextArea) {
          cmp = new JScrollPane(cmp);
      }
      pnlDetail.add(cmp,new GridBagConstraints(1,i,1,1
        ,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(5,5,5,5),2,2));
    }
    // The button panel sits in the row after the last field and spans both columns.
    pnlDetail.add(pnlButton,new GridBagConstraints(0,mvtFields.size(),2,1
        ,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),2,2));
    mainPane.setTopComponent(pnlDetail);
    mainPane.setBottomComponent(pnlTable);
    pnlTable.setShowStatus(true);
    for (int i=0; i<mvtFields.size();i++) {
      fi = mvtFields.get(i);
      // Column index i matches field position i, which loadFieldValue and storeFieldValue(Vector)
      // rely on.
      tblItemList.addColumn(fi.name,i,!fi.readOnly);
    }
    getContentPane().add(mainPane, new GridBagConstraints(0,0,1,1,1.0,1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(5,5,5,5),2,2));
    pnlButton.setNormalState();
    // Starts in action 0, so editors are disabled, the table is enabled and the detail shows the
    // selected row or is cleared.
    onChangeAction(0, 0);
    tblItemList.addMouseListener(new MouseAdapter(){            
        public void mouseClicked(MouseEvent e) {
            // A double click acts as the modify button, but only while the table is enabled, which
            // it is not during actions 1, 2, 4 and 9.
            if (e.getClickCount()>1 && tblItemList.isEnabled()) {
                pnlButton.btnModify.doClick();
            }
        }
    });
    tblItemList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events during a selection drag, so only the final selection
            // refreshes the detail.
            if (e.getValueIsAdjusting()) {
                return;
            }
            try {
                fillDetailValue();
            }catch(Exception ex) {
                LogUtil.log.error("Error", ex);
                MessageBox.showMessageDialog(FormSingleList.this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            }
        }
    });
  }
  
  protected void fillDetailValue() throws Exception {
    int iSelected = tblItemList.getSelectedRow();
    if (iSelected<0) {
        clearDetailValue();
        return;
    }
    Vector vtRowData = tblItemList.getRow(iSelected);
    loadFieldValue(vtRowData);
  }
  
  public void loadFieldValue(Vector vt) throws Exception {
    for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
      FieldInfo fi = mvtFields.get(iIndex);
      // A row shorter than the field list leaves the remaining editors unchanged instead of
      // clearing them.
      if (iIndex < vt.size()) {
        setControlValue(mapControl.get(fi.name), vt.get(iIndex));
      }
    }
  }
  
  protected void clearDetailValue() throws Exception {
    for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
      FieldInfo fi = mvtFields.get(iIndex);
      setControlValue(mapControl.get(fi.name), null);
    }
  }
  
  public Transmitter getTransmitter() {
      return AppClient.transmitter;
  }
  
  protected void fillDefaultValue() throws Exception {
    for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
      FieldInfo fi = mvtFields.get(iIndex);
      setControlValue(mapControl.get(fi.name), fi.defaultValue);
    }
  }

  /**
   * Chooses the editor by SQL type. NUMERIC gets a JXNumber, VARCHAR longer than 50 gets a
   * JXTextArea, and anything else gets a single-line JXText. For example, VARCHAR length 30 falls
   * through the VARCHAR case, which has no break, into default and gets a JXText limited to 30
   * characters.
   */
  public static JComponent createEditor(FieldInfo fi, boolean bApplySkin)  {
        switch(fi.type) {
            case Types.NUMERIC:
            {
                JXNumber txtEditor = new JXNumber();
                if (bApplySkin==true) {
                    Skin.applySkin(txtEditor);
                }
                if (fi.length>0) {
                    try {
                        // A length of 0 or less leaves the number editor unlimited. If this call
                        // throws, the trace is printed and the editor is still returned.
                        txtEditor.setDataLength(fi.length, 0);
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                txtEditor.setName(fi.name);
                txtEditor.setEditable(!fi.readOnly);
                return txtEditor;
            }
            case Types.VARCHAR:
            {
                if (fi.length>50) {
                    JXTextArea txtEditor = new JXTextArea();
                    if (bApplySkin==true) {
                        Skin.applySkin(txtEditor);
                    }
                    txtEditor.setMaxLength(fi.length);
                    txtEditor.setName(fi.name);
                    // A minimum height of 40 keeps the multi-line editor from collapsing in the
                    // grid.
                    txtEditor.setMinimumSize(new Dimension(0,40));
                    txtEditor.setEditable(!fi.readOnly);
                    return txtEditor;
                }
            }
            default:
            {
                JXText txtEditor = new JXText();
                if (bApplySkin==true) {
                    Skin.applySkin(txtEditor);
                }
                if (fi.length>0) {
                    txtEditor.setMaxLength(fi.length);
                }
                txtEditor.setName(fi.name);
                txtEditor.setEditable(!fi.readOnly);
                return txtEditor;
            }

        }
    }
  
  /**
   * Moving from action 0 to 2, 3 or 9 requires a selected table row. Moving from 1, 2 or 9 to 6
   * requires all mandatory fields to be filled. Every other transition passes.
   */
  public boolean validateInput(int iOldAction, int iNewAction) {
    if (iOldAction==0 && (iNewAction==9 
        || iNewAction==2 || iNewAction==3)) {
      if (tblItemList.getSelectedRow()<0) {
        return false;
      }
    }else if ((iOldAction==1 
        || iOldAction==9 
        || iOldAction==2) && iNewAction==6) {
        return validateInput();
    }
    return true;
  }
  
  public boolean validateInput() {
    try {
      //for insert or edit
      for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
        FieldInfo fi = mvtFields.get(iIndex);
        Object value = getControlValue(mapControl.get(fi.name));
        if (fi.mandatory) {
          // Null and any value whose string form is empty count as missing; for example, a blank
          // editor on a mandatory field fails the check.
          if (value==null || "".equals(String.valueOf(value))) {
            return false;
          }
        }
      }
    }catch (Exception e) {
        LogUtil.log.error("Error",e);
        MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
        return false;
    }
    return true;
  }
  
  public void setFieldEnabled(boolean bEnabled) {
    for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
      FieldInfo fi = mvtFields.get(iIndex);
      JComponent cmp = mapControl.get(fi.name);
      cmp.setEnabled(bEnabled);
    }
  }
  
  public void setFieldEnabledExclude(boolean bEnabled, String[] strFieldList) {
     for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
      FieldInfo fi = mvtFields.get(iIndex);
      // Only names not found in strFieldList, those with a negative index, are switched; listed
      // fields keep their current state.
      if (CollectionUtil.indexOf(strFieldList, fi.name)<0) {
        JComponent cmp = mapControl.get(fi.name);
        cmp.setEnabled(bEnabled);
      }
    }
  }
  
  /**
   * Action 0 locks the editors, unlocks the table and reloads the detail from the selection.
   * Actions 1, 2, 4 and 9 unlock editors, with 4 unlocking all and the others all but the mstrLKey
   * names, then lock the table. After that, 1 loads defaults and 4 clears the editors, while 2 and
   * 9 keep the selected row's values. Other action numbers change nothing here.
   */
  public void onChangeAction(int iOldAction, int iNewAction) {
    try {
       if (iNewAction==0) {
        setFieldEnabled(false);
        tblItemList.setEnabled(true);
        tblItemList.requestFocus();
        fillDetailValue();
      }else if (iNewAction==1 || iNewAction==9 ||iNewAction==2
          || iNewAction==4) {
        if (iNewAction==4) {
            setFieldEnabled(true);
        }else if (iNewAction==2){
            setFieldEnabledExclude(true, mstrLKey);
        }else {
            setFieldEnabledExclude(true, mstrLKey);
        }
        tblItemList.setEnabled(false);
        pnlDetail.transferFocus();
        if (iNewAction==1) {
          fillDefaultValue();
        }else if (iNewAction==4) {
          clearDetailValue();
        }
      }
    }catch(Exception ex) {
      LogUtil.log.error("Error", ex);
      MessageBox.showMessageDialog(this, ex, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public String getPermission() {
      return AppClient.getPermission(mstrObjectName);
  }
  
  public void onClosing() {
      // Unlike the base class, the window closes only when the button panel's exit() returns true.
      if (pnlButton.exit()==true) {
        this.exit();
      }
  }
  
    
    /**
     * Only editors that implement TrackChangeListener take part here and in restore, clearBackup
     * and isChanged; others are skipped.
     */
    public void backup() {
        for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
            FieldInfo fi = mvtFields.elementAt(iIndex);
            JComponent cmp = mapControl.get(fi.name);
            if (cmp instanceof TrackChangeListener) {
                ((TrackChangeListener)cmp).backup();
            }
        }
    }
    public void restore() {
        for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
            FieldInfo fi = mvtFields.elementAt(iIndex);
            JComponent cmp = mapControl.get(fi.name);
            if (cmp instanceof TrackChangeListener) {
                ((TrackChangeListener)cmp).restore();
            }
        }
    }
    public void clearBackup() {
        for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
            FieldInfo fi = mvtFields.elementAt(iIndex);
            JComponent cmp = mapControl.get(fi.name);
            if (cmp instanceof TrackChangeListener) {
                ((TrackChangeListener)cmp).clearBackup();
            }
        }
    }
    
    /**
     * Returns true as soon as any tracked editor reports a change.
     */
    public boolean isChanged() {
        for (int iIndex = 0;iIndex < mvtFields.size(); iIndex++) {
            FieldInfo fi = mvtFields.elementAt(iIndex);
            JComponent cmp = mapControl.get(fi.name);
            if (cmp instanceof TrackChangeListener) {
                if (((TrackChangeListener)cmp).isChanged()==true) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Field values go into the packet's data map under bare field names, next to $NAME and
     * $OBJECT_NAME.
     */
    public Packet prepareAddRequest() throws Exception {
        Packet request = TransportFactory.createPacket();
        request.setString("$NAME", mstrName);
        request.setString("$OBJECT_NAME", mstrObjectName);
        storeFieldValue(request.getData());
        return request;
    }

    public void storeFieldValue(Map map) throws Exception {
        storeFieldValue(map, "");
    }

    public void storeFieldValue(Vector vt, String[] strFieldList) throws Exception {
        for (int i = 0; i<mvtFields.size(); i++) {
            FieldInfo fi = mvtFields.get(i);
            if (CollectionUtil.indexOf(strFieldList, fi.name)>=0) {
                // Pads with nulls so setElementAt(i) is in range; for example, an empty vector
                // grows to size 3 before index 2 is set.
                while(i>=vt.size()) {
                    vt.addElement(null);
                }
                Object obj = getControlValue(mapControl.get(fi.name));
                vt.setElementAt(obj, i);
            }
        }
    }

    public void storeFieldValue(Map map, String[] strFieldList) throws Exception {
        for (int i = 0; i<mvtFields.size(); i++) {
            FieldInfo fi = mvtFields.get(i);
            if (CollectionUtil.indexOf(strFieldList, fi.name)>=0) {
                Object obj = getControlValue(mapControl.get(fi.name));
                map.put(fi.name, obj);
            }
        }
    }

    public void storeFieldValue(Map map, String strFieldNamePrefix) throws Exception {
        for (int i = 0; i<mvtFields.size(); i++) {
            FieldInfo fi = mvtFields.get(i);
            map.put(strFieldNamePrefix+fi.name, getControlValue(mapControl.get(fi.name)));
        }
    }

    /**
     * Rebuilds the row from the current editor values in field order, and the add and modify
     * updates both go through here.
     */
    protected void fillRowData(Vector vtRowData, Packet request, Packet response) throws Exception {
        storeFieldValue(vtRowData);
    }

    public void storeFieldValue(Vector vt) throws Exception {
        for (int i = 0; i<mvtFields.size(); i++) {
            FieldInfo fi = mvtFields.get(i);
            while(i>=vt.size()) {
                vt.addElement(null);
            }
            Object obj = getControlValue(mapControl.get(fi.name));
            vt.setElementAt(obj, i);
        }
    }

    public void updateUIAfterAdd(Packet request, Packet response) throws Exception {
        Vector vtRowData = new Vector();
        fillRowData(vtRowData, request, response);
        tblItemList.addRow(vtRowData);
        // Selecting the new last row fires the selection listener, which reloads the detail from
        // it.
        tblItemList.changeSelectedRow(tblItemList.getRowCount()-1);
    }

    public boolean add() {
        try {
            Packet request = prepareAddRequest();
            Packet response = getTransmitter().sendRequest(getBean(), "insert", request);
            updateUIAfterAdd(request, response);
            return true;
        }catch(Exception e) {
            LogUtil.log.error("Error", e);
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            pnlDetail.transferFocus();
            return false;
        }
    }
    public void storeChangedFieldValue(Map map) throws Exception {
        storeChangedFieldValue(map,"");
    }
    /**
     * Editors without change tracking are always written, while tracked editors are written only
     * when isChanged() is true.
     */
    public void storeChangedFieldValue(Map map, String strFieldNamePrefix) throws Exception {
        for (int i = 0;i< mvtFields.size();i++) {
            FieldInfo fi = mvtFields.get(i);
            Object obj = mapControl.get(fi.name);
            if (!(obj instanceof TrackChangeListener) || ((TrackChangeListener)obj).isChanged()) {
                obj = getControlValue(mapControl.get(fi.name));
                map.put(strFieldNamePrefix+fi.name, obj);
            }
        }
    }
    /**
     * Changed values are written first, and then the key fields are written over them. When
     * mstrLKey is empty, every field is written, so the request carries all current values.
     */
    public Packet prepareModifyRequest() throws Exception {
        Packet request = TransportFactory.createPacket();
        request.setString("$NAME", mstrName);
        request.setString("$OBJECT_NAME", mstrObjectName);
        storeChangedFieldValue(request.getData());
        if (mstrLKey.length>0) {
            storeFieldValue(request.getData(), mstrLKey);
        }else {
            storeFieldValue(request.getData());
        }    
        return request;
    }

    public void updateUIAfterModify(Packet request, Packet response, Vector vtSelected) throws Exception {
            fillRowData(vtSelected, request, response);
            // Finds the edited row among the filtered rows. If it is not found (index -1), no
            // update event fires, but the row vector already holds the new values.
            int iSelected = tblItemList.getFilteredData().indexOf(vtSelected);
            if (iSelected>=0) {
                ((VectorModel)tblItemList.getModel()).fireTableRowsUpdated(iSelected, iSelected);
            }
    }

    public boolean modify() {
        try {
            int iSelected = tblItemList.getSelectedRow();
            if (iSelected<0) {
                return false;
            }
            Vector vtSelected = tblItemList.getRow(iSelected);
            Packet request = prepareModifyRequest();
            Packet response = getTransmitter().sendRequest(getBean(), "update", request);
            updateUIAfterModify(request, response, vtSelected);
            return true;
        }catch(Exception e) {
            LogUtil.log.error("Error", e);
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            pnlDetail.transferFocus();
            return false;
        }
    }
    public Packet prepareRemoveRequest() throws Exception {
       Packet request = TransportFactory.createPacket();
        request.setString("$NAME", mstrName);
        request.setString("$OBJECT_NAME", mstrObjectName);
        if (mstrLKey.length>0) {
            storeFieldValue(request.getData(), mstrLKey);
        }else {
            storeFieldValue(request.getData());
        }
        return request;
    }

    public void updateUIAfterRemove(Packet request, Packet response, Vector vtSelected) throws Exception {
        tblItemList.deleteRow(vtSelected);
    }

    public boolean remove() {
        try {
            // Each selected row is loaded into the editors so prepareRemoveRequest can read its
            // values, and one delete is sent per row. A failure partway leaves the earlier rows
            // already deleted.
            Vector vtSelectedData = tblItemList.getRowData(tblItemList.getSelectedRows());
            int iSelected = tblItemList.getSelectedRow();
            for (int iSelectedIndex=0;iSelectedIndex<vtSelectedData.size();iSelectedIndex++) {
                Vector vtSelected = (Vector)vtSelectedData.elementAt(iSelectedIndex);
                loadFieldValue(vtSelected);
                Packet request = prepareRemoveRequest();
                Packet response = getTransmitter().sendRequest(getBean(), "delete", request);
                updateUIAfterRemove(request, response, vtSelected);
            }
            if (tblItemList.getRowCount()>0) {
                // Keeps the old index when it is still valid, or falls back to the last row. For
                // example, removing row 4 of 5 leaves 4 rows, and index 3 is selected.
                if (iSelected<0 || iSelected>=tblItemList.getRowCount()) {
                    iSelected = tblItemList.getRowCount()-1;
                }
                tblItemList.changeSelectedRow(iSelected);
            }
            return true;
        }catch(Exception e) {
            LogUtil.log.error("Error", e);
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public Packet prepareSearchRequest() throws Exception {
        Packet request = TransportFactory.createPacket();
        request.setString("$NAME", mstrName);
        request.setString("$OBJECT_NAME", mstrObjectName);
        // Every editor's current value is sent as a search value, including empty ones.
        storeFieldValue(request.getData());
        return request;
    }

    public void updateUIAfterSearch(Packet request, Packet response) throws Exception {
        // The response's return value replaces all table data.
        Vector vtResult = (Vector)response.getReturn();
        int iSelected = tblItemList.getSelectedRow();
        tblItemList.setData(vtResult);
        if (tblItemList.getRowCount()>0) {
        // Keeps the previous selection index if it is still in range, or selects the first row
        // otherwise.
        if (iSelected<0 || iSelected>=tblItemList.getRowCount()) {
            iSelected = 0;
        }
        tblItemList.changeSelectedRow(iSelected);
        }
    }

    public boolean search() {
        try {
            Packet request = prepareSearchRequest();
            Packet response = getTransmitter().sendRequest(getBean(), "query", request);
            updateUIAfterSearch(request, response);
            return true;
        }catch(Exception e) {
            LogUtil.log.error("Error", e);
            MessageBox.showMessageDialog(this, e, Global.APP_NAME, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
