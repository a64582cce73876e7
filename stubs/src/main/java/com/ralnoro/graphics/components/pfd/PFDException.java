/* Stand-in for the platform's process-flow diagram component: the error of a refused diagram change (a link its validators reject). */
package com.ralnoro.graphics.components.pfd;

public class PFDException extends RuntimeException
{
    public PFDException(String message)
    {
        super(message);
    }
}
