package com.ralnoro.etl.models.other;

/**
 * A server that files are read from (FTP, HTTP): the access method and options of the FILENAME statement.
 */
public interface IFileAccessServer extends IServer
{
    /** The access method of the FILENAME statement (ftp, url). */
    String getAccessMethodNickName();

    /** The options of the FILENAME statement for the file (host, user, password, ...). */
    String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String fileName) throws BadServerDefinitionException;

    /** The options, the access method first when includeEngine is set. */
    String getServerOptions(boolean useAuthDomain, boolean encodePasswords, String fileName, boolean includeEngine) throws BadServerDefinitionException;

    /** The file's name as the access method names it. */
    String getAccessMethodFilePath(String fileName) throws BadServerDefinitionException;
}
