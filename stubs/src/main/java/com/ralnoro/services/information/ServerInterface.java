/*
 * Stand-in for the platform's information service server: the metadata repository seen through
 * browse searches and smart objects. MetadataServer is the implementation over the repository
 * stand-in (com.ralnoro.metadata.remote.MdFactory).
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;

public interface ServerInterface
{
    /** The host of the metadata server signed in to. */
    String getHost() throws ServiceException, RemoteException;

    /** The port of the metadata server signed in to. */
    int getPort() throws ServiceException, RemoteException;

    /** The foundation repository, to search. */
    RepositoryInterface getFoundationRepository() throws ServiceException, RemoteException;

    /** A child server: a transaction whose changes are written by commit. */
    ChildServerInterface newChild( boolean bTransaction) throws ServiceException, RemoteException;

    /**
     * The smart object for an entity key "id/MetadataType" (see BrowseMetadataInterface.
     * getISEntityKey); ServiceException when the repository holds no such object.
     */
    MetadataInterface fetch( String sEntityKey, boolean bLock) throws ServiceException, RemoteException;

    /** The descriptor of a public type, or null for a type the service does not describe. */
    TypeDescriptorInterface getTypeDescriptor( String sPublicType) throws ServiceException, RemoteException;

    /** Ends the server (a child drops its changes not committed). */
    void destroy() throws ServiceException, RemoteException;
}
