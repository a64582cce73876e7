/*
 * Models a temporary physical table used inside a job. Its location type is "JobAlternate", "None"
 * or "Physical", and it defaults to "JobAlternate". A generated work-table name is assigned at
 * construction, whenever the stored name is read back empty, and when a name loaded from the
 * repository is empty. Adding a producer or consumer transform copies that job's alternate
 * temporary library into this table. Setting the library records an undo edit, updates table
 * options for any DBMS type change, and fires change events. getLibraryForUseInJob maps the
 * location type to a library, and the DBMS product name is resolved from that library.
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
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * WorkTable stores all data and behavior in common with IWorkTable, i.e.<br>
 * <ul>
 * <li>an alternate library to be used in the job, set by the user</li>
 * </ul>
 * 
 */
public class BaseWorkTable extends BasePhysicalTable implements IWorkTable {
	
	/**
	 * Reference to the alternate job library
	 */
	private ILibrary m_alternateJobLibrary ;
	
	/**
	 * Create an empty WorkTable.
	 */
	public BaseWorkTable(String sID, IModel model) {
		super(sID, model);
		// Naming at construction means a new table never starts with an empty name.
		setSASTableName(createWorkTableName());
	}
    
    protected void postAddConsumerTransform (IDataTransform transform) {
    	// When the transform or its job is null, the alternate library is left unchanged.
    	if ((transform!=null) && (transform.getJob()!=null))
    		setAlternateJobLibrary(transform.getJob().getAlternateTemporaryLibrary());
    }

    protected void postAddProducerTransform (IDataTransform transform) {
    	if ((transform!=null) && (transform.getJob()!=null))
    		setAlternateJobLibrary(transform.getJob().getAlternateTemporaryLibrary());
    }
    
	/**
	 * @see com.ralnoro.etl.models.data.IRelationalTable#getPublicType()
	 */
	public String getPublicType() {
		return "WorkTable";
    }

    /**
     * @see com.ralnoro.etl.models.other.IBaseModeledObject#isPublicObject()
     */
    public boolean isPublicObject() {
        return false;
    }

    /**
     * @see com.ralnoro.etl.models.data.IRelationalTable#getOMRType()
     */
    public String getOMRType() {
        return "WorkTable";
    }

	/**
	 * @see com.ralnoro.etl.models.data.impl.BaseRelationalTable#getOMRCheckOutTemplateMap()
	 */
	public Map getOMRCheckOutTemplateMap() {
		return null;
	}
    

    /**
     * Get the valid type of work table locations
     * @see com.ralnoro.etl.models.data.impl.BasePhysicalTable#getLocationTypes()
     */
    public String[] getLocationTypes()
    {
        // These are the only values getLibraryForUseInJob recognises; any other value yields no
        // library.
        return new String[]{"JobAlternate", "None", "Physical"};
    }

    /**
     * Get the default type of work table locations
     * @see com.ralnoro.etl.models.data.impl.BasePhysicalTable#getDefaultLocationType()
     */
    protected String getDefaultLocationType()
    {
        return "JobAlternate";
    }
		
	public String getSASTableName ()
	{
		String name = super.getSASTableName() ;
		// A null or empty name is replaced and stored, so later reads return the stored name
		// instead of generating another one.
		if ( ( name==null) || (name.length()==0) )
		{
			name = createWorkTableName() ;
			setSASTableName(name);
		}
		return name ;
	}

    public boolean doesNoLibraryMeanIncomplete() {
        return false ;
    }
	
	public void setAlternateJobLibrary(ILibrary library)
	{
		// The check compares references, so setting the same instance records no undo edit and
		// fires no events.
		if (library==m_alternateJobLibrary)
			return ;
		if (isUndoSupported())
			undoableEditHappened(new SetAlternateJobLibraryUndoable(m_alternateJobLibrary, library));
		
		// Get the DBMS type before we make the changes
		IDBMSType oldType = getDBMSType();
		
		m_alternateJobLibrary = library;
		
		// Get the new DBMS type and update our TableOptionModel as necessary
		updateTableOptionModel(oldType, getDBMSType());
		
		fireModelChangedEvent("IWorkTable:AlternateJobLibraryChanged", library) ;
		// The library-changed event fires only for "JobAlternate", because only then is this
		// library the one used in the job.
		if ("JobAlternate".equals(getLocationType()))
		    fireModelChangedEvent("PhysicalTable:LibraryChanged", library) ;
	}
	
	public ILibrary getAlternateJobLibrary()
	{
		return m_alternateJobLibrary ;
	}

    /**
     * @see com.ralnoro.etl.models.data.IWorkTable#getDBMSProductName()
     */
    public String getDBMSProductName() throws BadLibraryDefinitionException {
        return DBMSTypeFactory.getInstance().getDBMSProductName(getLibraryForUseInJob());
    }
	
	protected void loadSASTableName(OMRAdapter adapter) throws MdException, RemoteException
	{
		PhysicalTable mdoTable = (PhysicalTable)adapter.acquireOMRObject(this);
		String sTableName = mdoTable.getSASTableName();
		// An empty stored name gets a generated name, the same as at construction.
		if (sTableName.length() == 0)
		{
			sTableName = createWorkTableName();
		}
		setSASTableName(sTableName);
	}

	/**
	 * Undo and redo reapply the old or new library through the setter, so the table-option update
	 * and the events run again. die drops both references.
	 */
	private class SetAlternateJobLibraryUndoable extends AbstractUndoableEdit
	{
		private ILibrary m_oldAlternateJobLibrary ;
		private ILibrary m_newAlternateJobLibrary ;
		
		public SetAlternateJobLibraryUndoable(ILibrary oldLibrary, ILibrary newLibrary)
		{
			m_oldAlternateJobLibrary = oldLibrary ;
			m_newAlternateJobLibrary = newLibrary ;
		}

		public void undo()
		{
			super.undo() ;
			setAlternateJobLibrary(m_oldAlternateJobLibrary) ;
		}

		public void redo()
		{
			super.redo() ;
			setAlternateJobLibrary(m_newAlternateJobLibrary) ;
		}

		public void die()
		{
			m_oldAlternateJobLibrary = null ;
			m_newAlternateJobLibrary = null ;
			super.die() ;
		}
	}

	public String getSBIPUrl() throws MdException
	{
		String url = "";
		IFolder folder = getFolder();
		if(null != folder){
			// For example, folder URL "/Shared" and name "T1" give "/Shared/T1(WorkTable)".
			// Without a folder, ID "A5" gives "/T1_A5(WorkTable)".
			url = folder.getURLtoFolder() + "/" +  getName() + "(" + getOMRType() +")";
		}else {
			url = "/" + getName()+ "_" + getID() + "(" + getOMRType() +")";
		}
		return url;
	}

	public ILibrary getLibraryForUseInJob(){
		String ld = this.getLocationType();
		if ("None".equals(ld)) 
			return null;
		if ("Physical".equals(ld))
			return getLibrary();
		if ("JobAlternate".equals(ld))
			return getAlternateJobLibrary();
		// An unrecognised or null location type also yields null, the same as "None".
		return null;
	}
}
