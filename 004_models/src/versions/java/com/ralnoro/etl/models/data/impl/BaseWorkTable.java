/*
 * Models a work table whose default location is a job's alternate library; the constructor gives
 * it a generated SAS table name and the "JobAlternate" location type. Setting the alternate
 * library records an undoable edit, updates table options from the DBMS type before and after the
 * change, and fires change events. The nested edit reverts or reapplies by calling that same
 * setter. getLibraryForUseInJob picks a library by location type, and an empty SAS table name is
 * replaced by a generated one both on read and on load from metadata.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IFolder;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseWorkTable extends BasePhysicalTable implements IWorkTable {

	private ILibrary m_alternateJobLibrary;
	/**
	 * Identifies the OMR definition for this object
	 * @param sID - the SAS registered identifier for this object
	 */
	public BaseWorkTable(String sID, IModel model){
		super(sID, model);
		// A generated name is assigned at once, so a new work table has a name before any metadata
		// is loaded.
		setSASTableName(createWorkTableName());
		setLocationType("JobAlternate");
	}
	
	@Override
	public String getPublicType(){
		return "WorkTable";
	}
	
	@Override
	public boolean isPublicObject(){
		return false;
	}

	@Override
	public String getOMRType(){
		return "WorkTable";
	}

	@Override
	public Map getOMRCheckOutTemplateMap() {
		return null;
	}

	
	@Override
	public String[] getLocationTypes() {
		return new String[] {"JobAlternate", "None", "Physical"};
	}
	
	@Override
	protected String getDefaultLocationType(){
		return "JobAlternate";
	}
	
	public String getSASTableName(){
		String tableName = super.getSASTableName();
		// Null and empty both count as unset; the generated name is stored, so later calls return
		// it instead of generating again.
		if(tableName == null || tableName.length() == 0)
		{
			setSASTableName(createWorkTableName());
			tableName = super.getSASTableName();
		}
		return tableName;
	}
	
	public boolean doesNoLibraryMeanIncomplete(){
		return false;
	}
	
	public void setAlternateJobLibrary(ILibrary library){
		// Assigning the same library again records no undo entry and fires no events.
		if(library == m_alternateJobLibrary)
			return;
		if(isUndoSupported()){
			undoableEditHappened(new SetAlternateJobLibraryUndoable(m_alternateJobLibrary, library));
		}
		// The type is read before the field changes so updateTableOptionModel can compare the type
		// before and after the change.
		IDBMSType oldType = getDBMSType();
		m_alternateJobLibrary = library;
		updateTableOptionModel(oldType, getDBMSType());
		fireModelChangedEvent("IWorkTable:AlternateJobLibraryChanged", library);
		// The generic library-changed event fires only when the alternate library is the one in
		// effect, that is, when the location type is JobAlternate.
		if("JobAlternate".equals(getLocationType()))
			fireModelChangedEvent("PhysicalTable:LibraryChanged", library);
	}
	
	public ILibrary getAlternateJobLibrary(){
		return m_alternateJobLibrary;
	}
	
	public String getDBMSProductName() throws BadLibraryDefinitionException {
		// Uses getLibrary(), not the alternate job library, whatever the location type.
		return DBMSTypeFactory.getInstance().getDBMSProductName(getLibrary());
	}
	
	private class SetAlternateJobLibraryUndoable
	extends AbstractUndoableEdit
	{
		private ILibrary m_oldAlternateJobLibrary;
		private ILibrary m_newAlternateJobLibrary;
		
		public SetAlternateJobLibraryUndoable(ILibrary oldAlternateJobLibrary, ILibrary newAlternateJobLibrary)
		{
			m_oldAlternateJobLibrary = oldAlternateJobLibrary;
			m_newAlternateJobLibrary = newAlternateJobLibrary;
		}
		
		public void undo()
		{
			super.undo();
			// Undo and redo go through the setter, so table options are updated and events fire as
			// in an ordinary change.
			setAlternateJobLibrary(m_oldAlternateJobLibrary);
		}
		
		public void redo()
		{
			super.redo();
			setAlternateJobLibrary(m_newAlternateJobLibrary);
		}
		
		public void die()
		{
			// Drops both library references once the edit is discarded.
			m_oldAlternateJobLibrary = null;
			m_newAlternateJobLibrary = null;
			super.die();
		}
	}

	protected void loadSASTableName(OMRAdapter omr) throws MdException, RemoteException {
		PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);
		String sTableName = mdoTable.getSASTableName();
		// An empty name from metadata is replaced by a generated one before it is stored.
		if(sTableName.length() == 0)
			sTableName = createWorkTableName();
		setSASTableName(sTableName);
	}

	/**
	 *  Builds the URL as folderURL/name(OMRType), or /name(OMRType) when there is no folder.
	 */
	@Override
	public String getSBIPUrl() {
		// For example, folder URL "/Jobs" and name "T1" give "/Jobs/T1(WorkTable)"; with no folder
		// the result is "/T1(WorkTable)".
		String url = "";
		IFolder folder = getFolder();
		if(folder != null){
			url = folder.getURLtoFolder() + "/" + getName() + "(" + getOMRType() + ")";
		}
		else{
			url = "/" + getName() + "(" + getOMRType() + ")";
		}
		return url;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.data.IWorkTable#getLibraryForUseInJob()
	 */
	@Override
	public ILibrary getLibraryForUseInJob() {
		// For example, "Physical" returns the table's own library; a location other than the three
		// listed returns null.
		String location = getLocationType();
		if("None".equals(location))
			return null;
		if("Physical".equals(location))
			return getLibrary();
		if("JobAlternate".equals(location))
			return getAlternateJobLibrary();
		return null;
			
	}

}
