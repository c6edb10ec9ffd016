/*
 * Extends the shared list form with an optional master-detail mode selected by the FormType
 * setting. In that mode buildForm finds the key columns of the Master table, and every settled
 * selection change there clears the item list and reruns the search. The add, modify and search
 * requests then carry the selected master row's key values. While an edit action is in progress
 * the master table is disabled, so the selection cannot change underneath it.
 */
package meldevel.admin.client;

import com.meldevel.dictionary.DictionaryNode;
import com.meldevel.swing.AbstractSimpleListForm;
import com.meldevel.swing.VectorTable;
import com.meldevel.transport.Packet;
import com.meldevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class AppSimpleListForm extends AbstractSimpleListForm {

    /**
     * One shared empty vector is used to blank the item list.
     */
    private static final Vector EMPTY_VECTOR = new Vector(0);
    private VectorTable tblMaster;
    /**
     * Empty unless the configuration sets FormType; every master-detail branch compares it
     * case-insensitively with "MasterDetail".
     */
    private String mstrFormType = "";
    /**
     * Parallel to miMasterIndex: the request field name for each key column.
     */
    private String[] mstrMasterKey;
    private int[] miMasterIndex;

    public AppSimpleListForm() {
        super();
        // Picks up whatever transmitter AppClient holds at construction time, so AppClient.reset
        // must already have run for this to be non-null.
        setTransmitter(AppClient.transmitter);
    }

    public void buildForm() throws Exception {
        super.buildForm();

        mstrFormType = StringUtil.nvl(getConfig().getStringIgnoreCase("FormType"), "");
        if (mstrFormType.equalsIgnoreCase("MasterDetail")) {
            DictionaryNode masterTable = getFormData().getControlDefinition("Master");
            ArrayList<DictionaryNode> lsNodeKey = new ArrayList<DictionaryNode>();
            Vector<DictionaryNode> vtColumn = masterTable.getChildIgnoreCase("Column").getChildList();
            for (DictionaryNode column : vtColumn) {
                // A column definition with Key set to "1" is a master key; its node value is
                // parsed as the position of that key in each master row. Example: a key column
                // CustId with value "2" sends row element 2 as CustId.
                if ("1".equals(column.getString("Key"))) {
                    lsNodeKey.add(column);
                }
            }
            mstrMasterKey = new String[lsNodeKey.size()];
            miMasterIndex = new int[lsNodeKey.size()];

            for (int i = 0; i < lsNodeKey.size(); i++) {
                DictionaryNode column = lsNodeKey.get(i);
                mstrMasterKey[i] = column.mstrName;
                miMasterIndex[i] = Integer.parseInt(column.mstrValue);
            }
            tblMaster = (VectorTable) getFormData().getControl("Master");
            tblMaster.setHeaderSort(false);
            tblMaster.getSelectionModel().addListSelectionListener(
                    new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    // Events that arrive while the selection is still being adjusted are ignored,
                    // so one search runs per settled selection.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    loadData();
                }
            });
        }
    }

    private void loadData() {
        if (mstrFormType.equalsIgnoreCase("MasterDetail")) {
            // Deferred to the event thread after the current selection event finishes.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // Clearing first stops the previous master's items from staying on screen
                    // while the new search runs.
                    tblItemList.setData(EMPTY_VECTOR);
                    search();
                }
            });
        }
    }

    public Packet prepareModifyRequest() throws Exception {
        Packet request = super.prepareModifyRequest();
        fillMasterKeyToRequest(request);
        return request;
    }

    public Packet prepareAddRequest() throws Exception {
        Packet request = super.prepareAddRequest();
        fillMasterKeyToRequest(request);
        return request;
    }

    public Packet prepareSearchRequest() throws Exception {
        Packet request = super.prepareSearchRequest();
        fillMasterKeyToRequest(request);
        return request;
    }

    protected void fillMasterKeyToRequest(Packet request) {
        if (mstrFormType.equalsIgnoreCase("MasterDetail")) {
            String[] strKeyValue = new String[mstrMasterKey.length];
            // With no master row selected, the array keeps its null entries and every key field is
            // sent as null.
            if (tblMaster.getSelectedRow() >= 0) {
                Vector vtRow = tblMaster.getRow(tblMaster.getSelectedRow());
                for (int iIndex = 0; iIndex < miMasterIndex.length; iIndex++) {
                    // The cast assumes the key cells of master rows hold strings.
                    strKeyValue[iIndex] = (String) vtRow.elementAt(miMasterIndex[iIndex]);
                }
            }

            for (int iIndex = 0; iIndex < miMasterIndex.length; iIndex++) {
                request.setString(mstrMasterKey[iIndex], strKeyValue[iIndex]);
            }
        }
    }

    protected void enterEditMode() {
        tblMaster.setEnabled(false);
    }

    protected void releaseEditMode() {
        tblMaster.setEnabled(true);
    }

    /**
     * Permission rows for this form are looked up by its fully qualified class name.
     */
    public String getPermission() {
        return AppClient.getPermission(this.getClass().getName());
    }

    public void onChangeAction(int iOldAction, int iNewAction) {
        if (mstrFormType.equalsIgnoreCase("MasterDetail")) {
            // Action 0 re-enables the master table; actions 1, 2, 4 and 9 disable it; any other
            // action leaves it as it is.
            if (iNewAction == 0) {
                releaseEditMode();
            } else if (iNewAction == 1 || iNewAction == 9 ||
                    iNewAction == 2 || iNewAction == 4) {
                enterEditMode();
            }
        }
        super.onChangeAction(iOldAction, iNewAction);
    }
}
