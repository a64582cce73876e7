package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.dbmstypes.TERADATAType;
import com.ralnoro.etl.models.data.dbmstypes.XMLType;
import com.ralnoro.etl.models.impl.AbstractPrimaryModelList;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.OMRPhysicalTable;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implements most of the model for a physical database table.  It forms part of
 * the implementation of IPhysicalTable.
 */

public class BasePhysicalTable extends AbstractTable
                               implements IPhysicalTable
{  
    private static final String REMOTE_MACRO_NAME = "etls_remoteMacro"; //NON-NLS-1$
    private static final String PROPERTY_SET_LOCATION = "Location"; //NON-NLS-1$
    private static final String OPTION_LOCATION_TYPE = "LOCATION_TYPE"; //NON-NLS-1$
    private static final String PROPERTY_SET_ACCESS_WRITE = "ACCESS_WRITE"; //NON-NLS-1$
    private static final String OPTION_COMPRESS = "COMPRESS"; //NON-NLS-1$
    private static final String OPTION_ENCRYPT = "ENCRYPT"; //NON-NLS-1$
    private static final String NO = "N"; //NON-NLS-1$
    private static final String VALUE_YES = "YES"; //NON-NLS-1$
    private static final String WEB_STREAM_SOURCE_PREFIX = "&_SOURCE_"; //NON-NLS-1$
    private static final String WEB_STREAM_TARGET_PREFIX = "&_TARGET_"; //NON-NLS-1$
    private ModelList  m_lIndexes;
    private ModelList  m_lKeys;
    private ModelList  m_lForeignKeys;
    private ILibrary m_library;
    private IDatabaseSchema m_databaseSchema;    
    private String     m_sSasTableName;
    private boolean    m_bIsDBMSView;
    private boolean    m_bIsCompressed;
    private boolean    m_bIsEncrypted;
    /**
     * May be null. Construction logs failures instead of throwing, and setTableOptionCollection
     * accepts null.
     */
    private PhysicalTablePromptModelCollection m_optionModel;
    /**
     * Holds collections replaced through setTableOptionCollection. saveToOMR disposes them,
     * deletes them from the repository, and empties the list.
     */
    private List m_lstDeletedModels; // list of collections to be deleted in commit
    /**
     * True only inside loadFromOMR. It lets removeColumn drop columns that still belong to
     * constraints while the table reloads.
     */
    private boolean m_bInLoad;
    /**
     * The constructor replaces this initial value with getDefaultLocationType().
     */
    private String     m_sLocationType = "None"; //NON-NLS-1$

    /**
     * Finds a password option in a table option string: password=, pw= or read=, case-insensitive
     * and as a whole word. The value is either double-quoted or a run of characters that are
     * neither blanks nor '*'. Example: in "read=abc compress=yes" it matches "read=abc".
     */
    public static final Pattern READ_PASSWORD_PATTERN = 
        Pattern.compile("(?i)\\b(password|pw|read)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)"); //NON-NLS-1$

    /**
     * Creates a new instance of BasePhysicalTable with the specified identifier and
     * model instances.
     *
     * @param sID Physical table ID
     * @param model model instance
     *
     */    
    public BasePhysicalTable(String sID, IModel model)
    {
        super(sID, model);
        // The list classes make this table the owner and listener of each member added, and detach
        // it when the member is removed.
        m_lIndexes = new IndexesList();
        m_lKeys = new KeysList();
        m_lForeignKeys = new ForeignKeysList();
        m_sSasTableName = ""; //NON-NLS-1$
        m_lstDeletedModels = new ArrayList();
        // An overridable method called during construction, so an override runs before subclass
        // fields are initialized.
        m_sLocationType = getDefaultLocationType();
        
        try
        {
            // Any failure here is logged and leaves m_optionModel null; the table is still
            // created.
            m_optionModel = getOptionModelForTable();
        }
        catch (FileNotFoundException e)
        {
            ModelLogger.getDefaultLogger().error("FileNotFoundException", e); //NON-NLS-1$
        }
        catch (RemoteException e)
        {
            ModelLogger.getDefaultLogger().error("RemoteException", e); //NON-NLS-1$
        }
        catch (ServerConnectionException e)
        {
            ModelLogger.getDefaultLogger().error("ServerConnectionException", e); //NON-NLS-1$
        }
        catch (ServiceException e)
        {
            ModelLogger.getDefaultLogger().error("ServiceException", e); //NON-NLS-1$
        }
        catch (IOException e)
        {
            ModelLogger.getDefaultLogger().error("IOException", e); //NON-NLS-1$
        }
        catch (ParserConfigurationException e)
        {
            ModelLogger.getDefaultLogger().error("ParserConfigurationException", e); //NON-NLS-1$
        }
        catch (SAXException e)
        {
            ModelLogger.getDefaultLogger().error("SAXException", e); //NON-NLS-1$
        }
        catch (MdException e)
        {
            ModelLogger.getDefaultLogger().error("MdException", e); //NON-NLS-1$
        }
    }

    /**
     * Used by the constructor, and by loadFromOMR when no valid stored type applies.
     */
    protected String getDefaultLocationType()
    {
        return "Physical"; //NON-NLS-1$
    }
        
    public IDBMSType getDBMSType()
    {
        return getLibraryDBMSType();
    }
   
    /**
     * Return the DBMS type that is appropriate for this library.
     */
    private IDBMSType getLibraryDBMSType()
    {
        // Web stream tables have no job library, so the default type would come back. They get an
        // XMLType instead.
        IDBMSType type = getLibraryDBMSType(getLibraryForUseInJob());
        if (isWebStreamDataSource(type) || isWebStreamDataTarget(type))
        {
            type = new XMLType();
        }
        
        return type;
    }
    
    /**
     * No library maps to the factory default type.
     */
    private IDBMSType getLibraryDBMSType(ILibrary library)
    {
        IDBMSType type = null;
        if (library == null)
        {
            type = DBMSTypeFactory.getDefaultType();
        }
        else
        {
            type = library.getDBMSType();
        }
        return type;
    }
    
    /**
     * Returns the name of the DBMS product for this table's library.
     * 
     * @return the name of the DBMS product for this table's library
     */
    public String getDBMSProductName() throws BadLibraryDefinitionException {
        ILibrary library = getLibraryForUseInJob();
        if (library == null)
        {
            return null;
        }
        else
        {
            return library.getDBMSProductName();
        }
    }
    
    /**
     * Receives model events and notifications from related models and model
     * collections.
     *
     * @param ev Model event triggered by a related model or model collection.
     *
     */
    public void notify(NotifyEvent ev)
    {
        // Events from the library, columns, indexes, keys and foreign keys are re-broadcast to
        // this table's listeners. Everything else goes to the base model.
        Object source = ev.getSource();
        ModelEvent mEvent = ev.getModelEvent();
        
        // if the source of the event is one of the following, the event needs to go to the models
        if (source instanceof ILibrary
            || source instanceof IIndex
            || source instanceof IColumn
            || source instanceof IForeignKey
            || source instanceof IKey)
        {
            // update the table option model if necessary for library changes
            if (source instanceof ILibrary && mEvent != null)
            {
                // Only property additions and removals on the library refresh the option defaults.
                // Any failure is logged, and the event is still forwarded.
                String type = mEvent.getType();
                if ("ILibrary:PropertyAdded".equals(type) //NON-NLS-1$
                    || "ILibrary:PropertyRemoved".equals(type)) //NON-NLS-1$
                {
                    try
                    {
                        updateTableOptionDefaults();
                    }
                    catch (FileNotFoundException e)
                    {
                        ModelLogger.getDefaultLogger().error("FileNotFoundException", e); //NON-NLS-1$
                    }
                    catch (RemoteException e)
                    {
                        ModelLogger.getDefaultLogger().error("RemoteException", e); //NON-NLS-1$
                    }
                    catch (ServerConnectionException e)
                    {
                        ModelLogger.getDefaultLogger().error("ServerConnectionException", e); //NON-NLS-1$
                    }
                    catch (ServiceException e)
                    {
                        ModelLogger.getDefaultLogger().error("ServiceException", e); //NON-NLS-1$
                    }
                    catch (IOException e)
                    {
                        ModelLogger.getDefaultLogger().error("IOException", e); //NON-NLS-1$
                    }
                    catch (ParserConfigurationException e)
                    {
                        ModelLogger.getDefaultLogger().error("ParserConfigurationException", e); //NON-NLS-1$
                    }
                    catch (SAXException e)
                    {
                        ModelLogger.getDefaultLogger().error("SAXException", e); //NON-NLS-1$
                    }
                    catch (MdException e)
                    {
                        ModelLogger.getDefaultLogger().error("MdException", e); //NON-NLS-1$
                    }
                }
            }
            fireNotifyEvent(1, ev.getModelEvent());
        }
        else
        {
            // let the base model do the work
            super.notify(ev);
        }
    }

    /**
     * Returns the collection of prompt models that represents the physical
     * table options.
     *
     * @return Prompt model collection for physical table options.
     *
     */
    public PhysicalTablePromptModelCollection getTableOptionCollection()
    {
        return m_optionModel;
    }
    
    /**
     * Returns a table's option model based on the library or the {@link IDBMSType}
     * associated with the physical table.
     * 
     * @return the collection of prompt models associated with this table
     * @throws IOException thrown if problem loading definition xml file
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws FileNotFoundException
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException thrown if problem connecting to
     *         a connection or server
     * @throws ServiceException thrown if problem retrieving required services
     */
    protected PhysicalTablePromptModelCollection getOptionModelForTable()
    throws IOException, ParserConfigurationException, SAXException,
           FileNotFoundException, RemoteException, MdException,
           ServerConnectionException, ServiceException
    {
        PhysicalTablePromptModelCollection model = null;
        ILibrary lib = getLibraryForUseInJob();       
        if (lib != null)
        {
            // With a library, the collection comes from the library and its current values become
            // the defaults, so values set on the library show up as the table's defaults.
            model = lib.getTableOptionCollection(this);
            // use the current values as the default values
            model.swapValuesToDefaultValues();
        }
        else
        {
            // Without a job library (none set, or a web stream library), the DBMS type supplies
            // the collection. This path also runs during construction.
            IDBMSType dbms = getDBMSType();
            if (dbms != null)
            {
                model = dbms.getTableOptionCollectionInstance(getModel(), this);
            }
        }
        
        // Owner and table are set on either path. The result is null only when there is no library
        // and no DBMS type.
        if (model != null)
        {
            model.setOwner(this);
            model.setTable(this);
            model.setShowTableOptions();
        }
        
        return model;
    }
    
    /**
     * Updates the model's default values based on the library associated with
     * this table.  This method should be called whenever a library is changed
     * (e.g., a different {@link ILibrary} associated with this table)
     * or when a library's properties change.
     * 
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws FileNotFoundException
     * @throws RemoteException
     * @throws MdException
     * @throws ServerConnectionException
     * @throws ServiceException
     */
    protected void updateTableOptionDefaults()
    throws IOException, ParserConfigurationException, SAXException,
           FileNotFoundException, RemoteException, MdException,
           ServerConnectionException, ServiceException
    {
        ILibrary library = getLibraryForUseInJob();
        PhysicalTablePromptModelCollection model = getTableOptionCollection();
        
        if (model != null)
        {
            // Defaults are reverted first so that a default inherited from a previous library does
            // not survive when the current library lacks that option. With no library, the
            // reverted defaults are kept.
            model.revertDefaults();
        }
        
        if (library == null || model == null)
        {
            return;
        }
        
        // Library options the collection does not define are skipped. Each applied default fires
        // PhysicalTable:OptionDefaultChanged with the definition and the new value.
        IProperty[] options = library.getOptions();
        
        // check each property from the library to see if the definition exists in
        // the current model -- if it does, then update it
        for (int i = 0; i < options.length; i++)
        {
            IPromptDefinitionValue definition = 
                model.findDefinition(options[i].getPropertyName());
            if (definition != null)
            {
                model.setDefaultValue(options[i].getPropertyName(),
                        options[i].getDefaultValue());
                        // let listeners know about the change in default value
                fireNotifyEvent(new NotifyEvent(this, 
                        1,
                        new ModelEvent(getModel(), this,
                                "PhysicalTable:OptionDefaultChanged", //NON-NLS-1$
                                definition,
                                options[i].getDefaultValue())));
            }
        }
    }
    
    /**
     * Gets the collection of prompt models associated with a table, and
     * shows only those entries that are considered table options when
     * generating code.
     * 
     * @return the prompt collection of table options for this table
     */
    public PhysicalTablePromptModelCollection getTableOptionCollectionForTableOnly()
    {
        PhysicalTablePromptModelCollection model = getTableOptionCollection();
        // This changes the view of the shared collection itself, so every holder sees table
        // options afterward. An option model must exist.
        model.setShowTableOptions();
        return model;
    }

    /**
     * Gets the collection of prompt models associated with this table
     * for both table and transform options.
     * 
     * @param owner transform that is providing this table as an input or output
     * @return the prompt model for a combined list of table and transform
     *     options.
     * @throws IOException 
     * @throws ParserConfigurationException 
     * @throws SAXException 
     * @throws FileNotFoundException 
     * @throws RemoteException 
     * @throws MdException 
     * @throws ServerException 
     */
    public PhysicalTablePromptModelCollection getTableOptionCollectionForTransformTableOnly(
            ITransformTableOptions owner) 
        throws IOException, ParserConfigurationException, SAXException, 
           FileNotFoundException, RemoteException, MdException, ServerException
    {
        PhysicalTablePromptModelCollection tableOptions = getTableOptionCollection();
        // A new wrapper is built on each call, around the table's own collection and the given
        // transform.
        TransformTablePromptModelCollection model = 
            new TransformTablePromptModelCollection(owner, tableOptions);
        model.setTable(this);
        return model;
    }

    /**
     * Sets the collection of prompt models that represents the
     * physical table options.
     *
     * @param modelCollection
     */
    public void setTableOptionCollection
        (PhysicalTablePromptModelCollection modelCollection)
    {
        // Reinstalling the current collection does nothing.
        if (m_optionModel == modelCollection)
        {
            return;
        }
        // The outgoing collection is queued for removal from the repository on the next save. It
        // is queued only once, however often it is swapped out.
        if (m_optionModel != null)
        {
            if (!m_lstDeletedModels.contains(m_optionModel))
            {
                m_lstDeletedModels.add(m_optionModel);
            }
        }
        if (isUndoSupported())
        {
            // The edit holds both collections. Undo calls this setter again with the old one.
            undoableEditHappened(new OptionCollectionUndoable(m_optionModel, modelCollection));
        }
        m_optionModel = modelCollection;
        // A collection that comes back, for example through undo, is taken off the deletion queue
        // so the next save keeps it.
        if (m_lstDeletedModels.contains(m_optionModel))
        {
            m_lstDeletedModels.remove(m_optionModel);
        }

        // null is accepted and leaves the table without options.
        if (m_optionModel != null)
        {
            m_optionModel.setOwner(this);
            m_optionModel.setTable(this);
        }
        // broadcast a model changed event.
        fireModelChangedEvent("PhysicalTable:OptionModelChanged", m_optionModel); //NON-NLS-1$

    }

    /**
     * Builds the set of text-based table options without parenthesis.
     * 
     * @return the table options in a space separated String of text
     */
    public String getTableOptions()
    {
        return getTableOptions(false, null);
    }

    /**
     * Builds the set of text-based table options.
     * 
     * <p>The parenthesis argument should be set to <code>true</code> if this
     * table appears in another statement that will have a table option right
     * after it.
     * 
     * @param parenthesis if <code>true</code> return string will be enclosed
     *        in parenthesis
     * @return the table options in a space separated String of text
     */
    public String getTableOptions(boolean parenthesis)
    {
        return getTableOptions(parenthesis, null);
    }
    
    /**
     * Builds the set of text-based table options based on the visible roles.
     * 
     * <p>The parenthesis argument should be set to <code>true</code> if this
     * table appears in another statement that will have a table option right
     * after it.
     * 
     * @param parenthesis if <code>true</code> return string will be enclosed
     *        in parenthesis
     * @param visibleRoles String containing roles separated by a comma
     * @return the table options in a space separated String of text
     */
    public String getTableOptions(boolean parenthesis, String visibleRoles)
    {
        return getTableOptions(parenthesis, visibleRoles, ""); //NON-NLS-1$
    }

    /**
     * Builds the set of text-based table options based on the visible roles.
     * 
     * <p>The parenthesis argument should be set to <code>true</code> if this
     * table appears in another statement that will have a table option right
     * after it.
     * 
     * @param parenthesis if <code>true</code> return string will be enclosed
     *        in parenthesis
     * @param visibleRoles String containing roles separated by a comma
     * @param additionalTableOptions additional table options appended to the
     *        regular table options
     * @return the table options in a space separated String of text
     */
    public String getTableOptions(boolean parenthesis, String visibleRoles, String additionalTableOptions)
    {
        // Any exception, including an absent option model, yields no base options instead of
        // stopping code generation. Additional options are still appended.
        StringBuffer options = new StringBuffer();
        try
        {
            IPromptModelCollection optionModel = getTableOptionCollection();
            options.append(optionModel.getOptionsString(null, visibleRoles).toString().trim());
        } 
        catch (Exception e)
        {
            // if any exceptions occur then simply not return table options
            // versus causing code generation to stop
        }
        
        if (additionalTableOptions != null && additionalTableOptions.length() > 0)
        {
            // append these table options to the regular table options
            options.append(" " + additionalTableOptions); //NON-NLS-1$
        }

        // Parentheses are added only around a non-empty result. Example: base "compress=yes" plus
        // additional "obs=10" with parenthesis gives "(compress=yes obs=10)".
        if (options.length() > 0 && parenthesis)
        {
            options.insert(0, "(").append(")"); //NON-NLS-1$ //$NON-NLS-2$
        }
        
        return options.toString().trim();
    }
    
    /**
     * Builds the string representation of the read table options without
     * parenthesis.
     * 
     * @return the text-based string representation of the table options
     * @throws CodegenException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws MdException 
     * @throws RemoteException 
     * @throws ServerException 
     */
    public String getReadTableOptions() throws RemoteException, MdException, 
        BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, 
        ServerException
    {
        return getReadTableOptions(false);    
    }

    /**
     * Builds the string representation of the read table options.
     * 
     * <p>The parenthesis argument should be set to <code>true</code> if this
     * table appears in another statement that will have a table option right
     * after it.
     * 
     * @param parenthesis if <code>true</code> return string will be enclosed
     *        in parenthesis
     * @return the text-based string representation of the table options
     * @throws CodegenException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws MdException 
     * @throws RemoteException 
     * @throws ServerException 
     */
    public String getReadTableOptions(boolean parenthesis) throws RemoteException, MdException, 
        BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, 
        ServerException
    {
        String opts = ""; //NON-NLS-1$
        PhysicalTablePromptModelCollection model = getTableOptionCollection();
        // Without an option model the result is the empty string, never null.
        if (model != null)
        {
            opts = model.getReadTableOptionsString(parenthesis).toString().trim();
        }
        
        return opts;
    }

    /**
     * Builds the string representation of the write table options.
     * 
     * @return the text-based string representation of the table options
     * @throws CodegenException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws MdException 
     * @throws RemoteException 
     * @throws ServerException 
     */
    public String getWriteTableOptions() throws RemoteException, MdException, 
        BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, 
        ServerException
    {
        return getWriteTableOptions(false, null);
    }

    /**
     * Gets the write table options for this table, adding the additional table
     * options specified.
     * 
     * @param parenthesis if <code>true</code> return string will be enclosed
     *     in parenthesis
     * @param additionalTableOptions additional table options to add
     * 
     * @return the text-based string representation of the table options
     * @throws CodegenException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws MdException 
     * @throws RemoteException 
     * @throws ServerException 
     */
    public String getWriteTableOptions(boolean parenthesis, String additionalTableOptions) 
        throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException
    {        
        String opts = ""; //NON-NLS-1$
        PhysicalTablePromptModelCollection model = getTableOptionCollection();
        // Without an option model the result is the empty string, never null.
        if (model != null)
        {
            opts = model.getWriteTableOptionsString(parenthesis, additionalTableOptions).toString().trim();
        }
        
        return opts;
    }
    
    /**
     * @see com.ralnoro.etl.models.data.IPhysicalTable#dispose()
     */
    public void dispose()
    {
        // Disposes the active collection and every collection still waiting for deletion. After
        // this the table has no option model.
        super.dispose();
        if (m_optionModel != null)
        {
            m_optionModel.dispose();
            m_optionModel = null;
        }
        IPromptModelCollection[] models = (IPromptModelCollection[])
            m_lstDeletedModels.toArray(new IPromptModelCollection[m_lstDeletedModels.size()]);
        for (int i = 0; i < models.length; i++)
        {
            models[i].dispose();
        }
    }    

    /**
     * Generates code that checks whether this table exists, storing the result
     * in the macro variable <code>etls_tableExist</code>.
     *
     * @param codeSegment the segment to add the code to
     * @return the generated code segment
     * @throws CodegenException 
     * @throws BadLibraryDefinitionException 
     */
    public ICodeSegment genTableExist(ICodeSegment codeSegment) 
        throws CodegenException, BadLibraryDefinitionException
    {
        return genTableExist(codeSegment, "etls_tableExist"); //NON-NLS-1$
    }

    /**
     * Generates code that checks whether this table exists, storing the result
     * in the macro variable named by <code>macroName</code>.
     *
     * @param codeSegment the segment to add the code to
     * @param macroName the name of the macro variable to use for table existence determination
     * @return the generated code segment
     * @throws CodegenException 
     * @throws BadLibraryDefinitionException 
     */
    public ICodeSegment genTableExist(ICodeSegment codeSegment, String macroName) 
        throws CodegenException, BadLibraryDefinitionException
    {
        // build the macro and then call it with the table
        codeSegment.addCommentLine
            (RB.getStringResource("BasePhysicalTable.TableExist.msg.notrans")); //NON-NLS-1$
        // The name uses the segment's server and quoting, never pass-through.
        codeSegment.genTableExist(getFullNameQuotedAsNeeded(codeSegment), null, macroName, false);
        return codeSegment;
    }

    /**
     *  Returns not null columns of this table.
     *
     * @returns not null columns
     */
    public IColumn[] getNotNullCols()
    {
        return getDBMSType().getNotNullCols(this);
    }

    /**
     * Determines the best server that will execute code against this table.  If
     * the table has no client library, the default server is returned.
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     */
    public IServer getServer(IServer defaultServer)
        throws BadLibraryDefinitionException, BadServerDefinitionException
    {
        // Falls back to defaultServer when there is no client library, which includes web stream
        // tables.
        IServer server = defaultServer;
        ILibrary lib = getClientLibrary(defaultServer);
        if (lib != null)
        {
            server = lib.getBestServer(defaultServer);
        }
        
        return server;
    }
    
    /**
     * Determines if the two tables are on the same server.
     * 
     * @param table physical table object to compare against 
     * @return true if the two tables are on the same "server", otherwise false
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     */
    public boolean isTableOnSameServer(IPhysicalTable table, IServer defaultServer) 
        throws BadLibraryDefinitionException, BadServerDefinitionException
    {

        // True when both tables resolve to the same server for defaultServer.
        return ObjectComparator.isEqual(
            getServer(defaultServer), table.getServer(defaultServer));
    }
    
    /**
     * Gets the <code>ILibrary</code> for this table that will be used when
     * generating code.
     * 
     * @param codeSegment code segment containing the information necessary to
     * determine the correct library for code-gen
     * @return the library to be used during code generation
     */
    public ILibrary getClientLibrary(ICodeSegment codeSegment)
        throws BadLibraryDefinitionException
    {
        return getClientLibrary(codeSegment.getCurrentServer());
    }
    
    /**
     * Returns the library associated with a table if and only if the table is
     * such that a full library name is used when a table reference is used in
     * code.  
     * 
     * @return the full library that is associated with a
     * physical table if the physical table requires a full table reference
     * (i.e. libref.tablename)
     */
    public ILibrary getLibraryForUseInJob()
    {
        // if the library is a web service we shouldn't use the library for naming convention
        IDBMSType type = getLibraryDBMSType(getLibrary());
        // Hiding a web stream library here makes every caller treat the table as having no
        // library: no libref, no database schema, no library completeness check.
        if (isWebStreamDataSource(type) || isWebStreamDataTarget(type))
        {
            return null;
        }
        else return getLibrary();
    }
    
    /**
     * Return a SAS library on a client that corresponds to this physical table
     * in a job.
     * 
     * @param iDefaultServer The most likely SAS server that would execute this table
     *   in a job.
     * @return the client library of the table's library, or <code>null</code>
     *   if the table has no library for use in a job
     * @throws BadLibraryDefinitionException 
     */
    public ILibrary getClientLibrary(IServer iDefaultServer)
        throws BadLibraryDefinitionException
    {
        // Null when there is no job library. Otherwise it is the library's own choice for the
        // given server.
        ILibrary lib = getLibraryForUseInJob();
        
        if (lib != null)
        {
            lib = lib.getClientLibrary(iDefaultServer);
        }
        
        return lib;
    }

    public String getLocationType()
    {
        return m_sLocationType;
    }

    public String[] getLocationTypes()
    {
        return new String[]{"None", "Physical"}; //NON-NLS-1$ //NON-NLS-2$
    }

    /**
     * Sets the location type of this table.  There are two valid values for
     * this type, defined at the methods <code>getLocationTypes()</code>:
     * <ol>
     *   <li>The type "None" indicates there is no location associated with this
     *       table; the library is set to <code>null</code>.</li>
     *   <li>The type "Physical" indicates a physical location.</li>
     * </ol>
     * 
     * @see IModel#startCompoundUndoable()
     * @see IModel#endCompoundUndoable()
     * 
     * @param locationType one of the String types returned by the method
     *        <code>getLocationTypes()</code>
     */
    public void setLocationType(String locationType)
    {
        // Valid values come from getLocationTypes, which subclasses can override. Anything else,
        // null included, throws IllegalArgumentException before any state changes.
        List locations = Arrays.asList(getLocationTypes());
        if (!locations.contains(locationType))
        {
            throw new IllegalArgumentException
                ("location type is not valid."); //NON-NLS-1$
        }
        
        if (m_sLocationType.equals(locationType))
        {
            return;
        }
        
        // The type change and the library reset share one compound undo step, so a single undo
        // restores both.
        startCompoundUndoable();
        
        try
        {
            if (isUndoSupported())
            {
                undoableEditHappened(new SetLocationTypeUndoable
                    (m_sLocationType, locationType));
            }
        
            // Set before setLibrary(null). Clearing a non-null library does not call back into
            // setLocationType.
            m_sLocationType = locationType;
            
            // if setting the location type to none, then the library needs to be
            // set to "null"
            if ("None".equals(m_sLocationType)) //NON-NLS-1$
            {
                setLibrary(null);
            }
    
        }
        finally
        {
            endCompoundUndoable();
        }
        // Fired after the compound step closes, and only when the type actually changed.
        fireModelChangedEvent("PhysicalTable:LocationTypeChanged", null); //NON-NLS-1$
    }

    /**
     * Gets the library location for this table.
     * 
     * @return the library of this table
     */
    public ILibrary getLibrary()
    {
        return m_library;
    }

    /**
     * Sets the library location for this table.  A client library is replaced
     * by its server library.
     * 
     * @param lib library to set
     */
    public void setLibrary(ILibrary lib)
    {
        // Identity check only. A client library passed in is swapped for its server library
        // further down, after this check.
        if (m_library == lib)
        {
            return;
        }
       
        startCompoundUndoable();
        
        try
        {
            // The old DBMS type is read before m_library changes. Comparing it with the new type
            // decides whether the option model is rebuilt and whether primary index flags are
            // cleared.
            IDBMSType oldType = getDBMSType();
            if (isUndoSupported())
            {
                // Undo records the library as passed, before the client-to-server swap. Undo and
                // redo call setLibrary again and repeat all derived updates.
                undoableEditHappened(new SetLibraryUndoable(m_library, lib));
            }
            
            if (m_library != null)
            {
                // The table listens to its library so that property changes refresh option
                // defaults in notify. The listener moves with the library.
                m_library.removeNotifyListener(this);
            }

            if (lib != null && lib.isClientLibrary())
            {
                //store the server library instead.
                lib = lib.getServerLibrary();
            }

            // set the PHYSICAL location type if we're setting the
            // library for the first time                
            if (m_library == null)
            {
                // Reached only with a non-null lib, since two nulls return early. A table that
                // gains its first library becomes Physical.
                setLocationType("Physical"); //NON-NLS-1$
            }

            m_library = lib;

            if (m_library != null)
            {
                m_library.addNotifyListener(this);
            }
            
            // Types are compared by reference. A different type object builds a new option model;
            // the same object only refreshes defaults from the new library.
            updateTableOptionModel(oldType, getDBMSType());
            
            // check for index updates
            if (oldType != getDBMSType())
            {
                updateIndexesForDBMSType();
            }
            
            // Listeners see the library change before the schema is synchronized below.
            fireModelChangedEvent("PhysicalTable:LibraryChanged", m_library); //NON-NLS-1$
            
            // update the database schema to the one of the library, or null
            // if there is no library
            setDatabaseSchema(m_library != null ? m_library.getDatabaseSchema() : null);
        }
        finally
        {
            endCompoundUndoable();
        }
    }
    
    /**
     * Update the option model for this table.  If oldType is the same as newType,
     * only the defaults will be updated.  If the old and new types are different,
     * an entirely new table option model will be generated.
     * 
     * @param oldType old DBMS Type (prior to change)
     * @param newType new DBMS Type (new type we're changing to)
     */
    protected void updateTableOptionModel(IDBMSType oldType, IDBMSType newType)
    {
        try
        {
            if (oldType != newType)
            {
                setTableOptionCollection(getOptionModelForTable());
            }
            updateTableOptionDefaults();
        }
        catch (FileNotFoundException e)
        {
            ModelLogger.getDefaultLogger().error("FileNotFoundException", e); //NON-NLS-1$
        }
        catch (ServerConnectionException e)
        {
            ModelLogger.getDefaultLogger().error("ServerConnectionException", e); //NON-NLS-1$
        }
        catch (ServiceException e)
        {
            ModelLogger.getDefaultLogger().error("ServiceException", e); //NON-NLS-1$
        }
        catch (IOException e)
        {
            ModelLogger.getDefaultLogger().error("IOException", e); //NON-NLS-1$
        }
        catch (ParserConfigurationException e)
        {
            ModelLogger.getDefaultLogger().error("ParserConfigurationException", e); //NON-NLS-1$
        }
        catch (SAXException e)
        {
            ModelLogger.getDefaultLogger().error("SAXException", e); //NON-NLS-1$
        }
        catch (MdException e)
        {
            ModelLogger.getDefaultLogger().error("MdException", e); //NON-NLS-1$
        }
    }

    /**
     * Returns true if indexes are supported by the DBMS type of this table.
     * 
     * @return true if indexes are supported, false otherwise
     */
    public boolean hasIndexes()
    {
        return getDBMSType().hasIndexes(this);
    }

    /**
     * Returns true if constraints, including primary keys, can be defined for
     * this table by its DBMS type.
     * 
     * @return <code>true</code> if constraints, including primary keys, can be
     *         defined for tables.
     */
    public boolean hasConstraints()
    {
        return getDBMSType().hasConstraints(this);
    }

    /**
     * Removes a column from this table.
     *
     * @param column Column to remove.
     *
     */
    public void removeColumn(IColumn column)
    {
        // Columns still used by an index, key or foreign key must be taken out of those first, or
        // UnsupportedOperationException is thrown. The check is waived while loadFromOMR runs.
        if (isColumnUsedInConstraint(column) && !m_bInLoad)
        {
            throw new UnsupportedOperationException(
                "Column must be removed from all constraints before it can be removed from table: " //NON-NLS-1$
                + column);
        }
        else
        {
            super.removeColumn(column);
        }
    }

    /**
     * Checks to see if the column is used in any constraint (ie., index or key)
     *
     * @param column column to check to see if it's used in any constraint
     *
     * @return true if the column is used in any index or key.  otherwise, false.
     */
    public boolean isColumnUsedInConstraint(IColumn column)
    {
        // Membership uses List.contains, so the column's equals decides.
        for (int iIndex = 0; iIndex < m_lIndexes.size(); iIndex++)
        {
            IIndex index = (IIndex)m_lIndexes.get(iIndex);
            if (index.getColumnsList().contains(column))
            {
                return true;
            }
        }
        for (int iKey = 0; iKey < m_lKeys.size(); iKey++)
        {
            IKey key = (IKey)m_lKeys.get(iKey);
            if (key.getColumnsList().contains(column))
            {
                return true;
            }
        }
        for (int iForeignKey = 0; iForeignKey < m_lForeignKeys.size(); iForeignKey++)
        {
            IForeignKey key = (IForeignKey)m_lForeignKeys.get(iForeignKey);
            if (key.getColumnsList().contains(column))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an array of indexes associated to this table.
     *
     * @return Indexes associated to this table.
     *
     */
    public IIndex[] getIndexes()
    {
        return (IIndex[])m_lIndexes.toArray(new IIndex[m_lIndexes.size()]);
    }

    /**
     * Returns a list of indexes associated to this table.
     *
     * @return Indexes list associated to this table.
     *
     */
    public List getIndexesList()
    {
        // The live list. Adding or removing here attaches or detaches the index and fires
        // PhysicalTable:IndexAdded or PhysicalTable:IndexRemoved.
        return m_lIndexes;
    }

   /**
    * Returns a list of indexes associated to this table but not identical to primary key.
    *
    * @return Indexes list associated to this table without the primary key duplicates
    *
    */
public List getIndexesNotInPrimaryKey()
 {
      // Works on a copy, so the table's index list is untouched. Iterating backward keeps removals
      // from skipping entries.
      List lIndexes = new ArrayList(getIndexesList());
      IKey key = getPrimaryKey();
      if (key == null)  return lIndexes;
      for (int iIndex = lIndexes.size()-1; iIndex >= 0; iIndex--)
      {
          IIndex index = (IIndex)lIndexes.get(iIndex);
          // Arrays.equals compares position by position. A primary key on (A, B) removes an index
          // on (A, B) but keeps one on (B, A).
          if (Arrays.equals(key.getColumns(), index.getColumns()))
          {
              lIndexes.remove(iIndex);
          }
       }
      return lIndexes;
  }

   /**
	*
	* @return the list of the indexes that are not in the unique keys list.
	*/
	public List getIndexesNotInUniqKeys()
	{
		// The keys list includes the primary key, so indexes that duplicate it are dropped too.
		// Each index is removed at most once, hence the break.
		List indexList = new ArrayList(getIndexesList());
		List keyList = getKeysList();
		int keySize = keyList.size();
		
		for(int i = indexList.size()-1; i >= 0; i--)
		{
			IIndex index = (IIndex)indexList.get(i);
			for(int k = 0; k < keySize; k++)
			{
				IKey tempKey = (IKey)keyList.get(k);
				if(indexMatchesUniqueKey(index, tempKey))
				{
					indexList.remove(i);
					break;
				}
			}
		}
		return indexList;
	}

   /**
	* Compares the column lists of the index and the key and returns true if
	* they are identical.
	*
	* @param uniqKey The unique key to test
	* @param index   The index to test against the key
	*
	* @return boolean <code>true</code> if the two lists are identical.
	* otherwise, returns <code>false</code>
	*/
	public boolean indexMatchesUniqueKey(IIndex index, IKey uniqKey)
	{
		// Order matters: the lists must have the same size and the same column ID at every
		// position.
		if(uniqKey.getColumnsList().size() == index.getColumnsList().size())
		{
			for(int c = 0; c < uniqKey.getColumnsList().size(); c++)
			{
				IColumn col = (IColumn)uniqKey.getColumnsList().get(c);
			
				if(!ObjectComparator.isEqual(col.getID(), ((IColumn)index.getColumnsList().get(c)).getID()))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

    /**
     * Finds if an existing index has matching columns.
     * 
     * @param lColumnsToMatch list of IColumns to find a matching index 
     * @return an IIndex object if so found, otherwise null is returned
     */
    public IIndex getIndexMatchingColumnsList(List lColumnsToMatch)
    {
        List lIndexes = getIndexesList();
        
        for (int i = 0; i < lIndexes.size(); i++)
        {
            IIndex thisIndex = (IIndex)lIndexes.get(i);
            List lIndexColumns = Arrays.asList(((IIndex)lIndexes.get(i)).getColumns());
            if (lIndexColumns.size() == lColumnsToMatch.size())
            {
                // Order does not matter here; every pair of equal IDs is counted. Example: an
                // index on (A, B) matches (B, A) with two matches. Duplicates count each pairing,
                // so (A, A) also matches it. The first matching index wins.
                int totalMatches = 0;
                for (int c = 0; c < lIndexColumns.size(); c++)
                {
                    for (int m = 0; m < lColumnsToMatch.size(); m++)
                    {
                        if (ObjectComparator.isEqual(((IColumn)lIndexColumns.get(c)).getID(), ((IColumn)lColumnsToMatch.get(m)).getID()))
                        {
                            totalMatches++;
                        }
                    }
                }
                if (totalMatches == lColumnsToMatch.size())
                {
                    return thisIndex;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns an array of keys associated to this table.
     *
     * @return Keys associated to this table.
     *
     */
    public IKey[] getKeys()
    {
        return (IKey[])m_lKeys.toArray(new IKey[m_lKeys.size()]);
    }

    /**
     * Returns the primary key for this table.  If no primary key has been defined for the 
     * table <code>null</code> is returned.
     *
     * @return Primary key associated to this table.
     *
     */
    public IKey getPrimaryKey()
    {
        // Returns the first key flagged primary, in list order, or null when there is none.
        for (int iKey = 0; iKey < m_lKeys.size(); iKey++)
        {
            IKey key = (IKey)m_lKeys.get(iKey);
            if (key.isPrimary())
            {
                return key;
            }
        }

        // no key found
        return null;
    }

    /**
     * Returns a list of keys associated to this table.
     *
     * @return Keys list associated to this table.
     *
     */
    public List getKeysList()
    {
        // The live list. Adding or removing here attaches or detaches the key and fires the key
        // events.
        return m_lKeys;
    }

    /**
     * Returns an array of foreign keys associated to this table.
     *
     * @return Foreign keys associated to this table.
     *
     */
    public IForeignKey[] getForeignKeys()
    {
        return
            (IForeignKey[])m_lForeignKeys.toArray(new IForeignKey[m_lForeignKeys.size()]);
    }

    /**
     * Returns a list of foreign keys associated to this table.
     *
     * @return Foreign keys list associated to this table.
     *
     */
    public List getForeignKeysList()
    {
        // The live list. Adding or removing here attaches or detaches the foreign key and fires
        // the foreign key events.
        return m_lForeignKeys;
    }

    /**
     * Returns the database schema associated to this table.
     *
     * @return Database schema associated to this table.
     *
     */
    public IDatabaseSchema getDatabaseSchema()
    {
        // Derived from the job library, not from m_databaseSchema. Web stream tables and tables
        // without a library report null.
        ILibrary lib = getLibraryForUseInJob();
        if (lib != null)
        {
            return lib.getDatabaseSchema();
        }
        return null;
    }

    /**
     * Sets the database schema associated to this table.  If the schema is not
     * <code>null</code>, the library of the schema is set as this table's library.
     *
     * @see IModel#startCompoundUndoable()
     * @see IModel#endCompoundUndoable()
     *
     * @param schema Schema to associate with the table.
     *
     */
		public void setDatabaseSchema(IDatabaseSchema schema)
		{
				if (m_databaseSchema == schema)  return;
        startCompoundUndoable();
        try
        {
          if (isUndoSupported())
          {
            undoableEditHappened(new SetDataBaseSchemaUndoable(m_databaseSchema, schema));
          }
          // This field backs the identity check and undo. getDatabaseSchema reads the schema from
          // the job library instead.
          m_databaseSchema = schema;
          fireModelChangedEvent("PhysicalTable:DatabaseSchemaChanged", m_databaseSchema); //NON-NLS-1$
          if (m_databaseSchema != null)
          {
            // A non-null schema pulls its library in as this table's library; a null schema leaves
            // the library alone. Both changes sit in one compound undo step.
            setLibrary(m_databaseSchema.getLibrary());
          }
        }
        finally
        {
          endCompoundUndoable();
        }
		}
		
    /**
     * Indicates that this table is DBMS view.
     *
     * @return DBMS view indicator.
     *
     */
    public boolean isDBMSView()
    {
        return m_bIsDBMSView;
    }

    /**
     * Specifies this table as DBMS view.
     *
     * @param isDbmsView True if the table is DBMS view, false otherwise.
     *
     */
    public void setDBMSView(boolean isDbmsView)
    {
        // Same pattern for the three flags below: equal values do nothing, undo is recorded before
        // the field changes, and the change event fires after.
        if (m_bIsDBMSView == isDbmsView)
        {
            return;
        }
        if (isUndoSupported())
        {
            undoableEditHappened(new SetDBMSViewUndoable(m_bIsDBMSView, isDbmsView));
        }
        m_bIsDBMSView = isDbmsView;
        fireModelChangedEvent("PhysicalTable:DBMSViewChanged", null); //NON-NLS-1$
    }

        /**
     * Indicates if the table is encrypted.
     * 
     * @return true if this table is set to be encrypted.
     * 
     */
    public boolean isEncrypted()
    {
        return m_bIsEncrypted;
    }

    /**
     * Sets the table's encrypted value.
     * 
     * @param isEncrypted
     *
     */
    public void setEncrypted(boolean isEncrypted)
    {
        if (m_bIsEncrypted == isEncrypted)
        {
            return;
        }
        if (isUndoSupported())
        {
            undoableEditHappened(new SetEncryptedUndoable(m_bIsEncrypted, isEncrypted));
        }
        m_bIsEncrypted = isEncrypted;
        fireModelChangedEvent("PhysicalTable:EncryptedChanged", null); //NON-NLS-1$
    }

    /**
     * Indicates if the table is compressed.
     * 
     * @return true if this table is set to be compressed
     * 
     */
    public boolean isCompressed()
    {
        return m_bIsCompressed;
    }

    /**
     * Sets the table's compression value.
     * 
     * @param isCompressed
     *
     */
    public void setCompressed(boolean isCompressed)
    {
        if (m_bIsCompressed == isCompressed)
        {
            return;
        }
        if (isUndoSupported())
        {
            undoableEditHappened(
                new SetCompressedUndoable(m_bIsCompressed, isCompressed));
        }
        m_bIsCompressed = isCompressed;
        fireModelChangedEvent("PhysicalTable:CompressedChanged", null); //NON-NLS-1$
    }
    
    /**
     * Determines if this table represents a web stream for a source
     * table.
     * 
     * @return if this table represents a web
     * stream for a table as a source.
     */
    public boolean isWebStreamDataSource()
    {
        // The raw library's type is passed in rather than getDBMSType(), because getDBMSType
        // itself depends on these web stream checks.
        return isWebStreamDataSource(getLibraryDBMSType(getLibrary()));
    }
    private boolean isWebStreamDataSource(IDBMSType dbmsType)
    {
        // A source needs four things: web streams are on for the model, the library type is not
        // XML, the table is marked as a web stream, and nothing produces it.
        return getModel().isUsingWebStreams() 
            && !(dbmsType instanceof XMLType)
            && isWebStream() && getProducerTransforms().length == 0;
    }

    /**
     * Determines if this table represents a web stream for a target
     * table.
     * 
     * @return if this table represents a web
     * stream for a table as a target.
     */
    public boolean isWebStreamDataTarget()
    {
        return isWebStreamDataTarget(getLibraryDBMSType(getLibrary()));
    }
    private boolean isWebStreamDataTarget(IDBMSType dbmsType)
    {
        // A target needs the same, except that nothing consumes the table. A table with neither
        // producers nor consumers is both, and the source prefix wins in getSASTableName.
        return getModel().isUsingWebStreams()
        && !(dbmsType instanceof XMLType)
        && isWebStream() && getConsumerTransforms().length == 0;
    }

    /**
     * Returns the SAS name of the table.  This property is most commonly used
     * during SAS code generation.  Web stream prefixes are applied.
     * 
     * @return data set name if DBMS already exists
     */
    public String getSASTableName()
    {
        return getSASTableName(true);
    }

    /**
     * Returns the SAS name of the table.  This property is most commonly used
     * during SAS code generation.
     * 
     * @param useWebStreams indicates whether web streams should be considered when applying the prefix
     * to the table name
     * @return data set name if DBMS already exists
     */
    public String getSASTableName(boolean useWebStreams)
    {
        if (useWebStreams)
        {
            // Source is checked first. Example: stored name "orders" gives "&_SOURCE_orders" for a
            // source and "&_TARGET_orders" for a target.
            if (isWebStreamDataSource())
            {
                return WEB_STREAM_SOURCE_PREFIX + m_sSasTableName;
            }
            else if (isWebStreamDataTarget())
            {
                return WEB_STREAM_TARGET_PREFIX + m_sSasTableName;
            }
            else
            {
                return m_sSasTableName;
            }
        }
        else
        {
            return m_sSasTableName;
        }
    }

    /**
     * Sets the SAS name of the table.  This property is most commonly used
     * during SAS code generation.
     *
     * @param sasName data set name if DBMS already exists
     */
    public void setSASTableName(String sasName)
    {
        // Equal names do nothing. Undo is recorded before the change.
        if (m_sSasTableName.equals(sasName))
        {
            return;
        }
        
        if (isUndoSupported())
        {
            undoableEditHappened(new SetSASTableNameUndoable(m_sSasTableName, sasName));
        }

        m_sSasTableName = sasName;
        fireModelChangedEvent("PhysicalTable:SASTableNameChanged", null); //NON-NLS-1$
    }

    /**
     * Returns the full name of the table, <i>libref.tablename</i>, with any
     * required quoting, using the current server and quoting of the code segment.
     * 
     * @param codeSegment code segment containing the information necessary
     * to determine the full naming convention of a physical table
     * @return full name of table
     * @throws BadLibraryDefinitionException 
     */
    public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment)
        throws BadLibraryDefinitionException
    {
        return getFullNameQuotedAsNeeded(codeSegment, false);
    }

    /**
     * Returns the DBMS full name of the table -- <i>libref.dbmstablename</i>,
     * taking into account quoting and the server associated with this table's
     * library.
     * 
     * @param codeSegment code segment containing the information necessary
     * to determine the full naming convention of a physical table
     * @param passthru <code>true</code> if we are in passthru mode, 
     *        <code>false</code> otherwise
     * @return full name of table
     * @throws BadLibraryDefinitionException 
     */
    public String getFullNameQuotedAsNeeded(
        ICodeSegment codeSegment, boolean passthru)
        throws BadLibraryDefinitionException
    {
        return getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(),
            codeSegment.isQuoting(), passthru);
    }

    /**
     * Returns the name of the table with any required quoting.  In passthrough
     * mode, the name will be in the format <i>schemaname.tableName</i>.
     * 
     * @param currentServer the server of the job
     * @param environmentQuoting if we are inside of an environment of quoting
     * @param passthru if we are in passthru mode
     * 
     * @return the full name of the table in the format <i>schemaname.tableName</i>
     *         if passthru is on or <i>libref.tablename</i> if passthru is off
     * @throws BadLibraryDefinitionException
     */
    public String getFullNameQuotedAsNeeded(IServer currentServer,
        boolean environmentQuoting, boolean passthru)
        throws BadLibraryDefinitionException
    {
        return getFullNameQuotedAsNeeded(currentServer, environmentQuoting, passthru, true, ""); //NON-NLS-1$
    }

    /**
     * Returns the name of the table with any required quoting.  In passthrough
     * mode, the name will be in the format <i>schemaname.tableName</i>.
     * 
     * @param currentServer the server of the job
     * @param environmentQuoting if we are inside of an environment of quoting
     * @param passthru if we are in passthru mode
     * @param quoteAsRequired if we should add quotes to the DBMS name where
     *        supported
     * @param dbmsNamePrefix a prefix put before the DBMS table name; ignored
     *        if empty or a single blank
     * @return the full name of the table in the format <i>schemaname.tableName</i>
     *         if passthru is on or <i>libref.tablename</i> if passthru is off
     * @throws BadLibraryDefinitionException
     */
    public String getFullNameQuotedAsNeeded(IServer currentServer,
        boolean environmentQuoting, boolean passthru, boolean quoteAsRequired, String dbmsNamePrefix)
        throws BadLibraryDefinitionException
    {
        // Web stream tables return the prefixed SAS name alone, with no libref, schema or quoting.
        String tableName = getSASTableName();
        
        if (!isWebStreamDataSource() && !isWebStreamDataTarget())
        {
            // Other tables start from the DBMS name. The prefix is skipped when it is empty or a
            // single blank.
            tableName = getDBMSTableName(passthru);
            
            // if the DBMS name prefix is used, put it before the tableName
            if (dbmsNamePrefix != null && dbmsNamePrefix.length() > 0 && !dbmsNamePrefix.equals(" ")) 
            {
                tableName = dbmsNamePrefix + tableName;
            }
            // Quoting happens only when both the environment and the caller ask for it.
            tableName = DBMSNamesUtil.getQuotedName(
                tableName, this, environmentQuoting && quoteAsRequired, passthru);
            // Case folding applies only in pass-through and only to unquoted tables, and it
            // happens after quoting. "U" uppercases, "L" lowercases, and any other value leaves
            // the name as it is.
            if (passthru && !isQuoted())
            {
                String action = getUnquotedTableAction();
                
                if (action.equals("U")) //NON-NLS-1$
                {
                    tableName = tableName.toUpperCase();
                }
                else if (action.equals("L")) //NON-NLS-1$
                {
                    tableName = tableName.toLowerCase();
                }
            }
        
            // In pass-through, the name is qualified by the schema when the DBMS type reports a
            // non-blank one; otherwise it stays bare. Example: schema "SALES" with action "U"
            // turns "Orders" into "SALES.ORDERS".
            if (passthru)
            {
                String schema = getDBMSType().getSchemaName(currentServer, this, quoteAsRequired);
                if (schema != null && schema.trim().length() > 0)
                {
                    tableName = schema.trim() + "." + tableName;  //NON-NLS-1$
                }
            }
            else
            {            
                // Outside pass-through, the libref of the client library for the current server
                // qualifies the name, or "work" when there is none. Example: "mylib.Orders", or
                // "work.Orders".
                String libref = "work"; //NON-NLS-1$
                ILibrary lib = getClientLibrary(currentServer);
                if (lib != null)
                {
                    libref = lib.getLibref();
                }
                
                tableName = libref.trim() + "." + tableName; //NON-NLS-1$
            }
        }

        return tableName;
    }

    /**
     * Returns a string constant corresponding to special unquoted table name
     * handling.
     * 
     * @return "U" for force to upper and "L" for force to lower.  Anything else
     * causes no action to execute.
     */
    protected String getUnquotedTableAction()
    {
        return getDBMSType().getUnquotedTableNameAction();
    }

    /**
     * Returns the full SAS name of the table in the following format:
     * <i>work.sas_table_name</i>.
     * 
     * @return full SAS name of the table
     */
    public String getWorkTableName(IServer currentServer, boolean envQuoting)
        throws CodegenException, BadLibraryDefinitionException
    {
        String oldName =
            getFullNameQuotedAsNeeded(currentServer, envQuoting, false);
        String newName = null;
        
        // Anything before the first '.' is replaced by work, unless the name already starts with
        // WORK. in any letter case. Example: "mylib.orders" gives "work.orders". A name with no
        // '.' is kept whole, so "&_SOURCE_orders" gives "work.&_SOURCE_orders".
        if (!oldName.toUpperCase().startsWith("work".toUpperCase() + '.')) //NON-NLS-1$
        {
            newName = "work." + //NON-NLS-1$
                oldName.substring(oldName.indexOf('.') + 1);
        }
        else
        {
            newName = oldName;
        }
        
        return newName;
    }
    
    /**
     * Generates SAS code for a PROC DOWNLOAD for this <code>IPhysicalTable</code>.
     * 
     * @param tableOptions the transform table options information for this table.
     *          In some cases this may be <code>null</code>.
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     * @see com.ralnoro.etl.models.job.ITransformTableOptions
     */
    public StringBuffer getDownloadCode(IServer currentServer,
              boolean envQuoting, ITransformTableOptions tableOptions)
      throws RemoteException, MdException, BadLibraryDefinitionException,
          BadServerDefinitionException, CodegenException, ServerException
    {
        return getDownloadCode(currentServer, envQuoting, -1, tableOptions);
    }

    /**
     * Generates SAS code for a PROC DOWNLOAD for this <code>IPhysicalTable</code>.
     * 
     * @param numberRowsToDownload the number of rows to download, or -1 if no limit (ex. TAKE function)
     * @param tableOptions the transform table options information for this table.
     *          In some cases this may be <code>null</code>.
     *
     */
    public StringBuffer getDownloadCode(IServer currentServer,
                                        boolean envQuoting,
                                        int numberRowsToDownload,
                                        ITransformTableOptions tableOptions)
            throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException
    {
        StringBuffer code = new StringBuffer();

        // Quoted tables need validvarname=any around the step, and it is reset after run.
        if (isQuoted())
        {
            code.append(CodeSegment.getValidvarnameOptionAny(true));
        }

        code.append("proc download data = ") //NON-NLS-1$
            .append(getFullNameQuotedAsNeeded(currentServer, envQuoting, false));
        // Transform table options, when given, replace the table's own read options.
        String readTableOptions = tableOptions != null 
            ? tableOptions.getTableOptions(false, null)
            : getReadTableOptions(false);
            
        // -1 means no limit; 0 and above add obs=. Example: options "compress=yes" with 100 rows
        // give "(compress=yes obs = 100)" right after the data= name.
        if (numberRowsToDownload > -1)
        {
            code.append("("); //NON-NLS-1$

            if (readTableOptions != null && readTableOptions.length() > 0)
            {
                code.append(readTableOptions).append(" "); //NON-NLS-1$
            }

            code.append("obs = ").append(numberRowsToDownload); //NON-NLS-1$

            code.append(")"); //NON-NLS-1$
        }
        else
        {
            if (readTableOptions != null && readTableOptions.length() > 0)
            {
                code.append("(").append(readTableOptions).append(")"); //NON-NLS-1$ //$NON-NLS-2$
            }
        }

        code.append("\n"); //NON-NLS-1$
        // The output always goes to the WORK table of the same name.
        code.append("   ").append("out = ") //NON-NLS-1$ //$NON-NLS-2$
            .append(getWorkTableName(currentServer, envQuoting));
        code.append(";\n"); //NON-NLS-1$
        code.append("run;\n\n"); //NON-NLS-1$

        if (isQuoted())
        {
            code.append(CodeSegment.getValidvarnameOptionReset());
        }

        return code;
    }

    /**
     * Generates SAS code for a PROC DOWNLOAD for this <code>IPhysicalTable</code>.
     * <p>All of the inbound transform tables needed for this macro should
     * be properly set and available.</p>
     * 
     * @param codeSegment the segment to add the code to
     * @return the generated code segment
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     * @see com.ralnoro.etl.models.job.ITransformTableOptions#getTableOptions(boolean, String)
     */
    public ICodeSegment genDownloadCode(ICodeSegment codeSegment,
                 ITransformTableOptions tableOptions)
       throws RemoteException, MdException, BadLibraryDefinitionException,
              BadServerDefinitionException, CodegenException, ServerException
    {
        return genDownloadCode(codeSegment, -1, tableOptions);
    }

    /**
     * Generates SAS code for a PROC DOWNLOAD for this <code>IPhysicalTable</code>.
     * <p>All of the inbound transform tables needed for this macro should
     * be properly set and available.</p>
     * 
     * @param codeSegment the segment to add the code to
     * @param numberRowsToDownload the number of rows to download, or -1 if no limit (ex. TAKE function)
     * @return the generated code segment
     *
     */
    public ICodeSegment genDownloadCode(ICodeSegment codeSegment,
                                        int numberRowsToDownload,
                                        ITransformTableOptions tableOptions)
            throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException
    {
        
        return codeSegment.addSourceCode(getDownloadCode(codeSegment.getCurrentServer(), codeSegment.isQuoting(),
                numberRowsToDownload, tableOptions));
    }

    /**
     * Generates SAS code for a PROC UPLOAD for this <code>IPhysicalTable</code>.
     * <p>All of the outbound transform tables needed for this macro should
     * be properly set and available.</p>
     * 
     * @param tableOptions the transform table options information for this table.
     *          In some cases this may be <code>null</code>.
     * @return the generated code
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     * @see com.ralnoro.etl.models.job.ITransformTableOptions#getTableOptions(boolean, String)
     */
    public StringBuffer getUploadCode(IServer currentServer,
              boolean quotes, ITransformTableOptions tableOptions)
      throws RemoteException, MdException, BadLibraryDefinitionException,
          BadServerDefinitionException, CodegenException, ServerException
    {
        return getUploadCode(currentServer, quotes, -1, tableOptions);
    }

    /**
     * Generates SAS code for a PROC UPLOAD for this <code>IPhysicalTable</code>.
     * <p>All of the outbound transform tables needed for this macro should
     * be properly set and available.</p>
     * 
     * @param numberRowsToUpload the number of rows to upload, or -1 if no limit (ex. TAKE function)
     * @param tableOptions the transform table options information for this table.
     *          In some cases this may be <code>null</code>.
     *
     */
    public StringBuffer getUploadCode(IServer currentServer,
                                      boolean envQuoting,
                                      int numberRowsToUpload,
                                      ITransformTableOptions tableOptions)
            throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException
    {

        // Same layout as getDownloadCode: the read options, the optional obs= limit, and an out=
        // name in WORK.
        StringBuffer code = new StringBuffer();

        if (isQuoted())
        {
            code.append(CodeSegment.getValidvarnameOptionAny(true));
        }

        code.append("proc upload data = ") //NON-NLS-1$
            .append(getFullNameQuotedAsNeeded(currentServer, envQuoting, false));
        String readTableOptions = tableOptions != null 
            ? tableOptions.getTableOptions(false, null)
            : getReadTableOptions(false);
            
        if (numberRowsToUpload > -1)
        {
            code.append("("); //NON-NLS-1$

            if (readTableOptions != null && readTableOptions.length() > 0)
            {
                code.append(readTableOptions).append(" "); //NON-NLS-1$
            }

            code.append("obs = ").append(numberRowsToUpload); //NON-NLS-1$

            code.append(")"); //NON-NLS-1$
        }
        else
        {
            if (readTableOptions != null && readTableOptions.length() > 0)
            {
                code.append("(").append(readTableOptions).append(")"); //NON-NLS-1$ //$NON-NLS-2$
            }
        }

        code.append("\n"); //NON-NLS-1$
        code.append("   ").append("out = ") //NON-NLS-1$ //$NON-NLS-2$
            .append(getWorkTableName(currentServer, envQuoting));
        code.append(";\n"); //NON-NLS-1$
        code.append("run;\n\n"); //NON-NLS-1$

        if (isQuoted())
        {
            code.append(CodeSegment.getValidvarnameOptionReset());
        }

        return code;
    }

    /**
     * Generates SAS code for a PROC UPLOAD for this <code>IPhysicalTable</code>.
     * <p>All of the outbound transform tables needed for this macro should
     * be properly set and available.</p>
     * 
     * @param codeSegment the segment to add the code to
     * @param tableOptions the transform table options information for this table.
     *          In some cases this may be <code>null</code>.
     * @return the generated code segment
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     * @see com.ralnoro.etl.models.job.ITransformTableOptions#getTableOptions(boolean, String)
     */
    public ICodeSegment genUploadCode(ICodeSegment codeSegment,
        ITransformTableOptions tableOptions)
        throws RemoteException, MdException, 
            BadLibraryDefinitionException, BadServerDefinitionException, 
            CodegenException, ServerException
    {
        return genUploadCode(codeSegment, -1, tableOptions);
    }

    /**
     * Generates SAS code for a PROC UPLOAD for this <code>IPhysicalTable</code>.
     * <p>All of the outbound transform tables needed for this macro should
     * be properly set and available.</p>
     * 
     * @param codeSegment the segment to add the code to
     * @param numberRowsToUpload the number of rows to upload, or -1 if no limit (ex. TAKE function)
     * @param tableOptions the transform table options information for this table.
     *          In some cases this may be <code>null</code>.
     * @return the generated code segment
     * @see com.ralnoro.etl.models.job.ITransformTableOptions#getTableOptions(boolean, String)
     */
    public ICodeSegment genUploadCode(ICodeSegment codeSegment,
                                      int numberRowsToUpload,
                                      ITransformTableOptions tableOptions)
            throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException
    {

        return codeSegment.addSourceCode(getUploadCode(codeSegment.getCurrentServer(),
            codeSegment.isQuoting(), numberRowsToUpload, tableOptions));
    }

    /**
     * Returns the name of the table as a String.
     * 
     * @return the name of the table as a String
     */
    public String getTableName()
    {
        return getTableName(isQuoted());
    }

    /**
     * Returns the name of the table as a String with the option of quoting.
     * 
     * @param quotes
     * @param passthru Whether this is in passthrough mode
     * @return the name of the table as a String
     */
    public String getTableName(boolean quotes, boolean passthru)
    {
        // Starts from the SAS name, with any web stream prefix, rather than the DBMS name. Here
        // case folding comes before quoting.
        String tableName = getSASTableName();
        if (passthru && !isQuoted())
        {
            String action = getUnquotedTableAction();
            if ("U".equals(action)) //NON-NLS-1$
            {
                tableName = tableName.toUpperCase();
            }
            else if ("L".equals(action)) //NON-NLS-1$
            {
                tableName = tableName.toLowerCase();
            }
        }
        return DBMSNamesUtil.getQuotedName
            (tableName, this, quotes, passthru);
    }
    
    /**
     * Returns the name of the table as a String with the option of quoting.
     * Passthru mode will not be used.
     * 
     * @param quotes indicates if the name of the table will be quoted if 
     * it is a name requiring quotes
     * @return the name of the table as a String
     */
    public String getTableName(boolean quotes)
    {
    	return getTableName(quotes, false);
    }
    
    /**
     * Gets the name of the table as it is defined in the DBMS.
     * 
     * @param passthru indicates if the library name prefix and quoting
     *        should be used in the table name
     * @return the name of the table as it is defined in the DBMS
     */
    public String getDBMSTableName(boolean passthru)
    {
        // The library is null for web stream tables and for tables without a library; the DBMS
        // type handles that case.
        ILibrary library = getLibraryForUseInJob();
        String tableName = getSASTableName();

        return getDBMSType().getDBMSTableName(library, tableName, passthru);
    }

    /**
     * In specialty cases, if no library is defined, it could
     * really mean that the table is incomplete.  For web stream tables this
     * method returns <code>false</code>.
     * 
     * @return true if no libref result indicates that the table is incomplete.
     *         False otherwise.  The default value will be <code>true</code>.
     */
    public boolean doesNoLibraryMeanIncomplete()
    {
        // if the library is a web service data element, then we shouldn't use the library for naming convention
        // return false so we'll still be labeled "complete".
		IDBMSType type = getLibraryDBMSType(getLibrary());
        // Web stream tables count as complete without a library.
        if (isWebStreamDataSource(type) || isWebStreamDataTarget(type))
        {
            return false;
        }
        
        return true;
    }

    
    /**
     * Indicates if warnings exists for this table
     * 
     * @return true if warnings exists, false otherwise
     */
    public boolean hasWarnings()
    {
    	boolean warn = super.hasWarnings();
    	if (warn)
    	{
    		return warn;
    	}
    	
    	// if this is a view and constraints exists, warn user since the
    	// code cannot be generated
    	if (isView() && (getIndexes().length > 0 || getKeys().length > 0 ||
    				     getForeignKeys().length > 0))
    	{
    		return true;
    	}
    	
		return false;
    }
    
    /**
     * Gets the warnings associated with this table.
     * 
     * @return a list of string warning messages; an empty list indicates that
     * there are no warnings associated with this table
     */
    public List getWarnings()
    {
    	List warnings = super.getWarnings();
    	
        // if this is a view and constraints exists, warn user since the
        // code cannot be generated
        if (isView() && (getIndexes().length > 0 || getKeys().length > 0 ||
                         getForeignKeys().length > 0))
        {
            // this message is a more customized message for this type of warning
            warnings.add(MessageFormat.format(RB.getStringResource("BasePhysicalTable.ViewHasIndexesOrKeys.txt"), getName())); //NON-NLS-1$
        }
    	
    	return warnings;
    }
    
    /**
     * Checks to determine if a table is complete.
     *
     * <p>A physical table is deemed to be complete when the following conditions are met.</p>
     * <ol>
     *   <li>The library associated with the table, if any, is complete.</li>
     *   <li>A library is associated with the table, unless no library does not
     *       mean incomplete.</li>
     *   <li>All indexes are complete.</li>
     *   <li>All keys are complete.</li>
     *   <li>All foreign keys are complete.</li>
     * </ol>
     *
     * @return <code>true</code> is the table is complete.  <code>false</code> is returned if
     *  any of the validation listed above has failed.
     */
    public boolean isComplete()
    {
        // validate that the library is okay
        ILibrary lib = getLibraryForUseInJob();
        // getReasonsIncomplete runs the same checks and must stay in step with this method. Here
        // the first failure returns.
        if (lib != null)
        {
            if (!lib.isComplete())
            {
                return false;
            }
        }
        
        // Having no library makes the table incomplete unless it is a web stream table.
        if (doesNoLibraryMeanIncomplete())
        {
            if (lib == null)
            {
                return false;
            }
        }

        IIndex[] indexes = getIndexes();
        IKey[] keys = getKeys();
        IForeignKey[] foreignKeys = getForeignKeys();

        // look for indexes that might be incomplete
        for (int i = 0; i < indexes.length; i++)
        {
            if (!indexes[i].isComplete())
            {
                return false;
            }
        }
        // look for keys that might be incomplete
        for (int i = 0; i < keys.length; i++)
        {
            if (!keys[i].isComplete())
            {
                return false;
            }
        }
        // look for foreign keys that might be incomplete
        for (int i = 0; i < foreignKeys.length; i++)
        {
            if (!foreignKeys[i].isComplete())
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Determines the reasons this table is incomplete by checking the
     * associated library, indexes and keys.
     * 
     * @return a list of <code>String</code> objects that describe
     * the reasons this table is considered incomplete; if the table is
     * not incomplete, then an empty list is returned
     */
    public List getReasonsIncomplete()
    {
        // Collects every reason instead of stopping at the first. The list is empty when the table
        // is complete.
        List reasons = new ArrayList();
        
        // validate that the library is okay
        ILibrary lib = getLibraryForUseInJob();
        if (lib != null)
        {
            reasons.addAll(lib.getReasonsIncomplete());
        }
        
        if (doesNoLibraryMeanIncomplete())
        {
            if (lib == null)
            {
                reasons.add(MessageFormat.format(RB.getStringResource("BasePhysicalTable.TableRequiresLibrary.txt"), getName())); //NON-NLS-1$
            }
        }

        IIndex[] indexes = getIndexes();
        IKey[] keys = getKeys();
        IForeignKey[] foreignKeys = getForeignKeys();

        // look for indexes that might be incomplete
        for (int i = 0; i < indexes.length; i++)
        {
            reasons.addAll(indexes[i].getReasonsIncomplete());
        }
        // look for keys that might be incomplete
        for (int i = 0; i < keys.length; i++)
        {
            reasons.addAll(keys[i].getReasonsIncomplete());
        }
        // look for foreign keys that might be incomplete
        for (int i = 0; i < foreignKeys.length; i++)
        {
            reasons.addAll(foreignKeys[i].getReasonsIncomplete());
        }
        
        return reasons;
    }

    /**
     * Determines if the table is remote to the server or not, based on the
     * code generation library of this table.
     * 
     * @param currentServer the server that would be used by this
     * application
     * @return true if the table is remote to the server, otherwise false
     * @throws BadLibraryDefinitionException 
     * @throws BadServerDefinitionException
     */
    public boolean isRemoteToServer(IServer currentServer)
    	throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        // Without a code generation library the table counts as local.
        ILibrary clientLibrary = getCodeGenLibrary(currentServer);
        if (clientLibrary != null)
        {
        	return clientLibrary.isRemoteToServer(currentServer);
        }

        return false;
    }

    /**
     * Generates code to establish an access path to this physical table.
     * 
     * @param codeSegment the segment to add the code to
     * @return the generated code segment
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public ICodeSegment genAccessPath(ICodeSegment codeSegment)
        throws MdException, RemoteException, BadServerDefinitionException, 
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return genAccessPath(codeSegment, true, null);
    }

    /**
     * Generates code to establish an access path to this physical table.
     * 
     * @param codeSegment the segment to add the code to
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated code segment
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public ICodeSegment genAccessPath(ICodeSegment codeSegment,
                ITransformTableOptions tableOptions)
        throws MdException, RemoteException, BadServerDefinitionException, 
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return genAccessPath(codeSegment, true, tableOptions);
    }

    /**
     * Generates code to establish an access path to this physical table.
     * 
     * @param codeSegment the segment to add the code to
     * @param generateStatusMacros if <code>true</code> then status macros will
     * be generated as part of the access path, otherwise they will not
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated code segment
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public ICodeSegment genAccessPath(ICodeSegment codeSegment,
                boolean generateStatusMacros, ITransformTableOptions tableOptions)
        throws MdException, RemoteException, BadServerDefinitionException, 
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return genAccessPath
            (codeSegment, generateStatusMacros, -1, tableOptions);
    }

    /**
     * Generates code to establish an access path to this physical table.
     * 
     * @param codeSegment the segment to add the code to
     * @param generateStatusMacros if <code>true</code> then status macros will
     * be generated as part of the access path, otherwise they will not
     * @param numberRowsDownload number of rows to download.  If -1, then
     * no OBS table option will be added.
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated code segment
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public ICodeSegment genAccessPath(ICodeSegment codeSegment,
               boolean generateStatusMacros, int numberRowsDownload,
                    ITransformTableOptions tableOptions)
        throws MdException, RemoteException, BadServerDefinitionException, 
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return genAccessPath(codeSegment, generateStatusMacros, 
            numberRowsDownload, null, tableOptions);
    }

    /**
     * Generates code to establish an access path to this physical table.
     * 
     * @param codeSegment the segment to add the code to
     * @param generateStatusMacros if <code>true</code> then status macros will
     * be generated as part of the access path, otherwise they will not
     * @param numberRowsDownload number of rows to download.  If -1, then
     * no OBS table option will be added.
     * @param additionalRemoteMacros a map of named code segments that should be
     * generated along with the remote macro
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated code segment
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public ICodeSegment genAccessPath(ICodeSegment codeSegment,
               boolean generateStatusMacros, int numberRowsDownload,
               Map additionalRemoteMacros, ITransformTableOptions tableOptions)
        throws MdException, RemoteException, BadServerDefinitionException, 
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return genAccessPath(codeSegment, generateStatusMacros,
            numberRowsDownload, additionalRemoteMacros, false, false, tableOptions);
    }
    
    /** 
     * Generates code to establish an access path to this physical table.
     * 
     * @param codeSegment the segment to add the code to
     * @param generateStatusMacros if <code>true</code> then status macros will
     * be generated as part of the access path, otherwise they will not
     * @param numberRowsDownload number of rows to download.  If -1, then
     * no OBS table option will be added.
     * @param additionalRemoteMacros a map of named code segments that should be
     * generated along with the remote macro
     * @param generatePerformanceStatistics a boolean that if <code>true</code>
     * generates performance statistics
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated code segment
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
        public ICodeSegment genAccessPath(ICodeSegment codeSegment,
                   boolean generateStatusMacros, int numberRowsDownload,
                   Map additionalRemoteMacros,
                   boolean generatePerformanceStatistics, 
                   boolean generateTablePerformanceStatistics, ITransformTableOptions tableOptions)
            throws MdException, RemoteException, BadServerDefinitionException, 
                BadLibraryDefinitionException, CodegenException, ServerException
        {
        return codeSegment.addSourceCode(
                getAccessPath(
                        codeSegment.getCodeGenerationEnvironment(),
                        generateStatusMacros,
                        numberRowsDownload,
                        additionalRemoteMacros,
                        generatePerformanceStatistics,
                        generateTablePerformanceStatistics, tableOptions));
        }
    
    /**
     * Returns code to establish an access path to this physical table.
     * 
     * @param environment the code generation environment associated with
     *   this code generation
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated SAS code
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
        ITransformTableOptions tableOptions)
        throws RemoteException, MdException, BadServerDefinitionException,
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return getAccessPath(environment, true, tableOptions);
    }

    /**
     * Returns code to establish an access path to this physical table.
     * 
     * @param environment the code generation environment associated with
     *   this code generation
     * @param generateStatusMacros if <code>true</code>, generate code
     *   for capturing status if running against a remote server
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated SAS code
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
                boolean generateStatusMacros, ITransformTableOptions tableOptions)
        throws RemoteException, MdException, BadServerDefinitionException,
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return getAccessPath(environment, generateStatusMacros, -1, tableOptions);
    }

    /**
     * Returns code to establish an access path to this physical table.
     * 
     * @param environment the code generation environment associated with
     *   this code generation
     * @param generateStatusMacros if <code>true</code>, generate code
     *   for capturing status if running against a remote server
     * @param numberRowsToDownload the number of rows to download (sets
     *   the OBS data set option) or -1
     * @param tableOptions transform table options to apply to code generated by this table
     * @return the generated SAS code
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
                           boolean generateStatusMacros,
                           int numberRowsToDownload,
                           ITransformTableOptions tableOptions)
            throws RemoteException, MdException, BadServerDefinitionException,
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return getAccessPath(environment, generateStatusMacros,
            numberRowsToDownload, null, tableOptions);
    }

    /**
     * Returns code to establish an access path to this physical table.
     * 
     * @param environment the code generation environment associated with
     *   this code generation
     * @param generateStatusMacros if <code>true</code>, generate code
     *   for capturing status if running against a remote server
     * @param numberRowsToDownload the number of rows to download (sets
     *   the OBS data set option) or -1
     * @param tableOptions transform table options to apply to code generated by this table
     * @param additionalRemoteMacros a map of named code segments that should be
     * generated along with the remote macro
     * @return the generated SAS code
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
                           boolean generateStatusMacros,
                           int numberRowsToDownload,
                           Map additionalRemoteMacros,
                           ITransformTableOptions tableOptions)
            throws RemoteException, MdException, BadServerDefinitionException,
            BadLibraryDefinitionException, CodegenException, ServerException
    {
        return getAccessPath(environment, generateStatusMacros, 
                numberRowsToDownload, 
                additionalRemoteMacros, 
                false, false, tableOptions);
    }
    
    /**
     * Returns code to establish an access path to this physical table.  If the
     * library is remote to the current server, the table is downloaded to the
     * work library and the libref is assigned to work.
     * 
     * @param environment the code generation environment associated with
     *   this code generation
     * @param generateStatusMacros if <code>true</code>, generate code
     *   for capturing status if running against a remote server
     * @param numberRowsToDownload the number of rows to download (sets
     *   the OBS data set option) or -1
     * @param tableOptions transform table options to apply to code generated by this table
     * @param additionalRemoteMacros a map of named code segments that should be
     * generated along with the remote macro
     * @param generatePerformanceStatistics a boolean that if <code>true</code>
     * generates performance statistics
     * @return the generated SAS code
     * @throws RemoteException
     * @throws MdException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws CodegenException
     * @throws ServerException 
     */
    public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
            boolean generateStatusMacros,
            int numberRowsToDownload,
            Map additionalRemoteMacros,
            boolean generatePerformanceStatistics, 
            boolean generateTablePerformanceStatistics, ITransformTableOptions tableOptions)
            throws RemoteException, MdException, BadServerDefinitionException,
            BadLibraryDefinitionException, CodegenException, ServerException 
    {
        // start with the default parameter code
        ICodeSegment codeSegment = new CodeSegment(environment, this);
        // Default parameter code is always emitted. A web stream table, or a table with no usable
        // library, returns this code and nothing else.
        getGeneratedDefaultParameterCode(codeSegment);
        
        ILibrary lib = getLibraryForUseInJob();

        // Web stream tables and tables without a job library stop here. They need no libref and no
        // transfer.
        if (lib != null && !isWebStreamDataSource() && !isWebStreamDataTarget())
        {            
            ILibrary clientLibrary = getCodeGenLibrary(environment.getCurrentServer());
            // There may be no client library for the current server. In that case no access path
            // is generated. When there is one, its own access path is generated before any
            // transfer code.
            if (clientLibrary != null)
            {
                // access path should always be created
                clientLibrary.genAccessPath(codeSegment,
                        generateStatusMacros, 
                        additionalRemoteMacros, 
                        generatePerformanceStatistics, 
                        generateTablePerformanceStatistics, !isWebStream()); 

                // When the library is on another server, the rest of this block builds a remote
                // submit. It downloads the table into WORK and then points the local libref at
                // WORK. Because the download target is work.<table>, later code that names
                // libref.<table> reads the downloaded copy.
                if (clientLibrary.isRemoteToServer(environment.getCurrentServer()))
                {
                    // The server chosen for the library decides which connection is used. A server
                    // with no connect client cannot reach the data, so that case throws
                    // BadServerDefinitionException naming the server.
                    IServer libServer = clientLibrary.getBestServer(environment.getCurrentServer());           
                    ISASClientConnection conn = libServer.getConnectClient();
                    if (conn == null)
                    {
                        throw new BadServerDefinitionException(MessageFormat.format(RB.getStringResource(
                                "Connect.MissingConnection.txt"), new String[]{libServer.getName()}));  //NON-NLS-1$
                    }                    
                    if (conn != null)
                    {
                    	// generate an access code if it's not already created on the signon cache.
                    	if (!environment.isOnSignonCache(libServer))
                    	{
                    		// The environment records which servers already have sign-on code in
                    		// this job. Access code is emitted once per server, so several tables
                    		// on the same server do not sign on again.
                    		conn.genAccessCode(codeSegment);
                    		environment.addToSignonCache(libServer);
                    	}

                        if (generateStatusMacros)
                        {
                            // Status setup is emitted before the submit block. The &syserr and
                            // &syslibrc calls generated inside the block rely on it.
                            codeSegment.genReturnCodeRemoteSetup(conn, additionalRemoteMacros, false);
                        }
                        
                        // Emitted ahead of the submit block, with the host name of the connection.
                        codeSegment.genRemoteMacroVariablesSetup(
                                environment.getRemoteMacroVariables(),
                                conn.getHostName(), true);
                        
                        // create remote macro that has implicit download
                        // generate a delete work table first
                        codeSegment.genTableDelete(getWorkTableName(
                                environment.getCurrentServer(), 
                                codeSegment.isQuoting()));

                        // The WORK copy is deleted first because the download writes to that exact
                        // name. sysrputsync = yes makes values returned with %sysrput available
                        // locally right away.
                        conn.genStartSubmit("sysrputsync = yes", codeSegment, generateStatusMacros, //NON-NLS-1$
                            generatePerformanceStatistics, generateTablePerformanceStatistics);

                        codeSegment.indent();
                        // The download sits inside the macro named by REMOTE_MACRO_NAME. The macro
                        // is defined and then called within the same submit block, one indent
                        // level deeper than the submit body.
                        codeSegment.addSourceCode("%macro ").addSourceCode(REMOTE_MACRO_NAME) //NON-NLS-1$
                            .addSourceCode("; \n"); //NON-NLS-1$
                        codeSegment.indent();
                        codeSegment.addSectionComment
                            (RB.getStringResource("Transfer.ImplicitComment.msg.txt")); //NON-NLS-1$
                        // The row limit and the transform table options become the obs= and data
                        // set options of the download.
                        genDownloadCode(codeSegment, numberRowsToDownload, tableOptions);

                        if (generateStatusMacros)
                        {
                            // &syserr is captured right after the download step, before any
                            // libname statement below can change it.
                            codeSegment.genRCSetCall("&syserr"); //NON-NLS-1$
                            codeSegment.genReturnCodeRemoteEnding(false);
                        }
                        
                        // The remote libref is cleared only when both conditions hold: the library
                        // is not preassigned, and the owning transform allows clearing. With no
                        // transform, nothing is cleared.
                        if (!clientLibrary.isPreAssigned())
                        {
                            // the libname needs to be cleared only if it is not
                            // a preassigned library
                            ITransform trans = getTransform();
                            if (trans != null)
                            {
                                if (trans.isClearLibrefEnabled())
                                {
                                    codeSegment.addSourceCode
                                        ("libname ").addSourceCode(clientLibrary.getLibref()). //NON-NLS-1$
                                            addSourceCode(" clear;\n"); //NON-NLS-1$
                                    if (generateStatusMacros)
                                    {
                                        // this handles the return code for the LIBNAME CLEAR statement
                                        codeSegment.genRCSetCall("&syslibrc"); //NON-NLS-1$
                                    }
                                }
                            }
                        }
                        
                        codeSegment.unIndent();
                        codeSegment.addSourceCode("%mend ").addSourceCode(REMOTE_MACRO_NAME) //NON-NLS-1$
                            .addSourceCode("; \n"); //NON-NLS-1$
                        codeSegment.addSourceCode("%").addSourceCode(REMOTE_MACRO_NAME) //NON-NLS-1$
                            .addSourceCode(";\n"); //NON-NLS-1$
                        
                        codeSegment.unIndent();
                        // Closes the remote block. The libname statement that follows runs locally
                        // and reassigns the libref to WORK.
                        conn.genEndSubmit(codeSegment);

                        // now that the remote macro is generated, associate
                        // the libref with work
                        codeSegment.addSourceCode("libname ").addSourceCode  //NON-NLS-1$
                        (clientLibrary.getLibref()).addSourceCode(" (")  //NON-NLS-1$
                        .addSourceCode("work").addSourceCode(");\n");  //NON-NLS-1$ //NON-NLS-2$
                        if (generateStatusMacros)
                        {
                            codeSegment.genRCSetCall("&syslibrc"); //NON-NLS-1$
                        }
                    }
                }
            }
        }
        
        return codeSegment.getGeneratedCode();
    }

    /**
     * Returns the interactive access path code of the code generation library
     * of this table.
     *
     * @param environment the code generation environment associated with
     *   this code generation
     *
     * @return the interactive access path code, empty if there is no library
     *
     */
    public StringBuffer getInteractiveAccessPath(ICodeGenerationEnvironment environment)
            throws CodegenException, RemoteException, MdException,
            BadServerDefinitionException, BadLibraryDefinitionException
    {
        // Returns an empty buffer when there is no code generation library.
        StringBuffer code = new StringBuffer();
        ILibrary lib = getCodeGenLibrary(environment.getCurrentServer());
        if (lib != null)
        {
            code = lib.getInteractiveAccessPath(environment);
        }
        return code;
    }

    /**
     * Returns the PROC METALIB code that updates a table's metadata.  If the
     * table is new, an empty string is returned.
     *
     * @return the code string that updates a table's metadata
     *
     */
    public String getUpdateTableMetadataCode() 
        throws RemoteException, MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException
    {
        StringBuffer code = new StringBuffer();
        // New tables have no repository entry yet, so an empty string is returned.
        if (!isNew())
        {
            StringBuffer buffer = null;

            // determine the parent of the table
            String repid = getID();
            ILibrary library = getLibraryForUseInJob();
            String libid = ""; //NON-NLS-1$
            if (library != null)
            {
                // The library ID keeps the part after the first '.', and the table ID keeps the
                // part before it. Example: table "A1.B2" and library "A1.C3" give repid "A1" and
                // libid "C3". Without a library, libid stays empty. A table ID without a '.' makes
                // substring throw.
                libid = library.getID();
            }
            // remove everything up to and including the first period
            libid = libid.substring(libid.indexOf(".") + 1); //NON-NLS-1$
            // keep everything before the first period
            repid = repid.substring(0, repid.indexOf(".")); //NON-NLS-1$

            if (buffer != null)
            {
                code.append(buffer);
            }

            code.append("\n"); //NON-NLS-1$
            // Generated form: proc metalib; omr (libid="..." repid="..."); report(type = summary);
            // update_rule = (noadd); select (<table id> <password option>); run;
            code.append("proc metalib;\n"); //NON-NLS-1$
            code.append("   omr (libid=\""); //NON-NLS-1$
            code.append(libid);
            code.append("\"\n"); //NON-NLS-1$
            code.append("      repid=\""); //NON-NLS-1$
            code.append(repid);
            code.append("\");\n"); //NON-NLS-1$
            code.append("   report(type = summary);\n"); //NON-NLS-1$
            code.append("   update_rule = (noadd);\n"); //NON-NLS-1$
            code.append("   select ("); //NON-NLS-1$
            code.append(getID());
            // we'll need to pass in the dbms password
            // when updating metadata
            String opts = getReadTableOptions(false);
            if (opts != null && opts.length() > 0)
            {
                // Only the part matched by READ_PASSWORD_PATTERN is taken from the read options
                // and placed after the table ID in select.
                CodeSegment cs = new CodeSegment(null, this);
                String readStr = cs.parsePasswordOption(opts, 
                                   READ_PASSWORD_PATTERN);
                if (readStr != null && readStr.length() > 0)
                {
                    code.append(" ").append(readStr); //NON-NLS-1$
                }
            }            
            code.append(");\n"); //NON-NLS-1$
            code.append("run;\n"); //NON-NLS-1$
        }

        return code.toString();
    }

    /**
     * Returns the library that this table should use during code generation,
     * which is the client library for the current server.
     *
     * @param currentServer the current server where code is targeted for
     * @return the best library to be used during code generation
     *
     */
    public ILibrary getCodeGenLibrary(IServer currentServer) 
        throws BadLibraryDefinitionException
    {
        // Same result as getClientLibrary for the server.
        ILibrary clientLibrary = getClientLibrary(currentServer);
        return clientLibrary;
    }

    /**
     * Creates a new index model instance that is added to this table's index collection.
     *
     * <p>The name of a new index is the index name prefix of the DBMS type followed
     * by the first number, starting at 1, that makes the name unique.</p>
     *
     * @return Index model instance.
     *
     */
    public IIndex createNewIndex()
    {
        IIndex oIndex = null;

        startCompoundUndoable();

        try
        {
            // Tries prefix1, prefix2 and so on until isIndexNameUnique accepts one, ignoring case.
            // Example: prefix "IX" with "ix1" and "IX2" taken gives "IX3".
            int iNextIncrementValue = 1;
            String sName;
            do
            {
                sName = getDBMSType().getIndexNamePrefix(this) + (new Integer(iNextIncrementValue));
                iNextIncrementValue++;
            } while (!isIndexNameUnique(sName));
    
            // Created and added inside one compound undo step, so one undo removes the new index.
            oIndex = getObjectFactory().createNewIndex(getID());
            oIndex.setName(sName);
            
            getIndexesList().add(oIndex);
        }
        finally
        {
            endCompoundUndoable();
        }
        
        return oIndex;
    }

    /**
     * Returns whether if index name is unique or not for this table.
     *
     * @param sName New index name.
     *
     * @return True if index name is unique, false if it repeats in the index collection.
     *
     */
    public boolean isIndexNameUnique(String sName)
    {
        List lIndexList = getIndexesList();

        for (int i = 0; i < lIndexList.size(); i++)
        {
            IIndex iindex = (IIndex)lIndexList.get(i);
            if (sName.equalsIgnoreCase(iindex.getName()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the libref associated with this table if one exists.  Otherwise,
     * "work" is returned, or an empty string for a web stream target.
     * 
     * @param currentServer current server to generate code against
     * @return the libref portion of a table's fully qualified name: i.e. the
     * 'libref' in 'libref.tablename'
     */
    public String getLibref(IServer currentServer)
        throws BadLibraryDefinitionException
    {
        ILibrary lib = getCodeGenLibrary(currentServer);
        if (lib != null)
        {
            return lib.getLibref();
        }
        else
        {
            // Without a library, a web stream target gets an empty libref; every other table falls
            // back to work.
            return !isWebStreamDataTarget() ? "work" : ""; //NON-NLS-1$ //NON-NLS-2$
        }
    }

    /**
     * Copies the attributes of this physical table into the
     * specified table.  The table options will not be copied.  This includes the
     * following:
     *
     * <ul>
     *   <li>name</li>
     *   <li>description</li>
     *   <li>sas table name</li>
     *   <li>view flag (work tables only)</li>
     *   <li>library</li>
     *   <li>folder</li>
     *   <li>special character flag</li>
     *   <li>case-sensitive setting</li>
     *   <li>DBMS view, compressed and encrypted flags</li>
     * </ul>
     *
     * @param physicalTable Physical table to copy attributes to.
     *
     */
    public void copy(IPhysicalTable physicalTable)
    {
        startCompoundUndoable();
        
        try
        {
            physicalTable.setName(getName());
            physicalTable.setDescription(getDescription());
            physicalTable.setSASTableName(getSASTableName());
            // The view flag is copied only between work tables. Table options are not copied.
            if (this instanceof IWorkTable && physicalTable instanceof IWorkTable)
            {
                physicalTable.setView(isView());
            }
            physicalTable.setLibrary(getLibrary());
            physicalTable.setFolder(getFolder());
            physicalTable.setSpecialCharacters(isSpecialCharacters());
            physicalTable.setCaseSensitive(isCaseSensitive());
            physicalTable.setDBMSView(isDBMSView());
            physicalTable.setCompressed(isCompressed());
            physicalTable.setEncrypted(isEncrypted());
            // Targets that are not work tables are forced to the Physical location type.
            if (!(physicalTable instanceof IWorkTable))
            {
                physicalTable.setLocationType("Physical"); //NON-NLS-1$
            }

        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Makes a complete copy of this physical table into the specified table.  This includes
     * the following:
     *
     * <ul>
     *   <li>the attributes copied by {@link #copy(IPhysicalTable)}</li>
     *   <li>columns</li>
     *   <li>keys</li>
     *   <li>indexes</li>
     *   <li>prompt group</li>
     *   <li>table option model</li>
     *   <li>extended attributes</li>
     *   <li>private note</li>
     *   <li>notes</li>
     *   <li>documents</li>
     * </ul>
     *
     * @param physicalTable Physical table to copy to.
     *
     * @return Map containing the old columns as keys, and the new corresponding
     * columns as values.
     *
     */
    public Map deepCopy(IPhysicalTable physicalTable)
            throws MdException
    {
        Map columnsMap = new HashMap();
        List lCopyKeys, lCopyExtAttrs, lCopyNotes, lCopyIndexes, lCopyDocuments;

        startCompoundUndoable();

        try
        {

            copy(physicalTable);
            
            // First remove all the columns of the copy
    
            IColumn[] aCopyColumns = physicalTable.getColumns();
            for (int iColumn = 0; iColumn < aCopyColumns.length; iColumn++)
            {
                physicalTable.removeColumn(aCopyColumns[iColumn]);
            }
    
            // Add columns to the copy
            IColumn[] aColumns = getColumns();
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
            {
                // Deep copy the column
                IColumn column = aColumns[iColumn];
                IColumn columnNew = physicalTable.getModel().getObjectFactory()
                        .createNewColumn(physicalTable.getID());
                column.deepCopy(columnNew);
                // Maps each source column to its copy. Keys and indexes below are rewired through
                // this map.
                columnsMap.put(column, columnNew);
                physicalTable.addColumn(columnNew);
            }
            
            // Copy keys
            lCopyKeys = physicalTable.getKeysList();
            while (!lCopyKeys.isEmpty())
            {
                lCopyKeys.remove(0);
            }
    
            // Add keys to the copy
            IKey[] aKeys = getKeys();
            for (int iKey = 0; iKey < aKeys.length; iKey++)
            {
                IKey keyNew = physicalTable.getModel().getObjectFactory()
                    .createNewKey(physicalTable.getID());
                aKeys[iKey].copy(keyNew);
                // map the key columns to the copied columns
                List lKeyColumns = aKeys[iKey].getColumnsList();
                for (int iKeyColumn = 0; iKeyColumn < lKeyColumns.size(); iKeyColumn++)
                {
                    IColumn keyColumn = (IColumn)lKeyColumns.get(iKeyColumn);
                    IColumn keyColumnNew = (IColumn)columnsMap.get(keyColumn);
                    keyNew.getColumnsList().add(keyColumnNew);
                }
    
                lCopyKeys.add(keyNew);
            }
    
            // Copy indexes
            lCopyIndexes = physicalTable.getIndexesList();
            while (!lCopyIndexes.isEmpty())
            {
                lCopyIndexes.remove(0);
            }
    
            // Add indexes to the copy
            IIndex[] aIndexes = getIndexes();
            for (int iIndex = 0; iIndex < aIndexes.length; iIndex++)
            {
                IIndex IndexNew = physicalTable.getModel().getObjectFactory()
                        .createNewIndex(
                          physicalTable.getID());
                aIndexes[iIndex].copy(IndexNew);
                // map the index columns to the copied columns
                List lIndexColumns = aIndexes[iIndex].getColumnsList();
                for (int iIndexColumn = 0; iIndexColumn < lIndexColumns.size(); iIndexColumn++)
                {
                    IColumn IndexColumn = (IColumn)lIndexColumns.get(iIndexColumn);
                    IColumn IndexColumnNew = (IColumn)columnsMap.get(IndexColumn);
                    IndexNew.getColumnsList().add(IndexColumnNew);
                }
    
                lCopyIndexes.add(IndexNew);
                
            }
    
            // Copy prompt group
            physicalTable.setPromptGroup(
                PromptUtils.copyPromptGroup(
                  Workspace.getWorkspace().getUserContext(), getPromptGroup()));
    
            // Copy the table option collection
            try
            {
                // Checked exceptions from copying the option collection are wrapped in
                // MdException, the only checked exception this method declares.
                physicalTable.setTableOptionCollection(
                    (PhysicalTablePromptModelCollection)
                        getTableOptionCollection().copy(physicalTable));
            }
            catch (FileNotFoundException e)
            {
                throw new MdException(e);
            }
            catch (ServerConnectionException e)
            {
                throw new MdException(e);
            }
            catch (ServiceException e)
            {
                throw new MdException(e);
            }
            catch (IOException e)
            {
                throw new MdException(e);
            }
            catch (ParserConfigurationException e)
            {
                throw new MdException(e);
            }
            catch (SAXException e)
            {
                throw new MdException(e);
            }
    
            // Copy extended attributes
            lCopyExtAttrs = physicalTable.getExtendedAttributesList();
            while (!lCopyExtAttrs.isEmpty())
            {
                lCopyExtAttrs.remove(0);
            }
    
            // Add extended attributes to the copy
            IExtendedAttribute[] aExtAttrs = getExtendedAttributes();
            for (int iExtAttr = 0; iExtAttr < aExtAttrs.length; iExtAttr++)
            {
                IExtendedAttribute attr = getObjectFactory()
                    .createNewExtendedAttribute(physicalTable.getID());
                aExtAttrs[iExtAttr].copy(attr);
                lCopyExtAttrs.add(attr);
            }
    
            // Copy private note
            physicalTable.setPrivateNote(getPrivateNote());
    
            // Copy notes
            lCopyNotes = physicalTable.getNotesList();
            while (!lCopyNotes.isEmpty())
            {
                lCopyNotes.remove(0);
            }
    
            // Add notes to the copy
            INote[] aNotes = getNotes();
            for (int iNote = 0; iNote < aNotes.length; iNote++)
            {
                // Notes are shared by reference, not copied.
                lCopyNotes.add(aNotes[iNote]);
            }
    
            // Copy documents
            lCopyDocuments = physicalTable.getDocumentsList();
            while (!lCopyDocuments.isEmpty())
            {
                lCopyDocuments.remove(0);
            }
    
            // Add documents to the copy
            IDocument[] aDocuments = getDocuments();
            for (int iDocument = 0; iDocument < aDocuments.length; iDocument++)
            {
                // Documents are shared by reference as well.
                lCopyDocuments.add(aDocuments[iDocument]);
            }
    
        }
        finally
        {
            endCompoundUndoable();
        }
                
        return columnsMap;
    }

    /**
     * Creates the code necessary to move a table from an ETL work
     * library to some other library, typically the target.
     * <p>
     * This method uses the <code>PROC APPEND</code> statement to
     * move the records from one table to another.
     * 
     * @param codeSegment the segment to add the code to
     * @param newLibrary usually the target library or the other ETL library
     * @param useDelete if <code>true</code>, the target table is dropped and
     *   recreated, otherwise all rows of an existing table are deleted
     * @param options a list of options to that will be used on the proc append
     *   statement; each line of code should be in a separate entry in this list
     * @param caseSensitive if <code>true</code>, the table will be 
     * configured to be case-sensitive
     * @param specialCharacters if <code>true</code>, the table will be 
     * configured to allow special characters
     * @throws CodegenException 
     * @throws MdException 
     * @throws RemoteException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws ServerException 
     */
    public void moveTableToLibrary(ICodeSegment codeSegment, 
            ILibrary newLibrary, boolean useDelete, List options, 
            boolean caseSensitive, boolean specialCharacters) 
        throws RemoteException, MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException
    {
    	this.moveTableToLibrary(
                codeSegment, 
                newLibrary, 
                useDelete, 
                options, 
                caseSensitive, 
                specialCharacters,
                null);
    }

    /**
     * Creates the code necessary to move a table from an ETL work
     * library to some other library, typically the target.
     * <p>
     * This method uses the <code>PROC APPEND</code> statement to
     * move the records from one table to another.
     * 
     * @param codeSegment the segment to add the code to
     * @param newLibrary usually the target library or the other ETL library
     * @param useDelete if <code>true</code>, the target table is dropped and
     *   recreated, otherwise all rows of an existing table are deleted
     * @param options a list of options to that will be used on the proc append
     *   statement; each line of code should be in a separate entry in this list
     * @param caseSensitive if <code>true</code>, the table will be 
     * configured to be case-sensitive
     * @param specialCharacters if <code>true</code>, the table will be 
     * configured to allow special characters
     * @param alternativeTargetSASTableName the SAS name of the target table
     *   if not empty; it replaces the SAS table name of this model
     * <p>
     * SIDE-EFFECTS: this model changes some of its internal properties, such
     * as the library and the SAS table name.</p> 
     * @throws CodegenException 
     * @throws MdException 
     * @throws RemoteException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws ServerException 
     */
    public void moveTableToLibrary(ICodeSegment codeSegment, 
            ILibrary newLibrary, boolean useDelete, List options, 
            boolean caseSensitive, boolean specialCharacters, 
            String alternativeTargetSASTableName) 
        throws RemoteException, MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException
    {
        // The source name is taken before this model is pointed at the new library and name. It
        // becomes data= of PROC APPEND, while base= is computed after the change.
        String origTableName = getFullNameQuotedAsNeeded(codeSegment);

        IModel model = getModel();
        // The library, name and flags of this model change only for code generation. Undo
        // recording is switched off so none of this enters the undo history. The finally block
        // restores the undo setting and the changed flag, but not the library, name or flags.
        boolean oldUndo = model.isUndoSupported();
        // since this is just for a temporary change, deactivate the
        // model's undo capability until the end of this method
        model.setUndoSupported(false);
        
        boolean oldChanged = isChanged();
        
        try
        {
            if (alternativeTargetSASTableName != null && alternativeTargetSASTableName.length() > 0)
            {
                // set the new name of this model
                setSASTableName(alternativeTargetSASTableName);
            }
            
            setLibrary(newLibrary);
            setSpecialCharacters(specialCharacters);
            setCaseSensitive(caseSensitive);
            
            IDBMSType dbmsType = getDBMSType();
            
            // Once quoting is on for the segment it stays on. The validvarname option is emitted
            // only on that first switch.
            if (isQuoted() && !codeSegment.isQuoting())
            {
                // turn this on once and ONLY ONCE for the generated transform code
                codeSegment.genValidvarnameOptionAny(false);
                codeSegment.setQuoting(true);
            }
            
            
            // The new library's access path is generated before the macro, so its libref exists
            // for the code inside.
            newLibrary.genAccessPath(codeSegment);
    
            // The load runs inside etls_pushToDBMS, which is defined here and invoked at the end.
            // The %if/%else logic generated below needs a macro body.
            codeSegment.addSourceCode("%macro etls_pushToDBMS();\n").indent(); //NON-NLS-1$
            
            // drop &  recreate if the table needs to be deleted
            if (useDelete)
            {
                // Drop and recreate means no table exists afterward. The placeholder below sets
                // etls_tableExist to 0 for the index and constraint code that reads it. The other
                // branch sets it through genTableExist.
                dbmsType.drop(codeSegment, this, false);
                dbmsType.create(codeSegment, this, false, false, false, 
                    false, "", null); //NON-NLS-1$
                
                if (hasConstraints() || hasIndexes())
                {
                    // define a placeholder value -- we'll need it when
                    // creating constraints and indexes
                    codeSegment.addSourceCode("%let etls_tableExist = 0; \n\n"); //NON-NLS-1$
                }
            }
            else
            {                    
                // evaluate if the table exists
                genTableExist(codeSegment);
                // create the table if necessary (only if not exists)
                dbmsType.create(codeSegment, this, true, false, false, 
                    false, "", null); //NON-NLS-1$
    
                // if the table exists the "else" target
                codeSegment.addSourceCode("%else; \n").addSourceCode("%do;\n").indent(); //NON-NLS-1$ //NON-NLS-2$
                // table exists -- delete all rows
                dbmsType.deleteAllRows(codeSegment, this, true);
                // Closes the %do block opened by %else. That %else pairs with the conditional
                // create emitted just before it, so an existing table is emptied instead of
                // recreated.
                codeSegment.unIndent().addSourceCode("%end;\n\n");  //NON-NLS-1$
            }
    
            // base= is computed after setLibrary and setSASTableName, so it names the table in
            // newLibrary. Each option entry goes on its own line inside parentheses.
            codeSegment.addSourceCode("proc append base = ") //NON-NLS-1$
               .addSourceCode(getFullNameQuotedAsNeeded(codeSegment)).addSourceCode("\n").indent(); //NON-NLS-1$
            
            // add in options specified for the procedure
            if (options != null && !options.isEmpty())
            {
                codeSegment.addSourceCode("(\n").indent(); //NON-NLS-1$
                int size = options.size();
                for (int i = 0; i < size; i++)
                {
                    codeSegment
                        .addSourceCode((String)options.get(i)).addSourceCode("\n"); //NON-NLS-1$
                }
                codeSegment.unIndent().addSourceCode(")\n"); //NON-NLS-1$
            }
    
            
            // generate code for load
            codeSegment.addSourceCode("data = ").addSourceCode(origTableName).addSourceCode(" force; \n") //NON-NLS-1$ //NON-NLS-2$
                .unIndent().addSourceCode("run;\n\n"); //NON-NLS-1$
    
            // does the DBMS type have a secondary conditional create
            dbmsType.createIndexAndConstraintsConditionally(codeSegment, this);        
            // Indexes and constraints are created after the load, and &syserr is recorded after
            // them.
            codeSegment.genRCSetCall("&syserr"); //NON-NLS-1$
            
            // Closes the macro and invokes it at once, so the whole load runs at this point in the
            // generated code.
            codeSegment.unIndent().addSourceCode("%mend etls_pushToDBMS;\n").addSourceCode("%etls_pushToDBMS;\n\n"); //NON-NLS-1$ //NON-NLS-2$
            
        }
        finally
        {
            // The changed flag is restored so that generating code does not mark the table as
            // edited.
            setChanged(oldChanged);
            model.setUndoSupported(oldUndo);
        }
    }

    /**
     * Creates the code necessary to move a table from an ETL work
     * library to some other library, typically the target.
     * <p>
     * This method uses the <code>PROC APPEND</code> statement to
     * move the records from one table to another.
     * 
     * @param codeSegment the segment to add the code to
     * @param newLibrary usually the target library or the other ETL library
     * @param useDelete if <code>true</code>, the target table is dropped and
     *   recreated, otherwise all rows of an existing table are deleted
     * @param options a list of options to that will be used on the proc append
     *   statement; each line of code should be in a separate entry in this list
     * @param caseSensitive if <code>true</code>, the table will be 
     * configured to be case-sensitive
     * @param specialCharacters if <code>true</code>, the table will be 
     * configured to allow special characters
     * @param alternativeTargetSASTableName the SAS name of the target table
     *   used for the append
     * @param useTempLibrary if true, together with usePassThru, indexes and
     *   constraints may be created on the temporary table before the load
     * @param usePassThru if pass through is used
     * @param tempTableName the SAS name of the temporary table
     * <p> 
     * SIDE-EFFECTS: this model changes some of its internal properties, such
     * as the library and the SAS table name.</p>
     * @throws CodegenException 
     * @throws MdException 
     * @throws RemoteException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws ServerException 
     */
    public void moveTableToLibrary(ICodeSegment codeSegment, 
            ILibrary newLibrary, boolean useDelete, List options, 
            boolean caseSensitive, boolean specialCharacters, 
            String alternativeTargetSASTableName,
            boolean useTempLibrary,
            boolean usePassThru,
            String tempTableName) 
        throws RemoteException, MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException
    {
        // As in the shorter overload, the source name is captured before the library and name
        // change.
        String origTableName = getFullNameQuotedAsNeeded(codeSegment);

        IModel model = getModel();
        boolean oldUndo = model.isUndoSupported();
        // since this is just for a temporary change, deactivate the
        // model's undo capability until the end of this method
        model.setUndoSupported(false);
        
        boolean oldChanged = isChanged();
        // set when indexes and constraints were already created before the load
        boolean bIndexConstraintCreated = false;
        
        try
        {
            if (alternativeTargetSASTableName != null && alternativeTargetSASTableName.length() > 0)
            {
                // set the new name of this model
                setSASTableName(alternativeTargetSASTableName);
            }
            
            setLibrary(newLibrary);
            setSpecialCharacters(specialCharacters);
            setCaseSensitive(caseSensitive);
            
            IDBMSType dbmsType = getDBMSType();
            // The DBMS type decides whether indexes and constraints on the temporary table must
            // wait until after the load.
            boolean createTempIndexConstraintAfterLoad;
            // setting of the type for creating indexes & constraints after the load
            createTempIndexConstraintAfterLoad = dbmsType.isCreateTempIndexAndConstraintAfterLoad();
            
            if (isQuoted() && !codeSegment.isQuoting())
            {
                // turn this on once and ONLY ONCE for the generated transform code
                codeSegment.genValidvarnameOptionAny(false);
                codeSegment.setQuoting(true);
            }
            newLibrary.genAccessPath(codeSegment);
    
            codeSegment.addSourceCode("%macro etls_pushToDBMS();\n").indent(); //NON-NLS-1$
            
            // drop &  recreate if the table needs to be deleted
            if (useDelete)
            {
                dbmsType.drop(codeSegment, this, false);
                dbmsType.create(codeSegment, this, false, false, false, 
                    false, "", null); //NON-NLS-1$
                
                if (hasConstraints() || hasIndexes())
                {
                    // define a placeholder value -- we'll need it when
                    // creating constraints and indexes
                    codeSegment.addSourceCode("%let etls_tableExist = 0; \n\n"); //NON-NLS-1$
                }
            }
            else
            {                    
                // evaluate if the table exists
                genTableExist(codeSegment);
                // create the table if necessary (only if not exists)
                dbmsType.create(codeSegment, this, true, false, false, 
                    false, "", null); //NON-NLS-1$

                // if the table exists the "else" target
                codeSegment.addSourceCode("%else; \n").addSourceCode("%do;\n").indent(); //NON-NLS-1$ //NON-NLS-2$
                // table exists -- delete all rows
                dbmsType.deleteAllRows(codeSegment, this, true);
                codeSegment.unIndent().addSourceCode("%end;\n\n");  //NON-NLS-1$
            }
            // create indexes and constraints on the temp table before the load
            if (usePassThru && useTempLibrary && !createTempIndexConstraintAfterLoad)
            {
                // change table name to temp to create the indexes
            	setSASTableName(tempTableName);
                // Creation before the load needs three things: pass-through, the temporary
                // library, and a type that does not require creation after the load. The name was
                // switched to tempTableName just above so this code targets the temporary table.
                dbmsType.createIndexAndConstraintsConditionally(codeSegment, this);        
                codeSegment.genRCSetCall("&syserr"); //NON-NLS-1$
                // Tells the step after the load to skip index and constraint creation.
                bIndexConstraintCreated = true;
            }
                
            // Switches the name back to the alternative target for the append, overwriting any
            // name set in the block above.
            setSASTableName(alternativeTargetSASTableName);
                
            	
            codeSegment.addSourceCode("proc append base = ") //NON-NLS-1$
               .addSourceCode(getFullNameQuotedAsNeeded(codeSegment)).addSourceCode("\n").indent(); //NON-NLS-1$
            
            // add in options specified for the procedure
            if (options != null && !options.isEmpty())
            {
                codeSegment.addSourceCode("(\n").indent(); //NON-NLS-1$
                int size = options.size();
                for (int i = 0; i < size; i++)
                {
                    codeSegment
                        .addSourceCode((String)options.get(i)).addSourceCode("\n"); //NON-NLS-1$
                }
                codeSegment.unIndent().addSourceCode(")\n"); //NON-NLS-1$
            }
    
            
            // generate code for load
            codeSegment.addSourceCode("data = ").addSourceCode(origTableName).addSourceCode(" force; \n") //NON-NLS-1$ //NON-NLS-2$
                .unIndent().addSourceCode("run;\n\n"); //NON-NLS-1$
    
            // if indexes and constraints were not created before the load, create them on the temp table now
            if(!bIndexConstraintCreated)		
	        {
            	// Runs whenever creation before the load did not. The index and constraint code is
            	// generated after the append, against tempTableName.
            	setSASTableName(tempTableName);
	            dbmsType.createIndexAndConstraintsConditionally(codeSegment, this);        
	            codeSegment.genRCSetCall("&syserr"); //NON-NLS-1$
	        }
            
            codeSegment.unIndent().addSourceCode("%mend etls_pushToDBMS;\n").addSourceCode("%etls_pushToDBMS;\n\n"); //NON-NLS-1$ //NON-NLS-2$
            
        }
        finally
        {
            setChanged(oldChanged);
            model.setUndoSupported(oldUndo);
        }
    }    
    /**
     * Generates code to drop this physical table, if the DBMSType supports it.
     * 
     * @param codeSegment the segment to add the code to
     * @return the generated code segment
     * 
     * @throws RemoteException
     * @throws MdException 
     * @throws BadServerDefinitionException 
     * @throws BadLibraryDefinitionException 
     * @throws CodegenException 
     * @throws ServerException 
     */
    public ICodeSegment genTableDelete(ICodeSegment codeSegment) 
        throws RemoteException, MdException, BadLibraryDefinitionException, 
            BadServerDefinitionException, CodegenException, ServerException
    {
        IDBMSType type = getDBMSType();
        // Only DBMS types that support deletion generate code; otherwise the segment comes back
        // unchanged. The alter password is taken from the read options.
        if (type.isDeleteTableSupported())
        {
            type.genTableDelete(codeSegment, isView(),
                getFullNameQuotedAsNeeded(codeSegment),
                // extract the alter password from the read table options
                codeSegment.parsePasswordOption(
                    getReadTableOptions(false), 
                    ICodeSegment.ALTER_PASSWORD_PATTERN));
        }
        
        return codeSegment;
    }
    
    /**
     * Compares this physical table object with the one passed into the method
     * for compatible database servers.
     * 
     * <p>This method returns <code>true</code> if the <code>Server</code> objects
     * associated with the <code>DatabaseSchema</code> objects of the client
     * libraries of the two physical tables are the same; if either of the two
     * tables has no library, schema or server, then this method 
     * returns <code>false</code>.
     *
     * @param compareTable Physical table to compare associated database server to.
     * @return <b>true</b> if the compared physical tables have the same database
     *  server. Otherwise, <b>false</b> is returned.
     * @throws BadLibraryDefinitionException 
     */
    public boolean equalsDatabaseServer(IServer defaultServer, 
                              IPhysicalTable compareTable)
    	throws BadLibraryDefinitionException               
    {
    	boolean equals = false;
    	
        ILibrary siLibrary = getClientLibrary(defaultServer);
        ILibrary tiLibrary = compareTable.getClientLibrary(defaultServer);

        // Any absent library, schema or server gives false. The servers are compared by reference.
        if (siLibrary != null && tiLibrary != null)
        {
            IDatabaseSchema siSchema = siLibrary.getDatabaseSchema();
            IDatabaseSchema tiSchema = tiLibrary.getDatabaseSchema();

            if (siSchema != null && tiSchema != null)
            {
                IServer comp1 = siSchema.getServer();
                IServer comp2 = tiSchema.getServer();
            
                if (comp1 != null && comp2 != null && (comp1 == comp2))
                {
	        	    equals = true;
                }
                
                return equals;
            }
        }

        return false;
    }

    /**
     * Indicates if this model has made any changes (but not saved) since the
     * initial load or save.
     *
     * @return True if model has changes, otherwise false.
     *
     */
    public boolean isChanged()
    {
        // A change in the library, a constraint list or the option model counts as a change to the
        // table, so saveToOMR does not skip it.
        return super.isChanged()
                || (m_library != null && m_library.isChanged())
                || m_lKeys.isChanged()
                || m_lForeignKeys.isChanged()
                || m_lIndexes.isChanged()
                || (m_optionModel != null && m_optionModel.isChanged());
    }

    /**
     * Returns the OMR type.
     *
     * @return Type string.
     *
     */
    public String getOMRType()
    {
        return "PhysicalTable"; //NON-NLS-1$
    }
    
    /**
     * Returns the OMR public type.
     */
    public String getPublicType()
    {
        return "Table"; //NON-NLS-1$
    }
    
    public UsageVersion getArchitectureVersionNumber()
    {
        return OMRPhysicalTable.CURRENT_VERSION;
    }
    
    /**
     * Saves this model to the OMR system.
     *
     * @param omr Adapter to the OMR.
     *
     */
    public void saveToOMR(OMRAdapter omr)
      throws MdException, RemoteException
    {
        // Nothing is written when neither the table nor any of its parts changed.
        if (!isChanged())
        {
            return;
        }

        super.saveToOMR(omr);

        PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);

        mdoTable.setSASTableName(getSASTableName());

        // TableName is kept the same as SASTableName
        mdoTable.setTableName(getSASTableName());

        // member type is VIEW for views, DATA otherwise
        mdoTable.setMemberType(isView() ? "VIEW" : "DATA"); //NON-NLS-1$ //NON-NLS-2$
        mdoTable.setIsDBMSView(isDBMSView() ? 1 : 0);

        // Each list writes its members into the matching association of the repository object.
        m_lIndexes.saveToOMR(omr, mdoTable.getIndexes(false));
        m_lKeys.saveToOMR(omr, mdoTable.getUniqueKeys(false));
        m_lForeignKeys.saveToOMR(omr, mdoTable.getForeignKeys(false));

        List lTablePackages = mdoTable.getTablePackages(false);
        // The package association is rebuilt from scratch and holds one entry: the database schema
        // when there is one, otherwise the library.
        lTablePackages.clear();
        // getDatabaseSchema goes through the job library. A web stream table therefore falls to
        // the library branch and saves its raw library.
        IDatabaseSchema schema = getDatabaseSchema();
        if (schema == null)
        {
            ILibrary library = getLibrary();
            if (library != null)
            {
                library.saveToOMR(omr);
                lTablePackages.add(omr.acquireOMRObject(library));
            }
        }
        else
        {
            schema.saveToOMR(omr);
            lTablePackages.add(omr.acquireOMRObject(schema));
        }
        // Replaced option collections are disposed and removed from the repository before the
        // current collection is saved. The queue is then emptied.
        IPromptModelCollection[] models = (IPromptModelCollection[])
            m_lstDeletedModels.toArray(new IPromptModelCollection[m_lstDeletedModels.size()]);
        for (int i = 0; i < models.length; i++)
        {
            models[i].dispose();
            models[i].deleteFromOMR(omr);
        }
        m_lstDeletedModels.clear();
        
        PhysicalTablePromptModelCollection options = getTableOptionCollection();
        if (options != null)
        {
            options.saveToOMR(omr);
        }

        // The location type is stored as an option in the Location property set, where loadFromOMR
        // reads it back.
        saveStringOptionToOMR(omr, PROPERTY_SET_LOCATION, OPTION_LOCATION_TYPE, getLocationType());

        // Cleared last, after every part has been written.
        setChanged(false);
    }

    /**
     * Called from OMRAdapter when the IDs of the OMR objects were set during
     * saving or loading.  This lets the model update any internal objects that
     * might be referenced by ID.
     */
    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        if (getTableOptionCollection() != null)
        {
            getTableOptionCollection().updateIDs(mapIDs);
        }
    }
    
    /**
     * Returns a list of models that will need to be removed from the user
     * interface after a refresh of the table is completed.
     * 
     * @return a list of models candidates to be removed after a refresh
     */
    public List getRefreshObjects()
    {
        // Columns, indexes, keys and foreign keys, in that order, copied into a new list.
        List lCandidates = new ArrayList();
        // the columns
        lCandidates.addAll(m_lColumns);
        // constraints
        lCandidates.addAll(m_lIndexes);
        lCandidates.addAll(m_lKeys);
        lCandidates.addAll(m_lForeignKeys);

        return lCandidates;
    }
    
    /**
     * Updates the indexes for the table based on the current value of
     * {@link #getDBMSType()}.
     */
    protected void updateIndexesForDBMSType()
    {
        IDBMSType type = getDBMSType();
        if (!(type instanceof TERADATAType))
        {
            // primary indexes are kept only for TERADATA
            startCompoundUndoable();
            try
            {
                // Clearing the primary flag on several indexes forms one compound undo step.
                IIndex[] indexes = getIndexes();
                for (int i = 0; i < indexes.length; i++)
                {
                    if (indexes[i].isPrimary())
                    {
                        indexes[i].setPrimary(false);
                    }
                }
            }
            finally
            {
                endCompoundUndoable();
            }
        }
    }

    /**
     * Creates a unique work table name.
     * @return the unique work table name
     */
    protected String createWorkTableName() 
    {
        return createWorkTableName(0);
    }

    /**
     * Creates a unique work table name with an amount added to the next work table index.
     * @param offset the number added to the next work table index to produce the work table number
     * @return unique work table name based on the current work table index plus an offset
     */
    protected String createWorkTableName(int offset) 
    {
        return TableUtil.createUniqueTableName(offset);
    }

    /**
     * Loads the SAS name of the table.  If none is stored, the name of the table
     * with blanks replaced by underscores is used if it has 1 to 32 characters,
     * otherwise a work table name is created.
     * @param omr The interface used to get the property from.
     */
    protected void loadSASTableName(OMRAdapter omr)
        throws MdException, RemoteException
    {
        PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);

        String sTableName = mdoTable.getSASTableName();
        // An empty stored name falls back to the table name with blanks turned into underscores
        // when it has 1 to 32 characters, and otherwise to a generated work table name. Example:
        // "Daily Sales" becomes "Daily_Sales". Only blanks are replaced.
        if (sTableName.length() == 0)
        {
            String name = getName();
            // if a table name and is between 1 and 32 characters 
            if (name.length() > 0 && name.length() <= 32)
            {
                sTableName = name.replaceAll(" ", "_"); //NON-NLS-1$ //NON-NLS-2$
            }
            else
            {
                sTableName = createWorkTableName(); 
            }
        }
        
        setSASTableName(sTableName);
    }
            
    public void loadFromOMR(OMRAdapter omr) 
        throws MdException, RemoteException
    {
        // Set before the base load so removeColumn accepts columns that are still in constraints.
        // The finally block always clears it.
        m_bInLoad = true;
        try
        {
            super.loadFromOMR(omr);
    
            PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);
    
            // load the SAS table name; a name is generated if none is stored
    		loadSASTableName(omr);
    
            // MemberType
            setView(mdoTable.getMemberType().equals("VIEW")); //NON-NLS-1$

            // library
            loadLibrary(omr);
    
            // Compress and encrypt are stored as strings in the ACCESS_WRITE property set. An
            // absent value reads as "N", and anything other than YES, in any letter case, means
            // false.
            String sCompress = loadStringOptionFromOMR(omr, PROPERTY_SET_ACCESS_WRITE, OPTION_COMPRESS, NO);
            setCompressed(VALUE_YES.equalsIgnoreCase(sCompress));
            String sEncrypt = loadStringOptionFromOMR(omr, PROPERTY_SET_ACCESS_WRITE, OPTION_ENCRYPT, NO);
            setEncrypted(VALUE_YES.equalsIgnoreCase(sEncrypt));
            
            // Only the value 1 marks a DBMS view.
            setDBMSView(mdoTable.getIsDBMSView() == 1);
    
            // Constraint lists load after the library, and the primary index cleanup follows them
            // because it needs both the DBMS type and the indexes.
            m_lIndexes.loadFromOMR(omr, mdoTable.getIndexes());
            m_lKeys.loadFromOMR(omr, mdoTable.getUniqueKeys());
            m_lForeignKeys.loadFromOMR(omr, mdoTable.getForeignKeys());
            
            // ensure that the indexes are set correctly for the specified DBMS
            updateIndexesForDBMSType();
    
            // location type: PHYSICAL if none is stored and a library exists,
            // the stored type if valid, otherwise the default type
            String locationType = loadStringOptionFromOMR(omr, PROPERTY_SET_LOCATION, OPTION_LOCATION_TYPE, ""); //NON-NLS-1$
            // Location type rules: empty with a library gives Physical, and a listed value is
            // kept. Anything else, including empty without a library, gives the default type.
            if ("".equals(locationType) && getLibrary() != null) //NON-NLS-1$
            {
                setLocationType("Physical"); //NON-NLS-1$
            }
            else if (Arrays.asList(getLocationTypes()).contains(locationType))
            {
                setLocationType(locationType);
            }
            else 
            {
                // choose a default location type
                setLocationType(getDefaultLocationType());
            }
            
            // The option model is read last, because setLibrary during loadLibrary may have
            // replaced it.
            IPromptModelCollection model  = getTableOptionCollection();
            if (model != null)
            {
                model.loadFromOMR(omr);
            }
        }
        finally
        {
            m_bInLoad = false;
        }
        
        // Reached only after a successful load. The setters above mark the table changed, and this
        // clears it.
        setChanged(false);
    }

    /**
     * Loads the library or schema and sets the library associated with this table.
     * 
     * @throws MdException
     * @throws RemoteException
     */
    private void loadLibrary(OMRAdapter omr) 
        throws MdException, RemoteException
    {
        PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);
        RelationalSchema mdoSchema = mdoTable.getTablePackage();
        
        ILibrary library = null;
        
        // A SAS library package is used directly as the library.
        if (mdoSchema instanceof SASLibrary)
        {
            library = (ILibrary)omr.acquireObject(mdoSchema);
        }
        else if (mdoSchema instanceof DatabaseSchema)
        {
            // it is a database schema
            // set the library to a library that is using this database
            // schema; otherwise set the library to null
            setDatabaseSchema((IDatabaseSchema)omr.acquireObject(mdoSchema));
            
            // retrieve the library from the UsedByPackages
            AssociationList libList = mdoSchema.getUsedByPackages();
            // The schema was set first and may have brought in its own library. The first SAS
            // library among the schema's users then replaces it. With none, setLibrary(null) below
            // clears whatever library the schema brought in, and with it the schema.
            for (int i = 0; i < libList.size(); i++)
            {
                DeployedDataPackage iLib = (DeployedDataPackage)libList.get(i);
                if (iLib instanceof SASLibrary)
                {
                    // use the first
                    library = (ILibrary)omr.acquireObject(iLib);
                    break;
                }
            }
        }
        
        // Any other package type leaves the library null.
        setLibrary(library);
    }
    
    /**
     * This method returns the database server associated with
     * this table.  If no library is used for this table, then this method
     * returns <code>null</code>.
     */
    public IServer getDatabaseServer()
    {
        ILibrary library = getLibraryForUseInJob();
        if (library != null)
        {
            return library.getDatabaseServer();
        }
        return null;
    }

    /**
     * Deletes this object and all its children.
     */
    public void delete()
    {
        // Child constraints are deleted before the table itself.
        m_lIndexes.delete();
        m_lKeys.delete();
        m_lForeignKeys.delete();

        super.delete();
    }

    /**
     * Deletes this object from OMR
     *
     * @param omr
     */
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // don't do any OMR calls if this object is marked as new
        if (isNew())
        {
            // A new table was never written, so there is nothing to remove.
            return;
        }

        m_lIndexes.deleteFromOMR(omr);
        m_lKeys.deleteFromOMR(omr);
        m_lForeignKeys.deleteFromOMR(omr);
        
        if (m_optionModel != null)
        {
            m_optionModel.deleteFromOMR(omr);
        }

        super.deleteFromOMR(omr);
    }

    /**
     * Returns a map of association settings to use when loading objects from
     * the repository.
     *
     * @return A map of object types that are mapped to lists of association
     * names.
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();

        // add indexes, keys, foreign keys, and library/database schemas to the physical table
        List lAssociations = (List)map.get(getOMRType());
        lAssociations.add("Indexes"); //NON-NLS-1$
        lAssociations.add("UniqueKeys"); //NON-NLS-1$
        lAssociations.add("ForeignKeys"); //NON-NLS-1$
        lAssociations.add("TablePackage"); //NON-NLS-1$

        // database schema include the UsedByPackages association
        lAssociations =  new ArrayList();
        lAssociations.add("UsedByPackages"); //NON-NLS-1$
        map.put("DatabaseSchema", lAssociations); //NON-NLS-1$

        return map;
    }
    
    /**
     * Returns a template map used when copying this object
     */
    public Map getOMRCopyTemplateMap()
    {
        // no templates used by default
        return null;
    }

    /**
     * Returns a template map used when exporting this object
     */
    public Map getOMRExportTemplateMap()
    {
        // no templates used by default
        return null;
    }

    /**
     * Returns a template map used when checking out this object
     */
    public Map getOMRCheckOutTemplateMap()
    {
        // no templates used by default
        return null;
    }

    ////////////////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////////////////

    private class IndexesList extends AbstractPrimaryModelList
    {
        public IndexesList()
        {
            // Adding or removing an index fires the paired event names given here.
            super(BasePhysicalTable.this,
                  new String[]{"PhysicalTable:IndexAdded", //NON-NLS-1$
                               "PhysicalTable:IndexRemoved"}, //NON-NLS-1$
                  ModelList.SAVE_AS_OWNER_OF_OBJECTS,
                  IIndex.class);
            
        }

        protected void addTo(Object secondary)
        {
            IIndex index = (IIndex)secondary;
            // The index points back to this table and reports to notify, which re-broadcasts its
            // events.
            index.setTable(BasePhysicalTable.this);
            index.addNotifyListener(BasePhysicalTable.this);
        }

        protected void removeFrom(Object secondary)
        {
            IIndex index = (IIndex)secondary;        
            // The reverse of addTo: the index no longer points to this table or reports to it.
            index.setTable(null);
            index.removeNotifyListener(BasePhysicalTable.this);
        }
    }

    private class KeysList extends AbstractPrimaryModelList
    {
        public KeysList()
        {
            super(BasePhysicalTable.this,
                  new String[]{"PhysicalTable:KeyAdded", //NON-NLS-1$
                               "PhysicalTable:KeyRemoved"}, //NON-NLS-1$
                  ModelList.SAVE_AS_OWNER_OF_OBJECTS,
                  IKey.class);
        }

        protected void addTo(Object secondary)
        {
            IKey key = (IKey)secondary;
            // The key points back to this table and reports to notify.
            key.setTable(BasePhysicalTable.this);
            key.addNotifyListener(BasePhysicalTable.this);
        }

        protected void removeFrom(Object secondary)
        {
            IKey key = (IKey)secondary;
            key.setTable(null);
            key.removeNotifyListener(BasePhysicalTable.this);
        }
    }

    private class ForeignKeysList extends AbstractPrimaryModelList
    {
        public ForeignKeysList()
        {
            super(BasePhysicalTable.this,
                  new String[]{"PhysicalTable:ForeignKeyAdded", //NON-NLS-1$
                               "PhysicalTable:ForeignKeyRemoved"}, //NON-NLS-1$
                  ModelList.SAVE_AS_OWNER_OF_OBJECTS,
                  IForeignKey.class);
        }

        protected void addTo(Object secondary)
        {
            IForeignKey foreignKey = (IForeignKey)secondary;
            // The foreign key points back to this table and reports to notify.
            foreignKey.setTable(BasePhysicalTable.this);
            foreignKey.addNotifyListener(BasePhysicalTable.this);
        }

        protected void removeFrom(Object secondary)
        {
            IForeignKey foreignKey = (IForeignKey)secondary;        
            foreignKey.setTable(null);
            foreignKey.removeNotifyListener(BasePhysicalTable.this);
        }
    }

    private class SetSASTableNameUndoable extends AbstractUndoableEdit
    {
        private String m_oldSASTableName;
        private String m_newSASTableName;
        
        public SetSASTableNameUndoable(String oldSASTableName, String newSASTableName)
        {
            m_oldSASTableName = oldSASTableName;
            m_newSASTableName = newSASTableName;
        }

        public void undo()
        {
            super.undo();
            // Undo goes through the public setter, so its change event fires again.
            setSASTableName(m_oldSASTableName);
        }
        
        public void redo()
        {
            super.redo();
            setSASTableName(m_newSASTableName);
        }
    }

    private class SetDBMSViewUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldDBMSView;
        private boolean m_newDBMSView;
        
        public SetDBMSViewUndoable(boolean oldDBMSView, boolean newDBMSView)
        {
            m_oldDBMSView = oldDBMSView;
            m_newDBMSView = newDBMSView;
        }

        public void undo()
        {
            super.undo();
            setDBMSView(m_oldDBMSView);
        }
        public void redo()
        {
            super.redo();
            setDBMSView(m_newDBMSView);
        }
    }

    private class SetEncryptedUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldEncrypted;
        private boolean m_newEncrypted;
        
        public SetEncryptedUndoable(boolean oldEncrypted, boolean newEncrypted)
        {
            m_oldEncrypted = oldEncrypted;
            m_newEncrypted = newEncrypted;
        }
        
        public void undo()
        {
            super.undo();
            setEncrypted(m_oldEncrypted);
        }
        
        public void redo()
        {
            super.redo();
            setEncrypted(m_newEncrypted);
        }
    }
    
    private class SetCompressedUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldCompressed;
        private boolean m_newCompressed;
        
        public SetCompressedUndoable(boolean oldCompressed, boolean newCompressed)
        {
            m_oldCompressed= oldCompressed;
            m_newCompressed = newCompressed;
        }
        
        public void undo()
        {
            super.undo();
            setCompressed(m_oldCompressed);
        }
        
        public void redo()
        {
            super.redo();
            setCompressed(m_newCompressed);
        }
    }
    
    private class SetLocationTypeUndoable extends AbstractUndoableEdit
    {
        private String m_oldLocationType;
        private String m_newLocationType;

        public SetLocationTypeUndoable(String oldLocationType, String newLocationType)
        {
            m_oldLocationType = oldLocationType;
            m_newLocationType = newLocationType;
        }

        public void undo()
        {
            super.undo();
            setLocationType(m_oldLocationType);
        }
        public void redo()
        {
            super.redo();
            setLocationType(m_newLocationType);
        }
    }    
    
    private class SetLibraryUndoable extends AbstractUndoableEdit
    {
        private ILibrary m_oldLibrary;
        private ILibrary m_newLibrary;

        public SetLibraryUndoable(ILibrary oldLibrary, ILibrary newLibrary)
        {
            m_oldLibrary = oldLibrary;
            m_newLibrary = newLibrary;
        }
        
        public void undo()
        {
            super.undo();
            // Undo and redo run the full setLibrary, so the option model, indexes and schema are
            // derived again rather than restored.
            setLibrary(m_oldLibrary);
        }
        
        public void redo()
        {
            super.redo();
            setLibrary(m_newLibrary);
        }
        
        public void die()
        {
            // Drops the library references once the edit can no longer be undone or redone.
            m_oldLibrary = null;
            m_newLibrary = null;
            super.die();
        }
    }
    
    private class SetDataBaseSchemaUndoable extends AbstractUndoableEdit
    {
        private IDatabaseSchema m_oldSchema;
        private IDatabaseSchema m_newSchema;

        public SetDataBaseSchemaUndoable(IDatabaseSchema oldSchema, IDatabaseSchema newSchema)
        {
            m_oldSchema = oldSchema;
            m_newSchema = newSchema;
        }
                
        public void undo()
        {
            super.undo();
            setDatabaseSchema(m_oldSchema);
        }
        
        public void redo()
        {
            super.redo();
            setDatabaseSchema(m_newSchema);
        }
    }
    
    private class OptionCollectionUndoable extends AbstractUndoableEdit
    {
        private PhysicalTablePromptModelCollection m_oldModel;
        private PhysicalTablePromptModelCollection m_newModel;

        public OptionCollectionUndoable
            (PhysicalTablePromptModelCollection oldModel, 
                PhysicalTablePromptModelCollection newModel)
        {
            m_oldModel = oldModel;
            m_newModel = newModel;
        }

        public void undo()
        {
            super.undo();
            // Reinstalling the old collection also takes it off the deletion queue.
            setTableOptionCollection(m_oldModel);
        }

        public void redo()
        {
            super.redo();
            setTableOptionCollection(m_newModel);
        }
    }
}
