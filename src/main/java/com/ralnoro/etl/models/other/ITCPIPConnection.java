package com.ralnoro.etl.models.other;

/**
 * A TCP/IP connection to a server.
 */
public interface ITCPIPConnection extends IConnection
{
}
