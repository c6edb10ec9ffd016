// Part of the stand-in for the Meldevel admin server (which cannot be had): access schedules.
package meldevel.admin.server;

import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Schedules in SCHEDULE (SCHEDULE_ID, SCHEDULE_NAME, STATUS "2" system), their times in SCHEDULE_TIME
 * (SCHEDULE_ID, DAY MON..SUN, START_TIME, END_TIME as HH:mm:ss) and their users and groups in
 * SCHEDULE_MEMBER (SCHEDULE_ID, MEMBER_TYPE, MEMBER_ID).
 */
public class ScheduleBean extends Bean {
    private static final List<String> DAYS = Arrays.asList("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN");
    private static final String TIME_PATTERN = "([01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]";
    private static final String[] FIELDS = {"SCHEDULE_NAME", "STATUS"};

    /**
     * Rows [SCHEDULE_ID, SCHEDULE_NAME, STATUS, times [DAY, START_TIME, END_TIME], users [id, "TRUE"],
     * groups [id, "TRUE"]] of the matching schedules, by SCHEDULE_ID; times by day of the week, then start.
     */
    public Vector query(Packet request) {
        Table tblSchedule = getTable("SCHEDULE");
        Table tblTime = getTable("SCHEDULE_TIME");
        Table tblMember = getTable("SCHEDULE_MEMBER");
        Vector<Vector> vtReturn = new Vector<>();
        for (Vector<String> vtSchedule : tblSchedule.getRows()) {
            String strId = tblSchedule.getValue(vtSchedule, "SCHEDULE_ID");
            if (containsFilter(tblSchedule.getValue(vtSchedule, "SCHEDULE_NAME"), request.getString("SCHEDULE_NAME"))
                    && equalsFilter(tblSchedule.getValue(vtSchedule, "STATUS"), request.getString("STATUS"))
                    && hasRequestedMember(request, tblMember, "SCHEDULE_ID", strId)) {
                Vector<Vector<String>> vtTime = new Vector<>();
                for (Vector<String> vtTimeRow : tblTime.select("SCHEDULE_ID", strId)) {
                    Vector<String> vtRow = new Vector<>();
                    vtRow.add(tblTime.getValue(vtTimeRow, "DAY"));
                    vtRow.add(tblTime.getValue(vtTimeRow, "START_TIME"));
                    vtRow.add(tblTime.getValue(vtTimeRow, "END_TIME"));
                    vtTime.add(vtRow);
                }
                vtTime.sort((vt1, vt2) -> vt1.get(0).equals(vt2.get(0)) ? vt1.get(1).compareTo(vt2.get(1))
                        : DAYS.indexOf(vt1.get(0)) - DAYS.indexOf(vt2.get(0)));
                Vector vtRow = new Vector();
                vtRow.add(strId);
                vtRow.add(tblSchedule.getValue(vtSchedule, "SCHEDULE_NAME"));
                vtRow.add(tblSchedule.getValue(vtSchedule, "STATUS"));
                vtRow.add(vtTime);
                vtRow.add(getMembers(tblMember, "SCHEDULE_ID", strId, "U", null));
                vtRow.add(getMembers(tblMember, "SCHEDULE_ID", strId, "G", null));
                vtReturn.add(vtRow);
            }
        }
        vtReturn.sort((vt1, vt2) -> Long.compare(toLong((String) vt1.get(0)), toLong((String) vt2.get(0))));
        return vtReturn;
    }

    public Packet insert(Packet request) throws Exception {
        checkInput(request, false);
        Table tblSchedule = getTable("SCHEDULE");
        String strId = tblSchedule.nextId("SCHEDULE_ID");
        Vector<String> vtSchedule = tblSchedule.addRow(strId);
        for (String strField : FIELDS) {
            tblSchedule.setValue(vtSchedule, strField, request.getString(strField));
        }
        setTimes(request, strId);
        setMembers(request, getTable("SCHEDULE_MEMBER"), "SCHEDULE_ID", strId, null);
        Packet response = new Packet();
        response.setString("SCHEDULE_ID", strId);
        return response;
    }

    /** Sets the fields the request holds; TIME, User and Group, when present, replace the times and members. */
    public Object update(Packet request) throws Exception {
        Vector<String> vtSchedule = getChangeableSchedule(request.getString("SCHEDULE_ID"));
        checkInput(request, true);
        Table tblSchedule = getTable("SCHEDULE");
        String strId = tblSchedule.getValue(vtSchedule, "SCHEDULE_ID");
        for (String strField : FIELDS) {
            if (request.getString(strField) != null) {
                tblSchedule.setValue(vtSchedule, strField, request.getString(strField));
            }
        }
        setTimes(request, strId);
        setMembers(request, getTable("SCHEDULE_MEMBER"), "SCHEDULE_ID", strId, null);
        return null;
    }

    public Object delete(Packet request) throws Exception {
        Vector<String> vtSchedule = getChangeableSchedule(request.getString("SCHEDULE_ID"));
        String strId = getTable("SCHEDULE").getValue(vtSchedule, "SCHEDULE_ID");
        getTable("SCHEDULE").remove("SCHEDULE_ID", strId);
        getTable("SCHEDULE_TIME").remove("SCHEDULE_ID", strId);
        getTable("SCHEDULE_MEMBER").remove("SCHEDULE_ID", strId);
        return null;
    }

    /** Replaces the schedule's times with the request's TIME rows [DAY, START_TIME, END_TIME], when present. */
    private void setTimes(Packet request, String strId) {
        Vector vtTime = request.getVector("TIME");
        if (vtTime == null) {
            return;
        }
        Table tblTime = getTable("SCHEDULE_TIME");
        tblTime.remove("SCHEDULE_ID", strId);
        for (Object objRow : vtTime) {
            Vector vtRow = (Vector) objRow;
            tblTime.addRow(strId, String.valueOf(vtRow.get(0)), String.valueOf(vtRow.get(1)), String.valueOf(vtRow.get(2)));
        }
    }

    /**
     * MELDEVEL-00002 [SCHEDULE_NAME] when the name is empty, or missing unless bMayMiss; MELDEVEL-00004 [TIME]
     * when a TIME row has no such day, a time not HH:mm:ss, or its start after its end.
     */
    private static void checkInput(Packet request, boolean bMayMiss) throws AppException {
        String strName = request.getString("SCHEDULE_NAME");
        if (strName == null ? !bMayMiss : strName.trim().equals("")) {
            Vector<String> vtInfo = new Vector<>();
            vtInfo.add("SCHEDULE_NAME");
            throw new AppException("MELDEVEL-00002", vtInfo);
        }
        Vector vtTime = request.getVector("TIME");
        for (Object objRow : vtTime == null ? new Vector() : vtTime) {
            Vector vtRow = (Vector) objRow;
            String strStart = vtRow.size() < 3 ? "" : String.valueOf(vtRow.get(1));
            String strEnd = vtRow.size() < 3 ? "" : String.valueOf(vtRow.get(2));
            if (!strStart.matches(TIME_PATTERN) || !strEnd.matches(TIME_PATTERN) || strStart.compareTo(strEnd) > 0
                    || !DAYS.contains(String.valueOf(vtRow.get(0)))) {
                Vector<String> vtInfo = new Vector<>();
                vtInfo.add("TIME");
                throw new AppException("MELDEVEL-00004", vtInfo);
            }
        }
    }

    /** The schedule of that id; MELDEVEL-00004 [SCHEDULE_ID] when there is none, MELDEVEL-00013 when it is a system one. */
    private Vector<String> getChangeableSchedule(String strId) throws AppException {
        Table tblSchedule = getTable("SCHEDULE");
        Vector<String> vtSchedule = tblSchedule.find("SCHEDULE_ID", strId == null ? "" : strId);
        if (vtSchedule == null) {
            Vector<String> vtInfo = new Vector<>();
            vtInfo.add("SCHEDULE_ID");
            throw new AppException("MELDEVEL-00004", vtInfo);
        }
        if (tblSchedule.getValue(vtSchedule, "STATUS").equals("2")) {
            throw new AppException("MELDEVEL-00013");
        }
        return vtSchedule;
    }
}
