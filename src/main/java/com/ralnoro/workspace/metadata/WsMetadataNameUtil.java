package com.ralnoro.workspace.metadata;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

/**
 * Names for new repository objects.
 */
public class WsMetadataNameUtil
{
    /**
     * A name for a new object of the metadata type: the base name, or when an object of that type
     * already has it, the base name followed by the first free number ("Name 2", "Name 3" ...).
     * When the repository cannot be read the base name is given.
     */
    public static String getUniqueNameForType( String type, String baseName)
    {
        Set names = new HashSet();
        try
        {
            MdFactory factory = Workspace.getMdFactory();
            MdObjectStore store = factory.createObjectStore( null, "WsMetadataNameUtil: names");
            try
            {
                List objects = factory.getOMIUtil().getMetadataObjectsSubset( store,
                    Workspace.getWorkspace().getDefaultRepository().getFQID(), type, 0, "");
                for (int i = 0; i < objects.size(); i++)
                    names.add( ((CMetadata) objects.get( i)).getName());
            }
            finally
            {
                store.dispose();
            }
        }
        catch (MdException ex)
        {
            Workspace.getDefaultLogger().warn( "Cannot read the names of " + type + ": " + ex.getMessage());
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException( ex);
        }

        String name = baseName;
        for (int i = 2; names.contains( name); i++)
            name = baseName + " " + i;
        return name;
    }
}
