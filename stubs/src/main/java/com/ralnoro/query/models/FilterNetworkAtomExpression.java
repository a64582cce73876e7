/* Stand-in for the platform's old query model filter clause: the items of a filter in order ("(", ")", " AND ", " OR " and the condition nodes). */
package com.ralnoro.query.models;

import java.util.Vector;

public class FilterNetworkAtomExpression extends Vector
{
}
