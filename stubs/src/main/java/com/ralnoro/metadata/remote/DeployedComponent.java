/* Stand-in for the platform's DeployedComponent metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface DeployedComponent extends PrimaryType
{
    Machine getAssociatedMachine() throws RemoteException;

    String getClassIdentifier() throws RemoteException;

    void setClassIdentifier(String value) throws RemoteException;

    String getInstallationLocation() throws RemoteException;

    void setInstallationLocation(String value) throws RemoteException;

    int getIsLicensed() throws RemoteException;

    void setIsLicensed(int value) throws RemoteException;

    int getMajor() throws RemoteException;

    void setMajor(int value) throws RemoteException;

    int getMinor() throws RemoteException;

    void setMinor(int value) throws RemoteException;

    String getPlatform() throws RemoteException;

    void setPlatform(String value) throws RemoteException;

    String getProductIdentifier() throws RemoteException;

    void setProductIdentifier(String value) throws RemoteException;

    String getProductName() throws RemoteException;

    void setProductName(String value) throws RemoteException;

    AssociationList getServiceTypes() throws RemoteException;

    AssociationList getServiceTypes(boolean bLoad) throws RemoteException;

    String getSoftwareVersion() throws RemoteException;

    void setSoftwareVersion(String value) throws RemoteException;

    AssociationList getSourceConnections() throws RemoteException;

    AssociationList getSourceConnections(boolean bLoad) throws RemoteException;

    String getSpecVendor() throws RemoteException;

    void setSpecVendor(String value) throws RemoteException;

    String getSpecVersion() throws RemoteException;

    void setSpecVersion(String value) throws RemoteException;

    AssociationList getUsingComponents() throws RemoteException;

    AssociationList getUsingComponents(boolean bLoad) throws RemoteException;

    String getVendor() throws RemoteException;

    void setVendor(String value) throws RemoteException;

    String getVendorIdentifier() throws RemoteException;

    void setVendorIdentifier(String value) throws RemoteException;
}
