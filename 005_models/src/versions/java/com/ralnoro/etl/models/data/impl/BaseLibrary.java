/*
 * Models a data library in an editable object model: its libref, engine, database schema,
 * directories, files, servers, used packages and options. It loads that state from a metadata
 * repository, writes part of it back, and generates the code that assigns the library. Mutators
 * fire model-change events and, when undo support is on, record undoable edits whose undo and redo
 * call the same mutators again. Code generation goes through genAccessPath, which checks the
 * environment's library context list, then getAccessPath, which picks a server with getBestServer
 * and wraps the libname statement from getLibnameStatement in remote-submit code when that server
 * differs from the current one. getClientLibrary and isRemoteToServer send libraries whose servers
 * are all of class "SHARE" to a library among their used packages.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.IDirectory;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseLibrary extends AbstractDataObject implements ILibrary {

    /**
     * Default libref until setLibref or loadFromOMR replaces it; setLibref compares new values
     * against it case-insensitively.
     */
    private String        m_sLibref         = "Unknown1";
    /**
     * setEngine compares case-insensitively, but setServerLibrary and loadFromOMR test for exactly
     * "REMOTE" with a case-sensitive equals.
     */
    private String        m_sEngine         = "BASE";
    /**
     * Set only by loadFromOMR; when true, getAccessPath adds no assignment code and
     * getReasonsIncomplete reports nothing.
     */
    private boolean       m_bPreAssigned;
    private IDatabaseSchema m_schema;
    /**
     * Raw list filled by loadFromOMR with the model objects for the deployed components;
     * getServers casts its contents to IServer, so every entry has to be an IServer.
     */
    private List          m_servers         = new ArrayList();
    /**
     * Packages that use this library, rebuilt by loadFromOMR; getClientLibrary draws its candidate
     * libraries from here.
     */
    private List<IPersistableObject> m_usedPackages = new ArrayList<IPersistableObject>();
    /**
     * Property objects loaded from the repository; getOptionsList returns this live list, so a
     * caller that changes it changes the library's options directly.
     */
    private List          m_options         = new ArrayList();
    private List<IFile>   m_lFiles;
    private List<IDirectory> m_lDirectories    = new ArrayList<IDirectory>();
    /**
     * Set only for libraries whose engine is "REMOTE"; isClientLibrary returns true exactly when
     * this is non-null.
     */
    private ILibrary      m_serverLibrary;
    private ISASClientConnection m_libraryConnection;

    public BaseLibrary(String sID, IModel model) {
        super(sID, model);
        m_lFiles = new ArrayList<IFile>();
    }

    public ISASClientConnection getLibraryConnection() {
        return m_libraryConnection;
    }

    /**
     * Only the identity check guards this setter: it fires no event and records no undo edit.
     */
    public void setLibraryConnection( ISASClientConnection libraryConnection ) {
        if ( m_libraryConnection == libraryConnection )
            return;

        m_libraryConnection = libraryConnection;
    }

    public void addDirectory(IDirectory directory) {
        addDirectory(m_lDirectories.size(), directory);
    }

    /**
     * A directory already in the list (by equals) is ignored, so each appears at most once;
     * iDirectory must lie in 0..size or List.add throws IndexOutOfBoundsException. The directory
     * is then taken off the model's deleted objects, so a remove followed by a re-add leaves it no
     * longer tracked as deleted.
     */
    public void addDirectory(int iDirectory, IDirectory directory) {
        if (m_lDirectories.contains(directory))
            return;

        m_lDirectories.add(iDirectory, directory);
        fireModelChangedEvent("ILibrary.DirectoryAdded", directory);
        removeFromDeletedObjects(directory);
        if (isUndoSupported())
            undoableEditHappened(new AddDirectoryUndoable(iDirectory, directory));
    }

    public void removeDirectory(IDirectory directory) {
        if (!m_lDirectories.contains(directory))
            return;

        // The index is taken before removal so the undo edit can put the directory back in the
        // same slot; removing the second of three directories records index 1.
        int iDirectory = m_lDirectories.indexOf(directory);
        m_lDirectories.remove(iDirectory);
        fireModelChangedEvent("ILibrary.DirectoryRemoved", directory);
        addToDeletedObjects(directory);
        if (isUndoSupported())
            undoableEditHappened(new RemoveDirectoryUndoable(iDirectory,
                    directory));
    }

    public IDirectory[] getDirectories() {
        return (IDirectory[]) m_lDirectories.toArray(new IDirectory[m_lDirectories
                .size()]);
    }

    public void addFile(IFile file) {
        addFile(m_lFiles.size(), file);
    }

    /**
     * Same rules as addDirectory: duplicates are ignored, the index must be in range, and the file
     * leaves the deleted objects.
     */
    public void addFile(int iFile, IFile file) {
        if (m_lFiles.contains(file))
            return;

        m_lFiles.add(iFile, file);
        fireModelChangedEvent("ILibrary.FileAdded", file);
        removeFromDeletedObjects(file);
        if (isUndoSupported())
            undoableEditHappened(new AddFileUndoable(iFile, file));
    }

    public void removeFile(IFile file) {
        if (!m_lFiles.contains(file))
            return;

        // The position is recorded before removal so RemoveFileUndoable can reinsert the file
        // where it was.
        int iFile = m_lFiles.indexOf(file);
        m_lFiles.remove(iFile);
        fireModelChangedEvent("ILibrary.FileRemoved", file);
        addToDeletedObjects(file);
        if (isUndoSupported())
            undoableEditHappened(new RemoveFileUndoable(iFile, file));
    }

    public IFile[] getFiles() {
        return (IFile[]) m_lFiles.toArray(new IFile[m_lFiles.size()]);
    }

    public ILibrary getServerLibrary() {
        return m_serverLibrary;
    }

    /**
     * The identity check comes first, so assigning the current value never throws even when the
     * engine is not "REMOTE". The undo edit is built before the field changes, so it captures the
     * previous library.
     */
    public void setServerLibrary(ILibrary library) {
        if (m_serverLibrary == library)
            return;

        if (!"REMOTE".equals(getEngine())) {
            throw new IllegalArgumentException(
                    "the engine of the library must be "
                            + "remote to assign a server library");
        }
        if (isUndoSupported())
            undoableEditHappened(new SetServerLibraryUndoable(m_serverLibrary,
                    library));

        m_serverLibrary = library;
        fireModelChangedEvent("ILibrary.ServerLibraryChanged",
                m_serverLibrary);
    }

    public boolean isClientLibrary() {
        return (m_serverLibrary != null);
    }

    public String getLibnameStatement() throws MdException, RemoteException {
        return getLibnameStatement(true);
    }
    
    /**
     * Turning model undo support off keeps changes made while populating from being recorded as
     * undo edits. The finally block restores the earlier setting and disposes the adapter even
     * when acquiring or populating throws. populateFor runs for the library and each of its
     * directories before LibraryUtil builds the path from the repository object.
     */
    public String getLibnameStatement(boolean generateFileNameForXML) throws MdException, RemoteException {
        String libnameStatement = "";
        OMRAdapter omr = new OMRAdapter(getModel(), Workspace.getMdFactory(),
                "BaseLibrary:getLibnameStatement");
        boolean undoSupport = getModel().isUndoSupported();
        getModel().setUndoSupported(false);
        try {
        	SASLibrary mdoLibrary = (SASLibrary) omr.acquireOMRObject(this);
            omr.populateFor(this);
            IDirectory directory;
            for (int iDirectory = 0; iDirectory < m_lDirectories.size(); iDirectory++) {
                directory = (IDirectory) m_lDirectories.get(iDirectory);
                omr.populateFor(directory);
            }
            return LibraryUtil.getAccessPath(mdoLibrary, generateFileNameForXML);
        } finally {
            omr.dispose();
            getModel().setUndoSupported(undoSupport);
        }
    }
    
    

    public String getLibref() {
        return m_sLibref;
    }

    /**
     * Null throws. A value equal to the current libref apart from case counts as no change and is
     * ignored, so "mylib" over "MYLIB" records no edit and fires no event. The event carries null
     * instead of the new value.
     */
    public void setLibref(String libref) {
        if (libref == null)
            throw new IllegalArgumentException("Libref cannot be null.");

        if (m_sLibref.equalsIgnoreCase(libref))
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetLibrefUndoable(m_sLibref, libref));
        m_sLibref = libref;
        fireModelChangedEvent("ILibrary.LibrefChanged", null);
    }

    public String getEngine() {
        return m_sEngine;
    }

    /**
     * Same rules as setLibref: null throws and a change of case alone is ignored.
     */
    public void setEngine(String engine) {
        if (engine == null)
            throw new IllegalArgumentException("Engine cannot be null.");

        if (m_sEngine.equalsIgnoreCase(engine))
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetEngineUndoable(m_sEngine, engine));
        m_sEngine = engine;
        fireModelChangedEvent("ILibrary.EngineChanged", null);
    }

    public IDatabaseSchema getDatabaseSchema() {
        return m_schema;
    }

    /**
     * The compound undoable groups this change with whatever the schema's setLibrary call records,
     * so both undo as one step. endCompoundUndoable sits in finally so the group is closed even if
     * setLibrary throws. Only a new non-null schema is pointed back at this library; the earlier
     * schema is not called.
     */
    public void setDatabaseSchema(IDatabaseSchema schema) {
        if (m_schema == schema)
            return;
        
        startCompoundUndoable();
        try
        {
            if (isUndoSupported())
                undoableEditHappened(new SetDatabaseSchemaUndoable(m_schema, schema));
            m_schema = schema;
            fireModelChangedEvent("ILibrary.DatabaseSchemaChanged", null);
            if(m_schema != null)
                m_schema.setLibrary(this);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    public boolean isPreAssigned() {
        return m_bPreAssigned;
    }

    /**
     * Uses its own adapter and leaves undo support as it is. The library is read again with
     * getMetadataAllDepths so that LibraryUtil sees its associated objects; the adapter is
     * disposed in finally.
     */
    public String getConnectionOptions() throws MdException, RemoteException {
        OMRAdapter omr = new OMRAdapter(getModel(), Workspace.getMdFactory(),
                "getConnectionOptions");
        try {
        	SASLibrary mdoLibrary = (SASLibrary) omr.acquireOMRObject(this);
            mdoLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil()
                    .getMetadataAllDepths(mdoLibrary, null, null, "",
                            8);
            return LibraryUtil.getConnectionOptions(mdoLibrary);
        } finally {
            omr.dispose();
        }
    }

    public List getOptionsList() {
        return m_options;
    }
    
    public IProperty[] getOptions() {
        return (IProperty[]) m_options.toArray(new IProperty[m_options.size()]);
    }

    /**
     * Order matters: libref and engine are set before the using-packages step, because that step
     * attaches a server library only when the engine is already "REMOTE", and setServerLibrary
     * throws otherwise. The setters fire events along the way; setChanged(false) at the end marks
     * the freshly loaded state as unchanged.
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);
        SASLibrary mdoLibrary = (SASLibrary) omr.acquireOMRObject(this);
        setLibref(mdoLibrary.getLibref());
        setEngine(mdoLibrary.getEngine());
        // Any flag value other than 1, including 0, means not pre-assigned.
        m_bPreAssigned = (mdoLibrary.getIsPreassigned() == 1);
        
        SASClientConnection conn = mdoLibrary.getLibraryConnection();
        setLibraryConnection(conn != null ? 
                (ISASClientConnection)omr.acquireObject(conn) : null );

        m_servers.clear();
        List servers = mdoLibrary.getDeployedComponents();
        for (int i = 0, size = servers.size(); i < size; ++i) {
            DeployedComponent comp = (DeployedComponent) servers.get(i);
            // A component already in the model is reused by its FQID so it maps to a single model
            // object; only components the model lacks are acquired through the adapter.
            IPersistableObject p = (IPersistableObject) getModel().getObject(
                    comp.getFQID());
            if (p == null) {
                p = (IPersistableObject) omr.acquireObject(comp);
            }
            m_servers.add (p);
        }

        m_usedPackages.clear();
        List packages = mdoLibrary.getUsedByPackages();
        for (int i = 0, size = packages.size(); i < size; ++i) {
            DeployedDataPackage comp = (DeployedDataPackage) packages.get(i);
            IPersistableObject p = (IPersistableObject) omr.acquireObject(comp);
            m_usedPackages.add(p);
        }

        // Directories and files are cleared directly, with no removal events and no deleted-object
        // tracking, and then rebuilt from the repository.
        m_lDirectories.clear();
        m_lFiles.clear();
        IDatabaseSchema schema = null;
        List usingPackages = mdoLibrary.getUsingPackages();
        // Only the first using package counts. By its type it becomes the schema, one directory,
        // one file, or, for a "REMOTE" library, the server library; any other type leaves all of
        // them empty. A library whose first using package is a Directory ends with exactly one
        // directory and a null schema.
        if (usingPackages != null && !usingPackages.isEmpty()) {
            DeployedDataPackage comp = (DeployedDataPackage) usingPackages
                    .get(0);
            if (comp instanceof DatabaseSchema) {
                IDatabaseSchema p = (IDatabaseSchema) omr.acquireObject(comp);
                schema = p;
            } else if (comp instanceof Directory) {
                IDirectory d = (IDirectory) omr.acquireObject(comp);
                addDirectory(d);
            } else if (comp instanceof File) {
                IFile f = (IFile) omr.acquireObject(comp);
                addFile(f);
            } else if (comp instanceof SASLibrary
                    && "REMOTE".equals(getEngine())) {
                ILibrary lib = (ILibrary) omr.acquireObject(comp);
                setServerLibrary(lib);
            }
        }

        // Runs even when no schema was found, so a reload replaces any earlier schema with null.
        setDatabaseSchema(schema);

        // Options are rebuilt in the order the repository returns the properties.
        m_options.clear();
        List options = mdoLibrary.getProperties();
        for (int i = 0, size = options.size(); i < size; ++i) {
            Property prop = (Property) options.get(i);
            IPersistableObject p = (IPersistableObject) omr.acquireObject(prop);
            m_options.add(p);
        }
        
        setChanged(false);
    }

    /**
     * Skips all work unless the library is marked changed. Beyond the superclass call, this method
     * writes only the pre-assigned flag, engine and libref to the repository object, then clears
     * the changed mark.
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        if (!isChanged())
            return;
        super.saveToOMR(omr);
        SASLibrary mdoLibrary = (SASLibrary) omr.acquireOMRObject(this);
        mdoLibrary.setIsPreassigned(m_bPreAssigned ? 1 : 0);
        mdoLibrary.setEngine(m_sEngine);
        mdoLibrary.setLibref(m_sLibref);
        setChanged(false);
    }

    public Map getOMRLoadTemplateMap() {
        // The superclass map needs a list under the key getOMRType returns; without it
        // lAssociations is null and the first add throws NullPointerException.
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List) map.get("SASLibrary");

        lAssociations.add("LibraryConnection");
        lAssociations.add("DeployedComponents");
        lAssociations.add("UsedByPackages");
        lAssociations.add("UsingPackages");

        return map;
    }
       
    public Map getOMRCheckOutTemplateMap() {
        return null;
    }
    
    public Map getOMRCopyTemplateMap() {
        return null;
    }
    
    public Map getOMRExportTemplateMap() {
        return null;
    }

    public String getOMRType() {
        return "SASLibrary";
    }

    public String getPublicType() {
        return "Library";
    }

    public UsageVersion getArchitectureVersionNumber() {
        return new UsageVersion(1, 0);
    }

    public IDBMSType getDBMSType() {
        return DBMSTypeFactory.getInstance().getDBMSType(this);
    }

    public String getDBMSProductName() throws BadLibraryDefinitionException {
        return DBMSTypeFactory.getInstance().getDBMSProductName(this);
    }

    public IServer[] getServers() {
        return (IServer[]) m_servers.toArray(new IServer[m_servers.size()]);
    }

    public IPersistableObject[] getUsedPackages() {
        return (IPersistableObject[]) m_usedPackages
                .toArray(new IPersistableObject[m_usedPackages.size()]);
    }

    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment)
            throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException {
        return getAccessPath(environment, true);
    }
    
    public boolean isComplete()
    {
        return true;	    
    }
    
    /**
     * Checks only libraries that are not pre-assigned and adds one message for each server of
     * class "SHARE", so two such servers give two identical messages. An empty list means no
     * reasons were found.
     */
    public List getReasonsIncomplete()
    {
        List reasons = new ArrayList();
        if ( !isPreAssigned() )
        {
            IServer[] lServers = getServers();
            for ( int i = 0 ; i < lServers.length ; i ++ )
            {
                IServer iSC = lServers[i];
                if ( iSC.getClassIdentifier().equals("SHARE") )
                {
                    reasons.add(MessageFormat.format(RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"), getName()));
                }
            }
        }
        return reasons;
    }

    /**
     * The overloads fill in defaults one step at a time: no extra remote macros, no performance
     * statistics, and file names generated for XML.
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,boolean generateStatusMacros)
            throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException 
    {
        return getAccessPath(environment, generateStatusMacros, null);
    }

    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,boolean generateStatusMacros, Map additionalRemoteMacros)
       throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException 
    {
        return getAccessPath(environment, generateStatusMacros, additionalRemoteMacros, false, false);
    }

    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,boolean generateStatusMacros, Map additionalRemoteMacros,
            boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics)
       throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
    {
        return getAccessPath(environment, generateStatusMacros, additionalRemoteMacros, generatePerformanceStatistics, generateTablePerformanceStatistics, true);
    }
     
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, boolean generateStatusMacros, Map additionalRemoteMacros,
            boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics, boolean generateFileNameForXML)
       throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
    {
        // Code is built in a new segment. For a pre-assigned library nothing is added, and the
        // result is whatever an empty segment yields.
        ICodeSegment codeSegment = new CodeSegment(environment, this);
        if (!isPreAssigned())
        {
            codeSegment.addCommentLine(
              MessageFormat.format(RB.getStringResource("BaseLibrary.LibnameComment.msg.txt"),new String[]{getName()}));
            
            // If any of the associated servers for this library is of type "SHARE", this library CANNOT
            // be assigned from the current session remote engine..  just throw an exception explaining this to the user.
            IServer[] lServers = getServers();
            // Any server of class "SHARE" aborts generation before a server is chosen; the comment
            // line already added is lost with the segment.
            for ( int i = 0 ; i < lServers.length ; i ++ )
            {
                IServer iSC = lServers[i];
                if ( iSC.getClassIdentifier().equals("SHARE"))
                {
                    throw new BadLibraryDefinitionException(
                      MessageFormat.format(RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"), new String[]{getName()}));
                }
            }
        		
            IServer server = environment.getCurrentServer();
            IServer iServer = getBestServer(server);
            ModelLogger.getDefaultLogger().debug("Selected Library: " + getName());
            // Equality with the environment's current server decides between a plain libname
            // statement and one submitted remotely.
            boolean isLocal = ObjectComparator.isEqual(iServer, server);
            // Remote case: sign-on code is written only the first time a server appears in this
            // environment's sign-on cache. Then come return-code setup, the remote macro
            // variables, the start of the remote submit and the opening of a macro that holds the
            // libname statement.
            if (!isLocal) {
                ISASClientConnection clientConnection = iServer.getConnectClient();
                // A missing connection throws before any remote code is written.
                if ( clientConnection == null )
                {
                    throw new BadServerDefinitionException( 
                       MessageFormat.format(RB.getStringResource("Connect.MissingConnection.txt"),
                                            new String[] { iServer.getName() }));
                }
                                
                if (!environment.isOnSignonCache(iServer)) {
                    clientConnection.genAccessCode(codeSegment).addSourceCode("\n");
                    environment.addToSignonCache(iServer);
                }
                
                if (generateStatusMacros)
                {
                  codeSegment.addSourceCode(codeSegment.getReturnCodeRemoteSetup(clientConnection, additionalRemoteMacros)).addSourceCode("\n");
                }
                codeSegment.addSourceCode(codeSegment.getRemoteMacroVariablesSetup(environment.getRemoteMacroVariables(), clientConnection.getHostName())).addSourceCode("\n");
                	
                clientConnection.genStartSubmit("sysrputsync = yes", codeSegment, generateStatusMacros, generatePerformanceStatistics, generateTablePerformanceStatistics).addSourceCode(
                        "\n").indent();
                
                codeSegment.addSourceCode("%macro etls_remoteMacro;").addSourceCode("\n").indent();
            }
            // Local and remote cases use the same statement; in the remote case it ends up inside
            // the macro opened above.
            codeSegment.addSourceCode(getLibnameStatement(generateFileNameForXML));
                     
            if (generateStatusMacros) {
                codeSegment.addSourceCode(codeSegment.getRCSetCall("&syslibrc",true));
            }
            
            // Closes what was opened, in reverse order: return-code ending, the macro end and its
            // call, then the end of the submit. The two unIndent calls balance the two indent
            // calls.
            if (!isLocal) {

                if (generateStatusMacros)
                {
                  codeSegment.addSourceCode(codeSegment.getReturnCodeRemoteEnding()).addSourceCode("\n");
                }                   
                                            
                // Fetched again from the same server; the check before the remote setup already
                // found it non-null.
                ISASClientConnection clientConnection = iServer.getConnectClient();
                codeSegment.unIndent().addSourceCode("%mend etls_remoteMacro;").addSourceCode("\n\n").addSourceCode(
                        "%etls_remoteMacro;").addSourceCode("\n\n").unIndent();
                clientConnection.genEndSubmit(codeSegment);
            }
        }
        return codeSegment.getGeneratedCode();
    }

    /**
     * The overloads default to status macros on, no extra remote macros, performance statistics
     * off and file names generated for XML.
     */
    public ICodeSegment genAccessPath( ICodeSegment codeSegment) throws MdException, RemoteException, BadServerDefinitionException,BadLibraryDefinitionException
    {
        return genAccessPath(codeSegment, true);
    }

    public ICodeSegment genAccessPath( ICodeSegment codeSegment, boolean generateStatusMacros) throws MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException
    {
       return genAccessPath(codeSegment, generateStatusMacros, null);
    }

    public ICodeSegment genAccessPath( ICodeSegment codeSegment, boolean generateStatusMacros,Map additionalRemoteMacros)
       throws MdException, RemoteException,BadServerDefinitionException, BadLibraryDefinitionException
    {
        return genAccessPath(codeSegment, generateStatusMacros, additionalRemoteMacros, false, false);
    }

    public ICodeSegment genAccessPath( ICodeSegment codeSegment, boolean generateStatusMacros, Map additionalRemoteMacros, boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics)
       throws MdException, RemoteException,BadServerDefinitionException, BadLibraryDefinitionException
    {
        return genAccessPath(codeSegment, generateStatusMacros, additionalRemoteMacros, generatePerformanceStatistics, generateTablePerformanceStatistics, true);
    }

    public ICodeSegment genAccessPath( ICodeSegment codeSegment, boolean generateStatusMacros, Map additionalRemoteMacros, boolean generatePerformanceStatistics, boolean generateTablePerformanceStatistics, boolean generateFileNameForXML)
       throws MdException, RemoteException,BadServerDefinitionException, BadLibraryDefinitionException{
        ICodeGenerationEnvironment environment = codeSegment.getCodeGenerationEnvironment();
        // The environment's library context list keeps the assignment from being generated twice.
        // The library is added after generation, and again when it was already listed, so later
        // calls add no code. If getAccessPath throws, the library is not added.
        if (!environment.isOnLibraryContextList(this)) {
            codeSegment.addSourceCode(getAccessPath(environment,generateStatusMacros, additionalRemoteMacros, generatePerformanceStatistics, generateTablePerformanceStatistics,generateFileNameForXML));
        }
        environment.addLibraryToContextList(this);
        return codeSegment;
    }

    /**
     * Four outcomes in order. With no servers, the default is returned, even if it is null. A
     * server equal to the default is returned. Otherwise the first server with a subcomponent
     * whose class identifier equals the fixed value (ignoring case) is returned. Failing that, the
     * method throws. Servers [A, B] with default B give B; with default C, where only B has a
     * matching subcomponent, they also give B.
     */
    public IServer getBestServer(IServer iDefaultServer)
      throws BadServerDefinitionException
    {
        IServer[] lDeps = getServers();
        if(lDeps.length == 0)
            return iDefaultServer;

        for (int i = 0; i < lDeps.length; i++) {
            if (ObjectComparator.isEqual(lDeps[i], iDefaultServer))
                return lDeps[i];
        }

        for (int i = 0; i < lDeps.length; i++) {
            IServer[] lLogicals = lDeps[i].getSubComponents();
            for (int j = 0; j < lLogicals.length; j++) {
                IServer iLS = lLogicals[j];
                if (iLS.getClassIdentifier().equalsIgnoreCase(
                        "028e4060-d545-11d5-880d-aa0004006d06")) {
                    return lDeps[i];
                }
            }
        }

        throw new BadServerDefinitionException(
                MessageFormat.format(
                        RB.getStringResource("BaseLibrary.BadServerDefinition.txt"),
                        getName()));
    }
    
    /**
     * Returns this library unless it has servers and every one of them is of class "SHARE". In
     * that case the libraries among the used packages are candidates: first one with a server
     * equal to the default, then the first with no servers, then the first candidate. Candidates
     * L1 (server X) and L2 (no servers) with default Y give L2. With no candidates the method
     * throws, so it never returns null.
     */
    public ILibrary getClientLibrary(IServer iDefaultServer)
      throws BadLibraryDefinitionException
    {
        IServer[] lServers = getServers();
        if (lServers.length == 0)
            return this;
        
        for (int i = 0; i < lServers.length; i ++)
        {
            IServer iSC = lServers[i];
            // "SHARE".equals treats a null class identifier as not "SHARE", so such a server makes
            // this library its own client library.
            if (!"SHARE".equals(iSC.getClassIdentifier()))
                return this;
        }
        
        IPersistableObject[] iUsedPkgs = getUsedPackages();
        List iRemoteLibs = new ArrayList();
        for (int i = 0; i < iUsedPkgs.length; i ++)
        {
            if (iUsedPkgs[i] instanceof ILibrary)
                iRemoteLibs.add(iUsedPkgs[i]);
        }

        if (iRemoteLibs.isEmpty())
            throw new BadLibraryDefinitionException(MessageFormat.format(RB.getStringResource("BaseLibrary.CannotAssignShare.msg.txt"), getName()));
        
        for (int i = 0; i < iRemoteLibs.size(); i ++)
        {
            ILibrary iRemoteLib = (ILibrary)iRemoteLibs.get(i);
            IServer[] lRemoteLibServers = iRemoteLib.getServers();
            for (int j = 0; j < lRemoteLibServers.length; j ++)
            {
                IServer iRemoteLibServer = lRemoteLibServers[j];
                if (ObjectComparator.isEqual(iRemoteLibServer, iDefaultServer))
                    return iRemoteLib;
            }
        }
        
        // No server matched; return the first library with no servers,
        // or else the first library found
        for (int i = 0; i < iRemoteLibs.size(); i ++)
        {
            ILibrary iRemoteLib = (ILibrary)iRemoteLibs.get(i);
            IServer[] lRemoteLibServers = iRemoteLib.getServers();
            if (lRemoteLibServers.length == 0)
                return iRemoteLib;
        }
        return (ILibrary)iRemoteLibs.get(0);
    }

    /**
     * Remote means the resolved client library's best server differs from the given server. A
     * library with no servers returns the given server as its best, so the result is false.
     * Exceptions from getClientLibrary and getBestServer propagate.
     */
    public boolean isRemoteToServer(IServer server)
      throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        boolean remote = false;
        ILibrary clientLibrary = getClientLibrary(server);
        if ( clientLibrary != null)
        {
            IServer libServer = clientLibrary.getBestServer(server);
            if (!ObjectComparator.isEqual(libServer, server))
                remote = true;
        }
    
        return remote;
        
    }
    
    
    /**
     * Generates the client library's access path without status macros; genAccessPath adds nothing
     * if that library is already on the context list. When remote, it adds a libname REMOTE
     * statement that uses the client library's libref and the host of this library's best server:
     * libref MYLIB on host h1 gives "libname MYLIB REMOTE server=h1;".
     */
    public StringBuffer getInteractiveAccessPath(ICodeGenerationEnvironment environment) throws BadServerDefinitionException, 
         RemoteException, MdException, BadLibraryDefinitionException
    {
        ICodeSegment codeSegment = new CodeSegment(environment, this);
    	IServer defaultServer = environment.getCurrentServer();
    	
    	ILibrary lib = getClientLibrary(defaultServer);
    	if ( lib != null)
    	{
    	   lib.genAccessPath(codeSegment, false);
    	   if ( isRemoteToServer(defaultServer))
    	   {
    		  IServer bestServer = getBestServer(defaultServer);
    		  codeSegment.addSourceCode("libname ").addSourceCode(lib.getLibref()).addSourceCode(" REMOTE server=")
    		   .addSourceCode(bestServer.getConnectClient().getHostName()).addSourceCode(";\n");
    	   }
    	}
    	
    	return codeSegment.getGeneratedCode();
    	
    }
    
    
    /**
     * Each undoable edit calls super first, so AbstractUndoableEdit checks undo or redo is allowed
     * and throws CannotUndoException or CannotRedoException before any state changes. It then goes
     * back through the public setter, which brings back its checks and events.
     */
    private class SetEngineUndoable extends AbstractUndoableEdit {
        private String m_engineOld;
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
     * Going through setDatabaseSchema links the restored schema back to this library and groups
     * the step in a compound undoable.
     */
    private class SetDatabaseSchemaUndoable extends AbstractUndoableEdit {
        private IDatabaseSchema m_schemaOld;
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
     * Undo and redo go through setServerLibrary, so they are subject to its "REMOTE" engine check.
     */
    private class SetServerLibraryUndoable extends AbstractUndoableEdit {
        private ILibrary m_libraryOld;
        private ILibrary m_libraryNew;

        public SetServerLibraryUndoable(ILibrary libraryOld, ILibrary libraryNew) {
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
     * Restoring through setLibref ignores a value equal to the current libref apart from case.
     */
    private class SetLibrefUndoable extends AbstractUndoableEdit {
        private String m_librefOld;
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
     * Undo removes the directory wherever it is now; redo reinserts it at the recorded index,
     * which must still be in range.
     */
    private class AddDirectoryUndoable extends AbstractUndoableEdit {
        private int m_iDirectory;
        private IDirectory m_directory;

        public AddDirectoryUndoable(int iDirectory, IDirectory directory) {
            m_iDirectory = iDirectory;
            m_directory = directory;
        }

        public void undo() {
            super.undo();
            removeDirectory(m_directory);
        }

        public void redo() {
            super.redo();
            addDirectory(m_iDirectory, m_directory);
        }

        /**
         * Drops the reference to the directory so the edit no longer holds it.
         */
        public void die() {
            m_directory = null;
        }
    }

    /**
     * Undo reinserts at the recorded index, restoring the earlier order if the list has not
     * changed since; redo removes the directory again.
     */
    private class RemoveDirectoryUndoable extends AbstractUndoableEdit {
        private int m_iDirectory;
        private IDirectory m_directory;

        public RemoveDirectoryUndoable(int iDirectory, IDirectory directory) {
            m_iDirectory = iDirectory;
            m_directory = directory;
        }

        public void undo() {
            super.undo();
            addDirectory(m_iDirectory, m_directory);
        }

        public void redo() {
            super.redo();
            removeDirectory(m_directory);
        }

        public void die() {
            m_directory = null;
        }
    }

    /**
     * Undo removes the file wherever it is now; redo reinserts it at the recorded index.
     */
    private class AddFileUndoable extends AbstractUndoableEdit {
        private int m_iFile;
        private IFile m_file;

        public AddFileUndoable(int iFile, IFile file) {
            m_iFile = iFile;
            m_file = file;
        }

        public void undo() {
            super.undo();
            removeFile(m_file);
        }

        public void redo() {
            super.redo();
            addFile(m_iFile, m_file);
        }

        public void die() {
            m_file = null;
        }
    }

    /**
     * Undo puts the file back at its original position; redo removes it again with the same event
     * and deleted-object tracking as removeFile.
     */
    private class RemoveFileUndoable extends AbstractUndoableEdit {
        private int m_iFile;
        private IFile m_file;

        public RemoveFileUndoable(int iFile, IFile file) {
            m_iFile = iFile;
            m_file = file;
        }

        public void undo() {
            super.undo();
            addFile(m_iFile, m_file);
        }

        public void redo() {
            super.redo();
            removeFile(m_file);
        }

        public void die() {
            m_file = null;
        }
    }
}
