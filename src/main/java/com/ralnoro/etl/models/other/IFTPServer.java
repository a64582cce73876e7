package com.ralnoro.etl.models.other;

/**
 * An FTP server.
 */
public interface IFTPServer extends IServer, IFileAccessServer
{
}
