/* Stand-in for the platform's SASLibrary metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface SASLibrary extends RelationalSchema
{
    String getEngine() throws RemoteException;

    void setEngine(String value) throws RemoteException;

    int getIsDBMSLibname() throws RemoteException;

    void setIsDBMSLibname(int value) throws RemoteException;

    int getIsPreassigned() throws RemoteException;

    void setIsPreassigned(int value) throws RemoteException;

    String getLibref() throws RemoteException;

    void setLibref(String value) throws RemoteException;

    SASClientConnection getLibraryConnection() throws RemoteException;

    AssociationList getLibraryConnections() throws RemoteException;

    AssociationList getLibraryConnections(boolean bLoad) throws RemoteException;

    AssociationList getUsingPackages() throws RemoteException;

    AssociationList getUsingPackages(boolean bLoad) throws RemoteException;
}
