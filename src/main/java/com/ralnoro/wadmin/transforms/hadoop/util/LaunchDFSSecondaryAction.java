package com.ralnoro.wadmin.transforms.hadoop.util;

import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.workspace.WAdminResource;

/** Opens the web page of the Hadoop server's secondary name node in the browser. */
public class LaunchDFSSecondaryAction extends LaunchDFSAction
{
    private static final WAdminResource bundle = WAdminResource.getBundle(LaunchDFSSecondaryAction.class);

    public LaunchDFSSecondaryAction(IHadoopServer server)
    {
        super(server, IHadoopServer.PROPERTY_NAME_DFS_SEC_HTTP, bundle.getString("LaunchDFSSecondaryAction.txt"));
    }
}
