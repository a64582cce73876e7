/* Stand-in for the platform's AbstractTransformation metadata type: the members callers use (served by MdObject). */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface AbstractTransformation extends PrimaryType
{
    String getTransformRole() throws RemoteException;

    void setTransformRole(String value) throws RemoteException;

    int getIsActive() throws RemoteException;

    void setIsActive(int value) throws RemoteException;

    int getIsUserDefined() throws RemoteException;

    void setIsUserDefined(int value) throws RemoteException;

    Text getSourceCode() throws RemoteException;

    void setSourceCode(Text t) throws RemoteException;

    AssociationList getSourceCodes() throws RemoteException;

    AssociationList getSourceCodes(boolean bLoad) throws RemoteException;

    AssociationList getSubstitutionVariables() throws RemoteException;

    AssociationList getSubstitutionVariables(boolean bLoad) throws RemoteException;

    AssociationList getConditionActionSets() throws RemoteException;

    AssociationList getConditionActionSets(boolean bLoad) throws RemoteException;

    AssociationList getTransformationSources() throws RemoteException;

    AssociationList getTransformationSources(boolean bLoad) throws RemoteException;

    AssociationList getTransformationTargets() throws RemoteException;

    AssociationList getTransformationTargets(boolean bLoad) throws RemoteException;

    AssociationList getSourceSpecifications() throws RemoteException;

    AssociationList getSourceSpecifications(boolean bLoad) throws RemoteException;

    AssociationList getTriggeredEvents() throws RemoteException;

    AssociationList getTriggeredEvents(boolean bLoad) throws RemoteException;

    void setTransformRole(String value, int iState) throws RemoteException;

    void setIsActive(String value, int iState) throws RemoteException;

    void setIsUserDefined(String value, int iState) throws RemoteException;

    void setSourceCodes(AssociationList list) throws RemoteException;

    void setSubstitutionVariables(AssociationList list) throws RemoteException;

    void setTriggeredEvents(AssociationList list) throws RemoteException;

    void setTransformationSources(AssociationList list) throws RemoteException;

    void setTransformationTargets(AssociationList list) throws RemoteException;

    void setSourceSpecifications(AssociationList list) throws RemoteException;
}
