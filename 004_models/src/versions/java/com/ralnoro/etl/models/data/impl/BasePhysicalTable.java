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
import com.ralnoro.etl.models.impl.AbstractPrimaryModelList;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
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

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A table kept in a library or database schema, with its indexes, keys, foreign keys, table
 * options and location type, and the code that reads it, moves it and updates its metadata.
 * Library and schema are kept in step: setting one sets the other. A library change rebuilds the
 * option model when the DBMS type changes.
 */
public class BasePhysicalTable extends AbstractTable implements IPhysicalTable {
  
  private static final String REMOTE_MACRO_NAME = "etls_remoteMacro";
  private static final String WEB_STREAM_NAME = "ETLS_WEB_STREAM";
  
  private ModelList m_lIndexes;
  private ModelList m_lKeys;
  private ModelList m_lForeignKeys;

  private ILibrary m_library;  // possibly null for Work tables
  private IDatabaseSchema m_databaseSchema;  // can be null for Work tables
  private String m_sSasTableName;
  private boolean m_bIsDBMSView;
  private boolean m_bIsCompressed;
  private boolean m_bIsEncrypted;

  private PhysicalTablePromptModelCollection m_optionModel;
  // keep around the old option model in case the user switches back to one of the previous libraries
  private List m_lstDeletedModels;
  /**
   * True only inside loadFromOMR. removeColumn skips its constraint check while it is set.
   */
  private boolean m_bInLoad;

  // Used to distinguish between locations for Work Tables
  // Default is to be "Physical", some work tables override to be "None"
  private String m_sLocationType = "None";

  // Constants used when setting/getting the location type for Work Tables
  private static final String PROPERTY_SET_LOCATION = "Location";
  private static final String OPTION_LOCATION_TYPE = "LOCATION_TYPE";
  
  /** Constructs a physical table and initializes its lists, name and table options.
   *
   * @param sID is a unique ID.
   * @param model is the model that owns the table.
   */
  public BasePhysicalTable (String sID, IModel model) {
    super (sID, model);
    m_lIndexes = new IndexesList();
    m_lKeys = new KeysList();
    m_lForeignKeys = new ForeignKeysList();
    m_sSasTableName = ""; //$NON-NLS-1$
    
    m_lstDeletedModels = new ArrayList();
    
    // Runs while the field still holds its initial "None", so a default of "Physical" goes through
    // the full setter, while a default of "None" returns early. getDefaultLocationType and
    // getOptionModelForTable are overridable and called from this constructor, so subclass
    // overrides run before the subclass's own field initializers.
    setLocationType(getDefaultLocationType());
    
    // Any failure building the option model is logged and leaves the table without one. The read
    // and write option getters then return empty strings.
    try {
      setTableOptionCollection(getOptionModelForTable());
    } catch (FileNotFoundException e) {
      ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
    } catch (RemoteException e) {
      ModelLogger.getDefaultLogger().error("RemoteException", e);
    } catch (ServerConnectionException e) {
      ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
    } catch (ServiceException e) {
      ModelLogger.getDefaultLogger().error("ServiceException", e);
    } catch (IOException e) {
      ModelLogger.getDefaultLogger().error("IOException", e);
    } catch (ParserConfigurationException e) {
      ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
    } catch (SAXException e) {
      ModelLogger.getDefaultLogger().error("SAXException", e);
    } catch (MdException e) {
      ModelLogger.getDefaultLogger().error("MdException", e);
    }
    
  }
  
  protected String getDefaultLocationType() {
    return "Physical";
  }
  
  /** Method returns the type of DBMS that the table resides on.  If the Library
   * has not been set in order to determine the DBMS type then the default DBMS
   * type is returned.
   * 
   * @return An instance of an IDBMSType.
   */
  public IDBMSType getDBMSType() {
    // Without a library the factory's default type is used, so a table without a location still
    // has a type.
    ILibrary library = getLibraryForUseInJob();
    if ( library == null )
    	return DBMSTypeFactory.getDefaultType(); 
    return library.getDBMSType();
  }
  
  /** Method returns the DBMS product name defined in the table's library.
   * @return the DBMS product name defined in the table's library or <code>null</code>
   *         if the table does not have a library or if library does not have
   *         a DBMS product name.
   * @throws BadLibraryDefinitionException when the table is defined to a library
   *         that is incorrectly defined.
   */
  public String getDBMSProductName() throws BadLibraryDefinitionException {
    ILibrary library = getLibraryForUseInJob();
    if ( library == null )
      return null;
    return library.getDBMSProductName();
  }
  
 /** Method is called when an event occurs in one of the children.
   *
   * <pre>
   *   |-  <b>Operation: </b> Fire the action up the parents heierarchy.
   *   |-  <b>Specific Parameters: </b> NotifyEvent
   *   |-  <b>Exceptions: </b> None
   * </pre>
   *
   * @param ev is the NotifyEvent
   *
   */
  public void notify (NotifyEvent ev) {
    Object source = ev.getSource();
    ModelEvent mEvent = ev.getModelEvent();
    // Events from the library, indexes, columns, keys and foreign keys are re-fired from this
    // table with the same model event. Everything else goes to the superclass.
    if ( source instanceof ILibrary ||  
        source instanceof IIndex ||
        source instanceof IColumn ||
        source instanceof IForeignKey ||
        source instanceof IKey) {
      // if one of the properties of our library has been changed,
      // ensure that we set the option model defaults to use the new value.
      if ( source instanceof ILibrary && mEvent != null ) {
        // Only property additions and removals on the library refresh the defaults; other library
        // events are just passed on. A failed refresh is logged, and the event is still passed on.
        String type = mEvent.getType();
        if ( "ILibrary:PropertyAdded".equals(type) ||
            "ILibrary:PropertyRemoved".equals(type) ) {
          try {
            updateTableOptionDefaults();
          } catch (FileNotFoundException e) {
            ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
          } catch (RemoteException e) {
            ModelLogger.getDefaultLogger().error("RemoteException", e);
          } catch (ServerConnectionException e) {
            ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
          } catch (ServiceException e) {
            ModelLogger.getDefaultLogger().error("ServiceException", e);
          } catch (IOException e) {
            ModelLogger.getDefaultLogger().error("IOException", e);
          } catch (ParserConfigurationException e) {
            ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
          } catch (SAXException e) {
            ModelLogger.getDefaultLogger().error("SAXException", e);
          } catch (MdException e) {
            ModelLogger.getDefaultLogger().error("MdException", e);
          }
        }
      }
      fireNotifyEvent(1, ev.getModelEvent());
    }
    else 
      super.notify(ev);
  }
  
  /** Get the option model for this table.
   * 
   * <pre>
   *   |- <b>Operation:</b> Get the option model for this table.
   *   |- <b>Specific Parameters: </b>None
   *   |- <b>Exceptions: </b>None
   *   </pre>
   * 
   * @return the option model for this table.
   */  
  public PhysicalTablePromptModelCollection getTableOptionCollection() {
    return m_optionModel;
  }

  /** Create the option model for this table.
   * 
   * @return the option model for this table.
   * 
   * @throws IOException if I/O errors occur
   * @throws ParserConfigurationException if a DocumentBuilder cannot be created
   * @throws SAXException when errors occur during parsing
   * @throws FileNotFoundException when a file cannot be found
   * @throws RemoteException when a remote error occurs
   * @throws MdException when an MD exception occurs
   * @throws ServerConnectionException when connections cannot be made to metadata server
   * @throws ServiceException when unrecoverable errors occur in the remote DI service
   */
  protected PhysicalTablePromptModelCollection getOptionModelForTable() 
      throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,  
        RemoteException, MdException, ServerConnectionException,
        ServiceException {
    
    PhysicalTablePromptModelCollection model = null;
    ILibrary lib = getLibraryForUseInJob();
    
    // With a library, the model comes from the library and its values are reset to defaults.
    // Without one, the default DBMS type supplies it. Either way the model is bound to this table
    // before it is returned; null is returned when no model is produced.
    if ( lib != null ) {
      model = lib.getTableOptionCollection(this);
      model.swapValuesToDefaultValues();
    }
    else {
      // if no library defined, use the default type
      IDBMSType dbms = getDBMSType();
      if ( dbms != null )
        model = dbms.getTableOptionCollection(getModel(), this);
    }
     
    if ( model != null ) {
      model.setOwner(this);
      model.setTable(this);
      model.setShowTableOptions();
    }
    return model;
  }
  
  /** This method is called whenever the library set on the table changes to 
   *  update the default values for all the properties.  The default values
   *  for the properties are defaulted from the library from which the 
   *  table resides.  The IPromptDefinitionValue#getDefaultValue() for all the
   *  table properties is reset.  The user's current property values remain 
   *  unchanged.
   * 
   * @throws ServiceException when unrecoverable errors occur in the remote DI service
   * @throws ServerConnectionException when connections cannot be made to metadata server
   * @throws MdException when an MD exception occurs
   * @throws RemoteException when a remote error occurs
   * @throws FileNotFoundException when a file cannot be found
   * @throws SAXException when errors occur during parsing
   * @throws ParserConfigurationException if a DocumentBuilder cannot be created
   * @throws IOException if I/O errors occur
   */
  protected void updateTableOptionDefaults() throws IOException,
      ParserConfigurationException, SAXException, 
      FileNotFoundException, RemoteException, MdException, ServerConnectionException,
      ServiceException {
    
    ILibrary library = getLibraryForUseInJob();
    PhysicalTablePromptModelCollection model = getTableOptionCollection(); 
    
    // Defaults are reverted before the library's are applied, so a property removed from the
    // library loses its default here. Only options the model defines are applied, each with an
    // OptionDefaultChanged event.
    if ( model != null ) 
      model.revertDefaults();
    
    if ( library != null && model != null ) {
      IProperty[] options = library.getOptions();
      for ( int i=0; i<options.length; i++ ) {
        IPromptDefinitionValue definition = 
            model.findDefinition(options[i].getPropertyName());
        
        if ( definition != null ) {
          model.setDefaultValue(options[i].getPropertyName(), 
              options[i].getDefaultValue());
          fireNotifyEvent(new NotifyEvent(this, 1,
              new ModelEvent(getModel(), this, 
                  "PhysicalTable:OptionDefaultChanged",
                  definition, options[i].getDefaultValue())));
        }
      }
    }
  }
  
  /** Get the option model for this table, with all the options available for 
   *  displaying in the general tab of the table editor.
   * 
   * @return the option model for this table.
   */
  public PhysicalTablePromptModelCollection getTableOptionCollectionForTableOnly() {
    // Assumes an option model exists. The same model object is returned after it is switched to
    // show table options.
    PhysicalTablePromptModelCollection model = getTableOptionCollection();
    model.setShowTableOptions();
    return model;
  }

  /** Get the option model for this table, with all the options available for 
   *  displaying in the general tab of the transform table options editor.
   * 
   * @param owner the owner to associate with the model adapter that hides unsupported 
   *  options.
   * 
   * @return the option model for this table.
   */
  public PhysicalTablePromptModelCollection getTableOptionCollectionForTransformTableOnly(ITransformTableOptions owner) 
      throws IOException, ParserConfigurationException, 
        SAXException, FileNotFoundException, RemoteException, MdException,
        ServerException {
    PhysicalTablePromptModelCollection tableOptions = getTableOptionCollection();
    // Each call makes a new wrapper over the table's own model, tied to the transform's owner.
    TransformTablePromptModelCollection model = new TransformTablePromptModelCollection(owner, tableOptions);
    model.setTable(this);
    return model;
  }
  
  /** Method sets the table option collection.
   * 
   * @param modelCollection the option model.
   */
  public void setTableOptionCollection(PhysicalTablePromptModelCollection modelCollection) {
    if ( m_optionModel == modelCollection )
      return;
    // Replaced models are kept, not disposed, so switching back to an earlier library can
    // reinstate the same model.
    if ( m_optionModel != null && !m_lstDeletedModels.contains(m_optionModel))
      m_lstDeletedModels.add(m_optionModel);
    
    // undo support
    if ( isUndoSupported() )
      undoableEditHappened(new OptionCollectionUndoable(m_optionModel, 
          modelCollection));
    
    // Undo and redo call this same setter, so the bookkeeping between current and replaced models
    // stays consistent in both directions.
    m_optionModel = modelCollection;
    // A model that becomes current again is taken off the replaced list, so saveToOMR does not
    // dispose and delete the live model.
    if ( m_lstDeletedModels.contains(m_optionModel) )
      m_lstDeletedModels.remove(m_optionModel);
    
    // A model taken from another table, as deepCopy does for its target, is re-pointed at this
    // table here.
    if ( m_optionModel != null ) {
      m_optionModel.setOwner(this);
      m_optionModel.setTable(this);
    }
    
    fireModelChangedEvent("PhysicalTable:OptionModelChanged", m_optionModel);
  }
  
 /** Returns the table options associated with this table.
  *  Multiple options are separated by spaces.  This method does not
  *  enclose options within parentheses
  * 
  * @return a String containing the table options.
  */
  public String getTableOptions() {
    return getTableOptions(false, null);
  }

  /** Returns the table options associated with this table.
   *  Multiple options are separated by spaces.  The string can be enclosed in
   *  parentheses by setting the input parameter.
   * 
   * @param parenthesis whether returned string is enclosed in parentheses.
   * @return a String containing the table options.
   */
  public String getTableOptions(boolean parenthesis) {
    return getTableOptions(parenthesis, null);
  }

  /** Returns the table options associated with this table.
  *  Multiple options are separated by spaces.  The string can be enclosed in
  *  parentheses by setting the input parameter.  The option group to use
  *  must be supplied and <code>PhysicalTablePromptModelCollection#OPTION_GROUP_WRITE</code>
  *  and <code>PhysicalTablePromptModelCollection#OPTION_GROUP_READ</code> are
  *  supported groups.  Although <code>null</code> option group names are
  *  allowed, no options are included in the list.
  * 
  * @param parenthesis whether returned string is enclosed in parentheses.
  * @param optionRole the role name for the options.
  * @return a String containing the table options.
  */
  public String getTableOptions(boolean parenthesis, String optionRole) {
    return getTableOptions(parenthesis, optionRole, "");
  }
  
  /** Returns the table options associated with this table.
  *  Multiple options are separated by spaces.  The string can be enclosed in
  *  parentheses by setting the input parameter.  The option group to use
  *  must be supplied and <code>PhysicalTablePromptModelCollection#OPTION_GROUP_WRITE</code>
  *  and <code>PhysicalTablePromptModelCollection#OPTION_GROUP_READ</code> are
  *  supported groups.  Although <code>null</code> option group names are
  *  allowed, no options are included in the list.
  * 
  * @param parenthesis Whether the options should be wrapped in parenthesis
  * @param optionRole the role name for the options.
  * @param additionalTableOptions should be appended to the string
  * @return a String containing the table options.
  */
   public String getTableOptions(boolean parenthesis, String optionRole, String additionalTableOptions) {

    StringBuffer options = new StringBuffer();
    try {
    // Any failure here, including a missing option model, is swallowed and leaves the options
    // empty, so callers still get the additional options. Options "compress=yes", additional
    // "reuse=yes" and parenthesis true give "(compress=yes reuse=yes)". An empty result is never
    // wrapped in parentheses.
    IPromptModelCollection optionModel = (IPromptModelCollection)getTableOptionCollection();
    options.append(optionModel.getOptionsString(null, optionRole).toString().trim());
    }
    catch (Exception ex) {} // do nothing.
    if (additionalTableOptions != null && additionalTableOptions.length() > 0)
     options.append(" ").append(additionalTableOptions); //$NON-NLS-1$

    if (options.length() > 0 && parenthesis)
      options.insert(0, "(").append(")");//$NON-NLS-1$ //$NON-NLS-2$
    return options.toString().trim();
   }
  
  /** Returns the table options that can be used when the table is being read
   *  in a job.  For example, this method is used when building the <code>proc
   *  download</code> or <code>proc upload</code> code in a job.
   * 
   * @return the table options string that can be used when the table is being 
   *      read.
   * 
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   * @throws MdException when an exception occurs with an MD request to the SAS server.
   * @throws RemoteException when connections cannot be made to metadata server
   * @throws ServerException when the libref for the library of the table cannot be
   *  obtained.
   */
  public String getReadTableOptions() 
      throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException {
    return getReadTableOptions(false);
  }
  
  /** Returns the table options that can be used when the table is being read
   *  in a job.  For example, this method is used when building the <code>proc
   *  download</code> or <code>proc upload</code> code in a job.
   * 
   * @param parenthesis whether to include parentheses around the option string
   *  in the return value.
   * @return the table options string that can be used when the table is being 
   *      read.
   * 
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   * @throws MdException when an exception occurs with an MD request to the SAS server.
   * @throws RemoteException when connections cannot be made to metadata server
   * @throws ServerException when the libref for the library of the table cannot be
   *  obtained.
   */
  public String getReadTableOptions(boolean parenthesis) 
      throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException {
    String opts = "";
    
    PhysicalTablePromptModelCollection model = getTableOptionCollection();
    
    if ( model != null ) {
      opts = model.getReadTableOptionsString(parenthesis).toString().trim();
    }
    return opts;
  }
  
  /** Returns the table options that can be used when the table is being written
   *  in a job.  For example, this method is used when building the <code>proc
   *  upload</code> or <code>proc append</code> code in a job.
   * 
   * @return the table options string that can be used when the table is being 
   *      written.
   * @throws ServerException when an error occurs that is detected by the SAS server on the
   *  target server that the local SAS server needs to propogate to the user.
   * @throws CodegenException when the query needed to transface information does not exist 
   *  in models or cannot be created.
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   * @throws MdException when an exception occurs with an MD request to the SAS server.
   * @throws RemoteException when connections cannot be made to metadata server
   */
  public String getWriteTableOptions() 
      throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException {
    
    return getWriteTableOptions(false, null);
  }
  
  /** Returns the table options that can be used when the table is being written
   *  in a job.  For example, this method is used when building the <code>proc
   *  upload</code> or <code>proc append</code> code in a job.
   * 
   * @param parenthesis whether the return value should be enclosed in parentheses.
   * @param additionalTableOptions any additional table options to append.  Null can
   *  be passed.
   * @return the table options string that can be used when the table is being 
   *      written.
   * @throws ServerException when an error occurs that is detected by the SAS server on the
   *  target server that the local SAS server needs to propogate to the user.
   * @throws CodegenException when the query needed to transface information does not exist 
   *  in models or cannot be created.
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   * @throws MdException when an exception occurs with an MD request to the SAS server.
   * @throws RemoteException when connections cannot be made to metadata server
   */  
  public String getWriteTableOptions(boolean parenthesis, String additionalTableOptions) 
      throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException {
    String opts = "";
    
    PhysicalTablePromptModelCollection model = getTableOptionCollection();
    
    if ( model != null ) {
      opts = model.getWriteTableOptionsString(parenthesis, 
          additionalTableOptions).toString().trim();
    }
    return opts;
  }
  
  /** Method is called to dispose this object.
   *
   * <pre>
   *    |- <b>Operation: </b> This method cleans up references.  
   *    |- <b>Parent: </b>AbstractModel
   *    |- <b>Specific Parameters: </b>None
   *    |- <b>Exceptions: </b>None
   * </pre>
   */
  public void dispose() {
    // Disposes the current model and every replaced model; the replaced list itself is not cleared
    // here.
    super.dispose();
    if ( m_optionModel != null ) {
      m_optionModel.dispose();
      m_optionModel = null;
    }
    IPromptModelCollection[] models = (IPromptModelCollection[])m_lstDeletedModels.toArray(new IPromptModelCollection[m_lstDeletedModels.size()]);
    for ( int i=0; i<models.length; i++ ) {
      models[i].dispose();
    }
  }
  
  /** Method generates the table exist check.
   *
   * <pre>
   *   |- <b>Operation: </b> Generates the table exist check.
   *   |- <b>Parent: </b>
   *   |- <b>Specific Parameters: </b>ICodeSegment codeSegment
   *   |- <b>Exceptions: </b>None
   * </pre>
   *
   */
  public ICodeSegment genTableExist(ICodeSegment codeSegment) 
    throws CodegenException, BadLibraryDefinitionException {
    // etls_tableExist is the default macro name for the check; moveTableToLibrary sets the same
    // name directly when it drops the table.
    return genTableExist(codeSegment, "etls_tableExist");
  }
  public ICodeSegment genTableExist(ICodeSegment codeSegment, String macroName) 
      throws CodegenException, BadLibraryDefinitionException {
    codeSegment.addCommentLine(RB.getStringResource("BasePhysicalTable.TableExist.msg.notrans")); //$NON-NLS-1$
    codeSegment.genTableExist(getFullNameQuotedAsNeeded(codeSegment), 
        null, macroName, false);
    return codeSegment;
  }

  /** Returns the Not Null Columns for this BasePhysicalTable.
   * 
   * Note: subclasses should override this method as needed.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the Not Null Columns.
   *   |- <b>Parent: </b>
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public IColumn[] getNotNullCols(){
    return getDBMSType().getNotNullCols(this);
  }

  /**
   * Method to get the server for the given table.  This method attempts to 
   *   retrieve a library with a matching server.   Otherwise, the default server
   *   is returned.
   * 
   * @param defaultServer the server to use if no library on a matching server is found.
   * @return IServer the server that is used to create this table.
   * @throws BadLibraryDefinitionException if the library is defined incorrectly
   * @throws BadServerDefinitionException if the library is defined to a server incorrectly
   */
  public IServer getServer( IServer defaultServer ) 
      throws BadLibraryDefinitionException, BadServerDefinitionException {
    ILibrary lib = getClientLibrary( defaultServer );
    // Falls back to defaultServer when the table has no library or no client library for that
    // server.
    if( lib != null ) {
      return lib.getBestServer( defaultServer );
    } else 
        return defaultServer;
  }

  /** Method checks if the given table exists on the defaultServer.
   * 
   * @param table the table to check
   * @param defaultServer the server on which to check the table.
   * @return true if the table exists on the defaultServer; otherwise, false.
   * 
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   */
  public boolean isTableOnSameServer(IPhysicalTable table, IServer defaultServer)
      throws BadLibraryDefinitionException, BadServerDefinitionException {
    // A table with no client library on defaultServer reports defaultServer from getServer, so it
    // counts as on the same server.
    return ObjectComparator.isEqual(defaultServer, table.getServer(defaultServer));
  }

  /** Returns the client ILibrary which is used to previously identify the 
   * server on which the column type definitions should be obtained.
   * 
   * @param codeSegment the codeSegment in which the code generation is occurring,
   *  from which the current server (codeSegment#getCurrentServer()) should be used
   * 
   * @return the server on which the codeSegment exists
   * @throws BadLibraryDefinitionException when the library is incorrect.
   */
  public ILibrary getClientLibrary(ICodeSegment codeSegment) 
      throws BadLibraryDefinitionException {
    return getClientLibrary(codeSegment.getCurrentServer());
  }
  
  /** Returns the ILibrary which is used to qualify when any jobs are built using this 
   * table.
   * 
   * This method should be used to get the library that is assigned for use in jobs.
   * 
   * @return the server's library for the table
   */
  public ILibrary getLibraryForUseInJob() {
    return getLibrary();
  }
  
  /** Returns the client ILibrary which is used to previously identify the 
   * server on which the column type definitions should be obtained.
   * 
   * @param iDefaultServer the server on which the designer wants to generate code
   * 
   * @return the server on which the codeSegment exists
   * @throws BadLibraryDefinitionException when the library is incorrect.
   */
  public ILibrary getClientLibrary(IServer iDefaultServer) 
      throws BadLibraryDefinitionException {
    ILibrary lib = getLibraryForUseInJob();
    if ( lib != null ) 
      return lib.getClientLibrary(iDefaultServer);
    return null;
  }
  
  /**
   * Method to retrieve the location type currently set on the table.
   * @return the location type.
   */
  public String getLocationType( ) {
    return m_sLocationType;
  }
  
  /**
   * Method to retrieve a list of strings which specify the types of locations 
   * which can be set on Work Tables.  Subclasses can override to specify a 
   * different list of supported types.
   * @return a String array of location types.
   */
  public String[] getLocationTypes() {
    return new String[] {"None", "Physical"}; 
  }
  
  /**
   * Sets the location type for this work table.
   * 
   * <pre>
   *   |- <b>Operation: </b>Set the location type for the table.
   *   |- <b>Specific Parameters: </b> the location type, one of getLocationTypes()
   *   |- <b>Exceptions: </b>IllegalArgumentException when the type is not valid.
   * </pre>
   *
   */
  public void setLocationType(String locationType) {
    // Allowed values come from getLocationTypes(), so a subclass that changes that list changes
    // what is accepted here. Anything else, null included, raises IllegalArgumentException before
    // any state changes.
    List locations = Arrays.asList(getLocationTypes());
    if ( !locations.contains(locationType) ) {
      throw new IllegalArgumentException("location type is not valid."); //$NON-NLS-1$
    }
    if ( m_sLocationType.equals(locationType) ) 
      return;
    
    startCompoundUndoable();
    
    try { 
      
      if ( isUndoSupported() )
        undoableEditHappened(new SetLocationTypeUndoable(m_sLocationType, locationType));
      
      m_sLocationType = locationType;
      // Choosing None detaches the library inside the same compound undoable, so undo restores
      // both. Going back to Physical does not restore a library.
      if ( "None".equals(m_sLocationType) ) {
        setLibrary( null );
      }

    } finally {
      endCompoundUndoable();
    }
    
    // Fired after the compound undoable closes, so listeners already see the library cleared for
    // None.
    fireModelChangedEvent("PhysicalTable:LocationTypeChanged", null);
    
  }
  
  /**
   * Method to retrieve the library (ILibrary) in which the physical table instance resides
   * 
   * @return the library (ILibrary) in which the physical table instance resides.
   */
  public ILibrary getLibrary( ) {
    return m_library;
  }
  
  /**
   * Method to set the library (ILibrary) in which the physical table instance resides.  This method
   * is typically called during reverse engineering to get the appropriate ILibrary.
   * 
   * @param lib to the library in which the physical table resides 
   */
  public void setLibrary( ILibrary lib ) {
    if ( m_library == lib )
      return;
    
    // The library change and its side effects are recorded inside one compound undoable: location
    // type, option model, index flags and schema. The finally block closes it even if a step
    // throws.
    startCompoundUndoable();
    
    try { 
      // The DBMS type is captured before m_library changes, because getDBMSType reads the library.
      // Comparing it with the type afterwards decides whether the option model is rebuilt and
      // whether index primary flags are cleared.
      IDBMSType oldType = getDBMSType();
      
      if ( isUndoSupported() )
        undoableEditHappened(new SetLibraryUndoable(m_library, lib));
      
      // The table listens to its library so that notify() can refresh option defaults when library
      // properties are added or removed. The listener has to move with the library, or the old
      // library would keep notifying this table.
      if( m_library != null ) {
        m_library.removeNotifyListener( this );
      }
      
      // A client library is swapped for its server library here. The identity check at the top
      // runs before this swap, so handing in a client library always goes through the body: the
      // listener is removed and re-added and the change events fire again.
      if ( lib != null && lib.isClientLibrary() )
        lib = lib.getServerLibrary();
      
      // Giving a table without a library its first library also makes its location Physical. This
      // runs before m_library is assigned. setLocationType("Physical") does not touch the library,
      // so it does not re-enter this method.
      if ( m_library == null )
        setLocationType("Physical");
      m_library = lib;
      if( m_library != null ) {
        m_library.addNotifyListener( this );
      }
  
      // The option model is replaced only when the DBMS type changed. Defaults are refreshed from
      // the new library in either case.
      updateTableOptionModel(oldType, getDBMSType());
      
      if ( oldType != getDBMSType() ) 
        updateIndexesForDBMSType();
      
      fireModelChangedEvent("PhysicalTable:LibraryChanged", m_library);
      
      // setDatabaseSchema calls back into setLibrary with the schema's library. The identity check
      // at the top ends that round trip when the schema reports this same library. A null library
      // clears the schema.
      setDatabaseSchema(m_library != null ? m_library.getDatabaseSchema() : null);
    } finally {
      endCompoundUndoable();
    }
  }
  
  protected void updateTableOptionModel(IDBMSType oldType, IDBMSType newType) {
    try {
      if ( oldType != newType )
        setTableOptionCollection(getOptionModelForTable());
      updateTableOptionDefaults();
    } catch (FileNotFoundException e) {
      ModelLogger.getDefaultLogger().error("FileNotFoundException", e);
    } catch (ServerConnectionException e) {
      ModelLogger.getDefaultLogger().error("ServerConnectionException", e);
    } catch (ServiceException e) {
      ModelLogger.getDefaultLogger().error("ServiceException", e);
    } catch (IOException e) {
      ModelLogger.getDefaultLogger().error("IOException", e);
    } catch (ParserConfigurationException e) {
      ModelLogger.getDefaultLogger().error("ParserConfigurationException", e);
    } catch (SAXException e) {
      ModelLogger.getDefaultLogger().error("SAXException", e);
    } catch (MdException e) {
      ModelLogger.getDefaultLogger().error("MdException", e);
    }

  }

  /** Returns if the table has any indexes.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns if table has indexes.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public boolean hasIndexes() {
    return getDBMSType().hasIndexes(this);
  }

  /** Returns if the table has any constraints, including keys or foreign keys 
   *  that are defined against it.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns if table has constraints.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public boolean hasConstraints() {
    return getDBMSType().hasConstraints(this);
  }
  
  /** Overridden to check if the column is being used in any keys/foreignKeys/indexes,
   *  If so, it throws an UnSupportedOperation Exception.
   */
  public void removeColumn(IColumn column) {
    // Columns referenced by any index, key or foreign key cannot be removed, except while loading
    // from the repository.
    if (isColumnUsedInConstraint(column) && !m_bInLoad)
      throw new java.lang.UnsupportedOperationException("Column must be removed from all constraints before it can be removed from table: "+column); //$NON-NLS-1$
    super.removeColumn(column);
  }
  /**
   * This method checks to see which keys(Keys, Indexes, ForeignKeys)
   *  are using the column. 
   */
   public boolean isColumnUsedInConstraint(IColumn column){
   //Check the indexes
   for (int iIndex =0; iIndex < m_lIndexes.size(); iIndex ++){
    // Membership uses the lists' contains, so columns are matched with equals.
    IIndex index = (IIndex)m_lIndexes.get(iIndex);
    if( index.getColumnsList().contains(column))
      return true;
    
   }
   //Check the Keys
   for (int iKey =0; iKey < m_lKeys.size(); iKey ++){
     IKey key = (IKey)m_lKeys.get(iKey);
     if( key.getColumnsList().contains(column))
       return true;
    }

   //Check the foreign Keys
   for (int iForeignKey =0; iForeignKey < m_lForeignKeys.size(); iForeignKey ++){
     IForeignKey key = (IForeignKey) m_lForeignKeys.get(iForeignKey);
     if( key.getColumnsList().contains(column))
       return true;
   }

    return false;
  }

  /** Method returns the indexes associated with this table.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the indexes associated with this table.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public IIndex[] getIndexes() {
    return (IIndex[])m_lIndexes.toArray(new IIndex[m_lIndexes.size()]);
  }

  /** Method returns the indexes associated with this table.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the indexes associated with this table.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public List getIndexesList() {
    return m_lIndexes;
  }

  /** Method returns the indexes that are not part of the primary key.
   * Method returns all indexes if no primary key has been set.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the indexes.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public List getIndexesNotInPrimaryKey() {
    List lIndexes = new ArrayList( getIndexesList() );
    IKey key = getPrimaryKey();
    if( key == null )
      return lIndexes;
    // Walks backwards so removing an entry does not shift the ones still to be visited. An index
    // is dropped only when its column array equals the primary key's in the same order, so [A,B]
    // against a key on [B,A] is kept.
    for( int iIndex = lIndexes.size()-1; iIndex >= 0; iIndex-- ) {
      IIndex index = (IIndex)lIndexes.get( iIndex );
      if( Arrays.equals( key.getColumns(), index.getColumns() ) )
        lIndexes.remove( iIndex );
    }
    return lIndexes;
  }
  
  /** Method returns the indexes that are not already present as unique keys.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the indexes.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public List getIndexesNotInUniqKeys() {
    List indexList = new ArrayList( getIndexesList() );
    List keyList = getKeysList();
    int keySize = keyList.size();
    
    // The same backward walk. An index is dropped at the first key it matches; every key in the
    // list is tested, including the primary key.
    for ( int i = indexList.size()-1; i >= 0; i-- ) {
      IIndex index = ( IIndex )indexList.get( i );
      for ( int k = 0; k < keySize; k++ ) {
        IKey tempKey = ( IKey )keyList.get( k );
        if ( indexMatchesUniqueKey( index, tempKey ) ) {
          indexList.remove( i );
          break;
    }
  }
    }
    return indexList;
  }
  
  /** Method checks if an index is exactly the same as a unique key
   * 
   * @param index The index to check
   * @param uniqKey The unique key to check
   * @return boolean True if a match was found
   */
  public boolean indexMatchesUniqueKey( IIndex index, IKey uniqKey ) {
    boolean matchesUniqueKey = false;
    
    // A match needs the same number of columns and equal IDs position by position, compared with
    // !=, so column order matters. Two empty column lists match.
    if ( uniqKey.getColumnsList().size() == index.getColumnsList().size() ) {
      matchesUniqueKey = true;
      for ( int c = 0; c < uniqKey.getColumnsList().size(); c++ ) {
        IColumn col = ( IColumn )uniqKey.getColumnsList().get( c );
        if ( col.getID() != ( ( IColumn )index.getColumnsList().get( c ) ).getID() ) {
          matchesUniqueKey = false;
          break;
        }
      }
    }
    return matchesUniqueKey;
  }
  
  /** Method is used to check if an index with matching columns already exists
   * 
   * @param lColumnsToMatch The list of columns to match
   * @return The index that matches the list of columns.
   */
  public IIndex getIndexMatchingColumnsList( List lColumnsToMatch ) {
    List lIndexes = getIndexesList();
    for ( int i = 0; i < lIndexes.size(); i++ ) {
      IIndex thisIndex = ( IIndex )lIndexes.get( i );
      List lIndexColumns = Arrays.asList( ( ( IIndex )lIndexes.get( i ) ).getColumns() );
      // Unlike indexMatchesUniqueKey, order does not matter here. Every index column is compared
      // with every requested column and the hits are counted, so index [A,B] matches [B,A] with 2
      // hits. Repeated columns can also reach the count: index [A,A] against [A,B] gives 2 hits
      // and matches. An index without columns matches an empty request. The first matching index
      // wins; null when none.
      if ( lIndexColumns.size() == lColumnsToMatch.size() ) {
        int totalMatches = 0;
        for ( int c = 0; c < lIndexColumns.size(); c++ ) {
          for ( int m = 0; m < lColumnsToMatch.size(); m++ ) {
            if ( ( ( IColumn )lIndexColumns.get( c ) ).getID() == ( ( IColumn )lColumnsToMatch.get( m ) ).getID() )
              totalMatches++;
          }
        }
        if ( totalMatches == lColumnsToMatch.size() )
          return thisIndex;
      }
    }
    return null;
  }
  
  /** Method returns the keys associated with this table.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the keys associated with this table.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public IKey[] getKeys() {
    return (IKey[])m_lKeys.toArray(new IKey[m_lKeys.size()]);
  }
  
  /** Method returns the primary key or null if one doesn't exist.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the primary key.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public IKey getPrimaryKey() {
    for( int iKey = 0; iKey < m_lKeys.size(); iKey++ ) {
      IKey key = (IKey)m_lKeys.get( iKey );
      if( key.isPrimary() )
        return key;
    }
    return null;
  }

  /** Method returns the keys associated with this table.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the keys associated with this table.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public List getKeysList() {
    return m_lKeys;
  }

  /** Method returns the foreign keys associated with this table.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the foreign keys associated with this table.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public IForeignKey[] getForeignKeys() {
    return (IForeignKey[])m_lForeignKeys.toArray(new IForeignKey[m_lForeignKeys.size()]);
  }

  /** Method returns the foreign keys associated with this table.
   *
   * <pre>
   *   |- <b>Operation: </b> Returns the foreign keys associated with this table.
   *   |- <b>Parent: </b>none
   *   |- <b>Specific Parameters: </b>none
   *   |- <b>Exceptions: </b>none
   * </pre>
   *
   */
  public List getForeignKeysList() {
    return m_lForeignKeys;
  }
    
  
  /**
   * The DBMS schema specifies under what schema the DBMS table resides.  This method only
   * applies when the table was reverse engineered from a DBMS.
   * 
   * @return IDatabaseSchema For a DBMS table, this method returns the database 
   *  schema where the table resides; otherwise, it returns null.
   */
  public IDatabaseSchema getDatabaseSchema( ) {
    return m_databaseSchema;
  }

  /**
   * The DBMS schema specifies under what schema the DBMS table resides.  This method only
   * applies when the table was reverse engineered from a DBMS.
   * 
   * @param schema is the database schema under which the table resides.
   */
  public void setDatabaseSchema(IDatabaseSchema schema) {
    if ( m_databaseSchema == schema )
      return;
    
    startCompoundUndoable();
    
    try { 
      
      if ( isUndoSupported() )
        undoableEditHappened(new SetDataBaseSchemaUndoable(m_databaseSchema, schema));

      m_databaseSchema = schema;
      
      fireModelChangedEvent("PhysicalTable:DatabaseSchemaChanged", m_databaseSchema);
      // A non-null schema pulls in its library through setLibrary, which calls back here with that
      // library's schema. The identity check above stops the exchange once both agree. A null
      // schema leaves the library as it is.
      if( m_databaseSchema != null ){
        setLibrary(m_databaseSchema.getLibrary());
      }
    } finally {
      endCompoundUndoable();
    }
  }

  
  /** Method returns if the table represents a database view.
   *
   * @return <code>true</code> if the table object represents a database view;
   *    otherwise, <code>false</code> is returned.
   */
  public boolean isDBMSView() {
    return m_bIsDBMSView;
  }

  /**
   * Sets whether the table represents a database view.
   *
   * @param isDbmsView when <code>true</code>, the table represents a database
   *    view.
   */
  public void setDBMSView(boolean isDbmsView) {
    if ( m_bIsDBMSView == isDbmsView ) 
      return;
    
    if ( isUndoSupported() )
      undoableEditHappened(new SetDBMSViewUndoable(m_bIsDBMSView, isDbmsView));
    
    m_bIsDBMSView = isDbmsView;
    fireModelChangedEvent("PhysicalTable:DBMSViewChanged", null);
  }
  
  /** Method returns if the table is encrypted.
  *
  * @return <code>true</code> if the table is encrypted;
  *    otherwise, <code>false</code> is returned.
  */
 public boolean isEncrypted() {
   return m_bIsEncrypted;
 }

 /**
  * Sets whether the table is encrypted.
  *
  * @param isEncrypted when <code>true</code>, the table is encrypted.
  */
 public void setEncrypted(boolean isEncrypted) {
   if ( m_bIsEncrypted == isEncrypted ) 
     return;
   
   if ( isUndoSupported() )
     undoableEditHappened(new SetEncryptedUndoable(m_bIsEncrypted, isEncrypted));
   
   m_bIsEncrypted= isEncrypted;
   fireModelChangedEvent( "PhysicalTable:EncryptedChanged", null);
 }

  
  /** Method returns if the table is compressed.
  *
  * @return <code>true</code> if the table stores its data compressed;
  *    otherwise, <code>false</code> is returned.
  */
 public boolean isCompressed() {
   return m_bIsCompressed;
 }

 /**
  * Sets whether the table represents a compressed table.
  *
  * @param isCompressed when <code>true</code>, the table stores its data 
  *    compressed.
  */
 public void setCompressed(boolean isCompressed) {
   if ( m_bIsCompressed == isCompressed ) 
     return;
   
   if ( isUndoSupported() )
     undoableEditHappened(new SetCompressedUndoable(m_bIsCompressed, isCompressed));
   
   m_bIsCompressed= isCompressed;
   fireModelChangedEvent( "PhysicalTable:CompressedChanged", null);
 }
  
 /** Returns the local name of the table to be used in a job.
  * 
  * @return the local name of the table.
  */
  public String getSASTableName() {
    return m_sSasTableName;
  }

  /** Sets the local name of the table.
   * 
   * @param sasName is the name to use for the table reference.
   */
  public void setSASTableName(String sasName) {
    if ( m_sSasTableName.equals(sasName) ) 
      return;
    
    if ( isUndoSupported() )
      undoableEditHappened(new SetSASTableNameUndoable(m_sSasTableName, sasName));
    
    m_sSasTableName = sasName;
    fireModelChangedEvent("PhysicalTable:SASTableNameChanged", null);
  }
  
  /** Returns whether the table (when a SAS Table) is being used 
   *  to stream data across the web.
   *  
   * @return whether the table is a SAS table that is being used to stream data across the web.
   */
  public boolean isWebStream() {
    // Only the presence of an extended attribute named ETLS_WEB_STREAM, matched without regard to
    // case, counts; its value is not read.
    IExtendedAttribute[] attributes = getExtendedAttributes();
    for (int i = 0; i < attributes.length; i++) {
      if (WEB_STREAM_NAME.equalsIgnoreCase(attributes[i].getName())) {
        return true;
      }
    }
    return false;
  }
  
  /** Sets whether the SAS table should be used to stream data across the  
   *  web.
   *  
   */
  public void setIsWebStream(boolean isWebStream) {
    // The attribute is added only when absent, so repeated calls leave a single one. Passing
    // false removes it.
    IExtendedAttribute[] attributes = getExtendedAttributes();
    for (int i = 0; i < attributes.length; i++) {
      if (WEB_STREAM_NAME.equalsIgnoreCase(attributes[i].getName())) {
        if (!isWebStream)
          getExtendedAttributesList().remove(attributes[i]);
        return;
      }
    }
    if (!isWebStream)
      return;
    
    List extAttrs = getExtendedAttributesList();
    
    startCompoundUndoable();
      
    try { 
      
      IExtendedAttribute attribute = getObjectFactory().createNewExtendedAttribute(getID());
      attribute.setName(WEB_STREAM_NAME);
      extAttrs.add(attribute);
      
    } finally {
      endCompoundUndoable();
    }
  }
  
  /** This method should be called whenever the full name of a table is 
   *  required for generation of code.  The table name is fully qualified 
   *  with the ILibrary#getLibref() (which is based on this physical table's
   *  ILibrary#getLibref()).
   * @param codeSegment the codeSegment in which the table is being generated.
   * @return String the fully qualified name of the object.  If the
   *   <code>codeSegment</code> indicates that 
   *   {@link ICodeSegment#isQuoting()} = <code>true</code>, then
   *   the SAS library and the SAS table names will be quoted as needed.
   *   The target server is determined by calling codeSegment.getCurrentServer().
   * @throws BadLibraryDefinitionException whenever the table's library 
   *  has errors in it.
   */
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment)
      throws BadLibraryDefinitionException {
    return getFullNameQuotedAsNeeded(codeSegment, false);
  }
  
  /** This method should be called whenever the full name of a table is 
   *  required for generation of code.  The table name is fully qualified 
   *  with the ILibrary#getLibref() (which is based on this physical table's
   *  ILibrary#getLibref()).
   * @param codeSegment the codeSegment in which the table is being generated.
   * @param passthru whether the table name will be used in a passthru context.
   * @return String the fully qualified name of the object.  If the
   *   <code>codeSegment</code> indicates that 
   *   {@link ICodeSegment#isQuoting()} = <code>true</code>, then
   *   the SAS library and the SAS table names will be quoted as needed.
   *   The target server is determined by calling codeSegment.getCurrentServer().
   * @throws BadLibraryDefinitionException whenever the table's library 
   *  has errors in it.
   */
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment, boolean passthru)
      throws BadLibraryDefinitionException {
    return getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), 
        codeSegment.isQuoting(), passthru);
  }

  /** This method should be called whenever the full name of a table is 
   *  required for generation of code.  The table name is fully qualified 
   *  with the ILibrary#getLibref(IServer) (which is based on this physical table's
   *  ILibrary#getLibref(IServer)).
   * @param currentServer the server in which the table is being generated.
   * @param envQuoting whether quoting is in effect for the code generation.  This
   *    value should be obtained from the current ICodeGenerationEnvironment
   *    via ICodeGenerationEnvironment#isQuoting().
   * @param passthru whether the table name will be used in a passthru context.
   * @return String the fully qualified name of the object.  If the
   *   <code>envQuoting</code> indicates that 
   *   ICodeGenerationEnvironment#isQuoting() = <code>true</code>, then
   *   the SAS library and the SAS table names will be quoted as needed.
   * @throws BadLibraryDefinitionException whenever the table's library 
   *  has errors in it.
   */
  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean envQuoting, boolean passthru)
      throws BadLibraryDefinitionException {
    return getFullNameQuotedAsNeeded(currentServer, envQuoting, passthru, true, "");
  }
  
  /** This method should be called whenever the full name of a table is 
   *  required for generation of code.  The table name is fully qualified 
   *  with the ILibrary#getLibref(IServer) (which is based on this physical table's
   *  ILibrary#getLibref(IServer)).
   * @param currentServer the server in which the table is being generated.
   * @param envQuoting whether quoting is in effect for the code generation.  This
   *    value should be obtained from the current ICodeGenerationEnvironment
   *    via ICodeGenerationEnvironment#isQuoting().
   * @param passthru whether the table name will be used in a passthru context.
   * @param tableNameQuoted if false the table name is not to be quoted even
   *    if envQuoting == true and !isQuoted().
   * @param tableNamePrefix a prefix to put in front of the table name.
   * @return String the fully qualified name of the object.  If the
   *   <code>envQuoting</code> indicates that 
   *   ICodeGenerationEnvironment#isQuoting() = <code>true</code>, then
   *   the SAS library and the SAS table names will be quoted as needed.
   * @throws BadLibraryDefinitionException whenever the table's library 
   *  has errors in it.
   */
  public String getFullNameQuotedAsNeeded(IServer currentServer, 
      boolean envQuoting, boolean passthru, boolean tableNameQuoted, String tableNamePrefix)
      throws BadLibraryDefinitionException {
    
    String tableName = getSASTableName();
    // A prefix that is null, empty or a single blank is ignored. Any other prefix is added before
    // quoting, so the quoting decision sees the prefixed name.
    if ( tableNamePrefix != null && tableNamePrefix.length() > 0 && !tableNamePrefix.equals(" ") ) { //$NON-NLS-1$
      tableName =  tableNamePrefix + tableName;
    }
    
    tableName = DBMSNamesUtil.getQuotedName(tableName, this, envQuoting && tableNameQuoted, passthru);
    
    // For pass-through names that are not quoted, the DBMS type decides the case: U upper-cases, L
    // lower-cases, and anything else keeps the name. This runs on the already quoted text.
    if ( passthru && !isQuoted() ) {
      String action = getUnquotedTableAction();
      if ( action.equals("U") )
        tableName = tableName.toUpperCase();
      else if ( action.equals("L") ) 
        tableName = tableName.toLowerCase();
    }
    
    // Pass-through names are qualified by the DBMS schema, trimmed: schema "dbo " and table ORDERS
    // give "dbo.ORDERS". A null or blank schema leaves the bare table name. Other names are
    // qualified by the libref, falling back to "work" when no client library is found for the
    // server, as in "work.ORDERS".
    if ( passthru ) {
      String schema = getDBMSType().getSchemaName(currentServer, this, tableNameQuoted);
      if ( schema != null && schema.trim().length() > 0 ) {
        tableName = schema.trim() + "." + tableName;
      }
    }
    else {
      String libref = "work";
      ILibrary lib = getClientLibrary(currentServer);
      if( lib != null ) {
        libref = lib.getLibref();
      }
  
      tableName = libref.trim() + "." + tableName;
    }
    return tableName;
  }
  
  /**
   * Subclasses can override this to change the case rule for unquoted pass-through names.
   */
  protected String getUnquotedTableAction() {
    return getDBMSType().getUnquotedTableNameAction();
  }
  
  public String getWorkTableName(IServer currentServer, boolean envQuoting) 
      throws CodegenException, BadLibraryDefinitionException {
    String oldName = getFullNameQuotedAsNeeded(currentServer, envQuoting, false);
    String newName = null;
    
    // Replaces whatever precedes the first dot with work, so "mylib.orders" becomes "work.orders".
    // A name already starting with "work." in any case is kept as is. The download and upload code
    // write to this name.
    if (!oldName.toUpperCase().startsWith("work".toUpperCase()+'.'))
      newName = "work"+"."+oldName.substring(oldName.indexOf('.')+1);  //$NON-NLS-1$
    else
      newName = oldName;
    
    return newName;
  }
  
  public StringBuffer getDownloadCode(IServer currentServer, boolean envQuoting, 
      ITransformTableOptions tableOptions)
    throws RemoteException, MdException, BadLibraryDefinitionException,
    BadServerDefinitionException, CodegenException, ServerException {
    return getDownloadCode(currentServer, envQuoting, -1, tableOptions);
  }
  
  /**
   * Generates proc download from this table into its work name, for example "proc download data =
   * mylib.orders(obs = 10)", then "out = work.orders;" and "run;". A row limit of -1 downloads
   * every row.
   */
  public StringBuffer getDownloadCode(IServer currentServer, boolean envQuoting, 
      int numberRowsToDownload, ITransformTableOptions tableOptions)
      throws RemoteException, MdException, BadLibraryDefinitionException,
        BadServerDefinitionException, CodegenException, ServerException {
    
    StringBuffer code = new StringBuffer();
    
    // The validvarname setting switched on here is reset at the end of the generated code. Both
    // ends depend on the same isQuoted() result.
    if( isQuoted() ) {
      code.append(CodeSegment.getValidvarnameOptionAny(true));
    }      
    
    code.append("proc download data = ").append(getFullNameQuotedAsNeeded(currentServer, 
        envQuoting, false));
    
    // When transform options are given they replace the table's read options entirely, even if
    // they are empty.
    String readTableOptions = 
        ( tableOptions != null ? tableOptions.getTableOptions(false, null) 
            : getReadTableOptions(false) );
    
    // A row limit of -1 means no limit; 0 or more adds obs to the data set options. Read options
    // "compress=yes" with 10 rows give "(compress=yes obs = 10)". With no options and no limit, no
    // parentheses are written.
    if ( numberRowsToDownload > -1 ) {
      code.append("(");
      if ( readTableOptions != null && readTableOptions.length() > 0 )
        code.append(readTableOptions).append(" ");
      code.append("obs = ").append(numberRowsToDownload);
      code.append(")");
      
    } else if ( readTableOptions != null && readTableOptions.length() > 0 ) {
      code.append("(").append(readTableOptions).append(")");
    }
    
    code.append("\n");
    code.append("   ").append("out = ").append(getWorkTableName(currentServer, envQuoting));
    code.append(";\n");
    code.append("run;\n\n");
    
    if( isQuoted() ) {
      code.append(CodeSegment.getValidvarnameOptionReset());
    }      

    return code;
  }
  
  public ICodeSegment genDownloadCode(ICodeSegment codeSegment, ITransformTableOptions tableOptions)
      throws RemoteException, MdException, BadLibraryDefinitionException,
        BadServerDefinitionException, CodegenException, ServerException {
    return genDownloadCode(codeSegment, -1, tableOptions);
  }
  
  public ICodeSegment genDownloadCode(ICodeSegment codeSegment, 
      int numberRowsToDownload, ITransformTableOptions tableOptions)
      throws RemoteException, MdException, BadLibraryDefinitionException,
        BadServerDefinitionException, CodegenException, ServerException {
    return codeSegment.addSourceCode(getDownloadCode(codeSegment.getCurrentServer(), 
        codeSegment.isQuoting(), numberRowsToDownload, tableOptions));
  }
  
  public StringBuffer getUploadCode(IServer currentServer, boolean quotes, 
      ITransformTableOptions tableOptions)
    throws RemoteException, MdException, BadLibraryDefinitionException,
           BadServerDefinitionException, CodegenException, ServerException {
    return getUploadCode(currentServer, quotes, -1, tableOptions);
  }
  
  public StringBuffer getUploadCode(IServer currentServer, 
      boolean envQuoting, int numberRowsToUpload,
      ITransformTableOptions tableOptions)
    throws RemoteException, MdException, BadLibraryDefinitionException,
           BadServerDefinitionException, CodegenException, ServerException {
    
    StringBuffer code = new StringBuffer();
    
    if( isQuoted() ) {
      code.append(CodeSegment.getValidvarnameOptionAny(true));
    }      
    
    code.append("proc upload data = ").append(getFullNameQuotedAsNeeded(currentServer, 
        envQuoting, false)); 
    
    String readTableOptions = 
        ( tableOptions != null ? tableOptions.getTableOptions(false, null) 
            : getReadTableOptions(false) );
    
    // Same rules as the download code: -1 uploads every row, and transform options, when given,
    // replace the table's read options.
    if ( numberRowsToUpload > -1 ) {
      code.append("(");
      if ( readTableOptions != null && readTableOptions.length() > 0 )
        code.append(readTableOptions).append(" ");
      code.append("obs = ").append(numberRowsToUpload);
      code.append(")");
      
    } else if ( readTableOptions != null && readTableOptions.length() > 0 ) {
      code.append("(").append(readTableOptions).append(")");
    }
    
    code.append("\n");
    code.append("   ").append("out = ").append(getWorkTableName(currentServer, envQuoting));
    code.append(";\n");
    code.append("run;\n\n");
    
    if( isQuoted() ) {
      code.append(CodeSegment.getValidvarnameOptionReset());        
    }      

    return code;
  }
  
  
  public ICodeSegment genUploadCode(ICodeSegment codeSegment, ITransformTableOptions tableOptions)
      throws RemoteException, MdException, BadLibraryDefinitionException,
        BadServerDefinitionException, CodegenException, ServerException {
    return genUploadCode(codeSegment, -1, tableOptions);
  }
  
  public ICodeSegment genUploadCode(ICodeSegment codeSegment, 
      int numberRowsToUpload, ITransformTableOptions tableOptions)
      throws RemoteException, MdException, BadLibraryDefinitionException,
        BadServerDefinitionException, CodegenException, ServerException {
    return codeSegment.addSourceCode(getUploadCode(codeSegment.getCurrentServer(), 
        codeSegment.isQuoting(), numberRowsToUpload, tableOptions));
  }
  
  /**
   * Returns the value of SAS Table Name, quoted as needed.
   * @return the quoted name of the table
   */
  public String getTableName() {
    // Quotes the name only when isQuoted() is true.
    return getTableName(isQuoted());
  }
  
  /**
   * Returns the value of SAS Table Name, quoted as needed or as directed by 
   * the passed-in argument.
   * 
   * @param quotes whether the table name should be quoted if it needs to be.
   * @param passthru whether the table name will be used in a passthru context.
   * @return the quoted or un-quoted name of the table
   */ 
  public String getTableName(boolean quotes, boolean passthru) {
     
    String tableName = getSASTableName();
    
    // Same case rule as getFullNameQuotedAsNeeded, but here it is applied before quoting, and no
    // libref or schema is added.
    if ( passthru && !isQuoted() ) {
      String action = getUnquotedTableAction();
      if ( "U".equals(action) )
        tableName = tableName.toUpperCase();
      else if ( "L".equals(action) ) 
        tableName = tableName.toLowerCase();
    }
    
    return DBMSNamesUtil.getQuotedName(tableName, this, quotes, passthru);
  }
  
  /**
   * Returns the value of SAS Table Name, quoted as needed or as directed by 
   * the passed-in argument.
   * 
   * @param quotes whether the table name should be quoted if it needs to be.
   * @return the quoted or un-quoted name of the table
   */   
  public String getTableName(boolean quotes) {
    return getTableName(quotes, false);
  }
  
  /** Returns whether a missing library makes the table incomplete.
   */
  public boolean doesNoLibraryMeanIncomplete() {
    return true;
  }
  
  /**
   * Method checks if table has warnings
   * @return boolean true if table has warnings
   */
  public boolean hasWarnings() {
    boolean warn = super.hasWarnings();
    if ( warn )
      return warn;
    // Only views are checked: a view with any index, key or foreign key has a warning.
    if (isView()) {
      IIndex[] indexes = getIndexes();
      IKey[] keys = getKeys();
      IForeignKey[] fks = getForeignKeys();
      if(indexes.length > 0 || keys.length > 0 || fks.length > 0)
        return true;
    }

    return false;
  }

  /** Method returns the warnings of a Table
   *
   */
  public List getWarnings() {
    List warnings = super.getWarnings();
    if (isView()) {
      IIndex[] indexes = getIndexes();
      IKey[] keys = getKeys();
      IForeignKey[] fks = getForeignKeys();
      if (indexes.length > 0 || keys.length > 0 || fks.length > 0) {
        warnings.add(MessageFormat.format(RB.getStringResource("BasePhysicalTable.ViewHasIndexesOrKeys.txt"), //$NON-NLS-1$
            new Object[]{this.getName()}));
      }
    }

    return warnings;
  }

  
  /** Method checks if the object is complete.
   */
  public boolean isComplete() {
    ILibrary lib = getLibraryForUseInJob();
    // An incomplete library makes the table incomplete. A missing library does too, unless
    // doesNoLibraryMeanIncomplete() is overridden to return false. Every index, key and foreign
    // key must also be complete.
    if ( lib != null && !lib.isComplete() )
      return false;
    if ( doesNoLibraryMeanIncomplete() && lib == null )
      return false;
    
    IIndex[] indexes = getIndexes();
    IKey[] keys = getKeys();
    IForeignKey[] fks = getForeignKeys();

    for ( int i=0; i<indexes.length; i++ ) {
      if ( !indexes[i].isComplete() )
        return false;
    }
    for ( int i=0; i<keys.length; i++ ) {
      if ( !keys[i].isComplete() )
        return false;
    }
    for ( int i=0; i<fks.length; i++ ) {
      if ( !fks[i].isComplete() )
        return false;
    }
    return true;
  }
  
  /** Method returns the reasons that an object is incomplete.  Reasons are 
   *  typically returned as message strings, which may have literals, but should
   *  not have embedded resource strings.  The caller to this method is 
   *  responsible for obtaining any string resources as necessary.
   * 
   * @return strings that contain the reasons the object is incomplete.
   */
  public List getReasonsIncomplete() {
    List reasons = new ArrayList();
    
    // Checks the same things as isComplete but keeps going past the first problem, collecting
    // every reason.
    ILibrary lib = getLibraryForUseInJob();
    if ( lib != null ) 
      reasons.addAll(lib.getReasonsIncomplete());
    
    if ( doesNoLibraryMeanIncomplete() && lib == null ) 
      reasons.add(MessageFormat.format(RB.getStringResource(
          "BasePhysicalTable.TableRequiresLibrary.txt"), //$NON-NLS-1$
          new Object[] { getName() }));
    
    IIndex[] indexes = getIndexes();
    IKey[] keys = getKeys();
    IForeignKey[] fks = getForeignKeys();

    for ( int i=0; i<indexes.length; i++ ) {
      reasons.addAll(indexes[i].getReasonsIncomplete());
    }
    for ( int i=0; i<keys.length; i++ ) {
      reasons.addAll(keys[i].getReasonsIncomplete());
    }
    for ( int i=0; i<fks.length; i++ ) {
      reasons.addAll(fks[i].getReasonsIncomplete());
    }
    return reasons;
  }
  
  /** Method determines if the table is remote to the specified server.
   *  This call translates into checking to see if the table's library
   *  is remote to the server.
   * @param currentServer
   * @return true if the table is remote to the specified server, and false
   *  otherwise.
   *
   * @throws BadLibraryDefinitionException
   * @throws BadServerDefinitionException
   */
  public boolean isRemoteToServer( IServer currentServer ) 
      throws BadServerDefinitionException, BadLibraryDefinitionException {
    // A table whose library cannot be resolved for the server is treated as local.
    ILibrary clientLibrary = getCodeGenLibrary(currentServer);     
    if ( clientLibrary != null )
      return clientLibrary.isRemoteToServer(currentServer);
    
    //If the library could not be found, assume it is local
    return false;
  }


  /**
   * The shorter overloads default to status macros on, no row limit (-1), no additional macros and
   * no performance statistics.
   */
  public ICodeSegment genAccessPath(ICodeSegment codeSegment) 
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {
    return genAccessPath(codeSegment, true, null);
  }

  public ICodeSegment genAccessPath(ICodeSegment codeSegment, ITransformTableOptions tableOptions) 
      throws MdException, RemoteException, BadServerDefinitionException, 
             BadLibraryDefinitionException, CodegenException, ServerException {
    return genAccessPath(codeSegment, true, tableOptions);
  }

  public ICodeSegment genAccessPath(ICodeSegment codeSegment, 
      boolean generateStatusMacros, 
      ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {
    return genAccessPath(codeSegment, generateStatusMacros, -1, 
        tableOptions);
  }
  
  public ICodeSegment genAccessPath(ICodeSegment codeSegment, 
      boolean generateStatusMacros,
      int numberRowsDownload, ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {

    return genAccessPath(codeSegment, generateStatusMacros, 
        numberRowsDownload, null, tableOptions);
  }
  
  public ICodeSegment genAccessPath(ICodeSegment codeSegment, 
      boolean generateStatusMacros,
      int numberRowsDownload, Map additionalMacros,
      ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {
    return genAccessPath(codeSegment, generateStatusMacros, numberRowsDownload, 
        additionalMacros, false, false, tableOptions);
  }
  
  public ICodeSegment genAccessPath(ICodeSegment codeSegment, 
      boolean generateStatusMacros,
      int numberRowsDownload, Map additionalMacros, 
      boolean generatePerformanceStatistics,
      boolean generateTablePerformanceStatistics,
      ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {
    
    return codeSegment.addSourceCode(getAccessPath(codeSegment.getCodeGenerationEnvironment(), 
        generateStatusMacros, numberRowsDownload, additionalMacros, 
        generatePerformanceStatistics, generateTablePerformanceStatistics, tableOptions));
  }
  
  public StringBuffer getAccessPath(ICodeGenerationEnvironment environment,
      ITransformTableOptions tableOptions)
    throws MdException, RemoteException, BadServerDefinitionException, 
    BadLibraryDefinitionException, CodegenException, ServerException {
    return getAccessPath(environment, true, tableOptions);
  }
  
  public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, 
      boolean generateStatusMacros, ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {
    
    return getAccessPath(environment, generateStatusMacros, -1, tableOptions);
  }

  public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, 
      boolean generateStatusMacros,
      int numberRowsToDownload, ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {
    
      return getAccessPath(environment, generateStatusMacros, 
          numberRowsToDownload, null, tableOptions);
  }
  
  
  public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, 
      boolean generateStatusMacros,
      int numberRowsToDownload, Map additionalRemoteMacros,
      ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
             BadLibraryDefinitionException, CodegenException, ServerException {
    
    return getAccessPath(environment, generateStatusMacros, numberRowsToDownload, 
        additionalRemoteMacros, false, false, tableOptions);
  }
  
  public StringBuffer getAccessPath(ICodeGenerationEnvironment environment, 
      boolean generateStatusMacros,
      int numberRowsToDownload, Map additionalRemoteMacros, 
      boolean generatePerformanceStatistics, 
      boolean generateTablePerformanceStatistics, ITransformTableOptions tableOptions)
      throws MdException, RemoteException, BadServerDefinitionException, 
        BadLibraryDefinitionException, CodegenException, ServerException {

    // A fresh code segment collects the text. The caller's segment receives it only through
    // addSourceCode in genAccessPath.
    ICodeSegment codeSegment = new CodeSegment(environment, this);

    getGeneratedDefaultParameterCode(codeSegment);

    ILibrary lib = getLibraryForUseInJob();  
    if ( lib != null ) {   // only generate a libname for a non-work table
      // The client library is the one usable from the current server. When none is found, no
      // libname or remote code is generated and the result holds only the default parameter code.
      ILibrary clientLibrary = getCodeGenLibrary(environment.getCurrentServer());     
      
      if ( clientLibrary != null ) {
        clientLibrary.genAccessPath(codeSegment, generateStatusMacros, 
            additionalRemoteMacros, generatePerformanceStatistics, 
            generateTablePerformanceStatistics, !isWebStream());
  
        //Check to see if this is a local or remote library
        if ( clientLibrary.isRemoteToServer( environment.getCurrentServer() ) ) {
          //This is a remote so let's get the remote server signon code
          IServer libServer = clientLibrary.getBestServer( environment.getCurrentServer() );
          ISASClientConnection conn = libServer.getConnectClient();
          
          // A remote library needs a connection definition on its server. Without one, code
          // generation stops here with the server named in the message.
          if ( conn == null ) 
            throw new BadServerDefinitionException(MessageFormat.format(
              RB.getStringResource("Connect.MissingConnection.txt"), //$NON-NLS-1$
              new String[] { libServer.getName() }));
          
          //Generate code to access the computer with the library
          if ( conn != null ) {
  
            // Sign-on code is emitted once per server for this generation environment. Later
            // tables on the same server rely on the entry recorded in the cache.
            if ( !environment.isOnSignonCache( libServer ) ) {
              //Sign on to the foriegn library if necessary.
              conn.genAccessCode( codeSegment );
              environment.addToSignonCache( libServer );
            } 
  
            if ( generateStatusMacros )
              codeSegment.genReturnCodeRemoteSetup(conn, 
                  additionalRemoteMacros, false);
            
            //Setup the remote macro variables
            codeSegment.genRemoteMacroVariablesSetup( 
                environment.getRemoteMacroVariables(),  
                conn.getHostName(), true );
            
            //Prepare table for download.
            codeSegment.genTableDelete(getWorkTableName(
                environment.getCurrentServer(), 
                codeSegment.isQuoting() ));
            
            // Everything up to genEndSubmit runs on the remote server. The work copy named by
            // getWorkTableName was deleted just before, so a failed download does not leave an
            // earlier copy to be read.
            conn.genStartSubmit("sysrputsync = yes", codeSegment, 
                generateStatusMacros, generatePerformanceStatistics, 
                generateTablePerformanceStatistics);
            
            codeSegment.indent();

            // The download runs inside a macro that is defined and then called at once within the
            // remote submit. Every table uses the same macro name.
            codeSegment.addSourceCode("%macro ");//$NON-NLS-1$
            codeSegment.addSourceCode(REMOTE_MACRO_NAME);
            codeSegment.addSourceCode("; \n");//$NON-NLS-1$
            codeSegment.indent();
           
            //Download section comment
            codeSegment.addSectionComment(RB.getStringResource("Transfer.ImplicitComment.msg.txt")); //$NON-NLS-1$

            genDownloadCode(codeSegment, numberRowsToDownload, tableOptions);

            if ( generateStatusMacros ) {
              // With status macros, &syserr from the download is recorded before the remote block
              // ends.
              codeSegment.genRCSetCall("&syserr");//$NON-NLS-1$
              codeSegment.genReturnCodeRemoteEnding(false);
            }
            codeSegment.unIndent();

            codeSegment.addSourceCode("%mend ");//$NON-NLS-1$
            codeSegment.addSourceCode(REMOTE_MACRO_NAME);
            codeSegment.addSourceCode("; \n");//$NON-NLS-1$
            
            codeSegment.addSourceCode("%");//$NON-NLS-1$
            codeSegment.addSourceCode(REMOTE_MACRO_NAME);
            codeSegment.addSourceCode(";\n");//$NON-NLS-1$

            codeSegment.unIndent();
            // After the remote block, the library's libref is pointed at work. The download placed
            // the table there under the same member name, so later code that refers to
            // libref.table reads the local copy.
            conn.genEndSubmit(codeSegment);
            
           //Assign the work with this table.  
            codeSegment.addSourceCode("libname ");//$NON-NLS-1$
            codeSegment.addSourceCode( clientLibrary.getLibref() );
            codeSegment.addSourceCode(" (");//$NON-NLS-1$
            codeSegment.addSourceCode("work");  //Point the libref at work
            codeSegment.addSourceCode(");\n");//$NON-NLS-1$

            if ( generateStatusMacros )
              codeSegment.genRCSetCall("&syslibrc");//$NON-NLS-1$
          }
        }
      }
    }

    return codeSegment.getGeneratedCode();
  }


  public StringBuffer getInteractiveAccessPath(ICodeGenerationEnvironment environment) 
      throws CodegenException, RemoteException, MdException, 
        BadServerDefinitionException, BadLibraryDefinitionException {
    
    StringBuffer code = new StringBuffer();
    ILibrary lib = getCodeGenLibrary(environment.getCurrentServer());     
    if ( lib != null ) 
      code = lib.getInteractiveAccessPath(environment);

    return code;
   }
    

  
  /** Returns code to update table metadata.
   * 
   * @return the code to use to update the table metadata.
   * @throws ServerException when an error occurs that is detected by the SAS server on the
   *  target server that the local SAS server needs to propogate to the user.
   * @throws CodegenException when the query needed to generate the code does not exist 
   *  in models or cannot be created.
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   * @throws MdException when an exception occurs with an MD request to the SAS server.
   * @throws RemoteException when connections cannot be made to metadata server
   */
  public String getUpdateTableMetadataCode() 
    throws RemoteException, MdException, BadLibraryDefinitionException,
    BadServerDefinitionException, CodegenException, ServerException {

    StringBuffer code = new StringBuffer();
    
    // A table that isNew() reports as unsaved yields an empty string; the proc metalib code is
    // built only for stored tables.
    if ( !isNew() ) {
      
      //Add code to update the metadata of this table.  
      StringBuffer buffer = null;
  
      String repid = getID();
     
      ILibrary library = getLibraryForUseInJob();   
      
      String libid = "";//$NON-NLS-1$
      if( library != null ) {
        libid = library.getID();
      }
      
      //The library id is the part after the '.', the repository id the part before it
      libid = libid.substring(libid.indexOf(".")+1);//$NON-NLS-1$
      // For a table ID "R1.T9" and a library ID "R1.L4" the statement gets repid "R1" and libid
      // "L4". A table without a library gets an empty libid. A table ID without a dot makes
      // substring(0, -1) throw StringIndexOutOfBoundsException.
      repid = repid.substring(0, repid.indexOf("."));//$NON-NLS-1$
      
      if ( buffer != null ) 
        code.append(buffer);
      
      code.append("\n");//$NON-NLS-1$
      code.append("proc metalib;\n");//$NON-NLS-1$
      code.append("   omr (libid=\"");//$NON-NLS-1$
      code.append(libid);
      code.append("\"\n");//$NON-NLS-1$
      code.append("      repid=\"");//$NON-NLS-1$
      code.append(repid);
      code.append("\");\n");//$NON-NLS-1$
      code.append("   report(type = summary);\n");//$NON-NLS-1$
      code.append("   update_rule = (noadd);\n");//$NON-NLS-1$
      code.append("   select (");//$NON-NLS-1$
      code.append(getID()); 
      
      // Only the read password is carried from the read options into the select list; all other
      // read options are dropped. If there is no read password, nothing is appended.
      String opts = getReadTableOptions(false);
      
      if ( opts != null && opts.length() > 0 ) {
        CodeSegment cs = new CodeSegment(null, this);
        String readStr = cs.parsePasswordOption(opts, ICodeSegment.READ_PASSWORD_PATTERN);
        if ( readStr != null && readStr.length() > 0 )
          code.append(" ").append(readStr);//$NON-NLS-1$
      }
        
      code.append(");\n");//$NON-NLS-1$
      code.append("run;\n");//$NON-NLS-1$
    }
    
    return code.toString();
  }

  /** Method that returns the library to use for code generation on the 
   *  given server, based on the table's library.  If the table
   *  has no library, null is returned.
   *
   * @return the library used for code generation.
   */
  public ILibrary getCodeGenLibrary(IServer currentServer)
    throws BadLibraryDefinitionException 
    { return getClientLibrary(currentServer);  }

  /** Method creates a new default index and adds it to the specified index.  The
   * default name is built according the type of DBMS on which the table resides.
   *
   * @return <code>IIndex</code> instance.
   */
  public IIndex createNewIndex() {
    IIndex oIndex = null;
    
    startCompoundUndoable();
    
    try { 
      int iNextIncrementValue = 1;
      String sName;
      do {
        // Tries prefix1, prefix2 and so on until a name is free, compared without regard to case.
        // With prefix IX and indexes IX1 and ix2 present, the new index is IX3. The prefix is
        // asked of the DBMS type on every pass.
        sName = getDBMSType().getIndexNamePrefix(this) + new Integer(iNextIncrementValue);
        iNextIncrementValue++;
        
      } while (isIndexNameUnique(sName) == false);
      
      // Created and added inside the compound undoable, so one undo removes it. Adding it through
      // the list sets its table and listener.
      oIndex = getObjectFactory().createNewIndex(getID());
      oIndex.setName(sName);
      
      // getIndexesList returns the storage in PhysicalTable.
      getIndexesList().add(oIndex);
      
    } finally {
      endCompoundUndoable();
    }
    
    return oIndex;
  }

  /** Determines if the specified index name is is unique.
   *
   * @param sName contains an index name	
   * @return A boolean indicating that the name is indeed unique.
   */
  public boolean isIndexNameUnique(String sName) {
    // An empty index list makes any name unique. sName must not be null.
    boolean bUniqueName = true;
    List lIndexList = getIndexesList();
    for (int i = 0; i < lIndexList.size(); i++) {
      IIndex iindex = (IIndex) lIndexList.get(i);
      if (sName.equalsIgnoreCase(iindex.getName()) == true) {
        bUniqueName = false;
        break;
      }
    }
    return bUniqueName;
  }

  /**
   * Method returns the libref name that references the server.  The libref is 
   *    a valid LIBREF name.  If the table is not associated with a library then the 
   *    default name "work" is returned.
   *
   * @param currentServer the current target server.
   * @return <code>String</code> object that contains the libref.
   * @throws BadLibraryDefinitionException when the server's library is defined incorrectly.
   */
  public String getLibref(IServer currentServer) throws BadLibraryDefinitionException {
    String sLibref;
    // "work" when no library resolves for the server.
    ILibrary lib = getCodeGenLibrary(currentServer);
    if( lib != null ) {
      sLibref = lib.getLibref();
    } else {
      sLibref = "work";
    }
    return sLibref;
  }
  
  /**
   * Method copies the basic properties of this instance to the
   * passed in physical table , assumed to be of the same type as "this".
   * @param physicalTable the physical table to which to copy this instance's
   *  basic properties.
   */  
  public void copy(IPhysicalTable physicalTable ) {
      
    startCompoundUndoable();
    
    try { 
      
      physicalTable.setName(getName());
      physicalTable.setDescription(getDescription());
      physicalTable.setSASTableName(getSASTableName());
      // The view flag is copied only between two work tables. A target that is not a work table is
      // forced to the Physical location type after its library has been set.
      if ( this instanceof IWorkTable && physicalTable instanceof IWorkTable )
        physicalTable.setView(isView());
      physicalTable.setLibrary(getLibrary());
      physicalTable.setFolder(getFolder());
      physicalTable.setSpecialCharacters(isSpecialCharacters());
      physicalTable.setCaseSensitive(isCaseSensitive());
      physicalTable.setDBMSView(isDBMSView());
      physicalTable.setCompressed(isCompressed());
      physicalTable.setEncrypted(isEncrypted());
      
      if ( !(physicalTable instanceof IWorkTable) )
        physicalTable.setLocationType("Physical");
      
    } finally {
      endCompoundUndoable();
    }
  }
  
  /**
   * Method copies all the properties of this instance to the
   * passed in physical table , assumed to be of the same type as "this".
   * @param physicalTable the physical table to which to copy this instance's
   *  basic properties.
   * @return Map contains the mapping between this instance's columns and the
   *  copied columns.  The source columns map to their copied column
   *  in reference semantics.
   * @throws MdException If an error occurred while accessing a repository object.
   */
  public Map deepCopy(IPhysicalTable physicalTable ) 
    throws MdException {

    HashMap columnsMap = new HashMap();
    
    startCompoundUndoable();
    
    try { 
      
      //Copy the basic properties of the table
      copy(physicalTable);
      
      //Copy the column properties 
      IColumn[] aCopyColumns = physicalTable.getColumns();
      // Existing target columns are removed before the target's keys and indexes are cleared.
      // Outside loading, a target whose columns take part in constraints makes removeColumn throw
      // UnsupportedOperationException.
      for (int iColumn = 0; iColumn<aCopyColumns.length; iColumn++ ) {
        physicalTable.removeColumn(aCopyColumns[iColumn]);
      }

      IColumn[] aColumns = getColumns();
      for (int iColumn = 0; iColumn<aColumns.length; iColumn++ ) {

        IColumn column = aColumns[iColumn];
        IColumn columnNew = physicalTable.getModel().getObjectFactory().createNewColumn(physicalTable.getID());
        column.deepCopy(columnNew);
        columnsMap.put(column,columnNew);
        physicalTable.addColumn(columnNew);
      }

      //==================================================
      // Copy the keys
      //==================================================
      List lCopyKeys = physicalTable.getKeysList();
      //Remove any old keys
      while( !lCopyKeys.isEmpty() )
        lCopyKeys.remove( 0 );
        
      IKey[] aKeys = getKeys();
      for( int iKey = 0; iKey < aKeys.length; iKey++ ) {
        IKey keyNew = physicalTable.getModel().getObjectFactory().createNewKey(physicalTable.getID());      
        aKeys[iKey].copy(keyNew);
        
        //Attach the keys columns to the new copied table.
        List lKeyColumns = aKeys[iKey].getColumnsList();
        for ( int iKeyColumn=0; iKeyColumn<lKeyColumns.size(); ++iKeyColumn) {
          IColumn keyColumn = (IColumn)lKeyColumns.get(iKeyColumn);
          // columnsMap points the copied key at the new columns. A key column that is not one of
          // this table's columns maps to null.
          IColumn keyColumnNew = (IColumn)columnsMap.get(keyColumn);
          keyNew.getColumnsList().add(keyColumnNew);
        }
        lCopyKeys.add(keyNew);
      }      
      
      //==================================================
      // Copy the indexes
      //==================================================
      List lCopyIndexes = physicalTable.getIndexesList();
      //Remove any old indexes
      while( !lCopyIndexes.isEmpty() )
        lCopyIndexes.remove( 0 );
        
      IIndex[] aIndexes = getIndexes();
      for( int iIndex = 0; iIndex < aIndexes.length; iIndex++ ) {
        IIndex IndexNew = physicalTable.getModel().getObjectFactory().createNewIndex(physicalTable.getID());
        aIndexes[iIndex].copy(IndexNew);
        
        //Attach the Indexes columns to the new copied table.
        List lIndexColumns = aIndexes[iIndex].getColumnsList();
        for ( int iIndexColumn=0; iIndexColumn<lIndexColumns.size(); ++iIndexColumn) {
          IColumn IndexColumn = (IColumn)lIndexColumns.get(iIndexColumn);
          // Index columns are remapped the same way as key columns, with null for columns not
          // found in this table.
          IColumn IndexColumnNew = (IColumn)columnsMap.get(IndexColumn);
          IndexNew.getColumnsList().add(IndexColumnNew);
        }
        lCopyIndexes.add(IndexNew);
      }
      
      //==================================================
      // Copy the Prompt Group
      //==================================================
      physicalTable.setPromptGroup(
        PromptUtils.copyPromptGroup(Workspace.getWorkspace().getUserContext(), getPromptGroup()));
      
      // Failures copying the option collection are rethrown as MdException, the only checked
      // exception this method declares. The copy is attached to the target, whose setter re-points
      // it.
      try {
        physicalTable.setTableOptionCollection(
          (PhysicalTablePromptModelCollection)getTableOptionCollection().copy(physicalTable));
      } catch (FileNotFoundException e) {
        throw new MdException(e);
      } catch (ServerConnectionException e) {
        throw new MdException(e);
      } catch (ServiceException e) {
        throw new MdException(e);
      } catch (IOException e) {
        throw new MdException(e);
      } catch (ParserConfigurationException e) {
        throw new MdException(e);
      } catch (SAXException e) {
        throw new MdException(e);
      }
      
      //==================================================
      // Copy the Extended Attributes
      //==================================================
      List lCopyExtAttrs = physicalTable.getExtendedAttributesList();
      //Remove any old ExtendedAttributes
      while( !lCopyExtAttrs.isEmpty() )
        lCopyExtAttrs.remove( 0 );

      //Copy over the ExtendedAttributes
      IExtendedAttribute[] aExtAttrs = getExtendedAttributes();
      for( int iExtAttr = 0; iExtAttr < aExtAttrs.length; iExtAttr++ ) {
        // Extended attributes are recreated for the target ID. Notes and documents below are
        // shared instead: the same objects are added to the target's lists.
        IExtendedAttribute attr = getObjectFactory().createNewExtendedAttribute(physicalTable.getID());
        aExtAttrs[iExtAttr].copy(attr);
        lCopyExtAttrs.add(attr);
      }

      //==================================================
      // Copy the Private Note
      //==================================================
      physicalTable.setPrivateNote(getPrivateNote());

      //==================================================
      // Copy the Notes
      // Note: The notes point to each other.
      //==================================================
      List lCopyNotes = physicalTable.getNotesList();
      //Remove any old notes
      while( !lCopyNotes.isEmpty() )
        lCopyNotes.remove( 0 );
        
      INote[] aNotes = getNotes();
      for( int iNote = 0; iNote < aNotes.length; iNote++ ) {
        lCopyNotes.add(aNotes[iNote]);
      }

      //==================================================
      // Copy the documents
      // Note: The documents point to each other.
      //==================================================
      List lCopyDocuments = physicalTable.getDocumentsList();
      //Remove any old documents
      while( !lCopyDocuments.isEmpty() )
        lCopyDocuments.remove( 0 );
        
      IDocument[] aDocuments = getDocuments();
      for( int iDocument = 0; iDocument < aDocuments.length; iDocument++ ) {
        lCopyDocuments.add(aDocuments[iDocument]);
      }

    } finally {
      endCompoundUndoable();
    }
    
    return columnsMap;
  }
  
  /** 
   * Generates code to copy the physical table into a libname as another name.  This is 
   *  like an append.
   * 
   * @param codeSegment stores the Job code being generated.
   * @param newLibrary is the library where the table should be copied to.
   * @param useDelete whether "proc delete" should be used to delete the table instead
   *  of dropping the table.  If deleting, tables will be re-created.  Dropping 
   *  will preserve auto-increment and auto-generate column capabilities.
   * @param options the List of options when appending the table.  Each option
   *  is written on its own line.
   *  
   * @param caseSensitive whether the target table should be case sensitive
   * @param specialCharacters whether the target table should allow special characters.
   * 
   * @throws ServerException when an error occurs that is detected by the SAS server on the
   *  target server that the local SAS server needs to propogate to the user.
   * @throws CodegenException when the query needed to generate the code does not exist 
   *  in models or cannot be created.
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   * @throws MdException when an exception occurs with an MD request to the SAS server.
   * @throws RemoteException when connections cannot be made to metadata server
   */
  public void moveTableToLibrary(ICodeSegment codeSegment, ILibrary newLibrary, 
      boolean useDelete, List options,
      boolean caseSensitive, boolean specialCharacters)
      throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException {
    
    moveTableToLibrary(codeSegment, newLibrary, useDelete, options, 
        caseSensitive, specialCharacters, null);
  }
  
  
  /** Generates code to copy the physical table into a libname as another name.  This is 
   *  like an append.
   * 
   * @param codeSegment stores the Job code being generated.
   * @param newLibrary is the library where the table should be copied to.
   * @param useDelete whether "proc delete" should be used to delete the table instead
   *  of dropping the table.  If deleting, tables will be re-created.  Dropping 
   *  will preserve auto-increment and auto-generate column capabilities.
   * @param options the List of options when appending the table.  Each option
   *  is written on its own line.
   *
   * @param caseSensitive whether the target table should be case sensitive
   * @param specialCharacters whether the target table should allow special characters.
   * 
   * @param alternativeTargetSASTableName option table name to use as the 
   *  target table name.  It is the image name of the table when it lands in the
   *  target library.  This value may be null.
   *    
   * @throws ServerException when an error occurs that is detected by the SAS server on the
   *  target server that the local SAS server needs to propogate to the user.
   * @throws CodegenException when the query needed to generate the code does not exist 
   *  in models or cannot be created.
   * @throws BadServerDefinitionException when the server is incorrectly defined.
   * @throws BadLibraryDefinitionException when the library is incorrect.
   * @throws MdException when an exception occurs with an MD request to the SAS server.
   * @throws RemoteException when connections cannot be made to metadata server
   */
  public void moveTableToLibrary(ICodeSegment codeSegment, ILibrary newLibrary, 
      boolean useDelete, List options,
      boolean caseSensitive, boolean specialCharacters,
      String alternativeTargetSASTableName)
      throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException {
    
    // The source name is taken before the library and name are changed below. The append's data=
    // therefore reads the original table, while base= names the new location.
    String origTableName = getFullNameQuotedAsNeeded(codeSegment);

    // turn off undo
    IModel model = getModel();
    // The library, name and flags set below stay on this table afterwards. Only the undo setting
    // and the changed flag are put back in the finally block.
    boolean oldUndo = model.isUndoSupported();
    model.setUndoSupported(false);
    boolean oldChanged = isChanged();
    try {
      
      // set the new library and table name
      if ( alternativeTargetSASTableName != null && 
          alternativeTargetSASTableName.length() > 0 )
        this.setSASTableName(alternativeTargetSASTableName);
      
      this.setLibrary(newLibrary);
      this.setSpecialCharacters(specialCharacters);
      this.setCaseSensitive(caseSensitive);
      
      IDBMSType dbmsType = getDBMSType();
      
      // Turn on ICodeSegment quoting, since table names will need to be quoted.
      if ( isQuoted() && !codeSegment.isQuoting() ) {
        // Quoting is switched on in the segment and stays on after this method returns.
        codeSegment.genValidvarnameOptionAny(false);
        codeSegment.setQuoting(true);
      }
      
      // set up the library for this table
      newLibrary.genAccessPath(codeSegment);
      
      // test for table exists
      codeSegment.addSourceCode("%macro etls_pushToDBMS();\n").indent();
      // With useDelete the target is dropped and recreated. When constraints or indexes exist,
      // etls_tableExist, the macro variable genTableExist sets by default, is forced to 0.
      if ( useDelete ) {
        
        dbmsType.drop(codeSegment, this, false);
        dbmsType.create(codeSegment, this, false, false, false, false, "", null);
        if (hasConstraints() || hasIndexes())
          codeSegment.addSourceCode("%let etls_tableExist = 0; \n\n"); //$NON-NLS-1$
        
      } else {
        // Without useDelete the existence check runs first. The %else branch below deletes all
        // rows of an existing table instead of dropping it.
        genTableExist(codeSegment);
        dbmsType.create(codeSegment, this, true, false, false, false, "", null);
        
        // if the table exists...
        codeSegment.addSourceCode("%else; \n").addSourceCode("%do;\n").indent();
        dbmsType.deleteAllRows(codeSegment, this, true);
        codeSegment.unIndent().addSourceCode("%end;\n\n");
      }
      
      // now perform the append
      codeSegment.addSourceCode("proc append base = ").addSourceCode(
          getFullNameQuotedAsNeeded(codeSegment)).addSourceCode("\n").indent();
      
      // Each option goes on its own line inside one pair of parentheses after base=. A null or
      // empty list writes none.
      if ( options != null && !options.isEmpty() ) {
        codeSegment.addSourceCode("(\n").indent();
        for ( int i=0, size=options.size(); i<size; i++ ) {
          codeSegment.addSourceCode((String)options.get(i))
              .addSourceCode("\n");
        }
        codeSegment.unIndent().addSourceCode(")\n");
      }
      
      codeSegment.addSourceCode("data = ").addSourceCode(origTableName).addSourceCode(
          " force; \n").unIndent().addSourceCode("run;\n\n");
      
      // now create constraints and indexes
      dbmsType.createIndexAndConstraintsConditionally(codeSegment, this);
      
      // Records &syserr inside the macro, after the index and constraint step.
      codeSegment.genRCSetCall("&syserr");
      
      codeSegment.unIndent().addSourceCode("%mend etls_pushToDBMS;\n").addSourceCode(
          "%etls_pushToDBMS;\n\n");
      
    } finally {
      // restore state to its starting point before the copy process
      setChanged(oldChanged);
      model.setUndoSupported(oldUndo);
    }
  }
  
  public ICodeSegment genTableDelete (ICodeSegment codeSegment) 
  throws MdException,RemoteException, BadServerDefinitionException, 
      BadLibraryDefinitionException, CodegenException, ServerException {
    IDBMSType type = getDBMSType();
    // Types without delete support generate nothing. The alter password, if the read options hold
    // one, is passed to the delete.
    if ( type.isDeleteTableSupported() ) {
      type.genTableDelete(codeSegment, isView(),
          getFullNameQuotedAsNeeded(codeSegment),
          codeSegment.parsePasswordOption(getReadTableOptions(false), 
              ICodeSegment.ALTER_PASSWORD_PATTERN));
    }
    return codeSegment;
  }
   
   /** 
    * Determine whether a table and a table instance are hosted by the same database.
    * <P>
    * In order for two tables to be from the same database, both tables must have
    * client libraries whose IDatabaseSchema#getServer() is set.  When the two 
    * database servers are the same, the two database
    * instances are considered to be from the same database server.
    * <P>
    * If one or both of the tables do not have library objects set within them, 
    * then this method returns <code>false</code>.
    *
    * @param defaultServer the server on which to generate code.
    * @param compareTable the <code>IPhysicalTable</code> instance to compare this
    *  table instance against.
    *
    * @return true if both tables are hosted by the same database server.
   */
   public boolean equalsDatabaseServer(IServer defaultServer, IPhysicalTable compareTable)
   throws BadLibraryDefinitionException{
     boolean equals = false;
     ILibrary siLibrary = getClientLibrary(defaultServer);
     ILibrary tiLibrary = compareTable.getClientLibrary(defaultServer);
     if(siLibrary != null && tiLibrary != null) {
       IDatabaseSchema siSchema = siLibrary.getDatabaseSchema();
       IDatabaseSchema tiSchema = tiLibrary.getDatabaseSchema();
       if(siSchema != null && tiSchema != null){
         IServer comp1 = siSchema.getServer();
         IServer comp2 = tiSchema.getServer();
         // Servers are compared by identity, and both schemas must name a server; otherwise the
         // result is false.
         if(comp1 != null && comp2 != null && comp1 == comp2)
           equals = true;
       }
       else    // One or both libraries doesn't have a complete server chain 
         return false;
     }
     else // One or both aren't assigned to a libref
       return false;
     return equals;
   }

  public boolean isChanged() {
    // A table counts as changed when its library, key, foreign key or index lists, or option model
    // changed, not only its own fields. saveToOMR uses this to decide whether to write anything.
    return super.isChanged() || 
        (m_library != null && m_library.isChanged()) || 
        m_lKeys.isChanged() || 
        m_lForeignKeys.isChanged() ||  
        m_lIndexes.isChanged() ||
        (m_optionModel != null && m_optionModel.isChanged());
  }

  public String getOMRType() {
    return "PhysicalTable";
  }  

  /**
   * Method returns the type for the table.
   * 
   * @return String the type.
   */
  public String getPublicType() {
    return "Table";
  }

  public UsageVersion getArchitectureVersionNumber() {
    return OMRPhysicalTable.CURRENT_VERSION;
  }
  
  public void saveToOMR(OMRAdapter omr) 
  throws MdException, RemoteException {
    // Nothing is written unless the table, its library, its key, foreign key or index lists, or
    // its option model report a change.
    if ( !isChanged() ) 
      return;
    
    super.saveToOMR(omr);

    PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);
    
    // Both the SAS table name and the table name are written from getSASTableName().
    mdoTable.setSASTableName(getSASTableName());
    mdoTable.setTableName(getSASTableName());
    mdoTable.setMemberType(isView() ? "VIEW" : "DATA");

    m_lIndexes.saveToOMR(omr, mdoTable.getIndexes(false));
    m_lKeys.saveToOMR(omr, mdoTable.getUniqueKeys(false));
    m_lForeignKeys.saveToOMR(omr, mdoTable.getForeignKeys(false));
 
    // The table package is rebuilt from scratch. The database schema wins when set; otherwise the
    // library is used. A table with neither is saved without a package.
    List lTablePackages = mdoTable.getTablePackages(false);
    lTablePackages.clear();
    IDatabaseSchema schema = getDatabaseSchema();
    if ( schema == null ) {
      ILibrary library = getLibrary();  // the library used in the job
      if ( library != null ) {
        library.saveToOMR(omr);
        lTablePackages.add(omr.acquireOMRObject(library));
      }
    }
    else {
      schema.saveToOMR(omr);
      lTablePackages.add(omr.acquireOMRObject(schema));
    }
    
    // Models replaced since the last save are disposed, deleted from the repository, and then
    // forgotten. The current model is saved separately below.
    IPromptModelCollection[] models = (IPromptModelCollection[])m_lstDeletedModels.
    	toArray(new IPromptModelCollection[m_lstDeletedModels.size()]);
    for ( int i=0; i<models.length; i++ ) {
      models[i].dispose();
      models[i].deleteFromOMR(omr);
    }
    
    m_lstDeletedModels.clear();
    
    PhysicalTablePromptModelCollection options = getTableOptionCollection();
    if ( options != null )
      options.saveToOMR(omr);
    
    saveStringOptionToOMR(omr, PROPERTY_SET_LOCATION, OPTION_LOCATION_TYPE, 
        getLocationType());
    // Cleared last, after the library, schema and option model saves, because isChanged() also
    // reports their state.
    setChanged(false);
  }


  /**
   * Method updates the table and its options with new ids
   * @param mapIDs old,new IDs Map
   */
  public void updateIDs(Map mapIDs) {
    super.updateIDs(mapIDs);
    // Option IDs are remapped along with the table's; an option model must exist.
    getTableOptionCollection().updateIDs(mapIDs);
  }


  /** Method returns the objects that need to be refreshed when the object is saved.
   * @return List of objects that need to be refreshed on a save.
   */
  public List getRefreshObjects() {
    List lCandidates = new ArrayList();
    
    // Columns, indexes, keys and foreign keys are the objects refreshed after a save.
    lCandidates.addAll(m_lColumns);    
    
    lCandidates.addAll(m_lIndexes);
    lCandidates.addAll(m_lKeys);
    lCandidates.addAll(m_lForeignKeys);
    
    return lCandidates;
  }
  
  /** Method updates the indexes primary keys setting
   *  for the current DBMS Type.  For TeraData, the primary key does not
   *  have to be set as part of the primary index.
   */
  protected void updateIndexesForDBMSType() {
    IDBMSType type = getDBMSType();

    // for all DB Types other than TERADATA, ensure that the primary key flag
    // on the index is not set.  for now, the primary key index will have to be
    // set by the user if TERADATA is used
    if ( !(type instanceof TERADATAType) ) {
      // For any type but TERADATAType, every index loses its primary flag in one compound
      // undoable. Under TERADATAType the flags are left as they are.
      startCompoundUndoable();
      try { 
        IIndex[] indexes = getIndexes();
        for ( int i=0; i<indexes.length; i++ ) {
          if ( indexes[i].isPrimary() ) 
            indexes[i].setPrimary(false);
        }
      } finally {
        endCompoundUndoable();
      }
    }
  }
  

  protected String createWorkTableName() { 
    return createWorkTableName(0);
  }
  
  protected String createWorkTableName(int extraTime) { 
    char[] cArray = {'0','1','2','3','4','5','6','7','8','9',
                     'A','B','C','D','E','F','G','H','I','J','K','L',
                     'M','N','O','P','Q','R','S','T','U','V','W','X',
                     'Y','Z'};
    try {
      // Two calls in the same tenth of a second would produce the same count below. The pause
      // keeps consecutive calls from one thread on different tenths. An interrupted sleep is
      // ignored and the name is built anyway.
      Thread.sleep(100); // sleep a tenth of a second such that each 
                       // generated name is unique.
    }
    catch ( Exception ex ) { }    
    
    // Counts tenths of a second, shifted by extraTime whole seconds because each unit of extraTime
    // adds 10 tenths. With extraTime 2 the count moves forward by 20, the same as calling two
    // seconds later.
    long time = (System.currentTimeMillis()/100)+(extraTime*10);
    
    boolean done = false;
    StringBuffer base36 = new StringBuffer("");//$NON-NLS-1$
    // Converts the count to base 36 with the digits 0-9 then A-Z. Each digit is inserted at the
    // front, so the most significant digit comes first. For a count of 1000: 1000 % 36 = 28 gives
    // S, 1000 / 36 = 27 gives R, and 27 / 36 = 0 stops, giving RS. The do/while runs at least
    // once, so a count of 0 still yields the digit 0.
    do {
      int remainder = (int)(time % 36);
      time /= 36;
      base36.insert(0, cArray[remainder]);
      if ( time == 0 )
        done = true;
    } while ( !done );
    // The leading W means the name never starts with a digit. The count 1000 above becomes WRS.
    return base36.insert(0, 'W').substring(0);
  }
  
  protected void loadSASTableName(OMRAdapter omr) 
  throws MdException, RemoteException {
    
    PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);
    String sTableName = mdoTable.getSASTableName();
    // A blank stored SAS name falls back to the object name with spaces turned into underscores,
    // but only when that name has 1 to 32 characters. "Sales Daily" becomes "Sales_Daily". Only
    // spaces are replaced; other characters pass through as they are. An empty or longer name gets
    // a generated W-prefixed name instead.
    if ( sTableName.length() == 0 ) {
      String name = getName();
      if ( name.length()>0 && name.length()<=32 )
        sTableName = name.replaceAll(" ", "_");//$NON-NLS-1$ //$NON-NLS-2$
      else
        sTableName = createWorkTableName();
    }
    setSASTableName(sTableName);
  }
  
  public void loadFromOMR(OMRAdapter omr) 
  throws MdException, RemoteException {
    
    // While this flag is set, removeColumn does not refuse columns used by keys, foreign keys or
    // indexes. The finally block clears it even when loading fails.
    m_bInLoad = true;
    try {
      super.loadFromOMR(omr);  

      PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);

      loadSASTableName(omr);
      setView(mdoTable.getMemberType().equals("VIEW"));
      // Loading the library can set the location type to Physical, so the stored location type is
      // applied afterwards and wins.
      loadLibrary(omr);
      setCompressed(mdoTable.getIsCompressed() == 1);
      setEncrypted(mdoTable.getIsEncrypted() == 1);
      setDBMSView(mdoTable.getIsDBMSView() == 1);

      //Load indexes, keys, foreign keys.      
      m_lIndexes.loadFromOMR(omr, mdoTable.getIndexes());
      m_lKeys.loadFromOMR(omr, mdoTable.getUniqueKeys());
      m_lForeignKeys.loadFromOMR(omr, mdoTable.getForeignKeys());
      // Primary flags read from the repository are cleared here for types other than TERADATAType,
      // now that the library is known.
      updateIndexesForDBMSType();
      
      String locationType = loadStringOptionFromOMR(omr, PROPERTY_SET_LOCATION, 
          OPTION_LOCATION_TYPE, "");
      // A stored value outside getLocationTypes() falls back to getDefaultLocationType(). An empty
      // value without a library goes there too, because "" is not in the list.
      if ( "".equals(locationType) && getLibrary() != null )  // upgrade scenario always is physical
        setLocationType("Physical");
      else if ( Arrays.asList(getLocationTypes()).contains(locationType) ) 
        setLocationType(locationType);
      else
        setLocationType(getDefaultLocationType());
      
      IPromptModelCollection model = getTableOptionCollection();
      if ( model != null )
        model.loadFromOMR(omr);
      
    } finally {
      m_bInLoad = false;
    }
    // Setters called during load fire change events. Clearing the flag here makes a freshly loaded
    // table start unchanged.
    setChanged(false);
    
  }
  

  private void loadLibrary(OMRAdapter omr) 
  throws MdException, RemoteException {
    
    PhysicalTable mdoTable = (PhysicalTable)omr.acquireOMRObject(this);
    
    // A table stored under a SAS library takes it directly. One stored under a database schema
    // takes the schema, then the first SAS library among the packages that use it. Anything else
    // leaves the library null.
    RelationalSchema mdoSchema = mdoTable.getTablePackage();
    ILibrary library = null;
    if ( mdoSchema instanceof SASLibrary )
      library = (ILibrary)omr.acquireObject(mdoSchema);
    else if ( mdoSchema instanceof DatabaseSchema ) {
      setDatabaseSchema((IDatabaseSchema)omr.acquireObject(mdoSchema));
      AssociationList libList = mdoSchema.getUsedByPackages();
      for (int i=0; i<libList.size(); i++ ) {
        DeployedDataPackage iLib = (DeployedDataPackage)libList.get(i);
        if ( iLib instanceof SASLibrary ) {
          library = (ILibrary)omr.acquireObject(iLib);
          break;
        }
      }
    }
    
    // setDatabaseSchema above may already have set the schema's library. This call replaces it
    // with the one found among the used-by packages, or with null if none was found.
    setLibrary(library);
  }
  
          
  public void delete() {
    // Indexes, keys and foreign keys are deleted before the table itself.
    m_lIndexes.delete();
    m_lKeys.delete();
    m_lForeignKeys.delete();
    super.delete();
  }


  public void deleteFromOMR(OMRAdapter omr) 
  throws MdException, RemoteException {
    //Do not save this object if it is new and deleted.
    if ( !isNew() ) {
      m_lIndexes.deleteFromOMR(omr);
      m_lKeys.deleteFromOMR(omr);
      m_lForeignKeys.deleteFromOMR(omr);
      if ( m_optionModel != null )
        m_optionModel.deleteFromOMR(omr);
      super.deleteFromOMR(omr);
    }
  }
        

  public Map getOMRLoadTemplateMap() {
    Map map = super.getOMRLoadTemplateMap();
    List lAssociations;

    // Assumes the superclass map already holds a list under "PhysicalTable"; the add calls need
    // it. The "UsedByPackages" association on DatabaseSchema is what loadLibrary walks to find the
    // SAS library.
    lAssociations = (List)map.get(getOMRType());
    lAssociations.add( "Indexes" );
    lAssociations.add( "UniqueKeys" );
    lAssociations.add( "ForeignKeys" );
    lAssociations.add( "TablePackage" );
    
    lAssociations = new ArrayList();
    lAssociations.add( "UsedByPackages");
    map.put( "DatabaseSchema", lAssociations );
    
    return map;
  }

  public Map getOMRCopyTemplateMap() {
    return null;
  }

  public Map getOMRExportTemplateMap() {
    return null;
  }

  public Map getOMRCheckOutTemplateMap() {
    return null;
  }
  
  static private Class indexInterfaceClass;
  static private Class keyInterfaceClass;
  static private Class foreignKeyInterfaceClass;
  
   
  private class IndexesList extends AbstractPrimaryModelList {
  
    public IndexesList() {
      // The interface class is looked up once and cached in a static field shared by all tables.
      super(BasePhysicalTable.this, new String[] { "PhysicalTable:IndexAdded",
          "PhysicalTable:IndexRemoved" }, 3,
          indexInterfaceClass == null ? 
            (indexInterfaceClass = classForName("com.ralnoro.etl.models.data.IIndex"))
            : indexInterfaceClass);
    }
    

    /**
     * Adding an index points it at this table and subscribes the table to its events, so notify()
     * passes them on. removeFrom undoes both.
     */
    protected void addTo(Object secondary) {
      IIndex index = (IIndex)secondary;
      index.setTable(BasePhysicalTable.this);
      index.addNotifyListener(BasePhysicalTable.this);
    }
    
    protected void removeFrom(Object secondary) {
      IIndex index = (IIndex)secondary;
      index.setTable(null);
      index.removeNotifyListener(BasePhysicalTable.this);
    }
  }
  
  static Class classForName(java.lang.String p0) {
    try {
      // A missing interface class becomes NoClassDefFoundError, with the original exception as its
      // cause.
      return Class.forName(p0);
    } catch (java.lang.ClassNotFoundException ex) {
      throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
    }
  }
  private class KeysList extends AbstractPrimaryModelList {
    
    public KeysList() {
      super(BasePhysicalTable.this, new String[] { "PhysicalTable:KeyAdded" , "PhysicalTable:KeyRemoved" },  
          3,
          keyInterfaceClass == null ? (keyInterfaceClass = classForName("com.ralnoro.etl.models.data.IKey")) : keyInterfaceClass);
    }
    

    protected void addTo(Object secondary) {
      IKey key = (IKey)secondary;
      key.setTable(BasePhysicalTable.this);
      key.addNotifyListener(BasePhysicalTable.this);
    }
    
    protected void removeFrom(Object secondary) {
      IKey key = (IKey)secondary;
      key.setTable(null);
      key.removeNotifyListener(BasePhysicalTable.this);
    }
  }
  
  private class ForeignKeysList extends AbstractPrimaryModelList {
    
    public ForeignKeysList() {
      super(BasePhysicalTable.this, new String[] {"PhysicalTable:ForeignKeyAdded" , "PhysicalTable:ForeignKeyRemoved"}, 
          3, 
          foreignKeyInterfaceClass == null ? (foreignKeyInterfaceClass = classForName("com.ralnoro.etl.models.data.IForeignKey")) : foreignKeyInterfaceClass);
    }

    
    protected void addTo(Object secondary) {
      IForeignKey foreignKey = (IForeignKey)secondary;
      foreignKey.setTable(BasePhysicalTable.this);
      foreignKey.addNotifyListener(BasePhysicalTable.this);
     }
    
    protected void removeFrom(Object secondary) {
      IForeignKey foreignKey = (IForeignKey)secondary;
      foreignKey.setTable(null);
      foreignKey.removeNotifyListener(BasePhysicalTable.this);      
     }
  }
  
  /**
   * PhysicalTable.SetSASTableNameUndoable class is an undoable for setting a sas table name
   *
   */
  private class SetSASTableNameUndoable extends AbstractUndoableEdit {
    
    private String m_oldSASTableName;
    private String m_newSASTableName;
    
    public SetSASTableNameUndoable(String oldSASTableName, String newSASTableName) {
      m_oldSASTableName = oldSASTableName;
      m_newSASTableName = newSASTableName;
    }

    /**
     * Undo and redo go back through the public setters, so change events fire as for a direct
     * edit.
     */
    public void undo() {
      super.undo();
      setSASTableName(m_oldSASTableName);
    }
    
    public void redo() {
      super.redo();
      setSASTableName(m_newSASTableName);
    }
  }  

  /**
   * <code>SetDBMSViewUndoable</code> class is an undoable for setting the DBMS view flag
   *
   */
  private class SetDBMSViewUndoable extends AbstractUndoableEdit {
    
    private boolean m_oldDBMSView;
    private boolean m_newDBMSView;
    
    public SetDBMSViewUndoable(boolean oldDBMSView, boolean newDBMSView) {
      m_oldDBMSView = oldDBMSView;
      m_newDBMSView = newDBMSView;
    }

    public void undo() {
      super.undo();
      setDBMSView(m_oldDBMSView);
    }
    
    public void redo() {
      super.redo();
      setDBMSView(m_newDBMSView);
    }
  }  
 
  /**
   * <code>SetEncryptedUndoable</code> class is an undoable for the encrypted
   *  flag.
   */
  private class SetEncryptedUndoable extends AbstractUndoableEdit {
    
    private boolean m_oldEncrypted;
    private boolean m_newEncrypted;
    
    public SetEncryptedUndoable(boolean oldEncrypted, boolean newEncrypted) {
      m_oldEncrypted = oldEncrypted;
      m_newEncrypted = newEncrypted;
    }

    public void undo() {
      super.undo();
      setEncrypted(m_oldEncrypted);
    }
    
    public void redo() {
      super.redo();
      setEncrypted(m_newEncrypted);
    }
  } 
 
  /**
   * <code>SetCompressedUndoable</code> class is an undoable for the DBMS Compressed
   *  flag.
   */
  private class SetCompressedUndoable extends AbstractUndoableEdit {
    
    private boolean m_oldCompressed;
    private boolean m_newCompressed;
    
    public SetCompressedUndoable(boolean oldCompressed, boolean newCompressed) {
      m_oldCompressed= oldCompressed;
      m_newCompressed= newCompressed;
    }

    public void undo() {
      super.undo();
      setCompressed(m_oldCompressed);
    }
    
    public void redo() {
      super.redo();
      setCompressed(m_newCompressed);
    }
  } 
 
  /**
   * PhysicalTable.SetLocationTypeUndoable class is an undoable for setting a location type
   *
   */
  private class SetLocationTypeUndoable extends AbstractUndoableEdit {
    
    private String m_oldLocationType;
    private String m_newLocationType;
    
    public SetLocationTypeUndoable(String oldLocationType, String newLocationType) {
      m_oldLocationType = oldLocationType;
      m_newLocationType = newLocationType;
    }

    public void undo() {
      super.undo();
      setLocationType(m_oldLocationType);
    }
    
    public void redo() {
      super.redo();
      setLocationType(m_newLocationType);
    }
  }  
  
  private class SetLibraryUndoable extends AbstractUndoableEdit {
    
    private ILibrary m_oldLibrary;
    private ILibrary m_newLibrary;
    
    public SetLibraryUndoable(ILibrary oldLibrary, ILibrary newLibrary) {
      m_oldLibrary = oldLibrary;
      m_newLibrary = newLibrary;
    }

    public void undo() {
      super.undo();
      setLibrary(m_oldLibrary);
    }
    
    public void redo() {
      super.redo();
      setLibrary(m_newLibrary);
    }
    
    /**
     * Drops the references to both libraries once the edit can no longer be undone or redone.
     */
    public void die() {
      m_oldLibrary = null;
      m_newLibrary = null;
      super.die();
    }
  }
 
  /**
   * SetDataBaseSchemaUndoable class is an undoable for setting a database schema on a table
   *
   */
  private class SetDataBaseSchemaUndoable extends AbstractUndoableEdit {
    
    private IDatabaseSchema m_oldSchema;
    private IDatabaseSchema m_newSchema;
    
    public SetDataBaseSchemaUndoable(IDatabaseSchema oldSchema, IDatabaseSchema newSchema) {
      m_oldSchema = oldSchema;
      m_newSchema = newSchema;
    }

    public void undo() {
      super.undo();
      setDatabaseSchema(m_oldSchema);
    }
    
    public void redo() {
      super.redo();
      setDatabaseSchema(m_newSchema);
    }
    
    
  }

  /**
   * OptionCollectionUndoable class is an undoable for setting a 
   *  PhysicalTablePromptModelCollection instance on a table.
   *
   */
  private class OptionCollectionUndoable extends AbstractUndoableEdit {
    
    private PhysicalTablePromptModelCollection m_oldModel;
    private PhysicalTablePromptModelCollection m_newModel;
    
    public OptionCollectionUndoable(PhysicalTablePromptModelCollection oldModel, 
        PhysicalTablePromptModelCollection newModel) {
      m_oldModel = oldModel;
      m_newModel = newModel;
    }

    public void undo() {
      super.undo();
      setTableOptionCollection(m_oldModel);
    }
    
    public void redo() {
      super.redo();
      setTableOptionCollection(m_newModel);
    }  
  }

}
