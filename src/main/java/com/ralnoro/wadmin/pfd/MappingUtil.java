package com.ralnoro.wadmin.pfd;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.List;

/** Column mappings of a transformation step's classifier map in the repository. */
public class MappingUtil
{
    /**
     * Maps each column of the target table to the source table's column of the same name (names
     * compared without case): one feature map of the classifier map per pair.
     */
    public static void quickMap(DataTable source, DataTable target, ClassifierMap map) throws MdException, RemoteException
    {
        List sources = source.getColumns();
        List targets = target.getColumns();
        MdObjectStore store = map.getObjectStore();
        for (int i = 0; i < targets.size(); i++)
        {
            Column tgt = (Column) targets.get(i);
            for (int j = 0; j < sources.size(); j++)
            {
                Column src = (Column) sources.get(j);
                if (src.getName().equalsIgnoreCase(tgt.getName()))
                {
                    FeatureMap fm = (FeatureMap) Workspace.getMdFactory().createComplexMetadataObject(store, "",
                        "FeatureMap", map.getRepositoryID());
                    fm.getFeatureSources().add(src);
                    fm.getFeatureTargets().add(tgt);
                    map.getFeatureMaps().add(fm);
                    break;
                }
            }
        }
    }
}
