// Stand-in for the maker's framework library com.meldevel (not available): sends packets to the server over HTTP.
package com.meldevel.transport.client;

import com.meldevel.transport.ExpireListener;
import com.meldevel.transport.Packet;
import com.meldevel.util.AppException;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServletTransmitter extends AppTransmitter {
    public static final String SESSION_COOKIE = "MELDEVEL_SESSION";
    private final String mstrHost;
    private final String mstrServerClass;
    private final ExpireListener mlsnExpire;

    public ServletTransmitter(String strHost, String strServerClass, ExpireListener lsnExpire) {
        mstrHost = strHost;
        mstrServerClass = strServerClass;
        mlsnExpire = lsnExpire;
    }

    /** POSTs the serialized packet to host/serverClass and returns the response; a server error is thrown. */
    public Packet sendRequest(String strClassName, String strFunctionName, Packet request) throws Exception {
        request.setTarget(resolveClassName(strClassName), strFunctionName);
        HttpURLConnection con = (HttpURLConnection) new URL(mstrHost + "/" + mstrServerClass).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        if (mstrSessionKey != null) {
            con.setRequestProperty("Cookie", SESSION_COOKIE + "=" + mstrSessionKey);
        }
        try (OutputStream out = con.getOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(request);
        }
        String strCookie = con.getHeaderField("Set-Cookie");
        if (strCookie != null && strCookie.startsWith(SESSION_COOKIE + "=")) {
            mstrSessionKey = strCookie.substring(SESSION_COOKIE.length() + 1).split(";")[0];
        }
        Packet response;
        try (InputStream in = con.getInputStream(); ObjectInputStream ois = new ObjectInputStream(in)) {
            response = (Packet) ois.readObject();
        }
        if (response.getReturn() instanceof Exception) {
            Exception ex = (Exception) response.getReturn();
            if (ex instanceof AppException && ((AppException) ex).getReason().equals("MELDEVEL-00025") && mlsnExpire != null) {
                return mlsnExpire.onExpire(this, request);
            }
            throw ex;
        }
        return response;
    }
}
