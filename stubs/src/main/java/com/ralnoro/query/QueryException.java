/* Stand-in for the platform's query model error: the old query model could not be made or loaded. */
package com.ralnoro.query;

public class QueryException extends Exception
{
    public QueryException(String sMessage)
    {
        super(sMessage);
    }
}
