/* Stand-in for the platform's old query model list of GROUP BY items. */
package com.ralnoro.query.models;

import java.util.Vector;

public class GroupItemList extends Vector
{
    public GroupItem elementAt(int index)
    {
        return (GroupItem) super.elementAt(index);
    }
}
