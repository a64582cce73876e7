/* Stand-in for the platform's code generation hook of a transformation plug-in whose step has no classifier map: the code of the step itself. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public interface TransformUtilityInterface
{
    /** Adds the code of the step to the request. */
    void executeUtility(CodegenRequest cgReq, CMetadata iMeta) throws MdException, RemoteException;
}
