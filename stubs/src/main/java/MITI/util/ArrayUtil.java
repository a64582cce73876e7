/* Stand-in for the third-party array utilities: a copy of an array with one more element. */
package MITI.util;

import java.lang.reflect.Array;

public class ArrayUtil
{
    private ArrayUtil()
    {
    }

    /** A new array of the element type holding the array's elements and then the object (a null array counts as empty). */
    public static Object[] addObject(Object[] aArray, Object obj, Class elementType)
    {
        int iLength = aArray == null ? 0 : aArray.length;
        Object[] aNew = (Object[]) Array.newInstance(elementType, iLength + 1);
        if (iLength > 0)
            System.arraycopy(aArray, 0, aNew, 0, iLength);
        aNew[iLength] = obj;
        return aNew;
    }
}
