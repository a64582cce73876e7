/* Stand-in for the platform's old query model join list (the joins of a query, in order). */
package com.ralnoro.query.models;

import java.util.Vector;

public class JoinList extends Vector
{
}
