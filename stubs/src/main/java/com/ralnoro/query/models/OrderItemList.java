/* Stand-in for the platform's old query model list of ORDER BY items. */
package com.ralnoro.query.models;

import java.util.Vector;

public class OrderItemList extends Vector
{
    public OrderItem elementAt(int index)
    {
        return (OrderItem) super.elementAt(index);
    }
}
