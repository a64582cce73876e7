/*
 * Holds a business rule flow's metadata as read from the metadata server: its architecture
 * version, its object properties, default lengths for rules-fired columns and its versions keyed
 * by UsageVersion. loadFromOMR opens a child server session and fetches the flow by its ID plus
 * "/Transformation". It then refills the property, length and version maps, and loads in full only
 * the version that matches the server's default, which getDefaultVersion then returns. Versions
 * are kept in ascending order and handed out highest first.
 */
package com.ralnoro.etl.models.data.businessrule.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlow;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowVersion;
import com.ralnoro.etl.models.data.impl.AbstractDataObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.OMRProperty;
import com.ralnoro.services.information.metadata.businessruleflow.BRMDAVUnavailableException;
import com.ralnoro.services.information.metadata.businessruleflow.BusinessRuleFlowInterface;
import com.ralnoro.services.information.metadata.businessruleflow.BusinessRuleFlowSmartObject;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseBusinessRuleFlow extends AbstractDataObject implements IBusinessRuleFlow {


	private UsageVersion _usageVersion;

	/**
	 * TreeMap keeps versions in UsageVersion's natural ordering, which getVersions relies on
	 * before reversing it.
	 */
	private Map<UsageVersion, IBusinessRuleFlowVersion> _versions;

	/**
	 * Set in loadFromOMR to the version whose string form matches the server's default, and stays
	 * null if none matches or the service is unavailable.
	 */
	private IBusinessRuleFlowVersion _preferred;

	private Map<String, String> _properties;

	/**
	 * Keys are table name plus '.' plus column name, and BaseBusinessRuleFlowColumn looks them up
	 * to pick its default SAS length before falling back to 100 or 8.
	 */
	private Map<String, Integer> _columnLengths;

	public BaseBusinessRuleFlow(String id, IModel model) {
		super(id, model);
		// Starts at the current architecture version, and loadFromOMR replaces it with the value
		// the server reports.
		setArchitectureVersionNumber(BusinessRuleFlowSmartObject.CURRENT_VERSION);
		_versions = new TreeMap<UsageVersion, IBusinessRuleFlowVersion>();
		_properties = new HashMap<String, String>();
		_columnLengths = new HashMap<String, Integer>();
	}

	public String getPublicType() {
		return "BusinessRuleFlow"; //$NON-NLS-1$
	}

	public String getOMRType() {
		return "Transformation"; //$NON-NLS-1$
	}

	public IBusinessRuleFlowVersion getDefaultVersion() {
		return _preferred;
	}

	protected void setDefaultVersion(IBusinessRuleFlowVersion version) {
		_preferred = version;
	}

	public UsageVersion getArchitectureVersionNumber() {
		return _usageVersion;
	}

	protected void setArchitectureVersionNumber(UsageVersion version) {
		_usageVersion = version;
	}

	/**
	 * Returns the live map, not a copy; loadFromOMR clears and refills this same instance, so
	 * holders see each reload.
	 */
	public Map<String, String> getProperties() {
		return _properties;
	}

	public Map<String, Integer> getDefaultColumnLengths() {
		return _columnLengths;
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		super.loadFromOMR(omr);
		ServerInterface child = null;
		try {
			ServerInterface server = Workspace.getWorkspace().getUserContext().getAuthServer();
			// The child session is used only for this fetch and is destroyed in the finally block
			// whether loading succeeds or throws.
			child = server.newChild(true);
			
			String key = getID() + "/" + "Transformation"; //$NON-NLS-1$ //$NON-NLS-2$

			BusinessRuleFlowInterface ruleFlow = (BusinessRuleFlowInterface) child.fetch(key, false);

			setArchitectureVersionNumber(ruleFlow.getUsageVersion());

			String defaultVersion = ruleFlow.defaultVersion();

			// Each map is cleared before it is refilled, so a reload leaves no entries from an
			// earlier load.
			_properties.clear();
			List objProps = ruleFlow.getObjectProperties();
			for ( int i = 0; i < objProps.size(); i++ ) {
				Object obj = objProps.get(i);
				// List entries that are not OMRProperty are skipped.
				if ( obj instanceof OMRProperty ) {
					OMRProperty p = (OMRProperty)obj;
					_properties.put(p.getName(), p.getValue());
				}
			}

			_columnLengths.clear();
			Map<String, Integer> columnLengths = ruleFlow.getRulesFiredColumnLengths();
			for (Map.Entry<String, Integer> entry : columnLengths.entrySet()) {
				_columnLengths.put(entry.getKey(), entry.getValue());
			}

			_versions.clear();
			List<String> versions = ruleFlow.getVersions();
			for (String version : versions) {
				IBusinessRuleFlowVersion bv = new BaseBusinessRuleFlowVersion(this);
				bv.setVersion(convertToUsageVersion(version));
				this.addVersion(bv);
				// Every version is registered, but only the one matching the default name is
				// loaded from the server and made the default; the others stay unloaded until
				// their own loadFromOMR call.
				if ( ObjectComparator.isEqual(defaultVersion, bv.getVersion().toString())) {
					bv.loadFromOMR();
					this.setDefaultVersion(bv);
				}
			}

		} catch (BRMDAVUnavailableException e) {
			// The business rules service is unavailable; leave the flow unloaded.
		} catch (ServiceException e) {
			// Service failures are rethrown as MdException, the checked type this method declares.
			throw new MdException(e);
		} finally {
			try {
				if ( child != null ) {
					child.destroy();
				}
			} catch (ServiceException e) {
				throw new MdException(e);
			}
		}
		// Reached after a normal load and also after the rules service was unavailable, so the
		// flow is marked unchanged in both cases.
		setChanged(false);
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
	}

	public IBusinessRuleFlowVersion[] getVersions() {
		// The TreeMap yields ascending order, and reversing it gives highest first, e.g. 1.0, 1.2,
		// 2.0 becomes 2.0, 1.2, 1.0.
		List<IBusinessRuleFlowVersion> versions = new ArrayList<IBusinessRuleFlowVersion>(_versions.values());
		//Insure the versions are NOT iterated over in ascending order...
		Collections.reverse(versions);
		return versions.toArray(new IBusinessRuleFlowVersion[versions.size()]);
	}

	private void addVersion(IBusinessRuleFlowVersion version) {
		// The first version added under a key wins, and a later one with an equal UsageVersion is
		// ignored.
		if ( _versions.containsKey(version.getVersion()))
			return;

		_versions.put(version.getVersion(), version);
	}

	private void removeVersion(IBusinessRuleFlowVersion version) {
		if ( !_versions.containsKey(version.getVersion()))
			return;

		_versions.remove(version.getVersion());
	}

	public IBusinessRuleFlowVersion findVersion(UsageVersion version) {
		return _versions.get(version);
	}

	public static UsageVersion convertToUsageVersion(String strVersion) {
		String [] numbers = strVersion.split("\\."); //$NON-NLS-1$
		UsageVersion version = null;
		if (numbers.length == 2) {
			version = new UsageVersion(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
		} else if (numbers.length == 3) {
			version = new UsageVersion(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2]));
		} else {
			version = new UsageVersion(1, 0);
		}
		return version;
	}
}
