package com.ralnoro.wadmin.plugins;

import java.rmi.RemoteException;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.WorkTable;

/** A palette transformation that makes its own work tables. */
public interface TransformWorkTableInterface extends TransformInterface
{
    WorkTable makeWorkTable(TransformationStep step) throws MdException, RemoteException;

    WorkTable makeWorkTable(DataTable table, ClassifierMap map);

    /** Whether the work table may be made anew when the link to it is deleted. */
    boolean recreateWorkTable(DataTable table, TransformationStep step);
}
