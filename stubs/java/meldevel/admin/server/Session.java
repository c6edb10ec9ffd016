// Part of the stand-in for the Meldevel admin server (which cannot be had): a signed-in client's session.
package meldevel.admin.server;

public class Session {
    private final String mstrKey;
    private final String mstrUserId;
    private final String mstrUserName;
    private final String mstrRemoteHost;
    private final String mstrLoginTime;
    private long mlLastAccess;

    public Session(String strKey, String strUserId, String strUserName, String strRemoteHost, String strLoginTime) {
        mstrKey = strKey;
        mstrUserId = strUserId;
        mstrUserName = strUserName;
        mstrRemoteHost = strRemoteHost;
        mstrLoginTime = strLoginTime;
        mlLastAccess = System.currentTimeMillis();
    }

    public String getKey() {
        return mstrKey;
    }

    public String getUserId() {
        return mstrUserId;
    }

    public String getUserName() {
        return mstrUserName;
    }

    public String getRemoteHost() {
        return mstrRemoteHost;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public String getLoginTime() {
        return mstrLoginTime;
    }

    public long getLastAccess() {
        return mlLastAccess;
    }

    public void touch() {
        mlLastAccess = System.currentTimeMillis();
    }
}
