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
import java.util.regex.Pattern;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BaseLibrary extends AbstractDataObject implements ILibrary
{

	/**
	 * The libref of the library
	 */
	private String m_sLibref = "Unknown1";

	/**
	 * The name of the Library's engine
	 */
	private String m_sEngine = "BASE";

	/**
	 * Indicates whether this library is pre-assigned
	 */
	private boolean m_bPreAssigned;

	/**
	 * The Database schema which this library will be assigned to.
	 */
	private IDatabaseSchema m_schema;

	/**
	 * The servers on which the library can be used.
	 */
	private List m_servers = new ArrayList();

	/**
	 * The packages which use this library.
	 */
	private List m_usedPackages = new ArrayList();

	/**
	 * The Library's options.
	 */
	private List m_options = new ArrayList();

	/**
	 * The file which provide access to the library
	 */
	private List m_lFiles;

	/**
	 * The directories which provide access to the library
	 */
	private List m_lDirectories = new ArrayList();

	/**
	 * If this library is a client-side library, its the server library is
	 * accessed through.
	 */
	private ILibrary m_serverLibrary;

	/**
	 * The runtime library connection
	 */
	private ISASClientConnection m_libraryConnection;

	/**
	 * the model used to create the table options
	 */
	private PhysicalTablePromptModelCollection m_optionModel;


	/**
	 * Option models replaced by setTableOptionCollection, kept until dispose().
	 */
	private List m_lstDeletedModels;

	private boolean m_bIsDBMSLibname;


   /** The libref used for the temporary DBMS library. */
	protected static final String DBMSTEMPLIBREF = "etlstmp";

	/**
	 * Creates a library with the given id in the given model.
	 */
	public BaseLibrary(String sID, IModel model)
	{
		super(sID, model);
		m_lFiles = new ArrayList();
		m_lstDeletedModels = new ArrayList();
		m_bIsDBMSLibname = false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getLibraryConnection()
	 */
	public ISASClientConnection getLibraryConnection()
	{
		return m_libraryConnection;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#setLibraryConnection(ISASClientConnection)
	 */
	public void setLibraryConnection(ISASClientConnection libraryConnection)
	{
		// if the value has not changed then do nothing
		if (m_libraryConnection == libraryConnection)
			return;

		// if the library supports undo records the change
		if (isUndoSupported())
		{
			undoableEditHappened(new SetLibraryConnectionUndoable(m_libraryConnection, libraryConnection));
		}

		// set the new library connection
		m_libraryConnection = libraryConnection;

		// fire a model changed event
		fireModelChangedEvent("ILibrary:LibraryConnectionChanged", m_libraryConnection);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#isDBMSLibname()
	 */
	public boolean isDBMSLibname() {
		return m_bIsDBMSLibname;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#setIsDBMSLibname(boolean)
	 */
	public void setIsDBMSLibname(boolean bIsDBMSLibname) {
		// if the value has not changed then do nothing
		if (m_bIsDBMSLibname == bIsDBMSLibname)
			return;

		// if the library supports undo records the change
		if (isUndoSupported()) {
			undoableEditHappened(new SetIsDBMSLibnameUndoable(m_bIsDBMSLibname, bIsDBMSLibname));
		}

		// set the new DBMS Libname flag
		m_bIsDBMSLibname = bIsDBMSLibname;

		// fire a model changed event
		fireModelChangedEvent("ILibrary:DBMSLibnameChanged", null);
   }

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#addDirectory(IDirectory)
	 */
	public void addDirectory(IDirectory directory)
	{
		addDirectory(m_lDirectories.size(), directory);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#addDirectory(int, IDirectory)
	 */
	public void addDirectory(int iDirectory, IDirectory directory)
	{
		// Duplicates are ignored, so re-adding an existing directory records no undo and fires no
		// event.
		if (m_lDirectories.contains( directory ) )
			return;

		// removes the old Directory instance.
		removeFromDeletedObjects(directory);

		if (isUndoSupported()) {
			undoableEditHappened(new AddDirectoryUndoable(iDirectory, directory));
		}

		// marks the Directory as a library path.
		directory.setDirectoryRole("LibraryPath");

		m_lDirectories.add(iDirectory, directory);
		// fire a model changed event
		fireModelChangedEvent("ILibrary.DirectoryAdded", directory);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#removeDirectory(IDirectory)
	 */
	public void removeDirectory(IDirectory directory) {
		if (!m_lDirectories.contains(directory))
			return;
		// keeps the Directory instance.
		addToDeletedObjects(directory);

		// The index is captured before removal so undo puts the directory back in the same place.
		// With a, b, c, removing b records index 1.
		int iDirectory = m_lDirectories.indexOf(directory);
		m_lDirectories.remove(iDirectory);
		if (isUndoSupported()) {
			undoableEditHappened(new RemoveDirectoryUndoable(iDirectory, directory));
		}
		// fire a model changed event
		fireModelChangedEvent("ILibrary.DirectoryRemoved", directory);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getDirectories()
	 */
	public IDirectory[] getDirectories() {
		return (IDirectory[])m_lDirectories.toArray(new IDirectory[m_lDirectories.size() ] );
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#addFile(IFile)
	 */
	public void addFile(IFile file) {
		addFile(m_lFiles.size(), file);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#addFile(int, IFile)
	 */
	public void addFile(int iFile, IFile file) {
		if (m_lFiles.contains(file))
			return;

		// Unlike addDirectory, the list change and event happen before the undo edit is recorded,
		// and no role is set on the file.
		m_lFiles.add(iFile, file);
		// fire a model changed event
		fireModelChangedEvent("ILibrary.FileAdded", file);

		// removes the old File instance.
		removeFromDeletedObjects(file);

		if (isUndoSupported()) {
			undoableEditHappened(new AddFileUndoable(iFile, file));
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#removeFile(IFile)
	 */
	public void removeFile(IFile file) {
		if (!m_lFiles.contains(file))
			return;

		// The index is captured before removal so undo reinserts the file at its old position.
		int iFile = m_lFiles.indexOf(file);
		m_lFiles.remove(iFile);
		// fire a model changed event
		fireModelChangedEvent("ILibrary.FileRemoved", file);
		// keeps the file instance.
		addToDeletedObjects(file);

		if (isUndoSupported()) {
			undoableEditHappened(new RemoveFileUndoable(iFile, file));
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getFiles()
	 */
	public IFile[] getFiles() {
		return (IFile[])m_lFiles.toArray(new IFile[m_lFiles.size() ] );
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getServerLibrary()
	 */
	public ILibrary getServerLibrary() {
		return m_serverLibrary;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#setServerLibrary(ILibrary)
	 */
	public void setServerLibrary(ILibrary library) {
		// if the value has not changed then do nothing
		if (m_serverLibrary == library)
			return;

		// Checked only when the value changes, and against exactly "REMOTE" with case. Clearing
		// the server library to null also needs the remote engine.
		if (!"REMOTE".equals(getEngine())) {
			throw new IllegalArgumentException(
				"the engine of the library must be remote to assign a server library");
		}

		// if the library supports undo records the change
		if (isUndoSupported()) {
			undoableEditHappened(new SetServerLibraryUndoable(m_serverLibrary, library));
		}

		// set the new server library
		m_serverLibrary = library;

		// fire a model changed event
		fireModelChangedEvent("ILibrary.ServerLibraryChanged", m_serverLibrary);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#isClientLibrary()
	 */
	public boolean isClientLibrary() {
		return (m_serverLibrary != null);
	}

	public String getLibnameStatement()
		throws MdException,
			RemoteException
	{
		return getLibnameStatement(true);
	}

	/**
	 * Returns the libname statement generated for this library.
	 *
	 * @return the libname statement as a String.
	 */
	public String getLibnameStatement(boolean generateFileNameForXML)
		throws MdException,
			RemoteException
	{
		String libnameStatement = "";
		OMRAdapter omr = new OMRAdapter(getModel(), Workspace.getMdFactory(), "BaseLibrary:getLibnameStatement");
		// Undo is switched off on the model while metadata is populated, so population is not
		// recorded as an edit. The previous setting is restored and the adapter disposed in
		// finally, even if population throws.
		boolean undoSupport = getModel().isUndoSupported();
		getModel().setUndoSupported( false);
		try
		{
			SASLibrary mdoLibrary =
				(SASLibrary) omr.acquireOMRObject(this);
			omr.populateFor(this);

			// add the directories
			for (int iDirectory = 0; iDirectory < m_lDirectories.size(); iDirectory++)
			{
				IDirectory directory = (IDirectory) m_lDirectories.get(iDirectory);
				// Directories are populated as well, so their metadata is current when the access
				// path is built.
				omr.populateFor(directory);
			}
			return LibraryUtil.getAccessPath(mdoLibrary, generateFileNameForXML);
		}
		finally
		{
			omr.dispose();
			getModel().setUndoSupported(undoSupport);
		}
	}

	/**
	 * Private method used to calculate the path of the library and
	 * generate the libname for this library.
	 */
	private String getLibnameStatement(SASLibrary mdoLibrary) throws RemoteException, MdException {
		return LibraryUtil.getAccessPath( mdoLibrary);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getLibref()
	 */
	public String getLibref()
	{
		return m_sLibref;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#setLibref(String)
	 */
	public void setLibref(String libref)
	{
		if (libref == null)
		{
			throw new IllegalArgumentException(
				"Libref cannot be null.");
		}

		// Librefs compare case-insensitively, so a change in case only is ignored. Setting MYLIB
		// when the libref is MyLib keeps MyLib and records no undo.
		if (m_sLibref.equalsIgnoreCase(libref))
		{
			return;
		}

		if (isUndoSupported())
		{
			undoableEditHappened(
				new SetLibrefUndoable(m_sLibref, libref));
		}
		m_sLibref = libref;

		fireModelChangedEvent("ILibrary.LibrefChanged", null);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getEngine()
	 */
	public String getEngine()
	{
		return m_sEngine;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#setEngine(String)
	 */
	public void setEngine(String engine)
	{
		if (engine == null)
		{
			throw new IllegalArgumentException(
				"Engine cannot be null.");
		}

		// Engines compare case-insensitively, so setting base on BASE records nothing and does not
		// reload the option model.
		if (m_sEngine.equalsIgnoreCase(engine))
		{
			return;
		}

		if (isUndoSupported())
		{
			undoableEditHappened(
				new SetEngineUndoable(m_sEngine, engine));
		}

		getDBMSType();

		// The engine is assigned before the option model is reloaded because the DBMS type is
		// looked up from this library, so the new engine must already be in place.
		m_sEngine = engine;

		// Failures while loading the option model are only logged. The engine change and its event
		// still go through, and the option model may be left null.
		try
		{
			loadOptionModel();
		}
		catch (FileNotFoundException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}
		catch (RemoteException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}
		catch (ServerConnectionException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}
		catch (ServiceException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}
		catch (IOException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}
		catch (ParserConfigurationException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}
		catch (SAXException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}
		catch (MdException e)
		{
			ModelLogger.getDefaultLogger().error("", e);
		}

		fireModelChangedEvent("ILibrary.EngineChanged", null);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getDatabaseSchema()
	 */
	public IDatabaseSchema getDatabaseSchema()
	{
		return m_schema;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#setDatabaseSchema(com.ralnoro.etl.models.data.IDatabaseSchema)
	 */
	public void setDatabaseSchema(IDatabaseSchema schema)
	{
		// if the value is not changing then do nothing
		if (m_schema == schema)
			return;

		// The schema change and any edits recorded while the options reload are grouped into one
		// compound edit. endCompoundUndoable runs in finally, so the group is closed even if a
		// step throws.
		startCompoundUndoable();
		try
		{
			// if undo is supported then record the change
			if (isUndoSupported() )
				undoableEditHappened(
					new SetDatabaseSchemaUndoable(m_schema, schema));

			// set the new database schema
			m_schema = schema;

			try
			{
				// reload the library options
				loadOptionModel();
			}
			catch (FileNotFoundException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}
			catch (RemoteException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}
			catch (ServerConnectionException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}
			catch (ServiceException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}
			catch (IOException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}
			catch (ParserConfigurationException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}
			catch (SAXException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}
			catch (MdException e)
			{
				ModelLogger.getDefaultLogger().error("", e);
			}

			// fire a model changed event
			fireModelChangedEvent(
				"ILibrary.DatabaseSchemaChanged",
				null);

			// The schema is pointed back at this library only after listeners have seen the
			// change. The previous schema is not touched here.
			if (m_schema != null)
			{
				m_schema.setLibrary(this);
			}
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#isPreAssigned()
	 */
	public boolean isPreAssigned()
	{
		return m_bPreAssigned;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#setIsPreAssigned(boolean)
	 */
	public void setIsPreAssigned(boolean isPreassigned)
	{
		if (m_bPreAssigned == isPreassigned)
		{
			return;
		}

		m_bPreAssigned = isPreassigned;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getConnectionOptions()
	 */
	public String getConnectionOptions()
		throws MdException,
			RemoteException
	{
		OMRAdapter omr = new OMRAdapter(
			getModel(),
			Workspace.getMdFactory(),
			"getConnectionOptions");

		try
		{
			SASLibrary mdoLibrary =
				(SASLibrary) omr.acquireOMRObject(this);

			// need to fetch all depths associations for the connection
			// options of the library
			mdoLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(mdoLibrary, null, null, "", 8);
			return LibraryUtil.getConnectionOptions(mdoLibrary);
		}
		finally
		{
			omr.dispose();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getOptionsList()
	 */

	public List getOptionsList()
	{
		return m_options;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ILibrary#clearOptions()
	 */
	public void clearOptions()
	{
		// Iterates from the end so each removal leaves the remaining lower indices unchanged. Each
		// removal records its own undo edit.
		for (int i=m_options.size()-1; i>=0; i--)
		{
			ModelLogger.getDefaultLogger().debug("Remove option "+m_options.get(i)+" .. "+i);
			removeOption( (IProperty) m_options.get(i));
		}
		ModelLogger.getDefaultLogger().debug("option size.................."+m_options.size());
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#addOption(IProperty)
	 */
	public void addOption(IProperty property)
	{
		if (m_options.contains(property)) return;

		// A null property is still appended to the list. Only the listener and deleted-object
		// bookkeeping is skipped for it.
		if (property != null)
		{
			// Taking the property off the deleted objects and listening to it pairs with
			// removeOption, which does the reverse.
			removeFromDeletedObjects(property);
			property.addNotifyListener(this);
		}
		if (isUndoSupported())
		{


			undoableEditHappened( new OptionAddedUndoable(property));

		}

		m_options.add(property);

		fireModelChangedEvent("ILibrary:PropertyAdded", property);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#removeOption(IProperty)
	 */
	public void removeOption(IProperty property)
	{
		int index = m_options.indexOf(property);
		// Properties not in the list, including ones already removed, are ignored and record no
		// undo.
		if (index == -1) return;

		if (property != null)
		{
			addToDeletedObjects(property);
			property.removeNotifyListener(this);
		}

		if (isUndoSupported())
		{

			undoableEditHappened(new OptionRemovedUndoable(property) );
		}

        // Removes by the index found above, so undo re-adds the same instance.
        m_options.remove(index);
		fireModelChangedEvent("ILibrary:PropertyRemoved", property);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getFirstDirectory()
	 */
	public String getFirstDirectory()
	{
		// Returns the name of the first directory, or an empty string if there is none.
		IDirectory[] oDirectories = getDirectories();
		String sDirectory = "";
		if (oDirectories.length > 0)
		{
		  sDirectory = oDirectories[0].getDirectoryName();
		}
		return sDirectory;
	}


	/**
	 * Generates the libname statement of the temporary DBMSTEMP library
	 * for the given target table.
	 */
	private ICodeSegment genAccessPathTemporaryDbmstemp(
			IPhysicalTable targetTable,
			ICodeSegment codeSegment)
		throws RemoteException,
			MdException,
			BadServerDefinitionException,
			BadLibraryDefinitionException,
			CodegenException,
			ServerException
	{
		genAccessPathTemporary(targetTable, codeSegment, "", true, true);
		return codeSegment;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#genAccessPathTemporary(IPhysicalTable, ICodeSegment, String, boolean)
	 */
	public ICodeSegment genAccessPathTemporary(
			IPhysicalTable targetTable,
			ICodeSegment codeSegment,
			String connectionValue,
			boolean overrideExisting)
		throws RemoteException,
			MdException,
			BadServerDefinitionException,
			BadLibraryDefinitionException,
			CodegenException,
			ServerException
	{
		genAccessPathTemporary(targetTable, codeSegment, connectionValue, overrideExisting, false);
		return codeSegment;
	}

	protected ICodeSegment genAccessPathTemporary(
			IPhysicalTable targetTable,
			ICodeSegment codeSegment,
			String connectionValue,
			boolean overrideExisting,
			boolean dbmstemp)
		throws RemoteException,
			MdException,
			BadServerDefinitionException,
			BadLibraryDefinitionException,
			CodegenException,
			ServerException
	{
		// The libname is built for the target table's code-generation library on the current
		// server, which need not be this library.
		ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());

		// create writable metadata objects
		MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
		MdObjectStore store = factory.createObjectStore(null, "AbstractSCDTransform: Store");
		try
		{

			String engine = library.getEngine();
			// create writable copies of the SASLibrary and the
			// SASClientConnection
			SASLibrary sasLibrary;
			// dbmstemp selects addTempProperties, which sets CONNECTION=GLOBAL. Otherwise the
			// caller's connectionValue is used.
			if (dbmstemp) {
				sasLibrary = addTempProperties(factory, store, library, overrideExisting);
			}
			else {
				sasLibrary = addConnectionOption(factory, store, library, connectionValue, overrideExisting);
			}

			// generate the libname statement
			String libRef = library.getLibref();

			String code = getLibnameStatement(sasLibrary);

			// The schemaname must be overridden for DB2
			// libnames. The schemaname is done by replacing the SCHEMA= value
			// of the libname being generated with SCHEMA=SESSION;

			if (dbmstemp) {
				// Only DB2 engines get SCHEMA=<name> rewritten to SCHEMA=SESSION. The name comes
				// from the target table's DBMS type for the current server.
				if (engine.startsWith("DB2"))
				{
					String schemaName = targetTable.getDBMSType().
						getSchemaName(codeSegment.getCurrentServer(),
								targetTable, false);
					String schemaOld = "SCHEMA=" + schemaName;
					String schemaNew = "SCHEMA=SESSION";
					code = code.replaceAll(schemaOld, schemaNew);
				}
				// now replace the libref with etlstmp and add the DBMSTEMP=YES
				// option to the libname statement
				codeSegment.addCommentLine("Generate the temporary table libname statement");
				// The first whole-word match of the libref is replaced with etlstmp, and DBMSTEMP=YES is put
				// before every semicolon. For example, "libname ora1 oracle path=x;" becomes
				// "libname etlstmp oracle path=x DBMSTEMP=YES;".
				code = code.replaceFirst("\\b" + Pattern.quote(libRef) + "\\b", DBMSTEMPLIBREF);
				code = code.replaceAll(";", " DBMSTEMP=YES;");
			}

			codeSegment.addSourceCode(code + "\n");

		}
		finally
		{
			// The writable copies made in this store are discarded once the libname text has been
			// built, even if generation throws.
			store.dispose();
		}

		return codeSegment;
	}

	/**
	 * Creates writable copies of the library and its client connection in
	 * the given store, so that a libname statement for a temporary library
	 * can be generated from them.
	 *
	 * A CONNECTION property with the given value is attached to the
	 * connection unless the library already defines one and
	 * overrideExisting is false. For INFORMIX libraries a CONNECTION_GROUP
	 * property is added as well if the library does not define one.
	 *
	 * @param factory the metadata object factory used to create new
	 * objects in the metadata object store.
	 * @param store the metadata store used to temporarily store
	 * metadata objects.
	 * @param library the BaseLibrary to be used.
	 */
	private SASLibrary addConnectionOption(
		MdFactory factory,
		MdObjectStore store,
		ILibrary library,
		String connectionValue,
		boolean overrideExisting)
		throws MdException,
			RemoteException
	{
		String connPropName = "CONNECTION";
		String connGrpPropName = "CONNECTION_GROUP";
		List existingProps = library.getOptionsList();
      // check whether the library already defines the connection options
		boolean hasConnection = false;
		boolean hasConnectionGroup = false;
		for (int i = 0; i < existingProps.size(); i++)
		{
			IProperty prop = (IProperty) existingProps.get(i);
			if ("CONNECTION".equalsIgnoreCase(prop.getPropertyName()) )
			{
				hasConnection = true;
			}
			if ("CONNECTION_GROUP".equalsIgnoreCase(prop.getPropertyName()) )
			{
				hasConnectionGroup = true;
			}
		}
		// The library must have a library connection, because its name, type and id are read
		// below.
		ISASClientConnection connection = library.getLibraryConnection();
		String engine = library.getEngine();


      // create new objects that can be manipulated
      // create new SASLibrary element
		SASLibrary sasLibrary =
			(SASLibrary) factory.createComplexMetadataObject(
				store,
				library.getName(),
				library.getOMRType(),
				library.getID() );

		// need to fetch all depths associations for the connection
		// options of the library
		sasLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(sasLibrary, null, null, "", 8);

		// create new SASClientConnection element
		SASClientConnection sasConnection =
			(SASClientConnection) factory.createComplexMetadataObject(
				store,
				connection.getName(),
				connection.getOMRType(),
				connection.getID() );

		// need to fetch all depths associations for the connection
		// options of the connection
		sasConnection =
			(SASClientConnection) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(
				sasConnection, null, null, "", 8);

		// The connection copy's repository id is passed as the id argument when the new Property
		// and PropertyType objects are created.
		String fqid = sasConnection.getRepositoryID();

		// An existing CONNECTION option, matched case-insensitively, is kept unless
		// overrideExisting is true.
		if (!hasConnection || overrideExisting) {
			// create the property type object
			Property connProp = (Property)Workspace.getMdFactory().
				createComplexMetadataObject( store, "Type of connection",
						"Property", fqid);
			PropertyType propType = (PropertyType)Workspace.getMdFactory().
				createComplexMetadataObject( store,
						"Srring",
						"PropertyType", fqid);
			propType.setSQLType(java.sql.Types.VARCHAR);
			connProp.setOwningType(propType);
			connProp.setPropertyName(connPropName);
			connProp.setDelimiter("=");
			connProp.setDefaultValue(connectionValue);
			connProp.setSQLType(java.sql.Types.VARCHAR);
			connProp.setAssociatedObject(sasConnection);
		}
		// only informix uses the connection group attribute
		if ("INFORMIX".equalsIgnoreCase(engine))
		{
			// The INFORMIX connection group is added only when the library lacks one.
			// overrideExisting does not apply to it.
			if (!hasConnectionGroup) {

				// create the connection group property type object
				Property connGrpProp = (Property)Workspace.getMdFactory().
					createComplexMetadataObject( store,
							"Connection group name", "Property", fqid);
				PropertyType propGrpType = (PropertyType)Workspace.getMdFactory().
					createComplexMetadataObject( store,
							"Srring",
							"PropertyType", fqid);
				propGrpType.setSQLType(java.sql.Types.VARCHAR);
				connGrpProp.setOwningType(propGrpType);
				connGrpProp.setPropertyName(connGrpPropName);
				connGrpProp.setDelimiter("=");
				connGrpProp.setDefaultValue("ETLSGRP");
				connGrpProp.setAssociatedObject(sasConnection);
			}
		}
		return sasLibrary;
	}

	/**
	 * Creates writable copies of the library and its client connection in
	 * the given store, so that a libname statement for the temporary
	 * DBMSTEMP library can be generated from them.
	 *
	 * A CONNECTION=GLOBAL property is attached to the connection unless the
	 * library already defines one and overrideExisting is false. For
	 * INFORMIX libraries a CONNECTION_GROUP property is added as well if
	 * the library does not define one.
	 *
	 * @param factory the metadata object factory used to create new
	 * objects in the metadata object store.
	 * @param store the metadata store used to temporarily store
	 * metadata objects.
	 * @param library the BaseLibrary to be used.
	 */
	private SASLibrary addTempProperties(
		MdFactory factory,
		MdObjectStore store,
		ILibrary library,
		boolean overrideExisting)
		throws MdException,
			RemoteException
	{
		String connPropName = "CONNECTION";
		String connGrpPropName = "CONNECTION_GROUP";
		List existingProps = library.getOptionsList();
      // check whether the library already defines the connection options
		boolean hasConnection = false;
		boolean hasConnectionGroup = false;
		for (int i = 0; i < existingProps.size(); i++)
		{
			IProperty prop = (IProperty) existingProps.get(i);
			if ("CONNECTION".equalsIgnoreCase(prop.getPropertyName()) )
			{
				hasConnection = true;
			}
			if ("CONNECTION_GROUP".equalsIgnoreCase(prop.getPropertyName()) )
			{
				hasConnectionGroup = true;
			}
		}
		ISASClientConnection connection = library.getLibraryConnection();
		String engine = library.getEngine();


      // create new objects that can be manipulated
      // create new SASLibrary element
		SASLibrary sasLibrary =
			(SASLibrary) factory.createComplexMetadataObject(
				store,
				library.getName(),
				library.getOMRType(),
				library.getID() );

		// need to fetch all depths associations for the connection
		// options of the library
		sasLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(sasLibrary, null, null, "", 8);

		// create new SASClientConnection element
		SASClientConnection sasConnection =
			(SASClientConnection) factory.createComplexMetadataObject(
				store,
				connection.getName(),
				connection.getOMRType(),
				connection.getID() );

		// need to fetch all depths associations for the connection
		// options of the connection
		sasConnection =
			(SASClientConnection) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(
				sasConnection, null, null, "", 8);


		String fqid = sasConnection.getRepositoryID();

		// An existing CONNECTION option is kept unless overrideExisting is true. Otherwise GLOBAL
		// is attached to the connection copy.
		if (!hasConnection || overrideExisting) {
			// create the property type object
			Property connProp = (Property)Workspace.getMdFactory().
				createComplexMetadataObject( store, "Type of connection",
						"Property", fqid);
			PropertyType propType = (PropertyType)Workspace.getMdFactory().
				createComplexMetadataObject( store,
						"Srring",
						"PropertyType", fqid);
			propType.setSQLType(java.sql.Types.VARCHAR);
			connProp.setOwningType(propType);
			connProp.setPropertyName(connPropName);
			connProp.setDelimiter("=");
			connProp.setDefaultValue("GLOBAL");
			connProp.setSQLType(java.sql.Types.VARCHAR);
			connProp.setAssociatedObject(sasConnection);
		}
		// only informix uses the connection group attribute
		if ("INFORMIX".equalsIgnoreCase(engine))
		{
			if (!hasConnectionGroup) {
				// create the connection group property type object
				Property connGrpProp = (Property)Workspace.getMdFactory().
					createComplexMetadataObject( store,
							"Connection group name", "Property", fqid);
				PropertyType propGrpType = (PropertyType)Workspace.getMdFactory().
					createComplexMetadataObject( store,
							"Srring",
							"PropertyType", fqid);
				propGrpType.setSQLType(java.sql.Types.VARCHAR);
				connGrpProp.setOwningType(propGrpType);
				connGrpProp.setPropertyName(connGrpPropName);
				connGrpProp.setDelimiter("=");
				connGrpProp.setDefaultValue("ETLSGRP");
				connGrpProp.setAssociatedObject(sasConnection);
			}
		}
		return sasLibrary;
	}


	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getOptions()
	 */
	public IProperty[] getOptions()
	{
		// the list of all possible properties
		List opts = new ArrayList( getOptionsList() );

		// add the properties from the library's connection. This
		// should be the last thing done so as to supercede the library
		// defined value, if the library defines a value.
		ISASClientConnection conn = getLibraryConnection();
		// A library without a connection returns only its own options.
		if (conn != null)
			opts.addAll(conn.getOptionsList());

		// return an array constructed from the supplied list
		return (IProperty[]) opts.toArray(new IProperty[opts.size()]);
	}

	/**
	 * Getter for the option model.
	 *
	 * @throws IOException if the physical table model can't be read, or a resource can't be loaded for the
	 *           model
	 * @throws ParserConfigurationException if the physical table model can't be read
	 * @throws SAXException if the physical table model can't be read
	 * @throws FileNotFoundException if cannot access the file on a remote machine
	 * @throws ServerConnectionException if a connection to a remote machine to access a resource cannot be created
	 * @throws ServiceException if there is a problem returning a remote resource
	 * @return a copy of the cached PhysicalTablePromptModelCollection which describes the Options user interface.
	 */
	public PhysicalTablePromptModelCollection getTableOptionCollection(IObject newOwner)
		throws IOException,
			ParserConfigurationException,
			SAXException,
			FileNotFoundException,
			ServerConnectionException,
			ServiceException,
			MdException
	{
		// if the model has not been loaded yet then load it
		if (m_optionModel == null)
		{
			loadOptionModel();
		}

		// return a copy of the model
		return (PhysicalTablePromptModelCollection) m_optionModel.copy(newOwner);
	}

	/**
	 * Internal setter for the option model. Protected so that sub classes can set their own option model.
	 *
	 * @param modelCollection - the new PhysicalTablePromptModelCollection that the databaseModel references.
	 */
	protected void setTableOptionCollection(PhysicalTablePromptModelCollection modelCollection)
	{
		// if the value has not changed then do nothing
		if (m_optionModel == modelCollection)
			return;

		// The replaced model is kept on the deleted list rather than disposed here. dispose()
		// releases it with the library.
		if (m_optionModel != null) {
			if (!m_lstDeletedModels.contains(m_optionModel))
				m_lstDeletedModels.add(m_optionModel);
		}

		// set the option model to the new value
		m_optionModel = modelCollection;

		// If the new model had been replaced earlier it is taken off the deleted list, so
		// dispose() does not dispose the active model a second time.
		if (m_lstDeletedModels.contains(m_optionModel)) {
			m_lstDeletedModels.remove(m_optionModel);
		}

		// fire a model changed event
		fireModelChangedEvent("ILibrary:OptionModelChanged", m_optionModel);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#dispose()
	 */
	public void dispose() {
		super.dispose();

		//dispose the option model
		if (m_optionModel != null) {
			m_optionModel.dispose();
			m_optionModel = null;
		}
		//dispose all removed models
		IPromptModelCollection[] models = (IPromptModelCollection[]) m_lstDeletedModels.toArray(new IPromptModelCollection[m_lstDeletedModels.size() ] );
		for (int i = 0; i < models.length; i++) {
			models[i].dispose();
		}
	}

	/**
	 * Loads or creates the cached DBMS-specific option model.
	 *
	 * This method gets the DBMS type and calls getTableOptionCollection on the DBMS type.
	 *
	 * @throws IOException if the physical table model can't be read, or a resource can't be loaded for the model
	 * @throws ParserConfigurationException if the physical table model can't be read
	 * @throws SAXException if the physical table model can't be read
	 * @throws FileNotFoundException if cannot access the file on a remote machine
	 * @throws ServerConnectionException if a connection to a remote machine to access a resource cannot be created
	 * @throws ServiceException if there is a problem returning a remote resource
	 * @see DBMSTypeFactory
	 */
	protected void loadOptionModel()
		throws IOException,
			ParserConfigurationException,
			SAXException,
			FileNotFoundException,
			RemoteException,
			MdException,
			ServerConnectionException,
			ServiceException
	{

		// reloading the option model must not change the changed flag
		boolean bChanged = isChanged();

		try
		{
			// Clearing first moves the current model onto the deleted-model list, so dispose()
			// still releases it. If the DBMS type is null or loading throws, the option model
			// stays null.
			setTableOptionCollection(null);

			// we consider the options model to be part of the DBMS (library) model, so we pass ourself to the DBMSType
			// to create the model

			IDBMSType dbms = getDBMSType();

			// get a new table options
			if (dbms != null)
			{
				PhysicalTablePromptModelCollection model = dbms.getTableOptionCollection(getModel(),this) ;

				// set the values of options back over the view.
				IProperty[] props = this.getOptions();
				// Connection options come after library options in getOptions, so when both define
				// the same name the connection value is set last and wins. For example, library
				// A=1 and connection A=2 leave A=2 in the model.
				for (int i=0; i<props.length; i++){
					model.setOptionValue( props[i].getPropertyName(), props[i].getDefaultValue());
				}

				// and save it
				setTableOptionCollection(model);

			}
		}
		finally
		{
			setChanged(bChanged);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#loadFromOMR(OMRAdapter)
	 */
	public void loadFromOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		super.loadFromOMR(omr);

		SASLibrary mdoLibrary = (SASLibrary)
			omr.acquireOMRObject(this);
		// Attributes are applied through the public setters, which record undo and fire events.
		// setEngine here reloads the option model before the options below are loaded.
		setLibref( mdoLibrary.getLibref());
		setEngine( mdoLibrary.getEngine());
		// Metadata stores the flag as an integer, and only 1 counts as pre-assigned.
		setIsPreAssigned( mdoLibrary.getIsPreassigned() == 1);

		// clear and initialize the library connection
		SASClientConnection conn = mdoLibrary.getLibraryConnection();
		setLibraryConnection( conn != null
				? (ISASClientConnection) omr.acquireObject(conn)
				: null);

		// -----------------------------------------------------------------------
		// set the DBMSLibname flag
		// -----------------------------------------------------------------------
		setIsDBMSLibname(mdoLibrary.getIsDBMSLibname() == 1);

		// acquire the servers
		m_servers.clear();
		List servers = mdoLibrary.getDeployedComponents();
		int size = servers.size();
		for (int i = 0; i < size; i++)
		{
			DeployedComponent comp =
				(DeployedComponent) servers.get(i);

			// A server already in the model is reused, and only missing ones are acquired.
			// Packages below are always acquired.
			IPersistableObject p = (IPersistableObject) getModel().getObject(comp.getFQID());

         // if the server is not yet available, then acquire it
			if (p == null) {
				p = (IPersistableObject) omr.acquireObject(comp);
			}

			m_servers.add( p);
		}

		m_usedPackages.clear();
		List packages = mdoLibrary.getUsedByPackages();
		int sizePkgs = packages.size();
		for (int i = 0; i < sizePkgs; i++)
		{
			DeployedDataPackage comp =
				(DeployedDataPackage) packages.get(i);
			IPersistableObject p = (IPersistableObject) omr.acquireObject(comp);
			m_usedPackages.add(p);
		}

    // Need to clear the Directories andd files held by the library prior to reloading.
		m_lDirectories.clear();
		m_lFiles.clear();

		IDatabaseSchema schema = null;
		List usingPackages = mdoLibrary.getUsingPackages();
		for (int i = 0; i < usingPackages.size(); i++)
		{
			DeployedDataPackage comp =
				(DeployedDataPackage) usingPackages.get(i);
			if (comp instanceof DatabaseSchema) {
				IDatabaseSchema p = (IDatabaseSchema) omr.acquireObject(comp);
				// Only the first DatabaseSchema is kept. Later ones are still acquired but not
				// used.
				if (schema == null) {
					schema = p;
				}
			} else if (comp instanceof Directory) {
				IDirectory d = (IDirectory)omr.acquireObject(comp);
				addDirectory(d);
			} else if (comp instanceof File) {
				IFile f = (IFile)omr.acquireObject(comp);
				addFile(f);
			} else if (comp instanceof SASLibrary && "REMOTE".equals(getEngine())) {
				ILibrary lib = (ILibrary)omr.acquireObject(comp);
				setServerLibrary( lib);
			}
		}
		setDatabaseSchema( schema);

		// clear and initialize the library options
		clearOptions();
		// clearOptions ran first, so options gone from metadata do not linger. Each removal goes
		// through removeOption.
		List props = mdoLibrary.getProperties();
		int pSize = props.size();

		for (int i = 0; i < pSize; i++)
		{
			Property mdProperty = (Property) props.get(i);

			// if the property is a library's option.
			IProperty property = (IProperty) getModel().getObject(mdProperty.getFQID());

			// if the property is not yet present, get the property from the OMR

			if (property == null) {
				// Existing property objects are reused and reloaded, so the same instance stays in
				// the model.
				property = (IProperty) omr.acquireObject(mdProperty);
			} else {
				// the property is already in the model; still reload its
				// value from the OMR
				property.loadFromOMR(omr);
			}
			addOption(property);
		}

		// all done
		setChanged(false);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#saveToOMR(OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		// Nothing is written when the library is unchanged, including its directories and schema.
		if (!isChanged())
			return;

		super.saveToOMR(omr);
		SASLibrary mdoLibrary = (SASLibrary)  omr.acquireOMRObject(this);
		// Booleans are written back as 1 or 0, matching how loadFromOMR reads them.
		mdoLibrary.setIsPreassigned( m_bPreAssigned ? 1 : 0);
		mdoLibrary.setEngine(m_sEngine);
		mdoLibrary.setLibref(m_sLibref);
		mdoLibrary.setIsDBMSLibname( (isDBMSLibname() ? 1 : 0));


		// save the libraryConnection
		ISASClientConnection libraryConnection = getLibraryConnection();
		List libConnections = mdoLibrary.getLibraryConnections();
		// Each association list is cleared and rebuilt from the model, so the metadata ends up
		// holding exactly the current lists.
		libConnections.clear();
		if (libraryConnection != null) {
			libConnections.add( omr.acquireOMRObject(libraryConnection));
		}

		List usingPackages = mdoLibrary.getUsingPackages();
		usingPackages.clear();
		// Files, the server library and directories go into UsingPackages in that order.
		// Directories are saved first, and files are not saved here.
		IFile files[] = getFiles();
		for (int i=0; i<files.length; i++)
			usingPackages.add( omr.acquireOMRObject(files[i]));
		ILibrary serverLibrary = getServerLibrary();
		if (serverLibrary != null)
			usingPackages.add( omr.acquireOMRObject(serverLibrary));
		IDirectory[] directory = getDirectories();
		for (int i=0;i <directory.length; i++) {
			directory[i].saveToOMR( omr);
			usingPackages.add(omr.acquireOMRObject( directory[i]) );
		}

		List usedByPackages = mdoLibrary.getUsedByPackages();
		usedByPackages.clear();
		IPersistableObject[] usedPkgs = getUsedPackages();
		for (int i = 0; i < usedPkgs.length; i++) {
			usedByPackages.add(omr.acquireOMRObject(usedPkgs[i]) );
		}

		List servers = mdoLibrary.getDeployedComponents();
		servers.clear();
		IServer[] iServer = getServers();
		for (int i = 0; i < iServer.length; i++) {
			servers.add( omr.acquireOMRObject(iServer[i]));
		}

		// if the database schema is present then save it
		IDatabaseSchema schema = getDatabaseSchema();
		// The schema is saved through its own saveToOMR and is not added to UsingPackages here.
		if (schema != null)
			schema.saveToOMR(omr);



		setChanged(false);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.impl.AbstractObject#getOMRLoadTemplateMap()
	 */
	public Map getOMRLoadTemplateMap()
	{
		Map map = super.getOMRLoadTemplateMap();
		// Assumes the superclass map already has a SASLibrary entry. These are the associations
		// loadFromOMR reads.
		List lAssociations = (List) map.get("SASLibrary");
		lAssociations.add("LibraryConnection");
		lAssociations.add("DeployedComponents");
		lAssociations.add("UsedByPackages");
		lAssociations.add("UsingPackages");

		return map;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.impl.AbstractObject#getOMRCheckOutTemplateMap()
	 */
	public Map getOMRCheckOutTemplateMap()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.impl.AbstractObject#getOMRCopyTemplateMap()
	 */
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractObject#getOMRExportTemplateMap()
	 */
	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getOMRType()
	 */
	public String getOMRType() {
		return "SASLibrary";
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getPublicType()
	 */
	public String getPublicType() {
		return "Library";
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getArchitectureVersionNumber()
	 */
	public UsageVersion getArchitectureVersionNumber() {
		return new UsageVersion( 1, 0);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getDBMSType()
	 */
	public IDBMSType getDBMSType()
	{
		return DBMSTypeFactory.getInstance().getDBMSType(this);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getDBMSProductName()
	 */
	public String getDBMSProductName() throws BadLibraryDefinitionException
	{
		return DBMSTypeFactory.getInstance().getDBMSProductName(this);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getServers()
	 */
	public IServer[] getServers()
	{
		return (IServer[])
	m_servers.toArray(new IServer[m_servers.size()]);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getUsedPackages()
	 */
	public IPersistableObject[] getUsedPackages()
	{
		return (IPersistableObject[])
			m_usedPackages.toArray(new IPersistableObject[m_usedPackages.size()]);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getAccessPath(ICodeGenerationEnvironment)
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment environment)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
	{
		return getAccessPath(environment, true);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#isComplete()
	 */
	public boolean isComplete()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getReasonsIncomplete()
	 */
	public List getReasonsIncomplete()
	{
		List reasons = new ArrayList();

		// SHARE servers matter only when the library is not pre-assigned.
		if (!isPreAssigned())
		{
			IServer[] lServers = getServers();
			for (int i = 0; i < lServers.length; i++)
			{
				IServer iSC = (IServer) lServers[i];
				if (iSC.getClassIdentifier().equals("SHARE"))
				 reasons.add(MessageFormat.format(
						RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"),
						new Object[] { getName()} ));
			}
		}

		return reasons;
	}


	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getAccessPath(ICodeGenerationEnvironment, boolean)
	 */
	public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
	        boolean generateStatusMacros)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException {
		return getAccessPath(environment, generateStatusMacros, null);
	}

	public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
	        boolean generateStatusMacros, Map additionalRemoteMacros)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException {
		return getAccessPath(environment, generateStatusMacros, additionalRemoteMacros, false, false);
	}

	public StringBuffer getAccessPath(
			ICodeGenerationEnvironment environment,
			boolean generateStatusMacros, Map additionalRemoteMacros,
			boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException {
		return getAccessPath(environment, generateStatusMacros, additionalRemoteMacros,
				generatePerformanceStatistics, generateTablePerformanceStatistics, true);
	}

	public StringBuffer getAccessPath(
			ICodeGenerationEnvironment environment,
			boolean generateStatusMacros, Map additionalRemoteMacros,
			boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics,
			boolean generateFileNameForXML)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
	{
		ICodeSegment codeSegment =
			new CodeSegment(environment, this);

		// A pre-assigned library adds nothing to the code segment.
		if (!isPreAssigned())
		{
			codeSegment
				.addCommentLine(MessageFormat.format(
					RB.getStringResource("BaseLibrary.LibnameComment.msg.txt"),
					new Object[] { getName()} ));

			IServer[] lServers = getServers();
			// A SHARE server cannot be assigned here. getReasonsIncomplete reports the same
			// message.
			for (int i = 0; i < lServers.length; i++)
			{
				IServer iSC = (IServer) lServers[i];
				if (iSC.getClassIdentifier().equals("SHARE"))
				{
					throw new BadLibraryDefinitionException (MessageFormat.format(
							RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"),
							new Object[] { getName()} ));
				}
			}

			IServer server = environment.getCurrentServer();
			IServer iServer = this.getBestServer(server);
				ModelLogger.getDefaultLogger().debug("Selected Library: "+this.getName());
				// The library is local when its best server is the environment's current server.
				// Otherwise code is submitted through the best server's connect client.
				boolean isLocal = ObjectComparator.isEqual(iServer, server);

			if (!isLocal)
			{
				ISASClientConnection clientConnection = iServer.getConnectClient();
				if (clientConnection == null) {
					throw new BadServerDefinitionException(MessageFormat.format(
							RB.getStringResource("Connect.MissingConnection.txt"), new Object[]{iServer.getName()}));
				}

				// Signon code is emitted once per server per environment, and the cache records it
				// for later libraries.
				if (!environment.isOnSignonCache(iServer))
				{
					clientConnection.genAccessCode(codeSegment).addSourceCode("\n");
					environment.addToSignonCache(iServer);
				}

				if (generateStatusMacros) {
				    codeSegment.addSourceCode( codeSegment.getReturnCodeRemoteSetup(clientConnection, additionalRemoteMacros, false)).addSourceCode("\n");
                }
				codeSegment.addSourceCode(codeSegment.getRemoteMacroVariablesSetup(
				        environment.getRemoteMacroVariables(), clientConnection.getHostName())).addSourceCode("\n");

				// The libname is wrapped in the etls_remoteMacro macro inside the remote submit
				// block. The two indents opened here are matched by the two unIndent calls below.
				clientConnection.genStartSubmit(
					"sysrputsync = yes",
					codeSegment, generateStatusMacros,
				        generatePerformanceStatistics, generateTablePerformanceStatistics).addSourceCode("\n").indent();
				codeSegment.addSourceCode("%macro etls_remoteMacro;").addSourceCode("\n").indent();
			}

			codeSegment.addSourceCode(getLibnameStatement(generateFileNameForXML));

		    if (generateStatusMacros) {
		        // The libname return code is taken from &syslibrc only when status macros are
		        // requested.
		        codeSegment.addSourceCode( codeSegment.getRCSetCall("&syslibrc", true));
		    }
			if (!isLocal)
			{
				if (generateStatusMacros) {
				    codeSegment.addSourceCode( codeSegment.getReturnCodeRemoteEnding(false)).addSourceCode("\n");
                }

				// Same server as above, whose connect client was already checked for null.
				ISASClientConnection clientConnection = iServer.getConnectClient();
			codeSegment.unIndent()
					.addSourceCode("%mend etls_remoteMacro;").addSourceCode("\n\n")
					.addSourceCode("%etls_remoteMacro;").addSourceCode("\n\n")
					.unIndent();
				clientConnection.genEndSubmit(codeSegment);
			}
		}

		return codeSegment.getGeneratedCode();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#genAccessPath(ICodeSegment)
	 */
	public ICodeSegment genAccessPath(ICodeSegment codeSegment)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException {
		return genAccessPath(codeSegment, true);
	}

    /** Generates the library statement. */
	public ICodeSegment genAccessPath(ICodeSegment codeSegment, boolean generateStatusMacros)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException {
		return genAccessPath(codeSegment, generateStatusMacros, null);
	}

    /** Generates the library statement. */
	public ICodeSegment genAccessPath(ICodeSegment codeSegment, boolean generateStatusMacros, Map additionalRemoteMacros)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException {
		return genAccessPath(codeSegment, generateStatusMacros, additionalRemoteMacros, false, false);
	}

    /** Generates the library statement. */
	public ICodeSegment genAccessPath(
			ICodeSegment codeSegment,
			boolean generateStatusMacros, Map additionalRemoteMacros,
			boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
	{
		return genAccessPath(codeSegment, generateStatusMacros, additionalRemoteMacros,
				generatePerformanceStatistics, generateTablePerformanceStatistics, true);
	}

    /** Generates the library statement. */
	public ICodeSegment genAccessPath(
			ICodeSegment codeSegment,
			boolean generateStatusMacros, Map additionalRemoteMacros,
			boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics, boolean generateFileNameForXML)
			throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
	{

		ICodeGenerationEnvironment environment =
			codeSegment.getCodeGenerationEnvironment();

		// Each library is generated at most once per environment. It is added to the context list
		// even when nothing was generated.
		if (!environment.isOnLibraryContextList(this))
			codeSegment.addSourceCode(
				getAccessPath(environment, generateStatusMacros, additionalRemoteMacros,
				        generatePerformanceStatistics, generateTablePerformanceStatistics, generateFileNameForXML));

		environment.addLibraryToContextList(this);

		return codeSegment;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getBestServer(IServer)
	 */
	public IServer getBestServer(IServer iDefaultServer)
			throws BadServerDefinitionException{
		IServer[] lDeps = getServers();
		// No deployed servers means the library is used on the default server.
		if (lDeps.length == 0)
		{
			return iDefaultServer;
		}

		for (int i = 0; i < lDeps.length; i++)
		{
			if (ObjectComparator.isEqual(lDeps[i], iDefaultServer))
			{
				return lDeps[i];
			}
		}

		// otherwise use the first server that has a logical server sub component
		for (int i = 0; i < lDeps.length; i++)
		{
			// Falls back, in server order, to the first server having a sub component with the
			// class identifier compared below.
			IServer[] lLogicals = lDeps[i].getSubComponents();
			for (int j = 0; j < lLogicals.length; j++)
			{
				IServer iLS = lLogicals[j];
				if (iLS
					.getClassIdentifier()
					.equalsIgnoreCase("028e4060-d545-11d5-880d-aa0004006d06"))
				{
					return lDeps[i];
				}
			}
		}

		// No matching server and no such sub component means the library has no usable server.
		throw new BadServerDefinitionException(
			MessageFormat.format(
				RB.getStringResource("BaseLibrary.BadServerDefinition.txt"),
				new Object[] { getName()}));
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getClientLibrary(IServer)
	 */
	public ILibrary getClientLibrary(IServer iDefaultServer)
			throws BadLibraryDefinitionException
	{
		IServer[] lServers = getServers();
		// Returns this when there are no servers or any server is not SHARE. Only libraries
		// deployed solely on SHARE servers look for a library among the used packages.
		if (lServers.length == 0)
		{
			return this;
		}

		for (int i = 0; i < lServers.length; i++)
		{
			IServer iSC = (IServer) lServers[i];
			if (!"SHARE".equals(iSC.getClassIdentifier()))
				return this;
		}

		IPersistableObject[] iUsedPkgs = getUsedPackages();

		List iRemoteLibs = new ArrayList();
		for (int i = 0; i < iUsedPkgs.length; i++)
		{
			if (iUsedPkgs[i] instanceof ILibrary)
				iRemoteLibs.add(iUsedPkgs[i]);
		}

		// An all-SHARE library with no library among its used packages cannot be assigned.
		if (iRemoteLibs.isEmpty())
		{
			throw new BadLibraryDefinitionException (MessageFormat.format(
					RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"),
					new Object[] { getName()} ));
		}

		// Preference order: a used library deployed on the default server, then one with no
		// servers, then the first found.
		for (int i = 0; i < iRemoteLibs.size(); i++)
		{
			ILibrary iRemoteLib = (ILibrary) iRemoteLibs.get(i);

			IServer[] lRemoteLibServers = iRemoteLib.getServers();
			for (int j = 0; j < lRemoteLibServers.length; j++)
			{
				IServer iRemoteLibServer = lRemoteLibServers[j];

				if (ObjectComparator.isEqual(iRemoteLibServer, iDefaultServer))
				{
					return iRemoteLib;
				}
			}
		}

		for (int i = 0; i < iRemoteLibs.size(); i++)
		{
			ILibrary iRemoteLib = (ILibrary) iRemoteLibs.get(i);
			IServer[] lRemoteLibServers = iRemoteLib.getServers();
			if (lRemoteLibServers.length == 0)
			{
				return iRemoteLib;
			}
		}

		return (ILibrary) iRemoteLibs.get(0);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#isRemoteToServer(com.ralnoro.etl.models.other.IServer)
	 */
	public boolean isRemoteToServer(IServer server) throws BadServerDefinitionException, BadLibraryDefinitionException{
		boolean remote = false;
		ILibrary clientLibrary = getClientLibrary(server);
		if (clientLibrary != null) {
   		IServer libServer = clientLibrary.getBestServer(server);

			// The library is remote when the client library's best server differs from the given
			// server.
			if (!ObjectComparator.isEqual(libServer, server))
				remote = true;
		}
		return remote;
	}


	/**
	 * {@inheritDoc}
	 *
	 * @see com.ralnoro.etl.models.data.ILibrary#getInteractiveAccessPath(ICodeGenerationEnvironment)
	 */
	public StringBuffer getInteractiveAccessPath(ICodeGenerationEnvironment environment)
			throws BadServerDefinitionException, RemoteException, MdException, BadLibraryDefinitionException
	{
		ICodeSegment codeSegment =
			new CodeSegment(environment, this);

		IServer defaultServer = environment.getCurrentServer();

		ILibrary lib = getClientLibrary(defaultServer);

		if (lib != null)
		{
			lib.genAccessPath(codeSegment, false);
			// For a remote library, a REMOTE libname with the same libref is added, pointing at
			// the host of the best server's connect client.
			if (isRemoteToServer(defaultServer) )
			{
				IServer bestServer = getBestServer(defaultServer);
				codeSegment
					.addSourceCode("libname ")
					.addSourceCode( lib.getLibref())
					.addSourceCode(" REMOTE server=")
					.addSourceCode( bestServer.getConnectClient().getHostName())
					.addSourceCode(";\n");
			}
		}

		return codeSegment.getGeneratedCode();
	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide
	 * undo/redo support for changing the engine.
	 */
	private class SetEngineUndoable extends AbstractUndoableEdit
	{
		// save of the old value of the engine
		private String m_engineOld;
		// save of the new value of the engine
		private String m_engineNew;

		public SetEngineUndoable(String engineOld, String engineNew) {
			m_engineOld = engineOld;
			m_engineNew = engineNew;
		}

		public void undo() {
			super.undo();
			setEngine(m_engineOld);
		}

		public void redo() {
			super.redo();
			setEngine(m_engineNew);
		}
	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide
	 * undo/redo support for changing the database schema.
	 */
	private class SetDatabaseSchemaUndoable extends AbstractUndoableEdit
	{
		// save of the old database
		private IDatabaseSchema m_schemaOld;
		// save of the new database
		private IDatabaseSchema m_schemaNew;

		public SetDatabaseSchemaUndoable(IDatabaseSchema schemaOld,
				IDatabaseSchema schemaNew) {
			m_schemaOld = schemaOld;
			m_schemaNew = schemaNew;
		}

		public void undo() {
			super.undo();
			setDatabaseSchema(m_schemaOld);
		}

		public void redo() {
			super.redo();
			setDatabaseSchema(m_schemaNew);
		}
	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide undo/redo
	 * support for changing the server library.
	 */
	private class SetServerLibraryUndoable extends AbstractUndoableEdit {
		// save of the old server library value
		private ILibrary m_libraryOld;
		// save of the new server library value
		private ILibrary m_libraryNew;

		public SetServerLibraryUndoable(ILibrary libraryOld,
				ILibrary libraryNew) {
			m_libraryOld = libraryOld;
			m_libraryNew = libraryNew;
		}

		public void undo() {
			super.undo();
			setServerLibrary(m_libraryOld);
		}

		public void redo() {
			super.redo();
			setServerLibrary(m_libraryNew);
		}
	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide undo/redo support for changing the libref.
	 */
	private class SetLibrefUndoable extends AbstractUndoableEdit
	{
		// save of the old libref value
		private String m_librefOld;
		// save of the new libref value
		private String m_librefNew;

		public SetLibrefUndoable(String librefOld, String librefNew) {
			m_librefOld = librefOld;
			m_librefNew = librefNew;
		}

		public void undo() {
			super.undo();
			setLibref(m_librefOld);
		}

		public void redo() {
			super.redo();
			setLibref(m_librefNew);
		}
	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide undo/redo support for adding directories.
	 */
	private class AddDirectoryUndoable extends AbstractUndoableEdit
	{
		// save the position of the directory added
		private int m_iDirectory;
		// save the directory added
		private IDirectory m_Directory;

		public AddDirectoryUndoable(int iDirectory,
				IDirectory Directory) {
			m_iDirectory = iDirectory;
			m_Directory = Directory;
		}

		public void undo() {
			super.undo();
			removeDirectory(m_Directory);
		}

		public void redo() {
			super.redo();
			// Reinserts at the recorded index rather than appending.
			addDirectory(m_iDirectory, m_Directory);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			// Dropping the reference lets the directory be collected once this edit can no longer
			// be undone.
			m_Directory = null;
		}

	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide
	 * undo/redo support for removing directories.
	 */
	private class RemoveDirectoryUndoable extends AbstractUndoableEdit
	{
		// save the position of the directory removed
		private int m_iDirectory;
		// save the directory removed
		private IDirectory m_Directory;

		public RemoveDirectoryUndoable(int iDirectory,
				IDirectory Directory) {
			m_iDirectory = iDirectory;
			m_Directory = Directory;
		}

		public void undo() {
			super.undo();
			// Restores the directory at its recorded index.
			addDirectory(m_iDirectory, m_Directory);
		}

		public void redo() {
			super.redo();
			removeDirectory(m_Directory);
		}
		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			m_Directory = null;
		}

	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide
	 * undo/redo support for adding files.
	 */
	private class AddFileUndoable extends AbstractUndoableEdit
	{
		// save the position of the file added
		private int m_iFile;
		// save of the file added
		private IFile m_File;

		public AddFileUndoable(int iFile,
				IFile File) {
			m_iFile = iFile;
			m_File = File;
		}

		public void undo() {
			super.undo();
			removeFile(m_File);
		}

		public void redo() {
			super.redo();
			addFile(m_iFile, m_File);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			m_File = null;
		}
	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide
	 * undo/redo support for removing files.
	 */
	private class RemoveFileUndoable extends AbstractUndoableEdit
	{
		// save the position of the file removed
		private int m_iFile;
		// save of the file removed
		private IFile m_File;

		public RemoveFileUndoable(int iFile,
				IFile File) {
			m_iFile = iFile;
			m_File = File;
		}

		public void undo() {
			super.undo();
			// Restores the file at its recorded index.
			addFile(m_iFile, m_File);
		}

		public void redo() {
			super.redo();
			removeFile(m_File);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			m_File = null;
		}
	}

	private class OptionAddedUndoable extends AbstractUndoableEdit
	{
		private IProperty m_property;

		public OptionAddedUndoable(IProperty property)
		{
			m_property = property;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			m_property = null;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo()
		{
			super.undo();
			// Undo and redo go through removeOption and addOption, so listener and deleted-object
			// bookkeeping follows the option.
			removeOption(m_property);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo()
		{
			super.redo();
			addOption(m_property);
		}

	}

	private class OptionRemovedUndoable extends AbstractUndoableEdit
	{
		private IProperty m_property;

		public OptionRemovedUndoable(IProperty property)
		{
			m_property = property;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			m_property = null;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo()
		{
			super.undo();
			addOption( m_property);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo()
		{
			super.redo();
			removeOption( m_property);
		}

	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide undo/redo support for changing the library connection.
	 */
	private class SetLibraryConnectionUndoable extends AbstractUndoableEdit
	{
		// save of the old value of the library connection
		private ISASClientConnection m_oldLibraryConnection;
		// save of the new value of the library connection
		private ISASClientConnection m_newLibraryConnection;

		public SetLibraryConnectionUndoable(
			ISASClientConnection oldLibraryConnection,
			ISASClientConnection newLibraryConnection)
		{
			m_oldLibraryConnection = oldLibraryConnection;
			m_newLibraryConnection = newLibraryConnection;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#die()
		 */
		public void die()
		{
			m_oldLibraryConnection = null;
			m_newLibraryConnection = null;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#undo()
		 */
		public void undo()
		{
			super.undo();
			setLibraryConnection( m_oldLibraryConnection );
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see javax.swing.undo.AbstractUndoableEdit#redo()
		 */
		public void redo()
		{
			super.redo();
			setLibraryConnection(m_newLibraryConnection);
		}

	}

	/**
	 * Class implementation of AbstractUndoableEdit to provide
	 * undo/redo support for changing the DBMSLibname flag.
	 */
	private class SetIsDBMSLibnameUndoable extends AbstractUndoableEdit {
		// save of the old flag
		private boolean m_oldValue;
		// save of the new flag
		private boolean m_newValue;

		public SetIsDBMSLibnameUndoable(boolean oldValue, boolean newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public void undo() {
			super.undo();
			setIsDBMSLibname(m_oldValue);
		}

		public void redo() {
			super.redo();
			setIsDBMSLibname(m_newValue);
		}
	}
}
