package com.ralnoro.etl.models.data.businessrule;

import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.services.ServiceException;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;

/**
 * IBusinessRuleFlowVersion is an interface that retrieves and represents the version of a single Business Rule Flow.
 */
public interface IBusinessRuleFlowVersion extends Comparable<IBusinessRuleFlowVersion> {

	/**
	 * Versions are Comparable to one another, so any sorted collection of them follows the
	 * implementation's compareTo.
	 */
	public UsageVersion getVersion();

	public void setVersion(UsageVersion version);

	public IBusinessRuleFlow getRule();

	public String getXML();

	public void setXML(String xml);

	public IBusinessRuleFlowTable[] getInputs();

	public void addInput(IBusinessRuleFlowTable table);

	public void removeInput(IBusinessRuleFlowTable table);

	public IBusinessRuleFlowTable[] getOutputs();

	public void addOutput(IBusinessRuleFlowTable table);

	public void removeOutput(IBusinessRuleFlowTable table);
	
	/**
	 * Loads the business rule from OMR
	 */
	public void loadFromOMR() throws RemoteException, ServiceException;	
	
	/**
	 * IBusinessRuleFlowTable declares TYPE_RULES_FIRED, one of the table types a version's outputs
	 * can take.
	 */
	public boolean isRulesFiredPort(ITransformPort<?> tp);
	
	/**
	 * Looks up one of the tables returned by getOutputs by its name.
	 */
	public IBusinessRuleFlowTable findOutputTable (String tableName);
}
