package com.ralnoro.wadmin.plugins;

import com.ralnoro.metadata.remote.TransformationStep;

/** A palette transformation that cleans up its tables' metadata when its step changes. */
public interface TransformTableMetadataCleanUpInterface extends TransformInterface
{
    void cleanMetadata(TransformationStep step) throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException;
}
