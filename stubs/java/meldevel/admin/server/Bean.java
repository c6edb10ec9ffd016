// Part of the stand-in for the Meldevel admin server (which cannot be had): the base of the server's beans.
package meldevel.admin.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * A bean is created for each request with its no-argument constructor; the server then gives it the
 * store, the request's session (null when not signed in) and the client's address, and calls its
 * public method {@code <function>(Packet request)}.
 */
public abstract class Bean {
    private Store mstore;
    private Session msession;
    private String mstrRemoteHost;

    void init(Store store, Session session, String strRemoteHost) {
        mstore = store;
        msession = session;
        mstrRemoteHost = strRemoteHost;
    }

    protected Store getStore() {
        return mstore;
    }

    protected Table getTable(String strName) {
        return mstore.getTable(strName);
    }

    /** The current session, or null (only for PermissionBean.login). */
    protected Session getSession() {
        return msession;
    }

    protected String getRemoteHost() {
        return mstrRemoteHost;
    }

    /** Opens a session for the user and makes it the current one; the server sends its key as a cookie. */
    protected Session openSession(String strUserId, String strUserName) {
        msession = new Session(UUID.randomUUID().toString(), strUserId, strUserName, mstrRemoteHost,
                formatTime(System.currentTimeMillis()));
        mstore.putSession(msession);
        return msession;
    }

    /** Drops the current session, if any. */
    protected void closeSession() {
        if (msession != null) {
            mstore.removeSession(msession);
            msession = null;
        }
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatTime(long lTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lTime));
    }
}
