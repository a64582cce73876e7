/* Stand-in for the platform's old query model table list (the tables of a query, in order). */
package com.ralnoro.query.models;

import java.util.Vector;

public class TableList extends Vector
{
}
