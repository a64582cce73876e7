/*
 * Stand-in for the platform's business rule flow smart object (a Transformation of public type
 * BusinessRuleFlow). Its properties come from the metadata repository; its versions, rule XML and
 * data sets are kept by the business rules data access service, which this stand-in does not
 * have, so asking for them raises BRMDAVUnavailableException.
 */
package com.ralnoro.services.information.metadata.businessruleflow;

import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.OMRProperty;
import com.ralnoro.services.information.metadata.PublicObject;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessRuleFlowSmartObject extends PublicObject implements BusinessRuleFlowInterface
{
    public static final UsageVersion CURRENT_VERSION = new UsageVersion( 1, 0);

    public BusinessRuleFlowSmartObject( Root entity)
    {
        super( entity, CURRENT_VERSION);
    }

    public List getObjectProperties() throws RemoteException
    {
        List props = new ArrayList();
        List entityProps = getEntity().getProperties();
        for (int i = 0; i < entityProps.size(); i++)
            props.add( new OMRProperty( (Property) entityProps.get( i)));
        return props;
    }

    private ServiceException unavailable() throws RemoteException
    {
        return new BRMDAVUnavailableException( "The business rules data access service is not available for "
            + getName());
    }

    public String defaultVersion() throws ServiceException, RemoteException
    {
        throw unavailable();
    }

    public List<String> getVersions() throws ServiceException, RemoteException
    {
        throw unavailable();
    }

    public Map<String, Integer> getRulesFiredColumnLengths() throws ServiceException, RemoteException
    {
        throw unavailable();
    }

    public byte[] getXml( String sVersion) throws ServiceException, RemoteException
    {
        throw unavailable();
    }

    public List<DataSetInterface> getInputsForVersion( String sVersion) throws ServiceException, RemoteException
    {
        throw unavailable();
    }

    public List<DataSetInterface> getOutputsForVersion( String sVersion) throws ServiceException, RemoteException
    {
        throw unavailable();
    }

    public List<DataSetInterface> getRulesFiredOutput( String sVersion) throws ServiceException, RemoteException
    {
        throw unavailable();
    }
}
