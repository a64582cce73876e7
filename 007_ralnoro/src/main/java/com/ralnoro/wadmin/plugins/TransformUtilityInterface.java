package com.ralnoro.wadmin.plugins;

import java.rmi.RemoteException;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;

/** A palette transformation that runs a utility (its code comes from executeUtility) rather than moving data. */
public interface TransformUtilityInterface extends TransformInterface
{
    void executeUtility(CodegenRequest cgReq, CMetadata iMeta) throws MdException, RemoteException;
}
