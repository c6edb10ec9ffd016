// Part of the stand-in for the Meldevel admin server (which cannot be had): the in-memory store and its sessions.
package meldevel.admin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The server's tables, loaded from the seed on the class path, and its sessions. Changes last while
 * the server runs.
 * <p>
 * Seed format: seed/TABLES.txt lists the table names, one a line. Table NAME is read from
 * seed/NAME.txt (UTF-8): the first line holds the column names, each further line one row, values
 * separated by a tab (missing trailing values are ""). In values \t, \n and \\ stand for a tab, a line
 * break and a backslash. Lines starting with # and blank lines are skipped. A new table is added with
 * its file and a line in TABLES.txt.
 */
public class Store {
    public static final String SEED_DIR = "seed/";
    private final Hashtable<String, Table> mapTable = new Hashtable<>();
    private final Hashtable<String, Session> mapSession = new Hashtable<>();

    /** A store holding the seed's tables. */
    public static Store load() throws IOException {
        Store store = new Store();
        for (String strName : readLines(SEED_DIR + "TABLES.txt")) {
            Vector<String> vtLine = readLines(SEED_DIR + strName + ".txt");
            if (vtLine.isEmpty()) {
                throw new IOException("Seed table " + strName + " has no header line");
            }
            Table tbl = new Table(strName, split(vtLine.get(0)));
            for (int i = 1; i < vtLine.size(); i++) {
                tbl.addRow(split(vtLine.get(i)).toArray(new String[0]));
            }
            store.mapTable.put(strName, tbl);
        }
        return store;
    }

    private static Vector<String> readLines(String strResource) throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(strResource);
        if (in == null) {
            throw new IOException("Seed resource " + strResource + " not found on the class path");
        }
        Vector<String> vtLine = new Vector<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                if (!strLine.trim().isEmpty() && !strLine.startsWith("#")) {
                    vtLine.add(strLine);
                }
            }
        }
        return vtLine;
    }

    private static Vector<String> split(String strLine) {
        Vector<String> vtValue = new Vector<>();
        for (String str : strLine.split("\t", -1)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c == '\\' && i + 1 < str.length()) {
                    char cNext = str.charAt(++i);
                    sb.append(cNext == 't' ? '\t' : cNext == 'n' ? '\n' : cNext);
                } else {
                    sb.append(c);
                }
            }
            vtValue.add(sb.toString());
        }
        return vtValue;
    }

    public Table getTable(String strName) {
        Table tbl = mapTable.get(strName);
        if (tbl == null) {
            throw new IllegalArgumentException("No table " + strName);
        }
        return tbl;
    }

    /** The session of that key, marked as used now, or null. */
    public Session getSession(String strKey) {
        Session session = strKey == null ? null : mapSession.get(strKey);
        if (session != null) {
            session.touch();
        }
        return session;
    }

    public Vector<Session> getSessions() {
        return new Vector<>(mapSession.values());
    }

    public void putSession(Session session) {
        mapSession.put(session.getKey(), session);
    }

    public void removeSession(Session session) {
        mapSession.remove(session.getKey());
    }

    /** Drops the sessions unused for longer than the system property Session.Timeout (seconds, default 1800). */
    public void dropExpiredSessions() {
        long lOldest = System.currentTimeMillis() - Long.getLong("Session.Timeout", 1800) * 1000;
        for (Iterator<Session> it = mapSession.values().iterator(); it.hasNext(); ) {
            if (it.next().getLastAccess() < lOldest) {
                it.remove();
            }
        }
    }
}
