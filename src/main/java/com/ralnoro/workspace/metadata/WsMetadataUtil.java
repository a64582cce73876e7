package com.ralnoro.workspace.metadata;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.Workspace;

/**
 * Helpers over repository objects.
 */
public class WsMetadataUtil
{
    /**
     * Whether the object lives in a project repository (a user's change-managed copy) rather than
     * in the foundation repository. An id is "&lt;repository id&gt;.&lt;object id&gt;"; the
     * foundation repository object's id ends with the foundation's repository id.
     */
    public static boolean isProjectObject( CMetadata object) throws MdException, RemoteException
    {
        CMetadata foundation = Workspace.getMdFactory().getOMIUtil().getFoundationRepository();
        if (foundation == null)
            return false;
        String foundationFQID = foundation.getFQID();
        String foundationID = foundationFQID.substring( foundationFQID.indexOf( '.') + 1);
        String fqid = object.getFQID();
        int dot = fqid.indexOf( '.');
        return dot > 0 && !fqid.substring( 0, dot).equals( foundationID);
    }

    /**
     * Records on the object who changed it last and when (the workspace user, now), before it is
     * saved.
     */
    public static void updateModifiedByFor( Root object) throws MdException, RemoteException
    {
        object.setMetadataUpdatedBy( Workspace.getWorkspace().getUsername());
        object.setMetadataUpdated( new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss").format( new Date()));
    }
}
