// Stand-in for the maker's framework library com.meldevel (not available): a transmitter with a bean package and a session key.
package com.meldevel.transport.client;

public abstract class AppTransmitter implements Transmitter {
    private String mstrPackage = "";
    protected String mstrSessionKey;

    public void setPackage(String strPackage) {
        mstrPackage = strPackage == null ? "" : strPackage;
    }

    /** A class name with no dot is taken from the package set by setPackage. */
    protected String resolveClassName(String strClassName) {
        return strClassName.indexOf('.') >= 0 ? strClassName : mstrPackage + strClassName;
    }

    public String getSessionKey() {
        return mstrSessionKey;
    }

    public void setSessionKey(String strSessionKey) {
        mstrSessionKey = strSessionKey;
    }
}
