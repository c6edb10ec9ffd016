// Stand-in for the maker's framework library com.meldevel (not available): a node of a dictionary's key tree.
package com.meldevel.dictionary;

import java.util.Vector;

/** Keys split at dots: "Column.USER_ID=0" and "Column.USER_ID.Key=1" give node USER_ID (value 0) with child Key (value 1). */
public class DictionaryNode {
    public String mstrName;
    public String mstrValue;
    private final Vector<DictionaryNode> mvtChild = new Vector<DictionaryNode>();

    public DictionaryNode(String strName, String strValue) {
        mstrName = strName;
        mstrValue = strValue;
    }

    public DictionaryNode getChild(String strName) {
        for (DictionaryNode nd : mvtChild) {
            if (nd.mstrName.equals(strName)) {
                return nd;
            }
        }
        return null;
    }

    public DictionaryNode getChildIgnoreCase(String strName) {
        for (DictionaryNode nd : mvtChild) {
            if (nd.mstrName.equalsIgnoreCase(strName)) {
                return nd;
            }
        }
        return null;
    }

    /** The node at a dotted path below this one, created when bCreate. */
    public DictionaryNode getNode(String strPath, boolean bCreate) {
        DictionaryNode nd = this;
        for (String strName : strPath.split("\\.")) {
            DictionaryNode ndChild = nd.getChild(strName);
            if (ndChild == null) {
                if (!bCreate) {
                    return null;
                }
                ndChild = new DictionaryNode(strName, null);
                nd.mvtChild.addElement(ndChild);
            }
            nd = ndChild;
        }
        return nd;
    }

    public Vector<DictionaryNode> getChildList() {
        return mvtChild;
    }

    /** The value of a child, "" when it is absent. */
    public String getString(String strChildName) {
        DictionaryNode nd = getChild(strChildName);
        return nd == null || nd.mstrValue == null ? "" : nd.mstrValue;
    }
}
