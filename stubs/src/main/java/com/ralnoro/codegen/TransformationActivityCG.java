/* Stand-in for the platform's code generator of a transformation activity: the server a step runs on. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.List;

public class TransformationActivityCG
{
    private TransformationActivityCG()
    {
    }

    /** The server (logical server) the step runs on: its first compute location that is one, else the default. */
    public static ServerContext getServerForStep(TransformationStep step, ServerContext defaultServer)
        throws MdException, RemoteException
    {
        List locations = step.getComputeLocations();
        for (int i = 0; i < locations.size(); i++)
        {
            if (locations.get(i) instanceof ServerContext)
                return (ServerContext) locations.get(i);
        }
        return defaultServer;
    }
}
