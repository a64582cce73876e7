package com.ralnoro.wadmin.pfd;

/** The error the older diagram's node and link operations declare. */
public class PFDException extends Exception
{
}
