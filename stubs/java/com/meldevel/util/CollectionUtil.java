// Stand-in for the maker's framework library com.meldevel (not available): helpers over 2D vectors (Vectors of row Vectors).
package com.meldevel.util;

import java.util.Comparator;
import java.util.Vector;

public class CollectionUtil {
    /** The index of the first element equal to the value, or -1. */
    public static int indexOf(Object[] objArray, Object objValue) {
        return java.util.Arrays.asList(objArray).indexOf(objValue);
    }

    /** A deep copy: nested Vectors are copied too. */
    public static Vector cloneVector(Vector vt) {
        if (vt == null) {
            return null;
        }
        Vector vtReturn = new Vector(vt.size());
        for (Object obj : vt) {
            vtReturn.addElement(obj instanceof Vector ? cloneVector((Vector) obj) : obj);
        }
        return vtReturn;
    }

    public static int compareValue(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable && a.getClass().equals(b.getClass())) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static int compareRow(Vector vtRow, Object[] objKey, int[] iColumn) {
        for (int i = 0; i < iColumn.length; i++) {
            int iResult = compareValue(vtRow.elementAt(iColumn[i]), objKey[i]);
            if (iResult != 0) {
                return iResult;
            }
        }
        return 0;
    }

    private static Object[] keyOf(Vector vtRow, int[] iColumn) {
        Object[] objKey = new Object[iColumn.length];
        for (int i = 0; i < iColumn.length; i++) {
            objKey[i] = vtRow.elementAt(iColumn[i]);
        }
        return objKey;
    }

    /** Sorts the rows in place on the given columns, in order. */
    public static void sort2DVector(Vector vtRows, final int[] iColumn) {
        vtRows.sort(new Comparator() {
            public int compare(Object a, Object b) {
                return compareRow((Vector) a, keyOf((Vector) b, iColumn), iColumn);
            }
        });
    }

    /** Index of a row whose columns equal the keys in rows sorted on those columns; negative when absent. */
    public static int binarySearchSorted2DVector(Vector vtRows, Object[] objKey, int[] iColumn) {
        int iLow = 0;
        int iHigh = vtRows.size() - 1;
        while (iLow <= iHigh) {
            int iMid = (iLow + iHigh) >>> 1;
            int iResult = compareRow((Vector) vtRows.elementAt(iMid), objKey, iColumn);
            if (iResult < 0) {
                iLow = iMid + 1;
            } else if (iResult > 0) {
                iHigh = iMid - 1;
            } else {
                return iMid;
            }
        }
        return -(iLow + 1);
    }

    public static int binarySearch2DVector(Vector vtRows, Vector vtKey, int[] iColumn) {
        return binarySearchSorted2DVector(vtRows, vtKey.toArray(), iColumn);
    }

    /** All rows whose columns equal the keys, from rows sorted on those columns. */
    public static Vector filterSorted2DVector(Vector vtRows, Object[] objKey, int[] iColumn) {
        Vector vtReturn = new Vector();
        int iIndex = binarySearchSorted2DVector(vtRows, objKey, iColumn);
        if (iIndex < 0) {
            return vtReturn;
        }
        while (iIndex > 0 && compareRow((Vector) vtRows.elementAt(iIndex - 1), objKey, iColumn) == 0) {
            iIndex--;
        }
        while (iIndex < vtRows.size() && compareRow((Vector) vtRows.elementAt(iIndex), objKey, iColumn) == 0) {
            vtReturn.addElement(vtRows.elementAt(iIndex++));
        }
        return vtReturn;
    }

    /** Groups rows by key: each result row is [key..., Vector of the rows of that key], sorted by key. */
    public static Vector merge2DVector(Vector vtRows, int[] iColumn) {
        Vector vtSorted = new Vector(vtRows);
        sort2DVector(vtSorted, iColumn);
        Vector vtReturn = new Vector();
        Vector vtGroup = null;
        Object[] objLastKey = null;
        for (Object obj : vtSorted) {
            Vector vtRow = (Vector) obj;
            Object[] objKey = keyOf(vtRow, iColumn);
            if (!java.util.Arrays.equals(objKey, objLastKey)) {
                objLastKey = objKey;
                vtGroup = new Vector(java.util.Arrays.asList(objKey));
                vtGroup.addElement(new Vector());
                vtReturn.addElement(vtGroup);
            }
            ((Vector) vtGroup.lastElement()).addElement(vtRow);
        }
        return vtReturn;
    }

    /** One row for each distinct key, the first, in their order. */
    public static Vector filterUnique2DVector(Vector vtRows, int[] iColumn) {
        Vector vtReturn = new Vector();
        java.util.HashSet<java.util.List> setKey = new java.util.HashSet<java.util.List>();
        for (Object obj : vtRows) {
            if (setKey.add(java.util.Arrays.asList(keyOf((Vector) obj, iColumn)))) {
                vtReturn.addElement(obj);
            }
        }
        return vtReturn;
    }

    /** The same rows, in any order. */
    public static boolean isSimilar(Vector vtFirst, Vector vtSecond) {
        if (vtFirst == null || vtSecond == null) {
            return vtFirst == vtSecond;
        }
        return vtFirst.size() == vtSecond.size() && vtFirst.containsAll(vtSecond) && vtSecond.containsAll(vtFirst);
    }

    /** The rows of vtCurrent that vtBackup does not hold as they are. */
    public static Vector getChangedData(Vector vtCurrent, Vector vtBackup) {
        Vector vtReturn = new Vector();
        for (Object obj : vtCurrent) {
            if (!vtBackup.contains(obj)) {
                vtReturn.addElement(obj);
            }
        }
        return vtReturn;
    }

    public static Vector getChangedData(Vector vtCurrent, Vector vtBackup, int[] iUniqueKey) {
        return getChangedData(filterUnique2DVector(vtCurrent, iUniqueKey), vtBackup);
    }

    public static Vector getChangedData(Vector vtCurrent, Vector vtBackup, int iUniqueKey) {
        return getChangedData(vtCurrent, vtBackup, new int[]{iUniqueKey});
    }
}
