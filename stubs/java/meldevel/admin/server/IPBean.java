// Part of the stand-in for the Meldevel admin server (which cannot be had): IP access rules.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.util.Vector;

/**
 * Rules in IP (IP_ID, IP_ADDRESS, ACCESS "1" allow/"0" deny, DESCRIPTION, STATUS "1" active/"0" inactive/
 * "2" system, ORD) and their users and groups in IP_MEMBER (IP_ID, MEMBER_TYPE, MEMBER_ID, VALUE).
 */
public class IPBean extends Bean {
    private static final String[] COLUMNS = {"IP_ID", "IP_ADDRESS", "ACCESS", "DESCRIPTION", "STATUS", "ORD"};
    private static final String[] FIELDS = {"IP_ADDRESS", "ACCESS", "DESCRIPTION", "STATUS"};

    /** Rows [IP_ID, IP_ADDRESS, ACCESS, DESCRIPTION, STATUS, ORD, users, groups] of the matching rules, by ORD. */
    public Vector query(Packet request) {
        Table tblIP = getTable("IP");
        Table tblMember = getTable("IP_MEMBER");
        Vector<Vector> vtReturn = new Vector<>();
        for (Vector<String> vtIP : tblIP.getRows()) {
            String strId = tblIP.getValue(vtIP, "IP_ID");
            if (containsFilter(tblIP.getValue(vtIP, "IP_ADDRESS"), request.getString("IP_ADDRESS"))
                    && containsFilter(tblIP.getValue(vtIP, "DESCRIPTION"), request.getString("DESCRIPTION"))
                    && equalsFilter(tblIP.getValue(vtIP, "ACCESS"), request.getString("ACCESS"))
                    && equalsFilter(tblIP.getValue(vtIP, "STATUS"), request.getString("STATUS"))
                    && hasRequestedMember(request, tblMember, "IP_ID", strId)) {
                Vector vtRow = new Vector();
                for (String strColumn : COLUMNS) {
                    vtRow.add(tblIP.getValue(vtIP, strColumn));
                }
                vtRow.add(getMembers(tblMember, "IP_ID", strId, "U", "VALUE"));
                vtRow.add(getMembers(tblMember, "IP_ID", strId, "G", "VALUE"));
                vtReturn.add(vtRow);
            }
        }
        vtReturn.sort((vt1, vt2) -> Long.compare(toLong((String) vt1.get(5)), toLong((String) vt2.get(5))));
        return vtReturn;
    }

    public Packet insert(Packet request) throws Exception {
        checkAddress(request.getString("IP_ADDRESS"), false);
        Table tblIP = getTable("IP");
        String strId = tblIP.nextId("IP_ID");
        Vector<String> vtIP = tblIP.addRow(strId);
        for (String strField : FIELDS) {
            tblIP.setValue(vtIP, strField, request.getString(strField));
        }
        tblIP.setValue(vtIP, "ORD", request.getString("ORD"));
        setMembers(request, getTable("IP_MEMBER"), "IP_ID", strId, "VALUE");
        Packet response = new Packet();
        response.setString("IP_ID", strId);
        return response;
    }

    /** Sets the fields the request holds; User/Group, when present, replace the members. */
    public Object update(Packet request) throws Exception {
        Vector<String> vtIP = getChangeableRule(request.getString("IP_ID"));
        checkAddress(request.getString("IP_ADDRESS"), true);
        Table tblIP = getTable("IP");
        for (String strField : FIELDS) {
            if (request.getString(strField) != null) {
                tblIP.setValue(vtIP, strField, request.getString(strField));
            }
        }
        setMembers(request, getTable("IP_MEMBER"), "IP_ID", tblIP.getValue(vtIP, "IP_ID"), "VALUE");
        return null;
    }

    public Object delete(Packet request) throws Exception {
        Vector<String> vtIP = getChangeableRule(request.getString("IP_ID"));
        String strId = getTable("IP").getValue(vtIP, "IP_ID");
        getTable("IP").remove("IP_ID", strId);
        getTable("IP_MEMBER").remove("IP_ID", strId);
        return null;
    }

    /** IP_LIST rows [IP_ID, position]: each rule's ORD becomes its position (unknown ids are skipped). */
    public Object updateOrder(Packet request) {
        Table tblIP = getTable("IP");
        for (Object objRow : request.getVector("IP_LIST")) {
            Vector vtRow = (Vector) objRow;
            Vector<String> vtIP = tblIP.find("IP_ID", String.valueOf(vtRow.get(0)));
            if (vtIP != null) {
                tblIP.setValue(vtIP, "ORD", String.valueOf(vtRow.get(1)));
            }
        }
        return null;
    }

    /** MELDEVEL-00002 when the address is empty, or missing unless bMayMiss. */
    private static void checkAddress(String strAddress, boolean bMayMiss) throws AppException {
        if (strAddress == null ? !bMayMiss : strAddress.trim().equals("")) {
            Vector<String> vtInfo = new Vector<>();
            vtInfo.add("IP_ADDRESS");
            throw new AppException("MELDEVEL-00002", vtInfo);
        }
    }

    /** The rule of that id; MELDEVEL-00004 [IP_ID] when there is none, MELDEVEL-00013 when it is a system rule. */
    private Vector<String> getChangeableRule(String strId) throws AppException {
        Table tblIP = getTable("IP");
        Vector<String> vtIP = tblIP.find("IP_ID", strId == null ? "" : strId);
        if (vtIP == null) {
            Vector<String> vtInfo = new Vector<>();
            vtInfo.add("IP_ID");
            throw new AppException("MELDEVEL-00004", vtInfo);
        }
        if (tblIP.getValue(vtIP, "STATUS").equals("2")) {
            throw new AppException("MELDEVEL-00013");
        }
        return vtIP;
    }
}
