/* Stand-in for the platform's Report metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Report extends Root
{
    AssociationList getReportLocations() throws RemoteException;

    AssociationList getReportLocations(boolean bLoad) throws RemoteException;

    String getReportType() throws RemoteException;

    void setReportType(String value) throws RemoteException;
}
