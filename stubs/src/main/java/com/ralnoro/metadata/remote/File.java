/* Stand-in for the platform's File metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface File extends ContentLocation, Text
{
    String getFileExtension() throws RemoteException;

    void setFileExtension(String value) throws RemoteException;

    String getFileName() throws RemoteException;

    void setFileName(String value) throws RemoteException;

    AssociationList getFileRefs() throws RemoteException;

    AssociationList getFileRefs(boolean bLoad) throws RemoteException;
}
