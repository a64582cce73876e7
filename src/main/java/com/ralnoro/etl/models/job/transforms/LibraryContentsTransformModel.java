package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.splitter.IRowSelector;
import com.ralnoro.etl.models.job.transforms.splitter.IRowSelectorTransform;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.SASCodeGeneration;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Transform whose visible input is a SAS library. Internally it reads a hidden work table over
 * dictionary.tables, and that table's library is set to the chosen library. It generates a query
 * restricted to that library and to the row selector expression.
 */
public class LibraryContentsTransformModel extends AbstractDataTransform implements
        IRowSelectorTransform
{
    /**
     * Row selector list that wires each added selector to this transform. getRowSelector() only
     * ever uses the first entry.
     */
    private class cRowSelectorList extends com.ralnoro.etl.models.impl.ModelList
    {
        public cRowSelectorList(AbstractPersistableObject ownerObj,
                                String[] itemEventNames,
                                int persistenceAction,
                                Class allowedClass)
        {
            super(ownerObj, itemEventNames, persistenceAction, allowedClass);
        } //cRowSelectorList()

        /**
         *	Do some additional work when an item is added to this collection.
         */
        @Override
        protected void addImpl(int index,
                               Object object)
        {
            // The base list stores the item first. The selector is then bound to this transform's
            // classifier map and registered as a source for notify(), which turns its events into
            // ROW_SELECTOR_CHANGED.
            super.addImpl(index, object);
            IRowSelector rowSel = (IRowSelector)object;
            rowSel.setClassifierMapID(getClassifierMapId());
            rowSel.addNotifyListener(LibraryContentsTransformModel.this);
            // A selector added while no target exists stays unbound; addDataTarget() binds it
            // later.
            if (getTargetTables().length > 0)
            {
                rowSel.setTable(getTargetTables()[0]);
            }
        } //addImpl()

        /**
         *	Do some additional work when an item is removed from this collection.
         */
        @Override
        protected Object removeImpl(int index)
        {
            // The listener is removed before the base removal, while the item is still at this
            // index.
            IRowSelector rowSel = (IRowSelector)get(index);
            rowSel.removeNotifyListener(LibraryContentsTransformModel.this);
            return super.removeImpl(index);
        } //removeImpl
    } //class cRowSelectorList

    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.contentreaders.SASLibraryContents";
    private static final String TRANSFORMATION_ROLE  = "com.ralnoro.wadmin.transforms.contentreaders.SASLibraryContents";

    private static final String ARM_DISPLAY_NAME = "LibraryContents";

    /**
     * The constructor seeds one selector. getRowSelector() can still return null if the list is
     * emptied through getRowSelectorList().
     */
    private ModelList m_lRowSels;
    /**
     * Hidden input table, owned by this transform: it is saved, deleted and removed from the
     * repository along with it. The user sees and connects only its library.
     */
    private IWorkTable m_srcTable;
    /**
     * Macro names wrapped around submitted code. REMOTE_MACRO wraps the upload in
     * getGeneratedCode; STEP_MACRO is used in getGeneratedRemoteCodeStart.
     */
    private static final String REMOTE_MACRO = "etls_remoteMacro";
    private static final String STEP_MACRO = "etls_transformationStep";
    
    /**
     * Fired when the current first row selector notifies this transform.
     */
    public static final String ROW_SELECTOR_CHANGED = "LibraryContents:RowSelectorChanged";
    
    /*-------------------------------------------------------------------------
     *	Constructor(s)
     */

    public LibraryContentsTransformModel(String id,
                              IModel model)
    {
        super(id, model);
        m_lRowSels = new cRowSelectorList(this,
                                          new String[] { "RowSelector:RowSelectorAdded", "RowSelector:RowSelectorRemoved" },
                                          3,
                                          IRowSelector.class);

        // Every new transform starts with one default selector, keyed to this transform's ID.
        IRowSelector rowSel = getModel().getObjectFactory().createNewRowSelector(getID());
        rowSel.setClassifierMapID(getClassifierMapId());
        m_lRowSels.add(rowSel);
    } //LibraryContentsTransformModel()

    /*-------------------------------------------------------------------------
     *	Public Methods
     */

    public void deleteFromOMR(OMRAdapter adapter) throws MdException, RemoteException
    {
        // The source table and selectors are removed from the repository before the transform
        // itself.
        if (m_srcTable != null)
        {
            m_srcTable.deleteFromOMR(adapter);
        }
        m_lRowSels.deleteFromOMR(adapter);

        super.deleteFromOMR(adapter);
    } //deleteFromOMR

    /**
     * The base remap can change the classifier map ID. The selector is therefore remapped after it
     * and rebound to the current ID.
     */
    public void updateIDs(Map idMap)
    {
        super.updateIDs(idMap);

        IRowSelector rowSelector = getRowSelector();
        if (rowSelector != null)
        {
            rowSelector.updateIDs(idMap);
            rowSelector.setClassifierMapID(getClassifierMapId());
        }
    } //updateIDs()

    public void notify(NotifyEvent notifyEvent)
    {
        IRowSelector rowSelector = getRowSelector();
        // Identity check: only the first selector triggers ROW_SELECTOR_CHANGED.
        if (notifyEvent.getSource() == rowSelector)
        {
            fireModelChangedEvent(ROW_SELECTOR_CHANGED, null);
        }

        // Listen for a library changed event
        ModelEvent modelEvent = notifyEvent.getModelEvent();
        if((modelEvent != null) && (getDataSourcesCount() > 0))
        {
            // A library change on the hidden source table is re-announced as a data source change.
            // Listeners see the library as added when the event carries data and as removed when
            // it carries null.
            if(("PhysicalTable:LibraryChanged".equals(modelEvent.getType())) &&
                (modelEvent.getModelObject() ==  ((IDataObject)getSourceTables()[0])))
            {
                String subType = (modelEvent.getData() != null) ? "DataTransform.DataSourceAdded" : "DataTransform.DataSourceRemoved";
                fireModelChangedEvent(subType, modelEvent.getData(), new Integer(1));
            }
        }
        // Every event is still passed to the base class, including row selector events.
        super.notify(notifyEvent);
    } //notify()

    /**
     * Returns the hidden table, not the library. Code generation reads element [0], so it requires
     * the table to be set.
     */
    public IPhysicalTable[] getSourceTables()
    {
        if (m_srcTable != null)
            return new IPhysicalTable[] {m_srcTable};
        return new IPhysicalTable[0];
    } //getSourceTables
    
    /**
     * Only libraries and work tables are handled; any other data object is ignored.
     */
    public void addDataSource(int nPort,
                              IDataObject dataSource)
    {
        // A library already among the sources is skipped, so repeated adds do not duplicate it.
        // setInputLibrary has no effect until a source table exists.
        if ((dataSource instanceof ILibrary) && !containsInDataSources(dataSource))
        {
            // This transform only has 1 input port so add the library to the input port table
            setInputLibrary((ILibrary)dataSource); // Set on table
            super.addDataSource(nPort, dataSource);
        }
        else
        if (dataSource instanceof IWorkTable)
        {
            // A work table becomes the hidden source. Its library, if any and not yet a source, is
            // then added as the visible source.
            m_srcTable = (IWorkTable)dataSource;
            ILibrary sourceLibrary = m_srcTable.getLibrary();
            if(sourceLibrary != null && !this.containsInDataSources(sourceLibrary))
            {
                // add the library to the data sources collection if it's not already contained
                addDataSource(sourceLibrary);
            }
        }
    } //addDataSource()

    public void removeDataSource(IDataObject dataSource)
    {
        /* There is only 1 input port (which contains the input table), which is not visible from
         * the user interface, but the library associated with the table is. When the input library
         * needs to be disconnected from this transform, disconnect the input table from
         * this library. (Inverse of what we do in addDataSource()).
         */
        if ((dataSource instanceof ILibrary) && (containsInDataSources(dataSource)))
        {
            setInputLibrary(null);
            super.removeDataSource(dataSource);
        }

        if (dataSource instanceof IWorkTable)
        {
            m_srcTable = (IWorkTable)dataSource;
            ILibrary sourceLibrary = m_srcTable.getLibrary();
            if(sourceLibrary != null && this.containsInDataSources(sourceLibrary))
            {
                // also disconnect the library from this transform if it's contained
                removeDataSource(sourceLibrary);
            }
        }
    } //removeDataSource

 
    public void addDefaultSettings()
    {
        // The whole default setup is one undoable step. The target is created first, through the
        // override below, so it gets the view flag and the dictionary columns.
        startCompoundUndoable();
        try
        {   
            IWorkTable trgTable = addNewWorkTable();
            IWorkTable srcTable = getModel().getObjectFactory().createNewWorkTable(getID());
            // The source is a view over dictionary.tables with the same column set as the target.
            // Every source column therefore has a same-named target column for mapColumns.
            srcTable.setView(true);
            srcTable.setName("Dictionary Table");
            srcTable.setSASTableName("dictionary.tables");
            setDefaultColumnsOnTables(srcTable);
            m_srcTable = srcTable;
            addDataSource(srcTable);
   
            mapColumns(srcTable,trgTable);
        }
        finally
        {
            endCompoundUndoable();
        }
    } //addDefaultSettings()
    
    /**
     * Every target, default or added later, is a view carrying the full dictionary.tables column
     * set.
     */
    public IWorkTable addNewWorkTable()
    {
        startCompoundUndoable();
        try
        {
            IWorkTable newTrgTable = super.addNewWorkTable();
            newTrgTable.setView(true);
            setDefaultColumnsOnTables(newTrgTable);        
            mapColumns();
            return newTrgTable;
        }
        finally
        {
            endCompoundUndoable();
        }
    } //addNewWorkTable()

    /**
     * Names, lengths and formats follow the dictionary.tables layout, and the call order is the
     * column order. Each name also forms a resource key for its description, so a new column needs
     * a matching resource.
     */
    protected void setDefaultColumnsOnTables(
            ITable table)
    {
        // Columns of dictionary.tables
        createColumn(table, "libname", 8, 0);
        createColumn(table, "memname", 32, 0);
        createColumn(table, "memtype", 8, 0);
        createColumn(table, "dbms_memtype", 32, 0);
        createColumn(table, "memlabel", 256, 0);
        createColumn(table, "typemem", 8, 0);
        createColumn(table, "crdate", 8, 1, "DATETIME.", "DATETIME.");
        createColumn(table, "modate", 8, 1, "DATETIME.", "DATETIME.");
        createColumn(table, "nobs", 8, 1);
        createColumn(table, "obslen", 8, 1);
        createColumn(table, "nvar", 8, 1);
        createColumn(table, "protect", 3, 0);
        createColumn(table, "compress", 8, 0);
        createColumn(table, "encrypt", 8, 0);
        createColumn(table, "npage", 8, 1);
        createColumn(table, "filesize", 8, 1);
        createColumn(table, "pcompress", 8, 1);    
        createColumn(table, "reuse", 3, 0);
        createColumn(table, "bufsize", 8, 1);
        createColumn(table, "delobs", 8, 1);
        createColumn(table, "nlobs", 8, 1);
        createColumn(table, "maxvar", 8, 1);
        createColumn(table, "maxlabel", 8, 1);
        createColumn(table, "maxgen", 8, 1);    
        createColumn(table, "gen", 8, 1);
        createColumn(table, "attr", 3, 0);
        createColumn(table, "indxtype", 9, 0);    
        createColumn(table, "datarep", 32, 0);
        createColumn(table, "sortname", 8, 0);
        createColumn(table, "sorttype", 4, 0);
        createColumn(table, "sortchar", 8, 0);    
        createColumn(table, "reqvector", 24, 0, "$HEX48.", "$HEX48.");
        createColumn(table, "datarepname", 170, 0);
        createColumn(table, "encoding", 256, 0);
        createColumn(table, "audit", 3, 0);
        createColumn(table, "audit_before", 3, 0);    
        createColumn(table, "audit_admin", 3, 0);
        createColumn(table, "audit_error", 3, 0);
        createColumn(table, "audit_data", 3, 0);
    } //setDefaultColumnsOnTables()

    /**
     * 
     * @param table the table to add the column to.
     * @param name the column name
     * @param length the length of the column
     * @param type the column type
     * @return the column model that was created
     */
    protected IColumn createColumn(ITable table, String name, int length, int type)
    {
        // Shorthand with empty format and informat.
        return createColumn(table, name, length, type, "", "");
    } //createColumn()
    
    /**
     * 
     * @param table the table to add the column to.
     * @param name the column name
     * @param length the length of the column
     * @param type the column type
     * @param format the format string
     * @param informat the informat string
     * @return the column model that was created
     */
    protected IColumn createColumn(ITable table, String name, int length, int type,
            String format, String informat)
    {
        IColumn column = getModel().getObjectFactory().createNewColumn(getID());
        column.setName(name);
        column.setLength(length);
        column.setType(type);
        column.setFormat(format);
        column.setInformat(informat);

        // The description key is built from the column name. For example, "memname" reads
        // "LibraryContentsTransformModel.Column.memname.desc.txt".
        column.setDescription(RB
                .getStringResource("LibraryContentsTransformModel.Column."
                        + name + ".desc.txt"));
        table.addColumn(column);
        return column;
    } //createColumn()    

    /*-------------------------------------------------------------------------
     *	Abstract Method Implementations
     */

    /**
     *  Implementation of IModelObject method returning the display name to
     *  use for new objects of this type.
     *  @return String The default object name
     */
    protected String getDefaultName()
    {
        return RB.getStringResource("LibraryContentsTranformModel.Name.txt");
    } //getDefaultName

    /*-------------------------------------------------------------------------
     *	IModelObject Interface
     /*-------------------------------------------------------------------------*/
     public String getDisplayType()
     {
         return RB.getStringResource("LibraryContentsTransformModel.DisplayType.txt");
     }
    
    /**
     *  Implementation of IModelObject method returning the name to use for 
     *  this specific transform.
     *  @return String The preset object name
     */
	public String getAbsoluteName()
	{
		// Fixed, untranslated name, unlike the resource-based getDefaultName().
		return ARM_DISPLAY_NAME;
	} //getAbsoluteName

	/*-------------------------------------------------------------------------
     *	AbstractDataTransform Abstract Method Implementations
     /*-------------------------------------------------------------------------*/
    
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    } //getTransformTypeID()
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#getTransformClass()
     */
    protected String getTransformClass()
    {
        return getTransformTypeID();
    } // getTransformClass()

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#getTransformRole()
     */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    } //getTransformRole

    /*-------------------------------------------------------------------------
     * IDataTransform Abstract Method Implementations
     /*-------------------------------------------------------------------------*/

    public boolean isIncludedInPropagation()
    {
        // Never included in column propagation; target columns come from
        // setDefaultColumnsOnTables().
        return false;
    } //isIncludedInPropagation

    /*-------------------------------------------------------------------------
     *	IRowSelectorTransform Interface Method Implementations
     /*-------------------------------------------------------------------------*/

    public IRowSelector getRowSelector()
    {
        // IRowSelectorTransform only returns the first object in the list.
        if (!m_lRowSels.isEmpty())
        {
            // Only the first selector takes part in code generation, notification and target
            // binding.
            return(IRowSelector)m_lRowSels.get(0);
        }
        return null;
    } //getRowSelector

    public List getRowSelectorList()
    {
        // Returns the list itself, not a copy.
        return m_lRowSels;
    } //getRowSelectorList

    public IRowSelector[] getRowSelectorObjects()
    {
        return(IRowSelector[])m_lRowSels.toArray(new IRowSelector[m_lRowSels.size()]);
    } //getRowSelectorObjects


    /**
     * Exposes only the input library, never the hidden table. The result is empty until a source
     * table with a library exists.
     */
    public IDataObject[] getDataSources()
    {
        List dsList = new ArrayList();

        ILibrary srcLib = getInputLibrary();
        if (srcLib != null)
        {
            dsList.add(srcLib);
        }
        return(IDataObject[])dsList.toArray(new IDataObject[dsList.size()]);
    } //getDataSources

    /*-------------------------------------------------------------------------
     *	Public methods
     /*-------------------------------------------------------------------------*/

    /**
     * 	Return the source table of this transform.
     * @return The source table, or null if none is set
     */
    public IPhysicalTable getSourceTable()
    {
        return m_srcTable;
    }

    /**
     * 	Return the input library, or null if none is selected yet
     */
    public ILibrary getInputLibrary()
    {
        IPhysicalTable srcTable = getSourceTable();
        // Null when no source table is set or when it has no library.
        return((srcTable != null) ? srcTable.getLibrary() : null);
    } //getInputLibrary

    /**
     * 	Set the input library selection (note that this it not the same thing as
     * connecting the library is the client, this is the library the client
     * will operate on)
     */
    public void setInputLibrary(ILibrary lib)
    {
        IPhysicalTable srcTable = getSourceTable();
        if (srcTable != null)
        {
            // Has no effect until a source table exists.
            srcTable.setLibrary(lib);
        }
    } //setInputLibrary

    /*-------------------------------------------------------------------------
     *	IExecutableStep Interface Method Implementations
     /*-------------------------------------------------------------------------*/

    public IServer getServerForStep(IServer stepServer)
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        ILibrary lib = getInputLibrary();
        // With an input library the step runs on that library's best server; without one it runs
        // on the step's own server.
        return((lib != null) ? lib.getBestServer(stepServer) : stepServer);
    } //getServerForStep

    protected boolean isLibraryRemoteFromStep(IServer defSvr)
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        // Server objects are compared by identity. Without an input library the step counts as
        // local, and getGeneratedCode handles it.
        ILibrary lib = getInputLibrary();
        if(lib != null)
        {
            return defSvr != lib.getClientLibrary(defSvr).getBestServer(defSvr);
        }
        else
        {
            return false;
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public ICodeSegment getGeneratedRemoteCodeStart(IServer defSvr, ICodeSegment codegen, IServer curServer) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Generates the whole remote step here; getGeneratedRemoteCodeEnd adds nothing. At least
        // one target table and one source table are required, or indexing [0] throws. Nothing is
        // emitted when the library is local to the step.
        ICodeGenerationEnvironment cgEnv = codegen.getCodeGenerationEnvironment();
        IPhysicalTable target = (IPhysicalTable) (getTargetTables())[0];
        IPhysicalTable source = (IPhysicalTable) (getSourceTables())[0];
        
        if (isLibraryRemoteFromStep(cgEnv.getDefaultServer()))
        {
           // There are three outcomes. A target beside the source is written directly by the
           // query. A target on the default server receives a work table by download. A target
           // elsewhere receives the work table by upload through a second, nested submit.
           boolean targetOnSameServer = target.isTableOnSameServer(source, cgEnv.getDefaultServer());
           boolean targetOnLocalServer = (target.getServer(cgEnv.getDefaultServer()) == cgEnv.getDefaultServer());
                
            // If table does not exist on same location, then obviously there is a difference,
            // and if it does yet resides on client, then delete any existing client copy.
            if ( !targetOnSameServer && targetOnLocalServer)
            {
                // Only in the download case: the client copy is removed before the remote run
                // replaces it.
                target.genTableDelete(codegen);
            }

            ILibrary lib = this.getInputLibrary();
            // lib is non-null here, since isLibraryRemoteFromStep returns true only when an input
            // library exists.
            IServer server = lib.getBestServer(defSvr); 
            ISASClientConnection connect = defSvr.getConnectClient();
            if(connect == null)
            {
                throw new CodegenException(MessageFormat.format(RB.getStringResource("Connect.MissingConnection.txt"),
                    new String[] { defSvr.getName() }), this);
            }
            
            // Do we need to generate an access code block
            if(!cgEnv.isOnSignonCache(defSvr))
            {
                // Access code is emitted once per server in a generation run; the cache records
                // that it was.
                connect.genAccessCode(codegen);
                cgEnv.addToSignonCache(defSvr);
            }

            // Generate remote macro call
            // Ensure all return code variables are created locally
            codegen.genReturnCodeRemoteSetup(connect, getRuntimeStatsConnectMacros(codegen), false);
            
            // Generate remote macro variables
            codegen.genRemoteMacroVariablesSetup(cgEnv.getRemoteMacroVariables(),connect.getHostName(), true).addSourceCode("\n");

            // Return code setup and remote macro variables must precede the opening of the submit.
            connect.genStartSubmit("sysrputsync = yes", codegen, true, codegen.isRunStatisticsEnabled(), codegen.isRunTableStatisticsEnabled());
            
            // Names and paths below resolve on the library's server; the default server is
            // restored at the end.
            cgEnv.setCurrentServer(server);
                        
            codegen.indent().addSourceCode("\n");
            if (codegen.isQuoting())
            {
                codegen.genValidvarnameOptionAny(false);
             }
            codegen.addSourceCode("%macro ").addSourceCode(STEP_MACRO).addSourceCode("(); \n").indent();

            // generate the local Proc SQL code
            String resolvedTableName = targetOnSameServer? target.getFullNameQuotedAsNeeded(codegen) :
                                           target.getWorkTableName(codegen.getCurrentServer(), codegen.isQuoting() );
            // Table options apply only when the real target is written; the intermediate work
            // table gets none.
            String resolvedTableOptions = targetOnSameServer? target.getTableOptions(): "";
            
            // Make sure we set the access path for the second run this is only necessary for the codegen case
            if(targetOnSameServer)
            {
                target.genAccessPath(codegen);
            }

            // generate the actual transformation's SQL Code into the resolved table
            getLibraryQuery(codegen, resolvedTableName, resolvedTableOptions);
            
            // Target is different from default server and the library remote server.
            // This requires a remote submit of another macro 
            if (!targetOnSameServer && !targetOnLocalServer )
            {
                // The write server is resolved relative to the library's server, because this
                // submit is opened from inside that server's submit.
                IServer writeServer = target.getServer(server);
                ISASClientConnection sco = writeServer.getConnectClient();
                if(sco == null)
                {
                    throw new CodegenException(MessageFormat.format(RB.getStringResource("Connect.MissingConnection.txt"),
                        new String[] { writeServer.getName() }), this);
                }
                
                // Do we need the access code
                if(!cgEnv.isOnSignonCache(writeServer))
                {
                    sco.genAccessCode(codegen);
                    cgEnv.addToSignonCache(writeServer);
                }

                // Generate remote macro call
                // Ensure all return code variables are created locally
                codegen.genReturnCodeRemoteSetup(sco, getRuntimeStatsConnectMacros(codegen), false);
                
                // Generate remote macro variables
                codegen.genRemoteMacroVariablesSetup(cgEnv.getRemoteMacroVariables(),sco.getHostName(), true).addSourceCode("\n");

                sco.genStartSubmit("sysrputsync = yes", codegen, true, codegen.isRunStatisticsEnabled(), codegen.isRunTableStatisticsEnabled());
                
                // Names in the nested submit resolve on the write server. The library server is
                // restored once the nested submit closes.
                cgEnv.setCurrentServer(writeServer);
                
                 // Macro will generate the upload of the data to the target server
                            
                codegen.indent().addSourceCode("\n");
                if (codegen.isQuoting())
                {
                    codegen.genValidvarnameOptionAny(false);
                 }
                codegen.addSourceCode("%macro ").addSourceCode(STEP_MACRO).addSourceCode("(); \n").indent();
                 
                // generate the actual upload code
                target.genAccessPath(codegen);
                target.genTableDelete(codegen);
                codegen.addSourceCode("proc upload data = ").addSourceCode(
                            target.getWorkTableName(codegen.getCurrentServer(), codegen.isQuoting())).addSourceCode(" \n");
                codegen.addSourceCode("     out = ").addSourceCode(target.getFullNameQuotedAsNeeded(codegen));
                // resolve any target options.
                String tableOptions = target.getTableOptions();
                if ((tableOptions != null) && (tableOptions.length() > 0))
                {
                    codegen.addSourceCode(" ").addSourceCode(tableOptions);
                }
                
                codegen.addSourceCode(";\n");
                codegen.addSourceCode("run;\n");
                // The upload's return code comes from &syserr; the query step uses &sqlrc.
                codegen.genRCSetCall("&syserr");

                // Generate remote macro termination
                codegen.genReturnCodeRemoteEnding(false);
                codegen.unIndent();
                
                // Closing mirrors opening: remote ending, macro end and call, then the submit is
                // ended.
                codegen.addSourceCode("\n%mend "). addSourceCode(STEP_MACRO).addSourceCode("; \n\n").
                addSourceCode("%").addSourceCode(STEP_MACRO).addSourceCode(";\n\n");
                   
                codegen.unIndent();
                sco.genEndSubmit(codegen);
                cgEnv.setCurrentServer(server);
            }
            else
            // If the target is not on the same location, and if it does yet reside on client, then download the table back to the client
            if (!targetOnSameServer && targetOnLocalServer)
            {
                // Runs inside the library-server submit and copies its work table back to the
                // default server.
                codegen.addSourceCode("proc download data = ").addSourceCode(
                        target.getWorkTableName(codegen.getCurrentServer(), codegen.isQuoting())).addSourceCode(" \n");
                codegen.addSourceCode("     out = ").addSourceCode(target.getFullNameQuotedAsNeeded(codegen));
                
                // resolve any target options.
                String tableOptions = target.getTableOptions();
                if ((tableOptions != null) && (tableOptions.length() > 0))
                {
                    codegen.addSourceCode(" ").addSourceCode(tableOptions);
                }
                
                codegen.addSourceCode(";\n");
                codegen.addSourceCode("run;\n");
                codegen.genRCSetCall("&syserr");
                
            }

            // Generate remote macro termination
            codegen.genReturnCodeRemoteEnding(false);
            codegen.unIndent();
                
            codegen.addSourceCode("\n%mend "). addSourceCode(STEP_MACRO).addSourceCode("; \n\n").
            addSourceCode("%").addSourceCode(STEP_MACRO).addSourceCode(";\n\n");
                
            codegen.unIndent();
            connect.genEndSubmit(codegen);
            
            // Back to the default server so later steps generate for it.
            cgEnv.setCurrentServer(cgEnv.getDefaultServer());
        }

        return codegen;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public ICodeSegment getGeneratedRemoteCodeEnd(IServer defSvr, ICodeSegment codegen, IServer curServer)
            throws CodegenException , BadServerDefinitionException, BadLibraryDefinitionException
    {
        // Nothing to close, since getGeneratedRemoteCodeStart ends every submit it opens.
        return codegen;
    }
    
    /**
     * Writes the dictionary.tables query into resolvedTargetTable, with targetOptions appended.
     */
    protected ICodeSegment getLibraryQuery(ICodeSegment codegen , String resolvedTargetTable ,String targetOptions) throws CodegenException , 
            MdException , RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {

        // Invoke super class if necessary...
        super.getGeneratedCode(codegen);
        
        IPhysicalTable sourceTable = (IPhysicalTable) (getSourceTables())[0];
        ILibrary sasLib = sourceTable.getCodeGenLibrary(codegen.getCurrentServer());
        String whereClause = "";

        // Without a library no libname test is added, so members of every library qualify unless
        // the selector restricts them.
        if (sasLib != null)
        {
            // Restrict the query to the source library
            sasLib.genAccessPath(codegen);
            // Librefs in dictionary.tables are upper case, so the libref is upper-cased. For
            // example, libref "mylib" gives where libname = "MYLIB".
            String libref = sasLib.getLibref().toUpperCase();
            whereClause = "where libname = \"" + libref + "\"";
        }
        
        // Obtain any row selector expression, and append to the where clause in some form...
        IRowSelector rowSel = this.getRowSelector();
        if (rowSel != null)
        {
            ITextExpression textExp = rowSel.getExpression();
            if (textExp != null)
            {
                String strExpression = textExp.getText(codegen.getCurrentServer(),codegen.isQuoting());
                if (strExpression.length() > 0)
                {
                    if (strExpression.length() > 0)
                    {
                        // Selector text is joined with "and" after the libname test, e.g. where
                        // libname = "MYLIB" and memtype = "DATA". On its own it starts the clause,
                        // and with both empty there is no where clause.
                        if (whereClause.length() == 0)
                        {
                            whereClause = "where " + strExpression;
                        }
                        else
                        {
                            whereClause = whereClause + " and " + strExpression;
                        }
                    }
                }
            }
        }
        
        IPhysicalTable table = (IPhysicalTable)getTargetTables()[0];
        if(table.getLibrary() != null)
        {        
            // The target's access path is needed only when the query writes it directly; otherwise
            // it writes a work table on the current server.
            boolean isTableOnSameServer = sourceTable.isTableOnSameServer(table, codegen.getCurrentServer());
            if(isTableOnSameServer)
            {
                table.genAccessPath(codegen);
            }
        }

        // Always a PROC SQL query: dictionary tables are read by SQL only (also with no where clause).
        getOrdinaryMappingCode(codegen, sourceTable, table, resolvedTargetTable, "dictionary.tables", null, targetOptions, 
            table.isView(), true, true, null, null, false, whereClause, null, null, false, true);
        // The SQL result sets the return code from &sqlrc.
        codegen.genRCSetCall("&sqlrc");

        return codegen;
    }

    /**
     * 
     * {@inheritDoc}
     */
    protected ICodeSegment getGeneratedCode(ICodeSegment codegen)
       throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException,ServerException
   {
        // Check for remote server, and if not, then carry on as before
        if (!isLibraryRemoteFromStep(codegen.getDefaultServer()))
        {
            // Local library path only. When the library is remote, getGeneratedRemoteCodeStart
            // produces the step and nothing is emitted here.
            IPhysicalTable table = (IPhysicalTable) (getTargetTables())[0];
            IPhysicalTable sourceTable = (IPhysicalTable) (getSourceTables())[0];

            String resolvedTableName = table.getFullNameQuotedAsNeeded(codegen);
            String resolvedTableOptions = table.getTableOptions();
            boolean sameServer = table.isTableOnSameServer(sourceTable, codegen.getCurrentServer());

            // If the table is not on the same location, generate the name as a work table
            if(!sameServer)
            {
                // A target apart from the source gets a work table without options, which is
                // uploaded below.
                resolvedTableName = table.getWorkTableName(codegen.getCurrentServer(), codegen.isQuoting());
                resolvedTableOptions = "";
            }
         
            getLibraryQuery(codegen , resolvedTableName ,resolvedTableOptions);

            // If the table does not reside on the same server move it back now.
            if(!sameServer)
            {
                // The upload runs through the connection of the best server for the target's
                // client library.
                ILibrary lib = table.getClientLibrary(codegen);
                IServer server = lib.getBestServer(codegen.getCurrentServer());
                lib.genAccessPath(codegen);
                ISASClientConnection sco = server.getConnectClient();
                if (sco == null)
                {
                    throw new CodegenException(MessageFormat.format(RB.getStringResource("Connect.MissingConnection.txt"),
                        new String[]
                            {
                                server.getName()
                        }), this);                                
                }

                ICodeGenerationEnvironment cgEnv = codegen.getCodeGenerationEnvironment();                            
                // The cache is checked for the current server before the submit. System options
                // are emitted only when that server is not yet on it.
                boolean isOnSignOnCache = cgEnv.isOnSignonCache(codegen.getCurrentServer());
      
                // Generate remote macro call
                // Ensure all return code variables are created locally
                codegen.genReturnCodeRemoteSetup(sco, getRuntimeStatsConnectMacros(codegen), false);
                
                // Generate remote macro variables
                codegen.genRemoteMacroVariablesSetup(sco.getHostName()).addSourceCode("\n");

                sco.genStartSubmit(SASCodeGeneration.SYSRPUTSYNC_YES, codegen, true, codegen.isRunStatisticsEnabled(), codegen.isRunTableStatisticsEnabled());

                // Generate the encapsulating macro code
                codegen.addSourceCode("%macro ").addSourceCode(REMOTE_MACRO).addSourceCode("; \n").indent();
                    
                if (!isOnSignOnCache)
                {
                    codegen.genSystemOptions(getSystemOptions());
                }
                
                if (codegen.isQuoting())
                {
                    codegen.genValidvarnameOptionAny(false);
                }
                
                // Always add in delete table code.
                table.genTableDelete(codegen);
                String tableOptions = table.getTableOptions();

                // generate the actual upload code
                codegen.addSourceCode("proc upload data = ").addSourceCode(resolvedTableName).addSourceCode(" \n");
                codegen.addSourceCode("     out = ").addSourceCode(table.getFullNameQuotedAsNeeded(codegen));
                // resolve any target options.
                if ((tableOptions != null) && (tableOptions.length() > 0))
                {
                    codegen.addSourceCode(" ").addSourceCode(tableOptions);
                }
                codegen.addSourceCode(";\n");
                codegen.addSourceCode("run;\n");
                // The upload's return code comes from &syserr.
                codegen.genRCSetCall("&syserr");
                codegen.genReturnCodeRemoteEnding(false);
                codegen.unIndent();
                
                // Generate the ending of the macro code
                codegen.addSourceCode("%mend "). addSourceCode(REMOTE_MACRO).addSourceCode("; \n").
                addSourceCode("%").addSourceCode(REMOTE_MACRO).addSourceCode("; \n\n").unIndent();
                
                sco.genEndSubmit(codegen);
            } // If sameServer
        } // If remote location
      
        return codegen;  // Must return the CGS.
    } // getGeneratedCode()

    /**
     * 
     * {@inheritDoc}
     */
    public ICodeSegment getGeneratedLibnameCodeForTargets(ICodeSegment codegen) throws MdException, RemoteException,
          BadServerDefinitionException, BadLibraryDefinitionException, CodegenException, ServerException
    {
        // Override this to be a no-op because we will not need to generate any targets.
        return codegen;
    }
    
    /*-------------------------------------------------------------------------
     *	IPersistentObject Interface Method Implementations
     /*-------------------------------------------------------------------------*/
    
    public void delete()
    {
        if (m_srcTable != null)
        {
            // The hidden source table is deleted with the transform.
            m_srcTable.delete();
        }
        m_lRowSels.delete();
        super.delete();
    } //delete

    public void loadFromOMR(OMRAdapter adapter)
    throws MdException, RemoteException
    {
        super.loadFromOMR(adapter);

        ClassifierMap mdoCM = getClassifierMapObject(adapter);

        AssociationList rows = mdoCM.getAssociatedRowSelectors();
        // Selectors are loaded only when the metadata lists any; otherwise the list keeps what it
        // already holds.
        if (!rows.isEmpty())
        {
            m_lRowSels.loadFromOMR(adapter, rows);
        }
        // Loading does not count as a change.
        setChanged(false);
    } //loadFromOMR

    public boolean isComplete()
    {
        // An incomplete selector makes the transform incomplete.
        return super.isComplete() && m_lRowSels.isComplete();
    } //isComplete

    public List getReasonsIncomplete()
    {
        List lReasons = super.getReasonsIncomplete();
        lReasons.addAll(m_lRowSels.getReasonsIncomplete());
        return lReasons;
    } //getReasonsIncomplete

    protected boolean doesNoSourcesMeanIncomplete()
    {
        // A transform without sources still counts as complete; the query then has no libname
        // test.
        return false;
    } //doesNoSourcesMeanIncomplete

    public void saveToOMR(OMRAdapter adapter)
    throws MdException, RemoteException
    {
        // An unchanged transform skips saving, including its source table and selectors.
        if (!isChanged())
        {
            return;
        }

        super.saveToOMR(adapter);
        ClassifierMap mdoCM = getClassifierMapObject(adapter);

        if (m_srcTable != null)
        {
            // Saved first so its repository object exists before it is linked. The source list is
            // then replaced so it holds exactly this table.
            m_srcTable.saveToOMR(adapter);
            List sources = mdoCM.getClassifierSources(false);
            sources.clear();
            sources.add(adapter.acquireOMRObject(m_srcTable));
        }

        m_lRowSels.saveToOMR(adapter, mdoCM.getAssociatedRowSelectors(false));
        setChanged(false);
    } //saveToOMR(OMRAdapter)

    /*-------------------------------------------------------------------------
     *  Populate the transform with data.
     */

    public void setRowSelector(IRowSelector newRowSelector)
    {
        // Null is rejected, and the same instance is a no-op. Any other selector replaces all
        // entries, leaving exactly one.
        if (newRowSelector == null)
        {
            throw new IllegalArgumentException("row selector cannot be null");
        }
        if (getRowSelector() == newRowSelector)
        {
            return;
        }
        m_lRowSels.clear();
        m_lRowSels.add(newRowSelector);
    } //setRowSelector

    /**
     * replace the column references in the text expression
     */
    public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnMap)
    {
        startCompoundUndoable();
        try
        {
            IRowSelector rowSelector = this.getRowSelector();
            // Column references in the selector expression are redirected before the base
            // replacement, and the selector is rebound afterwards. A row selector must exist here.
            if (rowSelector.getExpression() != null)
            {
                rowSelector.getExpression().replaceTableColumns(oldTable, newTable);
            }
            super.replaceTargetTable(oldTable, newTable, columnMap);
            this.getRowSelector().setTable(newTable);
        }
        finally
        {
            endCompoundUndoable();
        }

    }

    public void addDataTarget(IDataObject target)
    {
        super.addDataTarget(target);

        IRowSelector rowSelector = getRowSelector();
        if (rowSelector != null)
        {
            // target must be an ITable. The selector and its expression columns are bound to the
            // new target, with no old table given.
            rowSelector.setTable((ITable) target);
            
            if (rowSelector.getExpression() != null)
            {
                rowSelector.getExpression().replaceTableColumns(null,(ITable) target);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.impl.AbstractDataTransform#removeDataTarget(com.ralnoro.etl.models.data.IDataObject)
     */
    public void removeDataTarget(IDataObject target)
    {
        IRowSelector rowSelector = getRowSelector();
        if (rowSelector != null)
        {
            // The selector is unbound before the base class removes the target.
            rowSelector.setTable(null);
        }
        super.removeDataTarget(target);
    }
}
