/*
 * Models one library definition as an editable, undoable object and turns it into generated
 * libname code. Every setter first checks for a no-op, then records an AbstractUndoableEdit when
 * the model supports undo, changes the field and fires a model-changed event; undoing or redoing
 * an edit calls the same setter again. loadFromOMR fills the fields from a metadata SASLibrary and
 * saveToOMR writes them back through an OMRAdapter, but only when the object is marked changed. A
 * change of engine or schema rebuilds a cached table option prompt model from the DBMS type, and
 * getTableOptionCollection hands out copies of it. The getAccessPath and genAccessPath overload
 * chains pick a server for the library and, when that server is not the current one, wrap the
 * libname statement in a remote submit block.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.IDirectory;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Library model object that also tracks its deployed servers, used packages, directories, files
 * and options, and generates the code that assigns it.
 */
public class BaseLibrary extends AbstractDataObject implements ILibrary
{
    /**
     * Placeholder libref until one is set or loaded; setLibref compares against it ignoring case,
     * so a change of case alone is never stored.
     */
    private                 String                          m_sLibref       = "Unknown1";
    /**
     * Engine name; the DBMS type, the option prompt model and whether a server library may be set
     * (only for "REMOTE") all depend on it.
     */
    private                 String                          m_sEngine       = "BASE";
    /**
     * When true, getAccessPath emits no libname code and getReasonsIncomplete skips the SHARE
     * server check.
     */
    private                 boolean                         m_bPreAssigned;    
    /**
     * Schema that is also linked back to this library by setDatabaseSchema; saved as one of the
     * using packages.
     */
    private                 IDatabaseSchema                 m_schema;
    /**
     * Deployed servers, refilled only by loadFromOMR; getBestServer, getClientLibrary and
     * getReasonsIncomplete read it through getServers.
     */
    private                 List                            m_servers       = new ArrayList();
    /**
     * Packages this library is used by, refilled by loadFromOMR; getClientLibrary looks here for
     * libraries when every deployed server is of the SHARE class.
     */
    private                 List                            m_usedPackages  = new ArrayList();
	/**
	 * Library options in insertion order; the library registers itself as notify listener of each
	 * non-null entry and getOptionsList exposes the live list.
	 */
	private                 List                            m_options       = new ArrayList();
	/**
	 * Files, created in the constructor; duplicates are refused by addFile.
	 */
	private                 List                            m_lFiles;
	/**
	 * Directories in path order; each one added gets the role "LibraryPath".
	 */
	private                 List                            m_lDirectories  = new ArrayList();
	/**
	 * Server library of a client library; it can only be set while the engine is exactly "REMOTE",
	 * and a non-null value makes isClientLibrary true.
	 */
	private                 ILibrary                        m_serverLibrary;
	/**
	 * Connection whose options are appended after the library's own in getOptions and whose server
	 * is returned by getDatabaseServer.
	 */
	private                 ISASClientConnection            m_libraryConnection;
    /**
     * Cached prompt model built by loadOptionModel from the DBMS type; callers never get this
     * instance, only copies.
     */
    private                 PhysicalTablePromptModelCollection m_optionModel;

	/**
	 * Option models replaced by setTableOptionCollection, held here so dispose can dispose them
	 * too.
	 */
	private	                List                            m_lstDeletedModels;

	/**
	 * DBMS libname flag, stored in metadata as 1 or 0.
	 */
	private                 boolean                         m_bIsDBMSLibname;
	
	/**
	 * Starts with an empty file list, no replaced option models and the DBMS libname flag off;
	 * libref and engine keep their field defaults.
	 */
	public BaseLibrary(String sID, IModel model)
	{
		super(sID, model);
		m_lFiles = new ArrayList();    
		m_lstDeletedModels = new ArrayList();
		m_bIsDBMSLibname = false;
	}
	
	public ISASClientConnection getLibraryConnection()
	{
		return m_libraryConnection;
	}
	
	/**
	 * Same-reference calls return at once, so no undo entry or event is produced; the edit is
	 * recorded before the assignment because it must capture the old connection.
	 */
	public void setLibraryConnection(ISASClientConnection libraryConnection) {
		if (m_libraryConnection == libraryConnection)
			return;
		
		if (isUndoSupported())
			undoableEditHappened(new SetLibraryConnectionUndoable(
					m_libraryConnection, libraryConnection));
		
		m_libraryConnection = libraryConnection;
		// The event carries the new connection, which may be null.
		fireModelChangedEvent("ILibrary:LibraryConnectionChanged",m_libraryConnection);
	}

	public boolean isDBMSLibname()
	{
		return m_bIsDBMSLibname;
	}
	
	/**
	 * Flips the DBMS libname flag with undo support; the change event carries no payload.
	 */
	public void setIsDBMSLibname(boolean bIsDBMSLibname) {
		if (m_bIsDBMSLibname == bIsDBMSLibname)
			return;
		
		if (isUndoSupported())
			undoableEditHappened(new SetIsDBMSLibnameUndoable(
					m_bIsDBMSLibname, bIsDBMSLibname));
		
		m_bIsDBMSLibname = bIsDBMSLibname;
		fireModelChangedEvent("ILibrary:DBMSLibnameChanged", null);
	}

	/**
	 * Appends at the end of the path, so for three directories the new one goes to index 3.
	 */
	public void addDirectory(IDirectory Directory)
    {
        addDirectory(m_lDirectories.size(), Directory);
    }
    
    /**
     * Inserts at the given position, which ArrayList requires to be between 0 and the current
     * size; a directory already in the list is ignored, and the index is recorded so redo can
     * reinsert at the same place.
     */
    public void addDirectory(int iDirectory, IDirectory Directory)
    {
        if (m_lDirectories.contains(Directory))
            return;
        
        // Takes the directory out of the deleted-objects set that removeDirectory put it in, so an
        // undo of a removal does not leave it marked deleted.
        removeFromDeletedObjects(Directory);
        if (isUndoSupported())
            undoableEditHappened(new AddDirectoryUndoable(iDirectory, Directory));
        Directory.setDirectoryRole("LibraryPath");
        m_lDirectories.add(iDirectory, Directory);
        fireModelChangedEvent("ILibrary.DirectoryAdded", Directory);
    }
    
    /**
     * Removes a directory and records its old position; for [A, B, C], removing B records index 1
     * so undo calls addDirectory(1, B) and restores [A, B, C].
     */
    public void removeDirectory(IDirectory Directory)
    {
        if (!m_lDirectories.contains(Directory))
            return;

        addToDeletedObjects(Directory);
        // The index has to be read before the removal, because afterwards indexOf would return -1.
        int iDirectory = m_lDirectories.indexOf(Directory);
        m_lDirectories.remove(iDirectory);
        if (isUndoSupported())
            undoableEditHappened(new RemoveDirectoryUndoable(iDirectory, Directory));        
        fireModelChangedEvent("ILibrary.DirectoryRemoved", Directory);
    }
    
    /**
     * Returns a new array, so changing its elements or length does not change the library.
     */
    public IDirectory[] getDirectories()
    {
        return (IDirectory[])m_lDirectories.toArray(new IDirectory[m_lDirectories.size()]);
    }    
    
    /**
     * Appends at the end of the file list.
     */
    public void addFile(IFile file)
    {
        addFile(m_lFiles.size(), file);
    }
    
    /**
     * Same contract as addDirectory with an index, but the event is fired before the file leaves
     * the deleted-objects set and before the undo entry is recorded.
     */
    public void addFile(int iFile, IFile file)
    {
        if (m_lFiles.contains(file))
            return;
        
        m_lFiles.add(iFile, file);
        fireModelChangedEvent("ILibrary.FileAdded", file);
        removeFromDeletedObjects(file);
        if (isUndoSupported())
            undoableEditHappened(new AddFileUndoable(iFile, file));
    }
    
    /**
     * Removes a file, marks it deleted and records its position so undo can put it back where it
     * was.
     */
    public void removeFile(IFile file)
    {
        if (!m_lFiles.contains(file))
            return;
        
        int iFile = m_lFiles.indexOf(file);
        m_lFiles.remove(iFile);
        fireModelChangedEvent("ILibrary.FileRemoved", file);
        addToDeletedObjects(file);
        if (isUndoSupported())
            undoableEditHappened(new RemoveFileUndoable(iFile, file));        
    }
    
    public IFile[] getFiles()
    {
        return (IFile[])m_lFiles.toArray(new IFile[m_lFiles.size()]);
    }
    
    public ILibrary getServerLibrary()
    {
        return m_serverLibrary;
    }
    
    /**
     * Identity check first, so passing the value already held works for any engine; otherwise the
     * engine must equal "REMOTE" exactly, case included, or an IllegalArgumentException is thrown
     * before anything changes.
     */
    public void setServerLibrary(ILibrary library)
    {
        if (m_serverLibrary == library)
            return;
        
        if (!"REMOTE".equals(getEngine()))
            throw new IllegalArgumentException("the engine of the library must be remote to assign a server library");
        
        if (isUndoSupported())
            undoableEditHappened(new SetServerLibraryUndoable(m_serverLibrary, library));
        m_serverLibrary = library;
        fireModelChangedEvent("ILibrary.ServerLibraryChanged", m_serverLibrary);
    }
    
    /**
     * A library counts as a client library only while a server library is set.
     */
    public boolean isClientLibrary()
    {
        return m_serverLibrary != null;
    }

    /**
     * Defaults to generating the file name for XML.
     */
    public String getLibnameStatement() throws MdException, RemoteException
    {
    	return getLibnameStatement(true);
    }
    
    /**
     * Builds the libname statement from the metadata view of this library as the model currently
     * holds it.
     */
    public String getLibnameStatement(boolean generateFileNameForXML) throws MdException, RemoteException
    {
    	String libnameStatement = "";
    	
        OMRAdapter omr = new OMRAdapter(getModel(), Workspace.getMdFactory(), "BaseLibrary:getLibnameStatement");
        
        // Undo support is switched off for the whole build and restored in finally to its earlier
        // value, not to true, so nothing done while populating records undo entries and a caller
        // that had undo off keeps it off.
        boolean undoSupport = getModel().isUndoSupported();
        getModel().setUndoSupported(false);
    	try
    	{
	    	 SASLibrary mdoLibrary = (SASLibrary)omr.acquireOMRObject(this);
	    	 // The library and then each directory are populated into the adapter before the
	    	 // access path is read, so the statement reflects the in-memory directory list.
	    	 omr.populateFor(this);
	    	
	        for (int iDirectory = 0; iDirectory < m_lDirectories.size(); iDirectory++)
	        {
	            IDirectory directory = (IDirectory)m_lDirectories.get(iDirectory);
	            omr.populateFor(directory);
	        }
	          
	         return LibraryUtil.getAccessPath(mdoLibrary,generateFileNameForXML);
    	}
    	finally
    	{
			// The adapter is disposed before undo support is restored, also when getAccessPath or
			// populating throws.
			omr.dispose();
			getModel().setUndoSupported(undoSupport);
    	}
    }
    
    /**
     * Renders the statement from a metadata library object that the caller already prepared,
     * without populating anything; genAccessPathTemporary uses it for the object built in its own
     * store.
     */
    private String getLibnameStatement(SASLibrary mdoLibrary) throws RemoteException, MdException
    {
        return LibraryUtil.getAccessPath(mdoLibrary);
    }

    public String getLibref()
    {
        return m_sLibref;
    }
    
    /**
     * Rejects null with IllegalArgumentException; for a current libref "mylib", setLibref("MYLIB")
     * returns without an undo entry or event and the old spelling stays.
     */
    public void setLibref(String libref)
    {
        if (libref == null)
            throw new IllegalArgumentException("Libref cannot be null.");
        
        if (m_sLibref.equalsIgnoreCase(libref))
            return;
        
        if (isUndoSupported())
            undoableEditHappened(new SetLibrefUndoable(m_sLibref, libref));
        m_sLibref = libref;
        fireModelChangedEvent("ILibrary.LibrefChanged", null);
    }
    
    public String getEngine()
    {
        return m_sEngine;
    }

    /**
     * Same null and case rules as setLibref; after the engine changes, the option prompt model is
     * rebuilt for the new DBMS type.
     */
    public void setEngine(String engine)
    {
        if (engine == null)
            throw new IllegalArgumentException("Engine cannot be null.");
        
        if (m_sEngine.equalsIgnoreCase(engine))
            return;
       
        if (isUndoSupported())
            undoableEditHappened(new SetEngineUndoable(m_sEngine, engine));
        // the result is not used; the call is made for its side effects only
        getDBMSType();
        // Must be assigned before loadOptionModel, because the DBMS type is resolved from this
        // library's current state.
        m_sEngine = engine;
        try {
			// Every checked failure of the rebuild is logged and swallowed, so the engine change
			// and its event happen even when the option model could not be loaded.
			this.loadOptionModel();
		} 
        catch (FileNotFoundException e) {ModelLogger.getDefaultLogger().error("",e);}
		catch (RemoteException e) {ModelLogger.getDefaultLogger().error("",e);}
		catch (ServerConnectionException e) {ModelLogger.getDefaultLogger().error("",e);}
		catch (ServiceException e) {ModelLogger.getDefaultLogger().error("",e);}
		catch (IOException e) {ModelLogger.getDefaultLogger().error("",e);}
		catch (ParserConfigurationException e) {ModelLogger.getDefaultLogger().error("",e);}
		catch (SAXException e) {ModelLogger.getDefaultLogger().error("",e);}
		catch (MdException e) {ModelLogger.getDefaultLogger().error("",e);}
        // The event is fired only after the option model has been rebuilt, so listeners see the
        // new prompt model.
        fireModelChangedEvent("ILibrary.EngineChanged", null);
    }

    public IDatabaseSchema getDatabaseSchema()
    {
        return m_schema;
    }

    /**
     * Sets the schema, rebuilds the option model and links the schema back to this library as one
     * compound undo step.
     */
    public void setDatabaseSchema(IDatabaseSchema schema)
    {
        if (m_schema == schema)
            return;
        
        // The compound undoable groups the schema edit with any edits the reload and setLibrary
        // record, and finally closes the group even if an unchecked exception escapes.
        startCompoundUndoable();
        try
        {
            if (isUndoSupported())
                undoableEditHappened(new SetDatabaseSchemaUndoable(m_schema, schema));
            m_schema = schema;
            try {
    			this.loadOptionModel();
    		} 
            catch (FileNotFoundException e) {ModelLogger.getDefaultLogger().error("",e);}
    		catch (RemoteException e) {ModelLogger.getDefaultLogger().error("",e);}
    		catch (ServerConnectionException e) {ModelLogger.getDefaultLogger().error("",e);}
    		catch (ServiceException e) {ModelLogger.getDefaultLogger().error("",e);}
    		catch (IOException e) {ModelLogger.getDefaultLogger().error("",e);}
    		catch (ParserConfigurationException e) {ModelLogger.getDefaultLogger().error("",e);}
    		catch (SAXException e) {ModelLogger.getDefaultLogger().error("",e);}
    		catch (MdException e) {ModelLogger.getDefaultLogger().error("",e);}
            fireModelChangedEvent("ILibrary.DatabaseSchemaChanged", null);
    
            // The back-link is set after the event; a null schema gets no link.
            if (m_schema != null)
                m_schema.setLibrary(this);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public boolean isPreAssigned()
    {
        return m_bPreAssigned;
    }

    /**
     * Unlike the other setters this records no undo entry and fires no event.
     */
    public void setIsPreAssigned(boolean isPreassigned)
    {
        if (m_bPreAssigned == isPreassigned)
            return;
        
        m_bPreAssigned = isPreassigned;
    }

    /**
     * Reads the connection options from metadata: the library object is acquired, loaded to depth
     * 8 through getMetadataAllDepths and handed to LibraryUtil; this model is not populated into
     * the adapter first.
     */
    public String getConnectionOptions() throws MdException, RemoteException{
    	OMRAdapter omr = new OMRAdapter(getModel(), Workspace.getMdFactory(), "getConnectionOptions");
    	try
    	{
	    	 SASLibrary mdoLibrary = (SASLibrary)omr.acquireOMRObject(this);
	    	 mdoLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(mdoLibrary, null, null ,"",8);
	    	return LibraryUtil.getConnectionOptions(mdoLibrary);
    	}
    	finally
    	{
    		omr.dispose();
    	}
    }
    
    /**
     * Returns the live list, not a copy, so callers such as addConnectionOption see every later
     * add and remove.
     */
    public List getOptionsList()
    {
		return m_options;
    }

    /**
     * Walks from the last index down so each removeOption call does not shift the entries still to
     * be visited; each removal gets its own undo entry, listener detach and event.
     */
    public void clearOptions()
    {	
    	for (int i=m_options.size()-1; i>=0; i--)	
        {	
    		ModelLogger.getDefaultLogger().debug("Remove option " + m_options.get(i) + " .. " + i);
			removeOption((IProperty)m_options.get(i));
        }
    	ModelLogger.getDefaultLogger().debug("option size.................." + m_options.size());
    }

    /**
     * Adds an option at the end unless an equal one is present; a null property is added as well
     * but gets no listener and no deleted-object bookkeeping.
     */
    public void addOption(IProperty property)
    {
		if (m_options.contains(property))
            return;
        
		if (property != null)
		{
			removeFromDeletedObjects(property);
			property.addNotifyListener(this);
		}
		if (isUndoSupported())
			undoableEditHappened(new OptionAddedUndoable(property));
        
        // Undo is recorded before the add; OptionAddedUndoable removes by value, so it does not
        // need an index.
        m_options.add(property);
        
        fireModelChangedEvent("ILibrary:PropertyAdded", property);
    }

    /**
     * Removes an option if present; undo re-adds through addOption at the end, so for [A, B, C]
     * removing A and undoing gives [B, C, A].
     */
    public void removeOption(IProperty property)
    {
    	// indexOf also finds a null entry, so a null option added earlier can be removed the same
    	// way.
    	int index = m_options.indexOf(property);
    	if (index == -1)
    	    return;
    	
    	if (property != null)
    	{
    		addToDeletedObjects(property);
    		property.removeNotifyListener(this);
    	}
    	
		if (isUndoSupported())
			undoableEditHappened(new OptionRemovedUndoable(property));
		
		m_options.remove(index);
        
        
        fireModelChangedEvent("ILibrary:PropertyRemoved", property);
    }
    
    /**
     * Case-insensitive search by name over getOptions, which lists library options before
     * connection options, so a library option wins over a connection option of the same name; null
     * when none matches.
     */
    public IProperty findOption(String name) 
    {
    	IProperty property = null;
    	IProperty[] properties = getOptions();
    	for(IProperty prop : properties)
    	{
    		if(prop.getPropertyName().equalsIgnoreCase(name))
    		{
    			property = prop;
    			break;
    		}
    	}
    	return property;
    }
    
    /**
     * Returns the name of the first directory, or an empty string when the library has none.
     */
    public String getFirstDirectory()
    {
        IDirectory[] oDirectories = getDirectories();
        String sDirectory = "";
        if (oDirectories.length > 0)
            sDirectory = oDirectories[0].getDirectoryName();
        return sDirectory;
    }

    /** 
     * Adds a temporary table (DBMSTEMP) libname statement for the library of the
     * target table to the already passed codeSegment. 
     * 
     * @param targetTable The name of the destination table object.
     * @param codeSegment	A code segment object wrapping the code 
     * 			generation environment that is used. This values will be changed according 
     * 			to the generated code.
     * @return 	The code segment handed in at the method call. This variable is passed only for 
     * 			convenience. Because the method directly adds the code to that variable. 
     */
    private ICodeSegment genAccessPathTemporaryDbmstemp(IPhysicalTable targetTable
				, ICodeSegment codeSegment
    		) 
    	throws RemoteException
		     ,MdException
		     ,BadServerDefinitionException
		     ,BadLibraryDefinitionException
		     ,CodegenException
    		 ,ServerException
    {
    	// The connection value is not read on the DBMSTEMP path, because addTempProperties fixes
    	// the CONNECTION value itself.
    	String connectionValue = "";
    	boolean overrideExisting = true;
    	boolean dbmstemp = true;
    	return genAccessPathTemporary(targetTable, codeSegment,connectionValue, overrideExisting, dbmstemp);
    }

    /** 
     * Adds a statement to already passed codeSegment that connects to the 
     * target object into the destDB DBMS library. 
     * 
     * @param targetTable The name of the destination table object.
     * @param codeSegment	A code segment object wrapping the code 
     * 			generation environment that is used. This values will be changed according 
     * 			to the generated code.
     * @param connectionValue The value of the CONNECTION option. 
     * @param overrideExisting	If true, then any existing CONNECTION option will be ignored 
     * 							and the new value is used. If false, then any existing 
     * 							CONNECTION option is used. 
     * @return 	The code segment handed in at the method call. This variable is passed only for 
     * 			convenience. Because the method directly adds the code to that variable. 
     */
    public ICodeSegment genAccessPathTemporary(IPhysicalTable targetTable
				, ICodeSegment codeSegment
    			, String connectionValue
    			, boolean overrideExisting
    			) 
    	throws RemoteException
    		 ,MdException
    		 ,BadServerDefinitionException
    		 ,BadLibraryDefinitionException
    		 ,CodegenException
    		 ,ServerException
    {
    	// The public entry point never produces the DBMSTEMP form.
    	boolean dbmstemp = false;
    	return genAccessPathTemporary(targetTable, codeSegment,connectionValue, overrideExisting, dbmstemp);
    }

    /** 
     * Adds a statement to already passed codeSegment that connects to the 
     * target object into the destDB DBMS library. 
     * 
     * @param targetTable The name of the destination table object.
     * @param codeSegment	A code segment object wrapping the code 
     * 			generation environment that is used. This values will be changed according 
     * 			to the generated code.
     * @param connectionValue The value of the CONNECTION option. 
     * @param overrideExisting	If true, then any existing CONNECTION option will be ignored 
     * 							and the new value is used. If false, then any existing 
     * 							CONNECTION option is used. 
     * @param dbmstemp	If true, a temporary table (DBMSTEMP=YES) libname statement is generated.
     * @return 	The code segment handed in at the method call. This variable is passed only for 
     * 			convenience. Because the method directly adds the code to that variable. 
     */
    protected ICodeSegment genAccessPathTemporary(IPhysicalTable targetTable
				, ICodeSegment codeSegment
    			, String connectionValue
    			, boolean overrideExisting
    			, boolean dbmstemp) 
    		throws RemoteException
		     ,MdException
		     ,BadServerDefinitionException
		     ,BadLibraryDefinitionException
		     ,CodegenException
		     ,ServerException

    {
    	// The code is built for the code-gen library of the target table on the current server,
    	// which need not be this library.
    	ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
    	SASLibrary sasLibrary;
    	
    	// A separate object store holds the metadata objects created for the statement and is
    	// disposed in finally, so they do not outlive the call.
    	MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
    	MdObjectStore store = factory.createObjectStore(null,"AbstractSCDTransform: Store");
    	try {
    		
        	// The engine is read up front because the DB2 rewrite below needs it.
        	String engine = library.getEngine();
        	
        	//add dbms specific statement code
        	if (dbmstemp){
        		// Both branches return a library object loaded from the same store, with the
        		// CONNECTION (and for Informix CONNECTION_GROUP) property created alongside it.
        		sasLibrary = addTempProperties(factory,store,library,overrideExisting);	    		
        	} else {
        		sasLibrary = addConnectionOption(factory,store,library,connectionValue,overrideExisting);	    		
        	}
        	
        	//get the libnameStatement and maybe alter it

        	String libRef = library.getLibref();
        	// The libref is captured before the statement is rendered so the DBMSTEMP branch can
        	// replace it in the text.
        	String code = this.getLibnameStatement(sasLibrary);
        	if (dbmstemp){
    			// The prefix test is case sensitive, so an engine written as "db2" takes no schema
    			// rewrite.
    			if (engine.startsWith("DB2")){
    				// For DB2 the schema of the target table is replaced by SESSION.
    				String schemaName = targetTable.getDBMSType().getSchemaName(codeSegment.getCurrentServer(),targetTable,false); 
    				// For a schema name SALES the text "SCHEMA=SALES" is rewritten, at every
    				// occurrence, to "SCHEMA=SESSION".
    				String schemaOld = "SCHEMA"+"="+schemaName;
    				String schemaNew = "SCHEMA"+"="+"SESSION";		 				    					
   					code = code.replaceAll(schemaOld, schemaNew);
    			}
    			
    			codeSegment.addCommentLine("Generate the temporary table libname statement");
    			
    			// The target library's libref is swapped for DBMSTEMPLIBREF at its first
    			// whole-word occurrence only, and every semicolon then gets the DBMSTEMP option.
    			// The libref is matched case sensitively, as plain text. For example "libname mylib db2
    			// SCHEMA=SESSION;" becomes "libname etlstmp db2 SCHEMA=SESSION DBMSTEMP=YES;".
    			code = code.replaceFirst("\\b" + Pattern.quote(libRef) + "\\b",DBMSTEMPLIBREF);    			
    			code = code.replaceAll(";"," DBMSTEMP=YES;");
    		}
			// The statement is appended with a trailing newline whether or not it was rewritten.
			codeSegment.addSourceCode(code+"\n");
	
    	} finally {
    		store.dispose();
    	}
    	
    	return codeSegment;
    }
    
    /**
     * Libref that the DBMSTEMP form puts in place of the target library's libref; protected so
     * subclasses can refer to the same name.
     */
    protected static final String DBMSTEMPLIBREF = "etlstmp"; 
	/** 
	 * Adds the CONNECTION option to the library that is to be used as a connection.
	 * 
	 * @return a library instance with the CONNECTION and possibly a CONNECTION_GROUP option. 
	 **/
    private SASLibrary addConnectionOption(MdFactory factory
	    			, MdObjectStore store
	    			, ILibrary library
	    			, String connectionValue
	    			, boolean overrideExisting
    			) throws MdException
    					,RemoteException
    {
        // find out if the library of the target table has a connection property
        final String connPropName    = "CONNECTION";
        // Only the library's own options are scanned, not the connection's, and names are compared
        // ignoring case.
        final String connGrpPropName = "CONNECTION_GROUP";
        List existingProps = library.getOptionsList();
        boolean hasConnection = false;
        boolean hasConnectionGroup = false;
        for (int i = 0; i < existingProps.size(); i++)
        {
            IProperty prop = (IProperty)existingProps.get(i);
            if (connPropName.equalsIgnoreCase(prop.getPropertyName()))
                hasConnection = true;
            if (connGrpPropName.equalsIgnoreCase(prop.getPropertyName()))
                hasConnectionGroup = true;
        }
        	     	
    	// The connection must be set on the library, since its name, type and ID are needed below.
    	ISASClientConnection connection = library.getLibraryConnection();
    	
    	String engine = library.getEngine();

    	// Library and connection are created in the caller's store by name, type and ID and then
    	// loaded to depth 8, so the rendered statement uses their full metadata.
    	SASLibrary sasLibrary = (SASLibrary)factory.createComplexMetadataObject(store, library.getName(), library.getOMRType(), library.getID());
    	sasLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(sasLibrary, null, null ,"",8);
 
    	SASClientConnection sasConnection = (SASClientConnection)factory.createComplexMetadataObject(
    			store
    			, connection.getName()
    			, connection.getOMRType()
    			, connection.getID());
    	sasConnection = (SASClientConnection) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(sasConnection, null, null ,"",8);

    	// New properties are created under the connection's repository ID.
    	String fqid = sasConnection.getRepositoryID();
        // A new CONNECTION property is made when the library has none or when override is asked
        // for; with an existing CONNECTION and override false nothing is created and the existing
        // option stays in effect.
        if (!hasConnection || overrideExisting)
        {
        	Property connProp = (Property)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Type of connection", "Property", fqid);
	        PropertyType  propType = (PropertyType)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Srring", "PropertyType", fqid);
	        
	        // The library uses a physical server connection
    	    propType.setSQLType(java.sql.Types.VARCHAR);
        	connProp.setOwningType(propType);
			connProp.setPropertyName(connPropName);
			connProp.setDelimiter("=");
			// The caller's connection value becomes the property's default value, which is what
			// the statement uses as the option value.
			connProp.setDefaultValue(connectionValue);
			connProp.setSQLType(java.sql.Types.VARCHAR);
					        			
			// The property is associated with the loaded connection object rather than with the
			// library object.
			connProp.setAssociatedObject(sasConnection);
        }
        		       
        // For Informix there is more required. The way the logical library
    	// server definition is mapped to the group is saved in the library
        // option CONNECTION_GROUP=
        if ("INFORMIX".equalsIgnoreCase(engine) && !hasConnectionGroup)
        {
        	Property connGrpProp = (Property)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Connection group name", "Property", fqid);

    	    PropertyType  propGrpType = (PropertyType)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Srring", "PropertyType", fqid);
    	    
    	    propGrpType.setSQLType(java.sql.Types.VARCHAR);
    	    connGrpProp.setOwningType(propGrpType);
    	    connGrpProp.setPropertyName(connGrpPropName);
    	    connGrpProp.setDelimiter("=");
    	    connGrpProp.setDefaultValue("ETLSGRP");
    	    connGrpProp.setAssociatedObject(sasConnection);
        }
        // Returns the loaded library object; the caller renders it and the caller's store owns it.
        return sasLibrary;
	}
	/** 
	 * Adds a CONNECTION=GLOBAL option for temporary tables to the library that is to be used as a connection.
	 * 
	 * @return a library instance with the temporary CONNECTION and possibly a CONNECTION_GROUP option. 
	 **/
    private SASLibrary addTempProperties(MdFactory factory
	    			, MdObjectStore store
	    			, ILibrary library
	    			, boolean overrideExisting
    			) throws MdException
    					,RemoteException
    {
        // find out if the library of the target table has a connection property
        final String connPropName    = "CONNECTION";
        // Same scan, object loading and Informix handling as addConnectionOption; the only
        // difference is the fixed CONNECTION value.
        final String connGrpPropName = "CONNECTION_GROUP";
        List existingProps = library.getOptionsList();
        boolean hasConnection = false;
        boolean hasConnectionGroup = false;
        for (int i = 0; i < existingProps.size(); i++)
        {
            IProperty prop = (IProperty)existingProps.get(i);
            if (connPropName.equalsIgnoreCase(prop.getPropertyName()))
                hasConnection = true;
            if (connGrpPropName.equalsIgnoreCase(prop.getPropertyName()))
                hasConnectionGroup = true;
        }
        	     	
    	ISASClientConnection connection = library.getLibraryConnection();
    	
    	String engine = library.getEngine();

    	SASLibrary sasLibrary = (SASLibrary)factory.createComplexMetadataObject(store, library.getName(), library.getOMRType(), library.getID());
    	sasLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(sasLibrary, null, null ,"",8);
 
    	SASClientConnection sasConnection = (SASClientConnection)factory.createComplexMetadataObject(
    			store
    			, connection.getName()
    			, connection.getOMRType()
    			, connection.getID());
    	sasConnection = (SASClientConnection) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(sasConnection, null, null ,"",8);

    	String fqid = sasConnection.getRepositoryID();
        // With override the CONNECTION is always set to GLOBAL; without it, an existing CONNECTION
        // option stays.
        if (!hasConnection || overrideExisting)
        {
        	Property connProp = (Property)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Type of connection", "Property", fqid);
	        PropertyType  propType = (PropertyType)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Srring", "PropertyType", fqid);
	        
	        // The library uses a physical server connection
    	    propType.setSQLType(java.sql.Types.VARCHAR);
        	connProp.setOwningType(propType);
			connProp.setPropertyName(connPropName);
			connProp.setDelimiter("=");
			// GLOBAL is fixed here, so callers of the DBMSTEMP path cannot pass their own
			// connection value.
			connProp.setDefaultValue("GLOBAL");
			connProp.setSQLType(java.sql.Types.VARCHAR);
					        			
			connProp.setAssociatedObject(sasConnection);
        }
        		       
        // For Informix there is more required. The way the logical library
    	// server definition is mapped to the group is saved in the library
        // option CONNECTION_GROUP=
        if ("INFORMIX".equalsIgnoreCase(engine) && !hasConnectionGroup)
        {
        	Property connGrpProp = (Property)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Connection group name", "Property", fqid);

    	    PropertyType  propGrpType = (PropertyType)Workspace.getMdFactory().createComplexMetadataObject(
	    			store, "Srring", "PropertyType", fqid);
    	    
    	    propGrpType.setSQLType(java.sql.Types.VARCHAR);
    	    connGrpProp.setOwningType(propGrpType);
    	    connGrpProp.setPropertyName(connGrpPropName);
    	    connGrpProp.setDelimiter("=");
    	    connGrpProp.setDefaultValue("ETLSGRP");
    	    connGrpProp.setAssociatedObject(sasConnection);
        }
        // Returns the library object loaded into the caller's store.
        return sasLibrary;
	}
    
    /** 
     * Returns all library and server connection options of this library as one list. 
     */
    public IProperty[] getOptions()
    {
    	// Copies into a new list, so the result never aliases m_options; with a library option A
    	// and connection options X and Y the result is [A, X, Y].
    	List opts = new ArrayList(this.getOptionsList());
    	ISASClientConnection conn = getLibraryConnection();
    	if (conn != null) 
    	{
    		opts.addAll(conn.getOptionsList());
    	}
    	
    	return (IProperty[])opts.toArray(new IProperty[opts.size()]);
    
    }

	/**
	 * Builds the cached prompt model on first use and returns a copy owned by newOwner, so edits
	 * to the copy do not change the cached model.
	 */
	public PhysicalTablePromptModelCollection getTableOptionCollection(IObject newOwner) 
	throws IOException
         ,ParserConfigurationException
         ,SAXException
         ,FileNotFoundException
         ,ServerConnectionException
         ,ServiceException
         ,MdException
    {
		if (m_optionModel == null)
            loadOptionModel();
		return (PhysicalTablePromptModelCollection)m_optionModel.copy(newOwner);
	}
	
	/**
	 * DO NOT USE.
	 */
	protected void setTableOptionCollection(PhysicalTablePromptModelCollection modelCollection)
	{
		if (m_optionModel == modelCollection)
            return;
		
		// The contains check keeps a model from being parked twice, which would make dispose
		// dispose it twice.
		if (m_optionModel != null && !m_lstDeletedModels.contains(m_optionModel))
			m_lstDeletedModels.add(m_optionModel);
		
		m_optionModel = modelCollection;
		
		// A model that becomes current again must leave the parked list, or dispose would dispose
		// the model still in use.
		if (m_lstDeletedModels.contains(m_optionModel))
			m_lstDeletedModels.remove(m_optionModel);
		
		fireModelChangedEvent("ILibrary:OptionModelChanged", m_optionModel);
	}
	
	@Override
	public void dispose()
	{
		// The superclass is disposed first, then the current model and every parked model.
		super.dispose();
				
		if (m_optionModel != null)
		{
			m_optionModel.dispose();
			m_optionModel = null;
		}
		
		IPromptModelCollection[] models = (IPromptModelCollection[])m_lstDeletedModels.toArray(new IPromptModelCollection[m_lstDeletedModels.size()]);
		
		for (int i = 0; i < models.length; i++)
			models[i].dispose();
	}
	
	/**
	 *  DO NOT USE. 
	 */
	protected void loadOptionModel() 
		throws IOException
		     ,ParserConfigurationException
		     ,SAXException
		     ,FileNotFoundException
		     ,RemoteException
		     ,MdException
    		 ,ServerConnectionException
    		 ,ServiceException
	{
        // The changed flag is saved and restored in finally, so rebuilding the prompt model never
        // marks the library as edited or clears an edit.
        boolean bChanged = isChanged();
        
        try
        {
         	// release the current option model first
         	setTableOptionCollection(null);

    		IDBMSType dbms = getDBMSType();
    		if (dbms != null)
    		{
    			PhysicalTablePromptModelCollection model = dbms.getTableOptionCollectionInstance(getModel(), this);
	            
    			// set library options as option values of the model
	        	IProperty[] props = getOptions();
	        	for (int i = 0; i < props.length; i++) 
	        	{
					// Each option's default value is written into the model under the option's
					// name, library options first and then connection options, in getOptions
					// order.
					model.setOptionValue(props[i].getPropertyName(), props[i].getDefaultValue());
				}
	            
		 		// The new model becomes current only after all values are set, so the change event
		 		// carries a filled model.
		 		setTableOptionCollection(model);
    		}
	    }
        finally
        {
            setChanged(bChanged);
        }
	}

	/**
	 * Loads every field from the metadata library, then marks the object unchanged.
	 */
	@Override
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        SASLibrary mdoLibrary = (SASLibrary)omr.acquireOMRObject(this);
        // These go through the public setters, so the libref and engine null checks apply and
        // setEngine rebuilds the option model.
        setLibref(mdoLibrary.getLibref());
        // The engine must be known before the using-packages loop below, which only sets a server
        // library for the "REMOTE" engine.
        setEngine(mdoLibrary.getEngine());
        setIsPreAssigned(mdoLibrary.getIsPreassigned() == 1);
        
        SASClientConnection conn = mdoLibrary.getLibraryConnection();
        // A missing connection in metadata sets the connection to null.
        setLibraryConnection((ISASClientConnection)(conn != null ? omr.acquireObject(conn) : null)); 
        
        setIsDBMSLibname(mdoLibrary.getIsDBMSLibname() == 1);
        
        // The list is cleared and rebuilt; a server already in the model under its FQID is reused
        // instead of acquired again.
        m_servers.clear();        
        List servers = mdoLibrary.getDeployedComponents();
        int size = servers.size();
        for(int i = 0; i < size; i++) 
        {
            DeployedComponent comp = (DeployedComponent)servers.get(i);
            IPersistableObject p = (IPersistableObject)getModel().getObject(comp.getFQID());
            if(p == null) 
            {
                p = (IPersistableObject)omr.acquireObject(comp);
            }
            m_servers.add(p);
        }
        
        // Used-by packages are always acquired through the adapter, with no lookup in the model
        // first.
        m_usedPackages.clear();
        List packages = mdoLibrary.getUsedByPackages();
        int sizePkgs = packages.size();

        for (int i = 0; i < sizePkgs; i++)
        {
	        DeployedDataPackage comp = (DeployedDataPackage)packages.get(i);
	        IPersistableObject p = (IPersistableObject)omr.acquireObject(comp);
	        m_usedPackages.add(p);
        }
        // Cleared directly, not through removeDirectory or removeFile, so no undo entries or
        // deleted-object marks are made before the lists are refilled through addDirectory and
        // addFile.
        m_lDirectories.clear();
        m_lFiles.clear();
        IDatabaseSchema schema = null;
        List usingPackages = mdoLibrary.getUsingPackages();
        for (int i = 0; i < usingPackages.size(); i++)
        {
            DeployedDataPackage comp = (DeployedDataPackage)usingPackages.get(i);
            if (comp instanceof DatabaseSchema)
            {
                IDatabaseSchema p = (IDatabaseSchema)omr.acquireObject(comp);
                // Only the first schema found is kept; any later DatabaseSchema entries are
                // acquired but not assigned.
                if (schema == null)
                    schema = p;
            }
            else
            if (comp instanceof Directory)
            {
                IDirectory d = (IDirectory)omr.acquireObject(comp);
                addDirectory(d);
            }
            else
            if (comp instanceof File)
            {
                IFile f = (IFile)omr.acquireObject(comp);
                addFile(f);
            }
            else
            if (comp instanceof SASLibrary && "REMOTE".equals(getEngine()))
            {
                ILibrary lib = (ILibrary)omr.acquireObject(comp);
                setServerLibrary(lib);
            }
        }
        // The schema is set once, after the loop, and a null schema clears any earlier one.
        setDatabaseSchema(schema);
        
        // Load properties
        clearOptions();
		List props = mdoLibrary.getProperties();
		int pSize = props.size();
		for (int i = 0; i < pSize; i++)
		{
			Property mdProperty = (Property)props.get(i);
			IProperty property = (IProperty)getModel().getObject(mdProperty.getFQID());
			if (property == null)
				property = (IProperty)omr.acquireObject(mdProperty);
			else
				property.loadFromOMR(omr);
			addOption(property);

		}
        // The setters above marked the object changed, so the flag is cleared to make the loaded
        // state count as saved.
        setChanged(false);
    }
	
    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Nothing is written for an unchanged library, including its relationships.
        if(!isChanged())
            return;
        super.saveToOMR(omr);
        SASLibrary mdoLibrary = (SASLibrary)omr.acquireOMRObject(this);
        mdoLibrary.setIsPreassigned(m_bPreAssigned ? 1 : 0);
        mdoLibrary.setEngine(m_sEngine);
        mdoLibrary.setLibref(m_sLibref);

        mdoLibrary.setIsDBMSLibname(isDBMSLibname() ? 1 : 0);
        
        // The connection list is cleared and gets at most the one current connection.
        List libConnections = null; 
        ISASClientConnection libraryConnection = getLibraryConnection();
        libConnections = mdoLibrary.getLibraryConnections();
        libConnections.clear();
        if(libraryConnection != null)
            libConnections.add(omr.acquireOMRObject(libraryConnection));


        // Using packages are rebuilt from scratch in the order files, server library, directories,
        // schema, so anything removed from the model drops out of metadata.
        List usingPackages = mdoLibrary.getUsingPackages();
        usingPackages.clear();
        IFile files[] = getFiles();
        for(int j = 0; j < files.length; j++)
            usingPackages.add(omr.acquireOMRObject(files[j]));

        ILibrary serverLibrary = getServerLibrary();
        if(serverLibrary != null)
            usingPackages.add(omr.acquireOMRObject(serverLibrary));

        IDirectory directory[] = getDirectories();
        for(int j = 0; j < directory.length; j++)
        {
            // Directories are saved before they are linked; files and the server library are only
            // linked.
            directory[j].saveToOMR(omr);
            usingPackages.add(omr.acquireOMRObject(directory[j]));
        }
        // The database schema is a used package too (loadFromOMR finds it there).
        if(getDatabaseSchema() != null)
            usingPackages.add(omr.acquireOMRObject(getDatabaseSchema()));

        List usedByPackages = mdoLibrary.getUsedByPackages();
        usedByPackages.clear();
        // Used-by packages and deployed servers are written back exactly as loaded, since this
        // class has no setters for them.
        IPersistableObject usedPkgs[] = getUsedPackages();
        for(int j = 0; j < usedPkgs.length; j++)
            usedByPackages.add(omr.acquireOMRObject(usedPkgs[j]));


        List servers = mdoLibrary.getDeployedComponents();
        servers.clear();
        IServer iServer[] = getServers();
        for(int j = 0; j < iServer.length; j++)
            servers.add(omr.acquireOMRObject(iServer[j]));

        // Saved: the schema saves its library in turn, which then has nothing left to write.
        setChanged(false);
        IDatabaseSchema schema = getDatabaseSchema();
        if(schema != null)
            schema.saveToOMR(omr);
        
    	// The library options are not saved here.
        setChanged(false);
    }
    
    @Override
    public Map getOMRLoadTemplateMap()
    {
        // Adds four associations to the superclass's "SASLibrary" list; that list must already
        // exist in the map, otherwise the add calls fail.
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List)map.get("SASLibrary");

        lAssociations.add("LibraryConnection");
        lAssociations.add("DeployedComponents");
        lAssociations.add("UsedByPackages");
        lAssociations.add("UsingPackages");
        return map;
    }
    
    @Override
    public Map getOMRCheckOutTemplateMap()
    {
        // The check-out, copy and export templates are not provided for this type.
        return null;
    }

    @Override
    public Map getOMRCopyTemplateMap()
    {
        return null;
    }

    @Override
    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    @Override
    public String getOMRType()
    {
        // Metadata type used when libraries and connections are acquired or created.
        return "SASLibrary";
    }

    @Override
    public String getPublicType()
    {
        return "Library";
    }

    @Override
    public UsageVersion getArchitectureVersionNumber()
    {
        // Reports architecture version 1.0.
        return new UsageVersion(1, 0);
    }
    
    /**
     * Resolved from the factory on every call, not cached.
     */
    public IDBMSType getDBMSType()
    {
        return DBMSTypeFactory.getInstance().getDBMSType(this);
    }
    
    /**
     * The product name also comes from the factory for this library and may throw when the
     * definition is bad.
     */
    public String getDBMSProductName() throws BadLibraryDefinitionException {
    	return DBMSTypeFactory.getInstance().getDBMSProductName(this);
    }

    /**
     * Returns a new array of the deployed servers.
     */
    public IServer[] getServers()
    {
        return (IServer[])m_servers.toArray(new IServer[m_servers.size()]);
    }
    
    /**
     * Returns a new array of the used-by packages.
     */
    public IPersistableObject[] getUsedPackages()
    {
        return (IPersistableObject[])m_usedPackages.toArray(new IPersistableObject[m_usedPackages.size()]);
    }
    
    /**
     * Overload chain ending in the six-argument form: status macros on, no extra remote macros, no
     * performance statistics, and file names generated for XML.
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment)
		throws MdException
		      ,RemoteException
		      ,BadServerDefinitionException
		      ,BadLibraryDefinitionException
    {
		return getAccessPath(environment, true);
    }

    @Override
    public boolean isComplete()
    {
        // Always complete, even when getReasonsIncomplete reports a SHARE server.
        return true;
    }
    
    /**
     * The database server is the connection's server; null when no connection is set.
     */
    public IServer getDatabaseServer()
    {
        ISASClientConnection connection = getLibraryConnection();
        if (connection != null)
            return connection.getServer();
        return null;
    }

    @Override
    public List getReasonsIncomplete() 
    {
    	// For a library that is not pre-assigned, each deployed server whose class identifier is
    	// exactly "SHARE" adds one message with the library name; otherwise the list is empty.
    	List reasons = new ArrayList();
        if (!isPreAssigned())
        {
            IServer lServers[] = getServers();
            for (int i = 0; i < lServers.length; i++)
            {
                IServer iSC = lServers[i];
                if(iSC.getClassIdentifier().equals("SHARE")) 
                {	
                	reasons.add(MessageFormat.format(RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"),  new Object[] { getName()}));
                }
            }
        }
        return reasons;
    }
    
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, boolean generateStatusMacros) 
		throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
	{
		return getAccessPath(environment, generateStatusMacros, null);
	}
	
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, boolean generateStatusMacros, Map additionalRemoteMacros) 
		throws MdException
		      ,RemoteException
		      ,BadServerDefinitionException
		      ,BadLibraryDefinitionException
    {
		return getAccessPath(environment, generateStatusMacros, additionalRemoteMacros, false, false);
    }

    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, boolean generateStatusMacros, Map additionalRemoteMacros
			   , boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics)
		throws MdException
		      ,RemoteException
		      ,BadServerDefinitionException
		      ,BadLibraryDefinitionException
	{
		return getAccessPath(environment
				 , generateStatusMacros, additionalRemoteMacros
				 , generatePerformanceStatistics, generateTablePerformanceStatistics, true);
	}
	
    /**
     * Builds the assignment code in a new code segment and returns its text; remote servers get
     * the statement wrapped in a submit block with a macro.
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, boolean generateStatusMacros
				  , Map additionalRemoteMacros
				  , boolean generatePerformanceStatistics
				  , boolean generateTablePerformanceStatistics
    			  , boolean generateFileNameForXML) 
    	throws MdException
    		  ,RemoteException
    		  ,BadServerDefinitionException
    		  ,BadLibraryDefinitionException
    {
    	// For a pre-assigned library the segment is returned with nothing added.
    	ICodeSegment codeSegment = new CodeSegment(environment, this);
        
        // Do not generate anything for pre-assigned libraries
        if (!isPreAssigned())
        {
        	codeSegment.addCommentLine(MessageFormat.format(RB.getStringResource("BaseLibrary.LibnameComment.msg.txt"), new Object[] { getName()}));

            IServer lServers[] = getServers();
            for (int i = 0; i < lServers.length; i++)
            {
                IServer iSC = lServers[i];
                // Any SHARE-class deployed server stops generation with
                // BadLibraryDefinitionException, the same case getReasonsIncomplete reports.
                if(iSC.getClassIdentifier().equals("SHARE")) 
                {	
                    throw new BadLibraryDefinitionException(
                        MessageFormat.format(RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"), new Object[] { getName()}));
                }
            }
            
            IServer server = environment.getCurrentServer();
            IServer iServer = getBestServer(server);
            ModelLogger.getDefaultLogger().debug("Selected Library: " + getName());
            // Local when the chosen server equals the current one; a library with no deployed
            // servers gets the current server back from getBestServer and is always local.
            boolean isLocal = ObjectComparator.isEqual(iServer, server);
            if (!isLocal)
            {
                ISASClientConnection clientConnection = iServer.getConnectClient();
                // A remote server without a connect client cannot be reached, so generation stops.
                if(clientConnection == null)
                    throw new BadServerDefinitionException(MessageFormat.format(RB.getStringResource("Connect.MissingConnection.txt"), new Object[] { iServer.getName() }));

                // signon
                if (!environment.isOnSignonCache(iServer))
                {
                    clientConnection.genAccessCode(codeSegment).addSourceCode("\n");
                    environment.addToSignonCache(iServer);
                }
                
                if (generateStatusMacros)
                {
                	codeSegment.addSourceCode(codeSegment.getReturnCodeRemoteSetup(clientConnection, additionalRemoteMacros, false)).addSourceCode("\n");
                }
                
                codeSegment.addSourceCode(codeSegment.getRemoteMacroVariablesSetup(environment.getRemoteMacroVariables()
                                                                           , clientConnection.getHostName())).addSourceCode("\n");

                // Opens the remote submit and one indent level; the macro definition opens a
                // second level, and both are closed in reverse order below.
                clientConnection.genStartSubmit("sysrputsync = yes", codeSegment, generateStatusMacros, generatePerformanceStatistics, generateTablePerformanceStatistics).addSourceCode("\n").indent();
                codeSegment.addSourceCode("%macro etls_remoteMacro;").addSourceCode("\n").indent();
            }
            
        	// The XML file-name flag is forced true when the model does not use web streams; only
        	// with web streams does the caller's false take effect.
        	codeSegment.addSourceCode(getLibnameStatement(!getModel().isUsingWebStreams() || generateFileNameForXML));
            if (generateStatusMacros)
            {	
             	// Passes the libname return code variable to the return-code macro call.
             	codeSegment.addSourceCode(codeSegment.getRCSetCall("&syslibrc",true));
            }
            
            if (!isLocal)
            {
                if (generateStatusMacros)	
                {
                    codeSegment.addSourceCode(codeSegment.getReturnCodeRemoteEnding(false)).addSourceCode("\n");
                }

                // The connection is read again from the same server, which was already checked for
                // null on the way in.
                ISASClientConnection clientConnection = iServer.getConnectClient();
                codeSegment.unIndent().addSourceCode("%mend etls_remoteMacro;").addSourceCode("\n\n")
        	    		   .addSourceCode("%etls_remoteMacro;").addSourceCode("\n\n").unIndent();
                clientConnection.genEndSubmit(codeSegment);
            }
        }
        
        return codeSegment.getGeneratedCode();
    }
    
	/**
	 * Overload chain with the same defaults as getAccessPath, ending in the six-argument form.
	 */
	public ICodeSegment genAccessPath(ICodeSegment codeSegment)
		throws MdException
		      ,RemoteException
		      ,BadServerDefinitionException
		      ,BadLibraryDefinitionException
    {
		return genAccessPath(codeSegment, true);
    }

    public ICodeSegment genAccessPath(ICodeSegment codeSegment, boolean generateStatusMacros) 
		throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
	{
		return genAccessPath(codeSegment, generateStatusMacros, null);
	}
	
    public ICodeSegment genAccessPath(ICodeSegment codeSegment, boolean generateStatusMacros,
    								  Map additionalRemoteMacros) 
		throws MdException
		      ,RemoteException
		      ,BadServerDefinitionException
		      ,BadLibraryDefinitionException
    {
		return genAccessPath(codeSegment, generateStatusMacros
				 , additionalRemoteMacros, false, false);
    }

    public ICodeSegment genAccessPath(ICodeSegment codeSegment, boolean generateStatusMacros, Map additionalRemoteMacros
    								, boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics)
		throws MdException
		      ,RemoteException
		      ,BadServerDefinitionException
		      ,BadLibraryDefinitionException
	{
		return genAccessPath(codeSegment, generateStatusMacros, additionalRemoteMacros, generatePerformanceStatistics
							  , generateTablePerformanceStatistics, true);
	}
	
    public ICodeSegment genAccessPath(ICodeSegment codeSegment, boolean generateStatusMacros,
									  Map additionalRemoteMacros, boolean generatePerformanceStatistics
									  , boolean generateTablePerformanceStatistics
									  , boolean generateFileNameForXML) 
    	throws MdException
    		  ,RemoteException
    		  ,BadServerDefinitionException
    		  ,BadLibraryDefinitionException
    {
    	// Emits the access path only once per environment: a library already on the context list
    	// adds no code.
    	ICodeGenerationEnvironment environment = codeSegment.getCodeGenerationEnvironment();
    	
    	if (!environment.isOnLibraryContextList(this))
    	{
		    codeSegment.addSourceCode(getAccessPath(environment, generateStatusMacros
		    						 , additionalRemoteMacros
		    						 , generatePerformanceStatistics, generateTablePerformanceStatistics, generateFileNameForXML));
    	}
        // The library is added to the context list in both cases, so later calls in the same
        // environment add nothing.
        environment.addLibraryToContextList(this);
            
        return codeSegment;
    }


    /**
     * For servers [S1, S2] and default S2 the match S2 is returned; for default S3 the first
     * listed server with a sub component of the fixed class identifier (compared ignoring case) is
     * returned; with no servers the default itself is returned.
     */
    public IServer getBestServer(IServer iDefaultServer) throws BadServerDefinitionException
    {
        IServer lDeps[] = getServers();
        if (lDeps.length == 0)
            return iDefaultServer;
        for (int i = 0; i < lDeps.length; i++)
        {
            if(ObjectComparator.isEqual(lDeps[i], iDefaultServer)) 
            {
                return lDeps[i];
            }
        }
        for (int i = 0; i < lDeps.length; i++)
        {
        	 IServer lLogicals[] = lDeps[i].getSubComponents();
             for (int j = 0; j < lLogicals.length; j++)
             {
                 IServer iLS = lLogicals[j];
                 if (iLS.getClassIdentifier().equalsIgnoreCase("028e4060-d545-11d5-880d-aa0004006d06"))
                     return lDeps[i];
             }
        }
        // Reached only when servers exist, none matches the default and none has such a sub
        // component.
        throw new BadServerDefinitionException(
                MessageFormat.format(RB.getStringResource("BaseLibrary.BadServerDefinition.txt"),
                        new Object[] { getName()}));
    }

    /**
     * Returns this library when it has no deployed servers or any server is not of class "SHARE";
     * only an all-SHARE library is resolved to one of its used-by libraries.
     */
    public ILibrary getClientLibrary(IServer iDefaultServer) throws BadLibraryDefinitionException
    {
        IServer lServers[] = getServers();
        if(lServers.length == 0)
            return this;
        for(int i = 0; i < lServers.length; i++)
        {
            IServer iSC = lServers[i];
            if(!"SHARE".equals(iSC.getClassIdentifier())) 
            {
                return this;
            }
        }

        IPersistableObject iUsedPkgs[] = getUsedPackages();
        List iRemoteLibs = new ArrayList();
        for(int i = 0; i < iUsedPkgs.length; i++)    
            if(iUsedPkgs[i] instanceof ILibrary)    
                iRemoteLibs.add(iUsedPkgs[i]);
        // An all-SHARE library without any used-by library cannot be assigned, so the SHARE
        // message is thrown.
        if(iRemoteLibs.isEmpty())
            throw new BadLibraryDefinitionException(
                    MessageFormat.format(RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"), 
                    						new Object[] { getName()}));
        // Preference order: a used-by library deployed on the default server, then the first one
        // with no servers, then the first one; for [L1 on S1, L2 with no servers] and default S9
        // the result is L2.
        for(int i = 0; i < iRemoteLibs.size(); i++)
        {
            ILibrary iRemoteLib = (ILibrary)iRemoteLibs.get(i);
            IServer lRemoteLibServers[] = iRemoteLib.getServers();
            for(int j = 0; j < lRemoteLibServers.length; j++)
            {
                IServer iRemoteLibServer = lRemoteLibServers[j];
                if(ObjectComparator.isEqual(iRemoteLibServer, iDefaultServer))
                    return iRemoteLib;
            }

        }
        for(int i = 0; i < iRemoteLibs.size(); i++)
        {
            ILibrary iRemoteLib = (ILibrary)iRemoteLibs.get(i);
            IServer lRemoteLibServers[] = iRemoteLib.getServers();
            if(lRemoteLibServers.length == 0)   
                return iRemoteLib;
        }

        return (ILibrary)iRemoteLibs.get(0);
    }

    /**
     * True when the client library's best server for the given server is a different server;
     * exceptions from either lookup propagate.
     */
    public boolean isRemoteToServer(IServer server)
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        boolean remote = false;
        ILibrary clientLibrary = getClientLibrary(server);
        if (clientLibrary != null)
        {
            IServer libServer = clientLibrary.getBestServer(server);
            if (!ObjectComparator.isEqual(libServer, server))
                remote = true;
        }
        return remote;
    }
    
    /**
     * Generates the client library's access path without status macros and, when remote, adds a
     * REMOTE libname; for libref "mylib" and host "hostA" that line is "libname mylib REMOTE
     * server=hostA;".
     */
    public StringBuffer getInteractiveAccessPath(ICodeGenerationEnvironment environment)
        throws BadServerDefinitionException, RemoteException, MdException, BadLibraryDefinitionException
    {
        ICodeSegment codeSegment = new CodeSegment(environment, this);
        
        IServer defaultServer = environment.getCurrentServer();
        ILibrary lib = getClientLibrary(defaultServer);
        if (lib != null)
        {
            lib.genAccessPath(codeSegment, false);
            if (isRemoteToServer(defaultServer))
            {
                // The server here is chosen from this library's deployed servers, while the libref
                // comes from the client library.
                IServer bestServer = getBestServer(defaultServer);
                codeSegment.addSourceCode("libname ").addSourceCode(lib.getLibref())
                            .addSourceCode(" REMOTE server=")
                            .addSourceCode(bestServer.getConnectClient().getHostName())
                            .addSourceCode(";\n");
            }
        }
        
        return codeSegment.getGeneratedCode();
    }

    /** Returns true if this Library supports DBMSTEMP and has the option set.
     * 
     * @param library The library this method should evaluate
     * @return true if the library options set DBMSTEMP
     */
	public boolean isDBMSTemp(ILibrary library)
	{
		boolean result = false;
    	IDBMSType dbms = getDBMSType();
    	if (!dbms.isDBMSTempSupported())
    		return result;
    	
    	IProperty[] libraryOptions = library.getOptions();
    	for (int i=0; i< libraryOptions.length;i++){
    		//In theory the user can use one of 3 syntaxes to set DBMSTEMP=YES
    		//DBMSTEMP=YES -> Only this is accepted by SAS
    		//DBMSTEMP=NO -> Doesn't matter what it is
    		//YES -> Doesn't work with other critical options. Not allowed
    		if ("DBMSTEMP".equalsIgnoreCase(libraryOptions[i].getPropertyName())){
    			// Any option named DBMSTEMP counts, whatever its value.
    			return true;
    		}
    		if ("OPTIONSTRING".equalsIgnoreCase(libraryOptions[i].getPropertyName())){
				 //Check if this option string makes a statement to set DBMSTEMP=YES
   				 Matcher oMatcher = IDBMSType.DBMSTEMP_PATTERN.matcher(libraryOptions[i].getDefaultValue());
   				 // Only the first match in the option string is checked; if the matched text is
   				 // "DBMSTEMP = yes", the split gives "DBMSTEMP " and " yes", which trims to "yes"
   				 // and matches YES.
   				 if (oMatcher.find()){
   				 	String option = oMatcher.group(0);
   				 	String[] nameValue = option.split("\\=");
   				 	String value = nameValue[1].trim();
   				 	if (value.equalsIgnoreCase("YES")){
   				 		return true;
   				 	}
   				 }
   			}
    	}
		return result;
	}
	
	/**
	 * Undo and redo call setEngine, so the option model is rebuilt and the change event fires
	 * again each time.
	 */
	private class SetEngineUndoable extends AbstractUndoableEdit
	{
	    private String m_engineOld;
	    private String m_engineNew;
	    
	    public SetEngineUndoable(String engineOld, String engineNew)
	    {
	        m_engineOld = engineOld;
	        m_engineNew = engineNew;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        setEngine(m_engineOld);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        setEngine(m_engineNew);
	    }
	}
	
	/**
	 * Replays through setDatabaseSchema, so each step reloads the option model and relinks the
	 * schema inside its own compound undoable.
	 */
	private class SetDatabaseSchemaUndoable extends AbstractUndoableEdit
	{
	    private IDatabaseSchema m_schemaOld;
	    private IDatabaseSchema m_schemaNew;
	    
	    public SetDatabaseSchemaUndoable(IDatabaseSchema schemaOld, IDatabaseSchema schemaNew)
	    {
	        m_schemaOld = schemaOld;
	        m_schemaNew = schemaNew;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        
	        setDatabaseSchema(m_schemaOld);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        setDatabaseSchema(m_schemaNew);
	    }
	}
	
	/**
	 * Replays through setServerLibrary, so the engine must still be "REMOTE" when the replay
	 * changes the value.
	 */
	private class SetServerLibraryUndoable extends AbstractUndoableEdit
	{
	    private ILibrary m_libraryOld;
	    private ILibrary m_libraryNew;
	    
	    public SetServerLibraryUndoable(ILibrary libraryOld, ILibrary libraryNew)
	    {
	        m_libraryOld = libraryOld;
	        m_libraryNew = libraryNew;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        setServerLibrary(m_libraryOld);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        setServerLibrary(m_libraryNew);
	    }
	}
	
	/**
	 * Replays through setLibref, whose case-insensitive check skips a replay that only differs in
	 * case.
	 */
	private class SetLibrefUndoable extends AbstractUndoableEdit
	{
	    private String m_librefOld;
	    private String m_librefNew;
	    
	    public SetLibrefUndoable(String librefOld, String librefNew)
	    {
	        m_librefOld = librefOld;
	        m_librefNew = librefNew;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        setLibref(m_librefOld);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        setLibref(m_librefNew);
	    }
	}

	/**
	 * Undo removes the directory by value; redo reinserts it at the recorded index, which must
	 * still be within the list's size.
	 */
	private class AddDirectoryUndoable extends AbstractUndoableEdit
	{
	    private int m_iDirectory;
	    private IDirectory m_Directory;
	    
	    public AddDirectoryUndoable(int iDirectory, IDirectory Directory)
	    {
	        m_iDirectory = iDirectory;
	        m_Directory = Directory;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        removeDirectory(m_Directory);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        addDirectory(m_iDirectory, m_Directory);
	    }
	    
	    /**
	     * die drops the directory reference once the edit can no longer be replayed.
	     */
	    @Override
	    public void die()
	    {
	        m_Directory = null;
	    }
	}

	/**
	 * Undo reinserts the directory at its old index and clears its deleted mark; redo removes it
	 * again.
	 */
	private class RemoveDirectoryUndoable extends AbstractUndoableEdit
	{
	    private int m_iDirectory;
	    private IDirectory m_Directory;
	    
	    public RemoveDirectoryUndoable(int iDirectory, IDirectory Directory)
	    {
	        m_iDirectory = iDirectory;
	        m_Directory = Directory;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        addDirectory(m_iDirectory, m_Directory);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        removeDirectory(m_Directory);
	    }
	    
	    @Override
	    public void die()
	    {
	        m_Directory = null;
	    }
	}

	/**
	 * Undo removes the file by value; redo reinserts it at the recorded index.
	 */
	private class AddFileUndoable extends AbstractUndoableEdit
	{
	    private int m_iFile;
	    private IFile m_File;
	    
	    public AddFileUndoable(int iFile, IFile File)
	    {
	        m_iFile = iFile;
	        m_File = File;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        removeFile(m_File);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        addFile(m_iFile, m_File);
	    }
	    
	    @Override
	    public void die()
	    {
	        m_File = null;
	    }
	}

	/**
	 * Undo reinserts the file at its old index; redo removes it again by value.
	 */
	private class RemoveFileUndoable extends AbstractUndoableEdit
	{
	    private int m_iFile;
	    private IFile m_File;
	    
	    public RemoveFileUndoable(int iFile, IFile File)
	    {
	        m_iFile = iFile;
	        m_File = File;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        addFile(m_iFile, m_File);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        removeFile(m_File);
	    }
	    
	    @Override
	    public void die()
	    {
	        m_File = null;
	    }
	}
	
	/**
	 * Undo removes the option by value; redo appends it again at the end of the option list.
	 */
	private class OptionAddedUndoable extends AbstractUndoableEdit
	{
		private IProperty m_property;
	    
	    public OptionAddedUndoable(IProperty property)
	    {
	    	m_property = property;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        removeOption(m_property);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        addOption(m_property);
	    }
	    
	    @Override
	    public void die()
	    {
	    	m_property = null;
	    }
	}

	/**
	 * Undo appends the option again, which changes its position when it was not the last one.
	 */
	private class OptionRemovedUndoable extends AbstractUndoableEdit
	{
		private IProperty m_property;
		
		public OptionRemovedUndoable(IProperty property)
	    {
	    	m_property = property;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        addOption(m_property);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        removeOption(m_property);
	    }
	    
	    @Override
	    public void die()
	    {
	    	m_property = null;
	    }
	}	
	
	/**
	 * Keeps both connections so undo and redo can replay through setLibraryConnection; die
	 * releases both.
	 */
	private class SetLibraryConnectionUndoable extends AbstractUndoableEdit
	{
	    private ISASClientConnection m_oldLibraryConnection;
	    private ISASClientConnection m_newLibraryConnection;
	    
	    public SetLibraryConnectionUndoable(ISASClientConnection oldLibraryConnection, ISASClientConnection newLibraryConnection)
	    {
	        m_oldLibraryConnection = oldLibraryConnection;
	        m_newLibraryConnection = newLibraryConnection;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        setLibraryConnection(m_oldLibraryConnection);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        setLibraryConnection(m_newLibraryConnection);
	    }
	    
	    @Override
	    public void die()
	    {
	    	m_oldLibraryConnection = null;
	    	m_newLibraryConnection = null;
	    }
	}
	
	/**
	 * Replays the DBMS libname flag through its setter, which fires the change event again.
	 */
	private class SetIsDBMSLibnameUndoable extends AbstractUndoableEdit
	{
	    private boolean m_oldValue;
	    private boolean m_newValue;
	    
	    public SetIsDBMSLibnameUndoable(boolean oldValue, boolean newValue)
	    {
	        m_oldValue = oldValue;
	        m_newValue = newValue;
	    }
	    
	    @Override
	    public void undo()
	    {
	        super.undo();
	        setIsDBMSLibname(m_oldValue);
	    }
	    
	    @Override
	    public void redo()
	    {
	        super.redo();
	        setIsDBMSLibname(m_newValue);
	    }
	}
	
}
