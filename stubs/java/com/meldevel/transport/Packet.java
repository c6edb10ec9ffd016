// Stand-in for the maker's framework library com.meldevel (not available): the request/response container.
package com.meldevel.transport;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/** Named values, a return value, and the bean class and function a request is sent to. */
public class Packet implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Hashtable mapData = new Hashtable();
    private Object mobjReturn;
    private String mstrClassName;
    private String mstrFunctionName;

    public Map getData() {
        return mapData;
    }

    public void setString(String strKey, String strValue) {
        setObject(strKey, strValue);
    }

    public String getString(String strKey) {
        Object obj = mapData.get(strKey);
        return obj == null ? null : obj.toString();
    }

    public void setVector(String strKey, Vector vtValue) {
        setObject(strKey, vtValue);
    }

    public Vector getVector(String strKey) {
        return (Vector) mapData.get(strKey);
    }

    public void setObject(String strKey, Object objValue) {
        if (objValue == null) {
            mapData.remove(strKey);
        } else {
            mapData.put(strKey, objValue);
        }
    }

    public Object getObject(String strKey) {
        return mapData.get(strKey);
    }

    public Object getReturn() {
        return mobjReturn;
    }

    public void setReturn(Object objReturn) {
        mobjReturn = objReturn;
    }

    public String getClassName() {
        return mstrClassName;
    }

    public String getFunctionName() {
        return mstrFunctionName;
    }

    public void setTarget(String strClassName, String strFunctionName) {
        mstrClassName = strClassName;
        mstrFunctionName = strFunctionName;
    }
}
