package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.ServerException;

/**
 * A SAS LASR Analytic Server.
 */
public interface ILASRServer extends IServer
{
    /** @return the server description file named in the PERFORMANCE LASRSERVER= option */
    String getServerFile() throws ServerException;
}
