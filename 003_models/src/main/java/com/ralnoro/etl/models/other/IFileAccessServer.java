package com.ralnoro.etl.models.other;

/**
 * A server that files are read from (FTP, HTTP): the access method and options of the FILENAME statement.
 */
public interface IFileAccessServer extends IServer
{
}
