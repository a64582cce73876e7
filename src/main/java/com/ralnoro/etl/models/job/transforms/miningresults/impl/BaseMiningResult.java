/*
 * Loads a metadata MiningResult into fields that the getters expose: name, description, key, input
 * and output tables, source code, mining function and algorithm, subject, and several extension
 * values. loadFromOMR fills every field through private setters and then clears the changed flag.
 * The key comes from the metadata model key when that is non-empty, or otherwise from an extension
 * named "Key". saveToOMR only delegates to the base class and saves the input table, so the loaded
 * strings and the output table are not written back here. Objects report themselves as public,
 * with type "MiningResults".
 */
package com.ralnoro.etl.models.job.transforms.miningresults.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IRelationalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.miningresults.IMiningResult;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.RelationalTable;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.models.SimpleObject;

import java.rmi.RemoteException;
import java.util.Map;

public class BaseMiningResult extends AbstractPersistableObject implements IMiningResult , SimpleObject
{
	private static final String SYSTEM_OPTIONS = "SystemOptions";
	private static final String DEVELOPER = "Developer";
	private static final String EMVERSION = "EMVersion";
	
	/**
	 * Set from the metadata model key, or otherwise from a "Key" extension.
	 */
	private String m_sKey;
	/**
	 * Holds the "ModelUUID" extension value, not the metadata model key that feeds m_sKey.
	 */
	private String m_sModelKey;
	private String m_sProjectKey;
	private String m_sSourceCode;
	private String m_sSourceCodeType;
	private String m_sMiningFunction;
	private String m_sMiningAlgorithm;
	private String m_sDeveloper;
	private String m_sEMVersion;
	private String m_sSubject;
	private IRelationalTable m_oInputTable;
	private IRelationalTable m_oOutputTable;

	public BaseMiningResult(String sID, IModel model)
	{
		super(sID, model);
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRType()
	 */
	public String getOMRType()
	{
		return "MiningResult";
	}
	
	public String getPublicType() {
		return "MiningResults";
	}
	
	/**
	 * @see com.ralnoro.workspace.models.SimpleObject#isPublicObject()
	 */
	public boolean isPublicObject() 
	{ 
		return true; 
	}
	
	public String getMetadataType() {
		// Uses the same value as the OMR type, "MiningResult".
		return getOMRType();
		
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCheckOutTemplateMap()
	 */
	public Map getOMRCheckOutTemplateMap()
	{
		return null;
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCopyTemplateMap()
	 */
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRExportTemplateMap()
	 */
	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#loadFromOMR(OMRAdapter)
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);
		
		MiningResult mdoMiningResult = (MiningResult)omr.acquireOMRObject(this);
	
		setDescription(mdoMiningResult.getDesc());
		setName(mdoMiningResult.getName());
		

		//
		// sets key property
		if (mdoMiningResult.getModelKey()!=null&&mdoMiningResult.getModelKey().length()>0)
		{
			// A non-empty metadata model key always takes priority over any "Key" extension.
			setKey(mdoMiningResult.getModelKey());
		}
		else
		{
			// The name match ignores case; with several "Key" extensions the last one wins, and
			// with none the key is left unchanged.
			AssociationList extList = mdoMiningResult.getExtensions();
			for (int x = 0; x < extList.size(); x++)
			{
				Extension e = (Extension) extList.get(x);
				if (e.getName().equalsIgnoreCase("Key"))
				{
					setKey(e.getValue());
				}
			}
		}
		
		// Input/Output
		AssociationList alRequiredInputs = mdoMiningResult.getTransformationSources();
		if(!alRequiredInputs.isEmpty()) {
			// Only the first source is used, and it is cast to RelationalTable; an empty list
			// leaves the previous input table in place.
			RelationalTable inputTable=(RelationalTable)alRequiredInputs.get(0);
			// The table is loaded from metadata before it is stored, so the getter returns a
			// populated object.
			IRelationalTable table = (IRelationalTable)omr.acquireObject(inputTable);
			table.loadFromOMR(omr);
			setInputTable(table);
		}
		AssociationList alRequiredOutputs = mdoMiningResult.getTransformationTargets();
		if(!alRequiredOutputs.isEmpty()) {
			// Mirrors the input handling: only the first target is used, and it is loaded before
			// it is stored.
			RelationalTable outputTable=(RelationalTable)alRequiredOutputs.get(0);
			IRelationalTable oTable = (IRelationalTable)omr.acquireObject(outputTable);
			oTable.loadFromOMR(omr);
			setOutputTable(oTable);
		}
		
		// Source code
		TextStore code = (TextStore)mdoMiningResult.getSourceCode();
		// Without a text store, any previously loaded source code is kept.
		if(code!=null) {
			setSourceCode(code.getStoredText());
		}
		setSourceCodeType(mdoMiningResult.getSourceCodeType());
		
		// Alg function
		setMiningFunction(mdoMiningResult.getMiningFunction());
		setMiningAlgorithm(mdoMiningResult.getMiningAlgorithm());
		
		// Subject
		setSubject(mdoMiningResult.getSubject());			
		
		AssociationList extList = mdoMiningResult.getExtensions();
		// One pass checks each extension against four names, ignoring case; a later duplicate
		// overwrites an earlier value.
		for (int x = 0; x < extList.size(); x++)
		{
			Extension e = (Extension) extList.get(x);
			if (e.getName().equalsIgnoreCase(DEVELOPER))
			{
				setDeveloper(e.getValue());
			}
			if (e.getName().equalsIgnoreCase(EMVERSION))
			{
				setEMVersion(e.getValue());
			}
			// Model uuid
			if (e.getName().equalsIgnoreCase("ModelUUID"))
			{
				setModelKey(e.getValue());
			}
			// Project uuid
			if (e.getName().equalsIgnoreCase("ProjectUUID"))
			{
				setProjectKey(e.getValue());
			}
		}
		// Cleared so that loading does not count as an unsaved change.
		setChanged(false);
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#saveToOMR(OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// Fields filled by loadFromOMR are not written here; only the base class state and the
		// input table are saved.
		super.saveToOMR(omr);
		
		// Only inputtable
		if (m_oInputTable != null) {
			m_oInputTable.saveToOMR(omr);
		}
	}
	
	/**
	 * These setters are private and are called only from loadFromOMR.
	 */
	private void setOutputTable(IRelationalTable oTable) {
		m_oOutputTable = oTable;		
	}
	private void setInputTable(IRelationalTable input) {
		m_oInputTable = input;		
	}
	private void setKey(String sKey) {
		m_sKey = sKey;
	}
	private void setModelKey(String sModelKey) {
		m_sModelKey = sModelKey;
	}
	private void setProjectKey(String sProjectKey) {
		m_sProjectKey = sProjectKey;
	}
	private void setSourceCode(String sSourceCode) {
		m_sSourceCode = sSourceCode;
	}
	private void setSourceCodeType(String sSourceCodeType) {
		m_sSourceCodeType = sSourceCodeType;
	}
	private void setSubject(String sSubject) {
		m_sSubject = sSubject;		
	}
	private void setEMVersion(String sEMVersion) {
		m_sEMVersion = sEMVersion;		
	}
	private void setDeveloper(String sDeveloper) {
		m_sDeveloper = sDeveloper;		
	}
	private void setMiningAlgorithm(String miningAlgorithm) {
		m_sMiningAlgorithm = miningAlgorithm;		
	}
	private void setMiningFunction(String function) {
		m_sMiningFunction = function;		
	}
	public IRelationalTable getOutputTable() {
		return m_oOutputTable;
	}
	public IRelationalTable getInputTable() {
		return m_oInputTable;
	}
	public String getKey() {
		return m_sKey;
	}
	public String getModelKey() {
		return m_sModelKey;
	}
	public String getProjectKey() {
		return m_sProjectKey;
	}
	public String getSourceCode() {
		return m_sSourceCode;
	}
	public String getSourceCodeType() {
		return m_sSourceCodeType;
	}
	public String getSubject() {
		return m_sSubject;
	}
	public String getEMVersion() {
		return m_sEMVersion;
	}
	public String getDeveloper() {
		return m_sDeveloper;
	}
	public String getMiningAlgorithm() {
		return m_sMiningAlgorithm;
	}
	public String getMiningFunction() {
		return m_sMiningFunction;
	}

}
