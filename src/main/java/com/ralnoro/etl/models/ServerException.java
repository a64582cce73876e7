package com.ralnoro.etl.models;

/**
 * A server a model object needs (an application server, a DBMS server ...) could not do what was
 * asked, or is not defined well enough to do it.
 */
public class ServerException extends Exception
{
	public ServerException(String sMessage)
	{
		super(sMessage);
	}

	public ServerException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public ServerException(String sMessage, Throwable cause)
	{
		super(sMessage, cause);
	}
}
