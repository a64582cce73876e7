/* Stand-in for the platform's business rule flow smart object: its properties, versions and data sets. */
package com.ralnoro.services.information.metadata.businessruleflow;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface BusinessRuleFlowInterface extends MetadataInterface
{
    /** The flow's properties, as OMRProperty objects. */
    List getObjectProperties() throws ServiceException, RemoteException;

    String defaultVersion() throws ServiceException, RemoteException;

    List<String> getVersions() throws ServiceException, RemoteException;

    Map<String, Integer> getRulesFiredColumnLengths() throws ServiceException, RemoteException;

    byte[] getXml( String sVersion) throws ServiceException, RemoteException;

    List<DataSetInterface> getInputsForVersion( String sVersion) throws ServiceException, RemoteException;

    List<DataSetInterface> getOutputsForVersion( String sVersion) throws ServiceException, RemoteException;

    List<DataSetInterface> getRulesFiredOutput( String sVersion) throws ServiceException, RemoteException;
}
