package com.ralnoro.wadmin.viewdata2;

/**
 * A table's data could not be reached or read: the message tells why, or the cause is the
 * failure underneath.
 */
public class ViewDataException extends Exception
{
	public ViewDataException( String message )
	{
		super( message );
	}

	public ViewDataException( Throwable cause )
	{
		super( cause.getMessage(), cause );
	}
}
