/* Stand-in for the platform's Connection metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Connection extends Root
{
    String getApplicationProtocol() throws RemoteException;

    void setApplicationProtocol(String value) throws RemoteException;

    String getAuthenticationType() throws RemoteException;

    void setAuthenticationType(String value) throws RemoteException;

    String getCommunicationProtocol() throws RemoteException;

    void setCommunicationProtocol(String value) throws RemoteException;

    AuthenticationDomain getDomain() throws RemoteException;

    int getPort() throws RemoteException;

    void setPort(int value) throws RemoteException;
}
