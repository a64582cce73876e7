/* Stand-in for the platform's old query model data source of the designer: the metadata repository the old queries' tables and columns are read from. */
package com.ralnoro.query.wa;

import com.ralnoro.query.QueryException;

public class WAdminDataSource
{
    public WAdminDataSource() throws QueryException
    {
    }
}
