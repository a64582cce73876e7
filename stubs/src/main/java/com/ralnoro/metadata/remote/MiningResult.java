/* Stand-in for the platform's MiningResult metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MiningResult extends AbstractTransformation
{
    String getMiningAlgorithm() throws RemoteException;

    void setMiningAlgorithm(String value) throws RemoteException;

    String getMiningFunction() throws RemoteException;

    void setMiningFunction(String value) throws RemoteException;

    String getModelKey() throws RemoteException;

    void setModelKey(String value) throws RemoteException;

    String getSourceCodeType() throws RemoteException;

    void setSourceCodeType(String value) throws RemoteException;

    String getSubject() throws RemoteException;

    void setSubject(String value) throws RemoteException;
}
