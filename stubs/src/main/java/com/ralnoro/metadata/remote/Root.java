/* Stand-in for the platform's root metadata type: the attributes and associations every repository object has. */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Root extends CMetadata
{
    String getDesc() throws RemoteException;

    void setDesc(String value) throws RemoteException;

    String getMetadataCreated() throws RemoteException;

    void setMetadataCreated(String value) throws RemoteException;

    String getMetadataUpdated() throws RemoteException;

    void setMetadataUpdated(String value) throws RemoteException;

    String getMetadataUpdatedBy() throws RemoteException;

    void setMetadataUpdatedBy(String value) throws RemoteException;

    String getPublicType() throws RemoteException;

    void setPublicType(String value) throws RemoteException;

    double getUsageVersion() throws RemoteException;

    void setUsageVersion(double v) throws RemoteException;

    String getId() throws RemoteException;

    String getRepositoryID() throws RemoteException;

    boolean isNewObject() throws RemoteException;

    void delete() throws RemoteException;

    void updateMetadataAll() throws MdException, RemoteException;

    AssociationList getProperties() throws RemoteException;

    AssociationList getProperties(boolean bLoad) throws RemoteException;

    AssociationList getPropertySets() throws RemoteException;

    AssociationList getPropertySets(boolean bLoad) throws RemoteException;

    AssociationList getNotes() throws RemoteException;

    AssociationList getNotes(boolean bLoad) throws RemoteException;

    AssociationList getExtensions() throws RemoteException;

    AssociationList getExtensions(boolean bLoad) throws RemoteException;

    AssociationList getTrees() throws RemoteException;

    AssociationList getTrees(boolean bLoad) throws RemoteException;

    AssociationList getDocuments() throws RemoteException;

    AssociationList getDocuments(boolean bLoad) throws RemoteException;

    AssociationList getResponsibleParties() throws RemoteException;

    AssociationList getResponsibleParties(boolean bLoad) throws RemoteException;

    AssociationList getCustomAssociations() throws RemoteException;

    AssociationList getCustomAssociations(boolean bLoad) throws RemoteException;

    AssociationList getTargetTransformations() throws RemoteException;

    AssociationList getTargetTransformations(boolean bLoad) throws RemoteException;

    void setTargetTransformations(AssociationList l) throws RemoteException;

    AssociationList getSourceTransformations() throws RemoteException;

    AssociationList getSourceTransformations(boolean bLoad) throws RemoteException;

    void setSourceTransformations(AssociationList l) throws RemoteException;

    AssociationList getDeployedComponents() throws RemoteException;

    AssociationList getDeployedComponents(boolean bLoad) throws RemoteException;

    Root getUsingPrototype() throws RemoteException;

    void setUsingPrototype(Root p) throws RemoteException;

    AssociationList getUsingPrototypes() throws RemoteException;

    AssociationList getUsingPrototypes(boolean bLoad) throws RemoteException;

    void setName(String value, int iState) throws RemoteException;

    void setDesc(String value, int iState) throws RemoteException;

    void setProperties(AssociationList list) throws RemoteException;

    void setPropertySets(AssociationList list) throws RemoteException;

    void setExtensions(AssociationList list) throws RemoteException;

    void setNotes(AssociationList list) throws RemoteException;

    void setDocuments(AssociationList list) throws RemoteException;

    void setUsingPrototypes(AssociationList list) throws RemoteException;
}
