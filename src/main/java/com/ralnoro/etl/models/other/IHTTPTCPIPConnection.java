package com.ralnoro.etl.models.other;

/**
 * A TCP/IP connection to an HTTP server, with its proxy.
 */
public interface IHTTPTCPIPConnection extends ITCPIPConnection
{
    String getHTTPServerProxy();

    void setHTTPServerProxy(String proxy);
}
