/* Stand-in for the platform's metadata exception: an error reported by the metadata repository. */
package com.ralnoro.metadata.remote;

public class MdException extends Exception
{
    public MdException()
    {
        super();
    }

    public MdException( String message)
    {
        super( message);
    }

    public MdException( String message, Throwable cause)
    {
        super( message, cause);
    }

    public MdException( Throwable cause)
    {
        super( cause);
    }
}
