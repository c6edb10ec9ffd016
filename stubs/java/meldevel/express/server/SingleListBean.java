// Part of the stand-in for the Meldevel admin server (which cannot be had): the rows of an express single-list module.
package meldevel.express.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Vector;

import meldevel.admin.server.Bean;
import meldevel.admin.server.Table;
import meldevel.express.FieldInfo;

/**
 * The fields of module EXPRESS:$NAME are its EXPRESS_FIELD rows (MODULE, NAME, TYPE a java.sql.Types name, LENGTH, READ_ONLY,
 * MANDATORY, DEFAULT_VALUE, KEY "1" for the fields that identify a row); its rows are in the store table its DEFINITION names.
 */
public class SingleListBean extends Bean {
    public Packet loadFields(Packet request) throws Exception {
        Packet response = new Packet();
        response.setVector("INFO", info(request));
        return response;
    }

    /** The rows whose fields hold the request's filled values: numbers equal, texts contained (ignoring case). */
    public Vector query(Packet request) throws Exception {
        Table tbl = rows(request);
        Vector<FieldInfo> vtInfo = info(request);
        Vector vtReturn = new Vector();
        for (Vector<String> vtRow : tbl.getRows()) {
            Vector vt = new Vector();
            boolean bMatch = true;
            for (FieldInfo fi : vtInfo) {
                String strValue = tbl.getValue(vtRow, fi.name);
                String strFilter = text(request.getData().get(fi.name));
                vt.add(value(fi, strValue));
                bMatch &= strFilter.equals("") || (fi.type == Types.NUMERIC ? !strValue.equals("")
                        && new BigDecimal(strValue).compareTo(new BigDecimal(strFilter)) == 0 : containsFilter(strValue, strFilter));
            }
            if (bMatch) {
                vtReturn.add(vt);
            }
        }
        return vtReturn;
    }

    public Object insert(Packet request) throws Exception {
        return save(request, true);
    }

    /** Sets the fields of the row that the request's key values find. */
    public Object update(Packet request) throws Exception {
        return save(request, false);
    }

    public Object delete(Packet request) throws Exception {
        Table tbl = rows(request);
        tbl.getRows().remove(find(request, tbl, false));
        return null;
    }

    /** MELDEVEL-00002 [field] when a mandatory field is empty. */
    private Object save(Packet request, boolean bNew) throws Exception {
        Table tbl = rows(request);
        Vector<FieldInfo> vtInfo = info(request);
        for (FieldInfo fi : vtInfo) {
            if (fi.mandatory && text(request.getData().get(fi.name)).equals("")) {
                throw new AppException("MELDEVEL-00002", fi.name);
            }
        }
        Vector<String> vtRow = find(request, tbl, bNew);
        if (bNew) {
            vtRow = tbl.addRow();
        }
        for (FieldInfo fi : vtInfo) {
            if (request.getData().containsKey(fi.name)) {
                tbl.setValue(vtRow, fi.name, text(request.getData().get(fi.name)));
            }
        }
        return null;
    }

    /** The row whose key fields hold the request's values; MELDEVEL-00004 [keys] when there is none, or one when bNew. */
    private Vector<String> find(Packet request, Table tbl, boolean bNew) throws Exception {
        Table tblField = getTable("EXPRESS_FIELD");
        Vector<String> vtKey = new Vector<>();
        String strKeys = "";
        for (Vector<String> vtField : fields(request)) {
            if (tblField.getValue(vtField, "KEY").equals("1")) {
                String strName = tblField.getValue(vtField, "NAME");
                vtKey.add(strName);
                vtKey.add(text(request.getData().get(strName)));
                strKeys += (strKeys.equals("") ? "" : ", ") + strName;
            }
        }
        Vector<String> vtRow = tbl.find(vtKey.toArray(new String[0]));
        if ((vtRow == null) != bNew) {
            throw new AppException("MELDEVEL-00004", strKeys);
        }
        return vtRow;
    }

    private Vector<Vector<String>> fields(Packet request) {
        return getTable("EXPRESS_FIELD").select("MODULE", "EXPRESS:" + request.getString("$NAME"));
    }

    private Vector<FieldInfo> info(Packet request) throws Exception {
        Table tbl = getTable("EXPRESS_FIELD");
        Vector<FieldInfo> vtInfo = new Vector<>();
        for (Vector<String> vtField : fields(request)) {
            FieldInfo fi = new FieldInfo();
            fi.name = tbl.getValue(vtField, "NAME");
            fi.type = Types.class.getField(tbl.getValue(vtField, "TYPE")).getInt(null);
            fi.length = (int) toLong(tbl.getValue(vtField, "LENGTH"));
            fi.readOnly = tbl.getValue(vtField, "READ_ONLY").equals("1");
            fi.mandatory = tbl.getValue(vtField, "MANDATORY").equals("1");
            fi.defaultValue = value(fi, tbl.getValue(vtField, "DEFAULT_VALUE"));
            vtInfo.add(fi);
        }
        return vtInfo;
    }

    private Table rows(Packet request) {
        Table tbl = getTable("EXPRESS_MODULE");
        Vector<String> vtModule = tbl.find("NAME", "EXPRESS:" + request.getString("$NAME"));
        return getTable(vtModule == null ? "" : tbl.getValue(vtModule, "DEFINITION"));
    }

    private static Object value(FieldInfo fi, String str) {
        return fi.type == Types.NUMERIC && !str.equals("") ? new BigDecimal(str) : str;
    }

    private static String text(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
