/* Stand-in for the platform's code generation hook of a transformation plug-in: the code of a step's classifier map. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public interface ClassifierMapUtilityInterface
{
    /** Adds the code of the classifier map (a step's mapping) to the request. */
    void executeUtility(CodegenRequest cgReq, ClassifierMap iMeta) throws MdException, RemoteException;
}
