/*
 * Represents a relational table held in the metadata repository, reporting the fixed type string
 * "RelationalTable" for both its public and repository type. The four shorter name-quoting
 * overloads all end in the five-argument form. The code-segment forms take the current server and
 * quoting flag from the segment, and passthru defaults to false. Each adds quotes set to true and
 * an empty prefix. The five-argument form returns null here, so every overload returns null unless
 * a subclass overrides it. Loading from the repository runs the superclass load, then clears the
 * changed flag.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IRelationalTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.metadata.OMRPhysicalTable;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.Map;

public class BaseRelationalTable extends AbstractTable implements
		IRelationalTable {

	/**
	 * Constructs a new RelationalTable.
	 * 
	 * @param sID
	 *            the ID of this RelationalTable
	 * @param model
	 *            the model to which this RelationalTable belongs
	 */
	public BaseRelationalTable(String sID, IModel model) {
		super(sID, model);
	}

	public String getPublicType() {
		return "RelationalTable";
	}

	/**
	 * @see com.ralnoro.etl.models.other.IBaseModeledObject#isPublicObject()
	 */
	public boolean isPublicObject() {
		return false;
	}

	public String getOMRType() {
		return "RelationalTable";
	}

	public Map getOMRCheckOutTemplateMap() {
		return null;
	}

	public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment) {
		return getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(),
				codeSegment.isQuoting());
	}

	public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment,
			boolean passthru) {
		return getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(),
				codeSegment.isQuoting(), passthru);
	}

	public String getFullNameQuotedAsNeeded(IServer currentServer,
			boolean environmentQuoting) {
		return getFullNameQuotedAsNeeded(currentServer, environmentQuoting,
				false, true, "");
	}

	public String getFullNameQuotedAsNeeded(IServer currentServer,
			boolean environmentQuoting, boolean passthru) {
		return getFullNameQuotedAsNeeded(currentServer, environmentQuoting,
				passthru, true, "");
	}

	/**
	 * Every other overload reaches this one, so overriding it changes the result of all five.
	 */
	public String getFullNameQuotedAsNeeded(IServer currentServer,
			boolean environmentQuoting, boolean passthru, boolean quotes,
			String tableNamePrefix) {
		return null;
	}

	public UsageVersion getArchitectureVersionNumber() {
		// The version reported is the current version of the repository's physical table type.
		return OMRPhysicalTable.CURRENT_VERSION;
	}

	public void loadFromOMR(OMRAdapter adapter) throws MdException,
			RemoteException {
		super.loadFromOMR(adapter);
		// The flag is cleared after the superclass load so that values set while loading are not
		// reported as unsaved edits.
		setChanged(false);
	}
}
