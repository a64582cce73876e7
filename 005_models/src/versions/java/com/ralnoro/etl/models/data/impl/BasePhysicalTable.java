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
import com.ralnoro.etl.models.impl.AbstractPrimaryModelList;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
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

public class BasePhysicalTable
  extends AbstractTable
  implements IPhysicalTable
{
  /**
   * The macro name getAccessPath uses to wrap the download inside the remote submit. It appears in
   * %macro, %mend and the invocation, so all three must use it.
   */
  private static final String REMOTE_MACRO_NAME = "etls_remoteMacro";
  /**
   * The name of the extended attribute that marks a web stream table.
   */
  private static final String WEB_STREAM_NAME = "ETLS_WEB_STREAM";
  private ModelList m_lIndexes = new IndexesList();
  private ModelList m_lKeys = new KeysList();
  private ModelList m_lForeignKeys = new ForeignKeysList();
  private ILibrary m_library;
  private IDatabaseSchema m_databaseSchema;
  private String m_sSasTableName = "";
  private boolean m_bIsDBMSView;
  private boolean m_bIsCompressed;
  private boolean m_bIsEncrypted;
  private boolean m_bIsSingleQuotedNames;
  private IPromptModelCollection m_optionModel;
  /**
   * Option collections that were replaced since the last save. saveToOMR disposes them, deletes
   * them from the OMR and then clears the list; dispose disposes them too.
   * setTableOptionCollection adds and removes entries so that the current model is never in this
   * list.
   */
  private List m_lstDeletedModels = new ArrayList();
  /**
   * True only while loadFromOMR runs. During that time removeColumn may drop a column that an
   * index or key still references, because the constraint lists are rebuilt afterwards.
   */
  private boolean m_bInLoad;

  public BasePhysicalTable(String sID,
                           IModel model)
  {
    super(sID, model);
    m_bIsSingleQuotedNames = true;
  }


  /**
   * Never returns null for a table without a library. The default type does nothing.
   */
  public IDBMSType getDBMSType()
  {
    if (m_library == null)
    {
      // this is the failsafe "unknown" type which will not do anything
      return DBMSTypeFactory.getDefaultType();
    }
    else
    {
      return m_library.getDBMSType();
    }
  }


  /**
   * Null when no library is set.
   */
  public String getDBMSProductName() throws BadLibraryDefinitionException
  {
    if (m_library == null)
    {
      return null;
    }
    else
    {
      return m_library.getDBMSProductName();
    }
  }


  /**
   * Events from the library, indexes, columns, keys and foreign keys are re-fired from this table
   * with the source's model event. Every other source goes to the superclass handling.
   */
  public void notify(NotifyEvent ev)
  {
    Object source = ev.getSource();
    if ( source instanceof ILibrary ||
         source instanceof IIndex ||
         source instanceof IColumn ||
         source instanceof IForeignKey ||
         source instanceof IKey )
    {
      fireNotifyEvent(1, ev.getModelEvent());
    }
    else
    {
      super.notify(ev);
    }
  }


  /**
   * Set if the table's name will be single quoted or not.
   */
  public void setIsSingleQuotedNames(boolean isSingle)
  {
    // Unchanged values return early, so no undo record or event is produced.
    if (m_bIsSingleQuotedNames == isSingle) return;

    if (isUndoSupported())
    {
      undoableEditHappened(
        new SetIsSingleQuotedUndoable( m_bIsSingleQuotedNames, isSingle ));
    }

    m_bIsSingleQuotedNames = isSingle;

    fireModelChangedEvent("PhysicalTable:SingleQuotingChanged", null);
  }


  /**
   * Gets the flag that determines if a table name will be single quoted.
   * @return true if table name is single quoted, false if it is double quoted.
   */
  public boolean isSingleQuotingNames()
  {
    return m_bIsSingleQuotedNames;
  }


  /** Gets the collection of prompts that represent
   *  the table options.
   */
  public final IPromptModelCollection getTableOptionCollection() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException
  {
    // Built lazily from the DBMS type on first use. If the type yields no collection, the field
    // stays null and the next call tries again.
    if (m_optionModel == null)
    {
      IDBMSType dbms = getDBMSType();
      if (dbms != null)
      {
        m_optionModel = dbms.getTableOptionCollection(getModel(), this);
        if (m_optionModel != null)
        {
          // Table option values should always be saved as strings.
          m_optionModel.setSaveValuesAsStrings(true);
        }
      }
    }
    return m_optionModel;
  }


  /**
   * Set the Table option prompt model.
   */
  public void setTableOptionCollection(IPromptModelCollection modelCollection)
  {
    if (m_optionModel == modelCollection) return;


    // The outgoing collection is queued for later disposal and OMR deletion instead of being
    // disposed now, because an undo can put it back. Each model is queued at most once.
    if (m_optionModel != null && ! m_lstDeletedModels.contains(m_optionModel))
    {
      m_lstDeletedModels.add(m_optionModel);
    }

    if (isUndoSupported())
    {
      undoableEditHappened(
        new OptionCollectionUndoable(m_optionModel, modelCollection));
    }

    m_optionModel = modelCollection;

    // A collection that comes back through undo, or is set again, is taken off the deletion queue.
    // Otherwise the next save would dispose it and delete it from the OMR while it is still in
    // use.
    if (m_lstDeletedModels.contains(m_optionModel))
    {
      m_lstDeletedModels.remove(m_optionModel);
    }

    fireModelChangedEvent("PhysicalTable:OptionModelChanged", m_optionModel);
  }


  /** Convenience method to extract table options from the table option collection. */
  public String getTableOptions()
  {
    return getTableOptions(false, null);
  }


  /** Convenience method to extract table options from the table option collection. */
  public String getTableOptions(boolean parenthesis)
  {
    return getTableOptions(parenthesis, null);
  }


  /** Convenience method to extract table options from the table option collection. */
  public String getTableOptions(boolean parenthesis, String optionRole)
  {
    return getTableOptions(parenthesis, optionRole, "");
  }


  /** Convenience method to extract table options from the table option collection. */
  public String getTableOptions(boolean parenthesis, String optionRole, String additionalTableOptions)
  {
    // Any failure while building or reading the option collection, including a missing collection,
    // is ignored. The result then holds only the additional options. Example: collection options
    // "COMPRESS=YES", additional "READ=x" and parenthesis true give "(COMPRESS=YES READ=x)". When
    // both are empty, the result is "" even with parenthesis.
    StringBuffer options = new StringBuffer();

    try
    {
      IPromptModelCollection optionModel = this.getTableOptionCollection();
      options.append(optionModel.getOptionsString(null, optionRole).toString().trim());
    }
    catch (Exception ex)
    {
      // nop
    }

    if (additionalTableOptions != null && additionalTableOptions.length() > 0)
    {
      options.append(" ").append(additionalTableOptions);
    }

    if (options.length() > 0 && parenthesis)
    {
      options.insert(0, "(").append(")");
    }

    return options.toString().trim();
  }


  /**
   * The current collection and every queued one are disposed.
   */
  public void dispose()
  {
    super.dispose();
    if (m_optionModel != null)
    {
      m_optionModel.dispose();
      m_optionModel = null;
    }

    IPromptModelCollection[] models =
      (IPromptModelCollection[])
        m_lstDeletedModels.toArray(new IPromptModelCollection[m_lstDeletedModels.size()]);

    for (int i=0; i<models.length; i++)
    {
      models[i].dispose();
    }
  }


  public ICodeSegment genTableExist(
    ICodeSegment codeSegment)
    throws CodegenException, BadLibraryDefinitionException
  {
    return genTableExist(codeSegment, "etls_tableExist");
  }


  /**
   * Generates code to determine if a table exist
   * or not.
   */
  public ICodeSegment genTableExist(
    ICodeSegment codeSegment, String macroName)
    throws CodegenException, BadLibraryDefinitionException
  {
    codeSegment.addCommentLine(RB.getStringResource("BasePhysicalTable.TableExist.msg.notrans"));
    codeSegment.genTableExist(getFullNameQuotedAsNeeded(codeSegment), null, macroName, false);
    return codeSegment;
  }


  /**
   * Return the columns that should be defined as not null for this table.
   */
  public IColumn[] getNotNullCols()
  {
    return getDBMSType().getNotNullCols(this);
  }


  public ILibrary getLibrary()
  {
    return m_library ;
  }

  /**
   * Falls back to defaultServer when there is no client library.
   */
  public IServer getServer(IServer defaultServer)
    throws BadLibraryDefinitionException, BadServerDefinitionException
  {
    ILibrary lib = getClientLibrary(defaultServer);
    if (lib != null)
    {
      return lib.getBestServer(defaultServer);
    }

    return defaultServer;
  }


  public boolean isTableOnSameServer(IPhysicalTable table, IServer defaultServer)
    throws BadLibraryDefinitionException, BadServerDefinitionException
  {
    // The servers are compared by identity.
    return getServer(defaultServer) == table.getServer(defaultServer);
  }


  public ILibrary getClientLibrary(ICodeSegment codeSegment)
    throws BadLibraryDefinitionException
  {
    return getClientLibrary(codeSegment.getCurrentServer());
  }


  public ILibrary getClientLibrary(IServer defaultServer)
    throws BadLibraryDefinitionException
  {
    ILibrary lib = getLibrary();
    if (lib != null)
    {
      return lib.getClientLibrary(defaultServer);
    }
    return null;
  }


  /**
   * A client library is stored as its server library. The undo record keeps the library exactly as
   * passed, and redo maps it again on the way in. The DBMS type is read before the change and
   * compared by identity afterwards. When it differs, the option collection is dropped, because it
   * was built from the old type and will be rebuilt lazily from the new one.
   */
  public void setLibrary(ILibrary lib)
  {
    if (m_library == lib ) return;
    startCompoundUndoable();
    try
    {
      IDBMSType oldType = getDBMSType();
      if (isUndoSupported())
      {
        undoableEditHappened(
          new SetLibraryUndoable(m_library, lib));
      }

      if (lib != null && lib.isClientLibrary())
      {
        lib = lib.getServerLibrary();
      }
      m_library = lib;

      if (oldType != getDBMSType())
      {
        // With undo on, the reset goes through setTableOptionCollection, so the old collection is
        // queued and can be restored by undo. Without undo, the field is cleared directly and the
        // old collection is not queued.
        if (isUndoSupported())
        {
          setTableOptionCollection(null);
        }
        else
        {
          //Undo isn't a problem, don't need to create compound undoable record, just clear the table options collection
          m_optionModel = null;
        }
      }

      fireModelChangedEvent("PhysicalTable:LibraryChanged", m_library);

      // The schema follows the library, and a non-null schema calls setLibrary back with its own
      // library. The identity check at the top of each setter ends this mutual call once both
      // agree. The compound undoable groups the nested edits into one undo step.
      setDatabaseSchema(m_library != null ? m_library.getDatabaseSchema() : null);
    }
    finally
    {
      endCompoundUndoable();
    }
  }


  /**
   * Does this table contain a definition for Indexes.
   *
   * @return true if table has index support, false if it does not.
   */
  public boolean hasIndexes()
  {
    return getDBMSType().hasIndexes(this);
  }


  /**
   * Does this table support constraints.
   *
   * @return true if table has constraint support, false if it does not.
   */
  public boolean hasConstraints()
  {
    return getDBMSType().hasConstraints(this);
  }


  /**
   * Remove a column from a table.
   * This is overridden here to not allow removing a column that is part of a constraint.
   *
   * @param column The column to remove.
   */
  public void removeColumn(IColumn column)
  {
    // Outside of loading, a column must be taken out of every index, key and foreign key before it
    // can be removed. Otherwise the call throws and the column stays.
    if (isColumnUsedInConstraint(column) && ! m_bInLoad)
    {
      throw new UnsupportedOperationException("Column must be removed from all constraints before it can be removed from table: " + column);
    }
    super.removeColumn(column);
  }


  /**
   * Checks to determine if this column is being used in any of the table constraints.
   *
   * @param column The column to check.
   * @return boolean true if used in a constraint, else false.
   */
  public boolean isColumnUsedInConstraint(IColumn column)
  {
    for (int iIndex = 0; iIndex < m_lIndexes.size(); iIndex ++)
    {
      IIndex index = (IIndex) m_lIndexes.get(iIndex);
      if (index.getColumnsList().contains(column))
      {
        return true;
      }
    }
    for (int iKey = 0; iKey < m_lKeys.size(); iKey ++)
    {
      IKey key = (IKey) m_lKeys.get(iKey);
      if (key.getColumnsList().contains(column))
      {
        return true;
      }
    }
    for (int iForeignKey = 0; iForeignKey < m_lForeignKeys.size(); iForeignKey ++)
    {
      IForeignKey key = (IForeignKey) m_lForeignKeys.get(iForeignKey);
      if (key.getColumnsList().contains(column))
      {
        return true;
      }
    }
    return false;
  }


  public IIndex[] getIndexes()
  {
    return (IIndex[]) m_lIndexes.toArray(new IIndex[m_lIndexes.size()]);
  }


  public List getIndexesList()
  {
    return m_lIndexes;
  }

  /**
   * Returns the indexes whose columns differ from the primary key's columns.
   */
  public List getIndexesNotInPrimaryKey()
  {
    // Works on a copy, so the model's list is untouched, and walks backwards so removals don't
    // skip entries. Arrays.equals is order-sensitive: an index on (B, A) is kept even when the
    // primary key is (A, B).
    List lIndexes = new ArrayList(getIndexesList());
    IKey key = getPrimaryKey();
    if (key == null) return lIndexes;

    for (int iIndex = lIndexes.size() - 1; iIndex >= 0; iIndex --)
    {
      IIndex index = (IIndex) lIndexes.get(iIndex);
      if (Arrays.equals(key.getColumns(), index.getColumns()))
      {
        lIndexes.remove(iIndex);
      }
    }
    return lIndexes;
  }


  /**
   * Returns a list of indexes minus the indexes that match unique keys.
   *
   * @return List of indexes that do not match a unique key.
   */
  public List getIndexesNotInUniqKeys()
  {
    // Copies the list and walks it backwards for safe removal. An index is dropped when any key
    // matches it.
    List indexList = new ArrayList(getIndexesList());
    List keyList = getKeysList();
    int keySize = keyList.size();

    for (int i = indexList.size() - 1; i >= 0; i--)
    {
      IIndex index = (IIndex)indexList.get(i);
      for (int k = 0; k < keySize; k++)
      {
        IKey tempKey = (IKey)keyList.get(k);
        if (indexMatchesUniqueKey(index, tempKey))
        {
          indexList.remove(i);
          break;
        }
      }
    }
    return indexList;
  }


  /**
   * Determines if the index's columns match a unique key's columns.
   *
   * @param index
   * @param uniqKey
   * @return boolean True if matches the unique key, and False if not.
   */
  public boolean indexMatchesUniqueKey(IIndex index, IKey uniqKey)
  {
    // A match needs the same number of columns with equal IDs in the same positions.
    if (uniqKey.getColumnsList().size() == index.getColumnsList().size())
    {
      for (int c=0; c < uniqKey.getColumnsList().size(); c++)
      {
        IColumn col = (IColumn)uniqKey.getColumnsList().get(c);

        if (col.getID() != ((IColumn)index.getColumnsList().get(c)).getID())
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }


  public IIndex getIndexMatchingColumnsList(List lColumnsToMatch)
  {
    List lIndexes = getIndexesList();
    for (int i=0;i<lIndexes.size();i++)
    {
      IIndex thisIndex = (IIndex)lIndexes.get(i);
      List lIndexColumns = Arrays.asList(((IIndex)lIndexes.get(i)).getColumns());
      if (lIndexColumns.size() == lColumnsToMatch.size())
      {
        int totalMatches = 0;

        for (int c=0; c < lIndexColumns.size();c++)
        {
          for (int m=0; m< lColumnsToMatch.size();m++)
          {
            if (((IColumn)lIndexColumns.get(c)).getID() == ((IColumn)lColumnsToMatch.get(m)).getID())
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


  public IKey[] getKeys()
  {
    return (IKey[]) m_lKeys.toArray(new IKey[m_lKeys.size()]);
  }


  /**
   * Returns the first primary key in list order, or null when none is primary.
   */
  public IKey getPrimaryKey()
  {
    for (int iKey = 0; iKey < m_lKeys.size(); iKey ++)
    {
      IKey key = (IKey) m_lKeys.get(iKey);
      if (key.isPrimary())
      {
        return key;
      }
    }
    return null;
  }


  public List getKeysList()
  {
    return m_lKeys;
  }


  public IForeignKey[] getForeignKeys()
  {
    return (IForeignKey[]) m_lForeignKeys.toArray(new IForeignKey[m_lForeignKeys.size()]);
  }


  public List getForeignKeysList()
  {
    return m_lForeignKeys;
  }


  /**
   * Get the database schema where this table resides.
   *
   * @return IDatabaseSchema, set this library or null, if not in a schema.
   */
  public IDatabaseSchema getDatabaseSchema()
  {
    return m_databaseSchema;
  }


  /**
   * Set the database schema where this table resides.
   *
   * @param schema  The IDatabaseSchema to set, or null if it is not in a schema.
   */
  public void setDatabaseSchema(IDatabaseSchema schema)
  {
    // A null schema leaves the library unchanged. A non-null schema pulls its library into this
    // table through setLibrary, which may then reset the table options.
    if (m_databaseSchema == schema ) return;
    startCompoundUndoable();
    try
    {
      if (isUndoSupported())
      {
        undoableEditHappened(
          new SetDataBaseSchemaUndoable(m_databaseSchema, schema));
      }

      m_databaseSchema = schema;

      fireModelChangedEvent("PhysicalTable:DatabaseSchemaChanged", m_databaseSchema);

      if (m_databaseSchema != null)
      {
        setLibrary(m_databaseSchema.getLibrary());
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }


  /**
   * Determines if this table is a view in the DBMS itself.
   *
   * @return true if this table is a DBMS view.
   */
  public boolean isDBMSView()
  {
    return m_bIsDBMSView ;
  }


  /**
   * Set that this table is a view in the DBMS itself.
   *
   * @param isDbmsView
   */
  public void setDBMSView(boolean isDbmsView)
  {
    if (m_bIsDBMSView == isDbmsView) return;

    if (isUndoSupported())
    {
      undoableEditHappened(
        new SetDBMSViewUndoable( m_bIsDBMSView, isDbmsView ));
    }

    m_bIsDBMSView = isDbmsView;

    fireModelChangedEvent("PhysicalTable:DBMSViewChanged", null);
  }


  /**
   * Determines if an encryption option will be generated when creating the table.
   *
   * @return boolean
   */
  public boolean isEncrypted()
  {
    return m_bIsEncrypted ;
  }


  /**
   * Set the table to be encrypted when created.
   *
   * @param isEncrypted boolean
   */
  public void setEncrypted(boolean isEncrypted)
  {
    if (m_bIsEncrypted == isEncrypted) return;

    if (isUndoSupported())
    {
      undoableEditHappened(
        new SetEncryptedUndoable( m_bIsEncrypted, isEncrypted ));
    }

    m_bIsEncrypted = isEncrypted;
    fireModelChangedEvent("PhysicalTable:EncryptedChanged", null);
  }


  /**
   * Determines if a compression option will be generated when creating the table.
   *
   * @return boolean
   */
  public boolean isCompressed()
  {
    return m_bIsCompressed ;
  }


  /**
   * Set the table to be compressed when created.
   *
   * @param isCompressed
   */
  public void setCompressed(boolean isCompressed)
  {
    if (m_bIsCompressed == isCompressed) return;

    if (isUndoSupported())
    {
      undoableEditHappened(
        new SetCompressedUndoable( m_bIsCompressed, isCompressed ));
    }

    m_bIsCompressed = isCompressed;

    fireModelChangedEvent("PhysicalTable:CompressedChanged", null);
  }


  /**
   * The name of the table, in SAS naming conventions.
   * This is the name that will be used in most code generation.
   * A table function may exists to transform this name into
   * another name used by a database server (e.g getTableName)
   *
   * @return table name in SAS naming conventions.
   */
  public String getSASTableName()
  {
    return m_sSasTableName ;
  }


  /**
   * Set the name of the table, in SAS naming conventions.
   *
   * @param sasName    The name to set the table to.
   */
  public void setSASTableName(String sasName)
  {
    // Compared with equals. The field starts as "", not null.
    if (m_sSasTableName .equals(sasName)) return;

    if (isUndoSupported())
    {
      undoableEditHappened(
        new SetSASTableNameUndoable(m_sSasTableName, sasName ));
    }

    m_sSasTableName = sasName;

    fireModelChangedEvent("PhysicalTable:SASTableNameChanged", null);
  }


  /**
   * Determines if this table represents a file
   * served over the network.
   */
  public boolean isWebStream()
  {
    // Only the presence of the attribute matters, and the name is compared case-insensitively. Its
    // value is never read.
    IExtendedAttribute[] attributes = getExtendedAttributes();
    for (int i=0; i<attributes.length; i++)
    {
      if (WEB_STREAM_NAME.equalsIgnoreCase(attributes[i].getName()))
      {
        return true;
      }
    }
    return false;
  }


  /**
   * Set if this table represents a file served over the network.
   */
  public void setIsWebStream(boolean isWebStream)
  {
    // With false, every marker attribute is removed inside a compound undoable. With true, returns
    // early when the marker attribute already exists. Otherwise it adds one inside a compound
    // undoable.
    IExtendedAttribute[] attributes = getExtendedAttributes();
    if (! isWebStream)
    {
      List removeList = getExtendedAttributesList();
      startCompoundUndoable();
      try {
        for (int i=0; i<attributes.length; i++)
        {
          if (WEB_STREAM_NAME.equalsIgnoreCase(attributes[i].getName()))
          {
            removeList.remove(attributes[i]);
          }
        }
      }
      finally
      {
        endCompoundUndoable();
      }
      return;
    }
    for (int i=0; i<attributes.length; i++)
    {
      if (WEB_STREAM_NAME.equalsIgnoreCase(attributes[i].getName()))
      {
        return;
      }
    }

    List extAttrs = getExtendedAttributesList();

    startCompoundUndoable();
    try {
      IExtendedAttribute attribute = getObjectFactory().createNewExtendedAttribute(getID());
      attribute.setName(WEB_STREAM_NAME);

      extAttrs.add(attribute);
    }
    finally
    {
      endCompoundUndoable();
    }
  }


  /**
   * Returns the name of the table surrounded by quotes if needed and with
   * library reference prefixed if required.
   *
   * Used wherever source code or generated code needs a table reference.
   *
   * @param codeSegment determines: generation environment (quoting off, sql code, etc.),
   *                      implicit pass-thru (sql code), case sensitivity (all code)
   */
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment) throws BadLibraryDefinitionException
  {
    return getFullNameQuotedAsNeeded(codeSegment, false);
  }


  /**
   * Returns the name of the table surrounded by quotes if needed and with
   * library reference prefixed if required.
   *
   * Used wherever source code or generated code needs a table reference.
   *
   * @param codeSegment determines: generation environment (quoting off, sql code, etc.),
   *                      implicit pass-thru (sql code), case sensitivity (all code)
   *
   * @param passthru true if table name is being used in sql pass-thru code, else false for
   *                   alternative usages.
   */
  public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment, boolean passthru) throws BadLibraryDefinitionException
  {
    return getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), passthru);
  }


  /**
   * Returns the name of the table surrounded by quotes if needed and with
   * library reference prefixed if required.
   *
   * Used wherever source code or generated code needs a table reference.
   *
   * @param currentServer
   * @param environmentQuoting determines: generation environment (quoting off, sql code, etc.),
   *                      implicit pass-thru (sql code), case sensitivity (all code)
   *
   * @param passthru true if table name is being used in sql pass-thru code, else false for
   *                   alternative usages.
   */
  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru) throws BadLibraryDefinitionException
  {
    return getFullNameQuotedAsNeeded(currentServer, environmentQuoting, passthru, true, "");
  }


  /**
   * Returns the name of the table surrounded by quotes if needed and with
   * library reference prefixed if required.
   *
   * Used wherever source code or generated code needs a table reference.
   *
   * @param currentServer
   * @param environmentQuoting determines: generation environment (quoting off, sql code, etc.),
   *                      implicit pass-thru (sql code), case sensitivity (all code)
   *
   * @param passthru true if table name is being used in sql pass-thru code, else false for
   *                   alternative usages.
   */
  public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru, boolean quotes, String prefix) throws BadLibraryDefinitionException
  {
    // A prefix of a single space counts as no prefix. Quotes are applied only when both
    // environmentQuoting and quotes are true. Example: SAS name "Sales", prefix "tmp_", client
    // libref "mylib", not pass-thru, unquoted name gives "mylib.tmp_Sales".
    String tableName = getSASTableName();
    if (prefix != null && prefix.length() > 0 && ! prefix.equals(" "))
    {
      tableName = prefix + tableName;
    }

    tableName = DBMSNamesUtil.getQuotedName(tableName, this, environmentQuoting && quotes, passthru);
    // Case folding for pass-thru applies only to unquoted names. "U" upper-cases, "L" lower-cases,
    // and any other action leaves the name as is.
    if (passthru && ! isQuoted())
    {
      String action = getUnquotedTableAction();
      if (action.equals("U"))
      {
        tableName = tableName.toUpperCase();
      }
      else if (action.equals("L"))
      {
        tableName = tableName.toLowerCase();
      }
    }

    // If we're running pass-thru, then add the DBMS schema owner only if it is
    // available.  Otherwise, we need the libref.
    if (passthru)
    {
      // In pass-thru, a blank or null schema leaves the bare table name with no qualifier.
      String schema = getDBMSType().getSchemaName(currentServer, this, quotes);

      if (schema != null && schema.trim().length()>0)
      {
        tableName = schema.trim() + "." + tableName;
      }
    }
    else
    {
      // Without a client library the name is qualified with "work".
      String libref = "work";

      ILibrary lib = getClientLibrary(currentServer);
      if (lib != null)
      {
        libref = lib.getLibref();
      }

      tableName = libref.trim() + "." + tableName;
    }

    return tableName;
  }


  /**
   * Determines what action to take when a table name is not explicitly quoted, and a
   * case-sensitive option is selected.
   *
   * Used within source code generation, for sql pass-thru statements when
   * the table is used explicitly without quotes
   */
  protected String getUnquotedTableAction()
  {
    return getDBMSType().getUnquotedTableNameAction();
  }


  /**
   * Gets the name of the table used as a "work" table.
   * the libref for an ETLS generated table is always work.
   *
   * @param envQuoting determines if the generation environment uses quoting.
   */
  public String getWorkTableName(IServer currentServer, boolean envQuoting)
    throws CodegenException, BadLibraryDefinitionException
  {
    // The name is re-qualified with work, keeping everything after the first dot. Example:
    // "mylib.Sales" becomes "work.Sales". A name already starting with "work." in any case is
    // returned unchanged.
    String oldName = getFullNameQuotedAsNeeded(currentServer, envQuoting, false);
    String newName = null;

    if (! oldName.toUpperCase().startsWith("work".toUpperCase() + '.'))
    {
      newName = "work" + "." +
                  oldName.substring(oldName.indexOf('.') + 1);
    }
    else
    {
      newName = oldName;
    }

    return newName;
  }


  public StringBuffer getDownloadCode( IServer currentServer, boolean envQuoting)
    throws CodegenException, BadLibraryDefinitionException
  {
    return getDownloadCode(currentServer, envQuoting, -1);
  }


  public StringBuffer getDownloadCode( IServer currentServer,
                                       boolean envQuoting,
                                       int numberRowsToDownload)
    throws CodegenException, BadLibraryDefinitionException
  {
    StringBuffer code =
      new StringBuffer();

    // A quoted table needs validvarname=any while the step runs. The matching reset is appended at
    // the end.
    if (isQuoted())
    {
      code.append(CodeSegment.getValidvarnameOptionAny(true));
    }

    code.
      append("proc download data = ").
      append(getFullNameQuotedAsNeeded(currentServer, envQuoting, false));

    String tableOptions = getTableOptions(false);

    // -1 means all rows; any value of 0 or more adds obs=. Example: table options "READ=x" with 10
    // rows gives "(READ=x obs = 10)". The same table options are also applied to the out= data
    // set.
    if (numberRowsToDownload > -1)
    {
      code.append("(");
      if (tableOptions != null && tableOptions.length() > 0)
      {
        code.append(tableOptions).append(" ");
      }
      code.append("obs = ").
        append(numberRowsToDownload);

      code.append(")");
    }
    else if (tableOptions != null && tableOptions.length() > 0)
    {
      code.append("(").append(tableOptions).append(")");
    }
    code.append("\n");

    code.append("   ").
      append("out = ").
      append(getWorkTableName(currentServer, envQuoting));
    if (tableOptions != null && tableOptions.length() > 0)
    {
      code.append("(").append(tableOptions).append(")");
    }
    code.append(";\n");

    code.
      append("run;\n\n");

    if (isQuoted())
    {
      code.append(CodeSegment.getValidvarnameOptionReset());
    }

    return code;
  }


  /**
   * Code generation call to generate a download call for this table object.
   */
  public ICodeSegment genDownloadCode(
    ICodeSegment codeSegment)
    throws
      CodegenException,
      BadLibraryDefinitionException
  {
    return genDownloadCode(codeSegment, -1);
  }


  /**
   * Code generation call to generate a download call for this table object.
   *
   * @param numberRowsToDownload number of rows to download. Use "-1" to download all rows.
   */
  public ICodeSegment genDownloadCode(
    ICodeSegment codeSegment, int numberRowsToDownload)
    throws
      CodegenException,
      BadLibraryDefinitionException
  {
    return codeSegment.addSourceCode( getDownloadCode(
      codeSegment.getCurrentServer(),
      codeSegment.isQuoting(),
      numberRowsToDownload ));
  }


  public StringBuffer getUploadCode( IServer currentServer, boolean quotes)
    throws
      CodegenException,
      BadLibraryDefinitionException
  {
    return getUploadCode(currentServer, quotes, -1);
  }


  /**
   * Builds the same code as getDownloadCode, with proc upload instead of proc download.
   */
  public StringBuffer getUploadCode( IServer currentServer,
                                     boolean envQuoting,
                                     int numberRowsToUpload)
    throws
      CodegenException,
      BadLibraryDefinitionException
  {
    StringBuffer code =
      new StringBuffer();

    if (isQuoted())
    {
      code.append(CodeSegment.getValidvarnameOptionAny(true));
    }

    code.
      append("proc upload data = ").
      append(getFullNameQuotedAsNeeded(currentServer, envQuoting, false));

    String tableOptions = getTableOptions(false);

    if (numberRowsToUpload > -1)
    {
      code.append("(");
      if (tableOptions != null && tableOptions.length() > 0)
      {
        code.append(tableOptions).append(" ");
      }
      code.append("obs = ").
        append(numberRowsToUpload);
      code.append(")");
    }
    else if (tableOptions != null && tableOptions.length() > 0)
    {
      code.append("(").append(tableOptions).append(")");
    }
    code.append("\n");

    code.append("   ").
      append("out = ").
      append(getWorkTableName(currentServer, envQuoting));
    if (tableOptions != null && tableOptions.length() > 0)
    {
      code.append("(").append(tableOptions).append(")");
    }
    code.append(";\n");

    code.
      append("run;\n\n");

    if (isQuoted())
    {
      code.append(CodeSegment.getValidvarnameOptionReset());
    }

    return code;
  }


  /**
   * Code generation call to generate a upload call for this table object.
   */
  public ICodeSegment genUploadCode(
    ICodeSegment codeSegment)
    throws
      CodegenException,
      BadLibraryDefinitionException
  {
    return genUploadCode(codeSegment, -1);
  }


  /**
   * Code generation call to generate a upload call for this table object.
   *
   * @param numberRowsToUpload number of rows to upload. Use "-1" to upload all rows.
   */
  public ICodeSegment genUploadCode(
    ICodeSegment codeSegment, int numberRowsToUpload)
    throws
      CodegenException,
      BadLibraryDefinitionException
  {
    return codeSegment.addSourceCode( getUploadCode( codeSegment.getCurrentServer(),
                                                     codeSegment.isQuoting(),
                                                     numberRowsToUpload ));
  }


  /**
   * The name of the table, as determined by its
   * settings in 'Quoted' and SASTableName property.
   *
   * This does not include table options or a fully qualified name (e.g. origin.table)
   */
  public String getTableName()
  {
    return getTableName(isQuoted());
  }


  /**
   * The name of the table, as determined by its
   * settings in 'Quoted' and SASTableName property.
   *
   * This does not include table options or a fully qualified name (e.g. origin.table)
   */
  public String getTableName(boolean quotes, boolean passthru)
  {
    // Unlike the full-name method, case folding here happens before quoting.
    String tableName = getSASTableName();

    if (passthru && ! isQuoted())
    {
      String action = getUnquotedTableAction();
      if ("U".equals(action))
      {
        tableName = tableName.toUpperCase();
      }
      else if ("L".equals(action))
      {
        tableName = tableName.toLowerCase();
      }
    }

    return DBMSNamesUtil.getQuotedName(tableName, this, quotes, passthru);
  }


  /**
   * The name of the table, as determined by its
   * settings.
   *
   * This does not include table options or a fully qualified name (e.g. origin.table)
   */
  public String getTableName(boolean quotes)
  {
    return getTableName(quotes, false);
  }


  /**
   * This method indicates if a libname is required for the table.
   * The default is to require a libname to be incomplete, but it can
   * ponetetially be overridden by individual Table implementations.
   *
   * @return true if a libname is required for the table to be valid, else false.
   */
  public boolean doesNoLibraryMeanIncomplete()
  {
    // Subclasses return false when a table may be complete without a library.
    return true;
  }


  /**
   * Is this model complete and valid.
   *
   * @return boolean true = valid, false = invalid
   */
  public boolean isComplete()
  {
    // Library completeness is checked first. A missing library fails only when
    // doesNoLibraryMeanIncomplete returns true.
    ILibrary lib = getLibrary();
    if (lib != null && ! lib.isComplete()) return false;

    if (doesNoLibraryMeanIncomplete() && lib == null) return false;

    IIndex[] indexes = getIndexes();
    IKey[] keys = getKeys();
    IForeignKey[] foreignKeys = getForeignKeys();

    for (int i=0; i<indexes.length; i++)
    {
      if (! indexes[i].isComplete()) return false;
    }

    for (int i=0; i<keys.length; i++)
    {
      if (! keys[i].isComplete()) return false;
    }

    for (int i=0; i<foreignKeys.length; i++)
    {
      if (! foreignKeys[i].isComplete()) return false;
    }


    return true;
  }


  /**
   * Determine what is incomplete about this model.
   *
   * @return List containing the reasons this table is not complete.
   *           will be empty if model is complete.
   */
  public List getReasonsIncomplete()
  {
    // Unlike isComplete, this collects every reason and does not stop at the first one.
    List reasons = new ArrayList();

    ILibrary lib = getLibrary();
    if (lib != null) reasons.addAll(lib.getReasonsIncomplete());

    if (doesNoLibraryMeanIncomplete() && lib == null)
    {
      reasons.add(MessageFormat.format(
        RB.getStringResource("BasePhysicalTable.TableRequiresLibrary.txt"),
        getName()));
    }

    IIndex[] indexes = getIndexes();
    IKey[] keys = getKeys();
    IForeignKey[] foreignKeys = getForeignKeys();

    for (int i=0; i<indexes.length; i++)
    {
      reasons.addAll(indexes[i].getReasonsIncomplete());
    }

    for (int i=0; i<keys.length; i++)
    {
      reasons.addAll(keys[i].getReasonsIncomplete());
    }

    for (int i=0; i<foreignKeys.length; i++)
    {
      reasons.addAll(foreignKeys[i].getReasonsIncomplete());
    }

    return reasons;
  }


  public ICodeSegment genAccessPath(ICodeSegment codeSegment)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return genAccessPath(codeSegment, true);
  }


  public ICodeSegment genAccessPath(ICodeSegment codeSegment, boolean generateStatusMacros)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return genAccessPath(codeSegment, generateStatusMacros, -1);
  }


  public ICodeSegment genAccessPath(ICodeSegment codeSegment,
                                    boolean generateStatusMacros,
                                    int numberRowsDownload )
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return genAccessPath(codeSegment, generateStatusMacros, numberRowsDownload, null);
  }


  public ICodeSegment genAccessPath(ICodeSegment codeSegment,
                                    boolean generateStatusMacros,
                                    int numberRowsDownload,
                                    Map additionalMacros)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return genAccessPath(codeSegment, generateStatusMacros, numberRowsDownload, additionalMacros, false, false);
  }

  public ICodeSegment genAccessPath(ICodeSegment codeSegment,
                                    boolean generateStatusMacros,
                                    int numberRowsDownload,
                                    Map additionalMacros,
                                    boolean generatePerformanceStatistics,
                                    boolean generateTablePerformanceStatistics)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return codeSegment.addSourceCode( getAccessPath( codeSegment.getCodeGenerationEnvironment(),
                                                     generateStatusMacros,
                                                     numberRowsDownload,
                                                     additionalMacros,
                                                     generatePerformanceStatistics,
                                                     generateTablePerformanceStatistics  ));
  }

  /**
   * Generates access code for the provide code generation convention.
   *
   * This will use the generation convention to obtain remote macros,
   * current server, access path macros, and other pieces as needed.
   */
  public StringBuffer getAccessPath(
    ICodeGenerationEnvironment environment)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return getAccessPath(environment, true);
  }


  /**
   * Generates access code for the provide code generation convention.
   *
   * This will use the generation convention to obtain remote macros,
   * current server, access path macros, and other pieces as needed.
   */
  public StringBuffer getAccessPath(
    ICodeGenerationEnvironment environment,
    boolean generateStatusMacros)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return getAccessPath(environment, generateStatusMacros, -1);
  }


  /**
   * Generates access code for the provide code generation convention.
   *
   * @param environment to use for code generation.
   * @param generateStatusMacros defines whether status macros are generated.
   *   This will add the creation and population of status macros for return code, log, and
   *   output within the access path. In batch jobs, this should be true, when generating interactive
   *   usages of connect then the statuses are not needed.
   *
   * This will use the generation convention to obtain remote macros,
   * current server, access path macros, and other pieces as needed.
   */
  public StringBuffer getAccessPath(
    ICodeGenerationEnvironment environment,
    boolean generateStatusMacros,
    int numberRowsToDownload)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return getAccessPath(environment, generateStatusMacros, numberRowsToDownload, null);
  }


  /**
   * Generates access code for the provide code generation convention.
   *
   * @param environment to use for code generation.
   * @param generateStatusMacros defines whether status macros are generated.
   *   This will add the creation and population of status macros for return code, log, and
   *   output within the access path. In batch jobs, this should be true, when generating interactive
   *   usages of connect then the statuses are not needed.
   *
   * This will use the generation convention to obtain remote macros,
   * current server, access path macros, and other pieces as needed.
   */
  public StringBuffer getAccessPath(
    ICodeGenerationEnvironment environment,
    boolean generateStatusMacros,
    int numberRowsToDownload,
    Map additionalRemoteMacros)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    return getAccessPath(environment, generateStatusMacros, numberRowsToDownload, additionalRemoteMacros, false, false);
  }


  /**
   * Generates access code for the provide code generation convention.
   *
   * @param environment to use for code generation.
   * @param generateStatusMacros defines whether status macros are generated.
   *   This will add the creation and population of status macros for return code, log, and
   *   output within the access path. In batch jobs, this should be true, when generating interactive
   *   usages of connect then the statuses are not needed.
   *
   * This will use the generation convention to obtain remote macros,
   * current server, access path macros, and other pieces as needed.
   */
  public StringBuffer getAccessPath( ICodeGenerationEnvironment environment,
                                     boolean generateStatusMacros,
                                     int numberRowsToDownload,
                                     Map additionalRemoteMacros,
                                     boolean generatePerformanceStatistics,
                                     boolean generateTablePerformanceStatistics)
    throws  MdException,
            RemoteException,
            BadServerDefinitionException,
            BadLibraryDefinitionException,
            CodegenException, ServerException
  {
    ICodeSegment codeSegment = new CodeSegment(environment, this);

    // add any default parameters so that they don't conflict with the
    // any private macros we generate to talk to table
    getGeneratedDefaultParameterCode(codeSegment);

    ILibrary lib;

    lib = getLibrary();
    // Without a library, or without a client library for the current server, only the default
    // parameter code is returned.
    if (lib != null)
    {
      ILibrary clientLibrary = getCodeGenLibrary(environment.getCurrentServer());

      if (clientLibrary != null)
      {
        // The last argument is true unless the table carries the web stream marker.
        clientLibrary.genAccessPath(codeSegment, generateStatusMacros, additionalRemoteMacros, generatePerformanceStatistics, generateTablePerformanceStatistics, ! isWebStream());

        IServer libServer = clientLibrary.getBestServer(environment.getCurrentServer());

        if (clientLibrary.isRemoteToServer(environment.getCurrentServer()))
        {
          //This is a file on a remote server outside of workspace server

          ISASClientConnection conn = libServer.getConnectClient();
          if (conn == null)
          {
            throw new
              BadServerDefinitionException(
                MessageFormat.format(
                  RB.getStringResource("Connect.MissingConnection.txt"),
                  new String[]{libServer.getName()}));
          }

          if (conn != null)
          {
            // Sign-on code is generated only once per server within one environment. The signon
            // cache records that it has been emitted.
            if (!environment.isOnSignonCache(libServer))
            {
              conn.genAccessCode(codeSegment);
              environment.addToSignonCache(libServer);
            }

            if (generateStatusMacros) codeSegment.genReturnCodeRemoteSetup(conn, additionalRemoteMacros);

            codeSegment.genRemoteMacroVariablesSetup(
                environment.getRemoteMacroVariables(), conn.getHostName(), true);

            conn.genStartSubmit("sysrputsync = yes", codeSegment,
                                generateStatusMacros, generatePerformanceStatistics, generateTablePerformanceStatistics);

            codeSegment.indent();
            // The download runs inside a macro that is defined and invoked within the remote
            // submit block. The name in %macro, %mend and the call must stay the same.
            codeSegment.addSourceCode("%macro ").
                        addSourceCode(REMOTE_MACRO_NAME).
                        addSourceCode("; \n");

              codeSegment.indent();


              codeSegment.addSectionComment(RB.getStringResource("Transfer.ImplicitComment.msg.txt"));
              genDownloadCode(codeSegment, numberRowsToDownload);

              if (generateStatusMacros)
              {
                codeSegment.genRCSetCall("&syserr");
                codeSegment.genReturnCodeRemoteEnding();
              }

              codeSegment.unIndent();

            codeSegment.addSourceCode("%mend ").
                        addSourceCode(REMOTE_MACRO_NAME).
                        addSourceCode("; \n");


            codeSegment.
              addSourceCode("%").addSourceCode(REMOTE_MACRO_NAME).addSourceCode(";\n");

            codeSegment.unIndent();


            // The download wrote its output to work under the same member name (see
            // getWorkTableName). Pointing the client libref at work afterwards makes later
            // references through that libref read the downloaded copy.
            conn.genEndSubmit(codeSegment);

            /* Set the connect libname to "work" after pull completes */
            codeSegment.
              addSourceCode("libname ").
                addSourceCode(clientLibrary.getLibref()).
                addSourceCode(" (").
                addSourceCode("work").
                addSourceCode(");\n");

            if (generateStatusMacros)
            {
              codeSegment.genRCSetCall("&syslibrc");
            }
          }

        }//if (clientLibrary.isRemoteToServer(environment.getCurrentServer()))

      }//if client lib
    }//if lib

    return codeSegment.getGeneratedCode();
  }


  public StringBuffer getInteractiveAccessPath(
    ICodeGenerationEnvironment environment)
    throws
      CodegenException,
      RemoteException,
      MdException,
      BadServerDefinitionException,
      BadLibraryDefinitionException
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

  public String getUpdateTableMetadataCode()
  {
    StringBuffer code = new StringBuffer();

    // New tables produce an empty string.
    if (isNew() == false)
    {
      StringBuffer buffer = null;
      // repid is the part of this table's ID before the first dot. libid is the part of the
      // library ID after the first dot.
      String repid = this.getID();
      ILibrary library = this.getLibrary();
      String libid = "";
      if (library != null)
      {
        libid = library.getID();
      }
      libid = libid.substring(libid.indexOf(".") + 1);
      repid = repid.substring(0, repid.indexOf("."));
      if (buffer != null)
      {
        code.append(buffer);
      }
      code.append("\n");
      code.append("proc metalib;\n");
      code.append("   omr (libid=\"");
      code.append(libid);
      code.append("\"\n");
      code.append("      repid=\"");
      code.append(repid);
      code.append("\");\n");
      code.append("   report(type = summary);\n");
      code.append("   update_rule = (noadd);\n");
      code.append("   select (");
      code.append(this.getID());
      // carry over a read password found in the table options
      String opts = this.getTableOptions(false);
      if (opts != null && opts.length() > 0)
      {
        CodeSegment cs = new CodeSegment(null, this);
        String readStr = cs.parsePasswordOption(opts, ICodeSegment.READ_PASSWORD_PATTERN);
        if (readStr != null && readStr.length() > 0)
        {
          code.append(" ").append(readStr);
        }
      }
      code.append(");\n");
      code.append("run;\n");

    }
    return code.toString();
  }

  /**
   * Get the library that is appropriate to the current server or current
   * server's gateway whichever is the most efficient.
   *
   * @return ILibrary representing the library code generation uses.
   */
  public ILibrary getCodeGenLibrary(IServer currentServer)
    throws BadLibraryDefinitionException
  {
    // The hook subclasses override to choose a different library for code generation. By default
    // it is the client library.
    return getClientLibrary(currentServer);
  }


  /**
   * Returns the libref for the physical table. Returns libref of the code generation library
   * or "work" if there is no code generation library for the physical table.
   *
   * @return libref of the code generation library, or "work".
   */
  public String getLibref(IServer currentServer)
    throws BadLibraryDefinitionException
  {
    // Falls back to "work" when there is no code generation library.
    ILibrary lib = getCodeGenLibrary(currentServer);

    if (lib != null)
    {
      return lib.getLibref();
    }
    else
    {
      return "work";
    }
  }


  /**
   * Copies only scalar settings and the library. The library goes through setLibrary, so the
   * target also takes the library's schema. The view flag is copied only when both tables are work
   * tables.
   */
  public void copy(IPhysicalTable physicalTable)
  {
    startCompoundUndoable();
    try {
      physicalTable.setName(this.getName());
      physicalTable.setDescription(this.getDescription());

      physicalTable.setSASTableName(getSASTableName());

      if (this instanceof IWorkTable && physicalTable instanceof IWorkTable)
      {
        physicalTable.setView(this.isView());
      }

      physicalTable.setLibrary(this.getLibrary());
      physicalTable.setFolder(this.getFolder());

      physicalTable.setSpecialCharacters(isSpecialCharacters());
      physicalTable.setCaseSensitive(isCaseSensitive());

      physicalTable.setDBMSView(isDBMSView());
      physicalTable.setCompressed(isCompressed());
      physicalTable.setEncrypted(isEncrypted());
    }
    finally
    {
      endCompoundUndoable();
    }

  } /* - copy - */


  /**
   * Returns a map from each column of this table to its new copy, so callers can remap column
   * references. Keys and indexes are rebuilt through this map. A key or index column that is not
   * among this table's columns maps to null.
   */
  public Map deepCopy( IPhysicalTable physicalTable )
    throws
      MdException
  {
    HashMap columnsMap = new HashMap();

    startCompoundUndoable();
    try
    {
      copy(physicalTable);

      // Process Columns
      //
      IColumn[] aCopyColumns = physicalTable.getColumns();
      // The target's columns are removed before its keys and indexes are cleared. For this class,
      // removeColumn throws when a removed column is still in one of the target's constraints.
      for( int iColumn = 0;  iColumn < aCopyColumns.length;  iColumn++ )
        physicalTable.removeColumn( aCopyColumns[iColumn] );

      IColumn[] aColumns = this.getColumns();
      for( int iColumn = 0;  iColumn < aColumns.length;  iColumn++ )
      {
        IColumn column = aColumns[iColumn];
        IColumn columnNew =
          physicalTable.getModel().getObjectFactory().createNewColumn(physicalTable.getID());
        column.deepCopy( columnNew );
        columnsMap.put( column, columnNew );
        physicalTable.addColumn(columnNew);
      }


      // Process Keys
      //
      List lCopyKeys = physicalTable.getKeysList();
      while( ! lCopyKeys.isEmpty() )
        lCopyKeys.remove(0);
      IKey[] aKeys = this.getKeys();
      for( int iKey = 0;  iKey < aKeys.length;  iKey++ )
      {
        IKey key = aKeys[iKey];
        IKey keyNew = physicalTable.getModel().getObjectFactory().createNewKey(physicalTable.getID());
        aKeys[iKey].copy( keyNew );

        List lKeyColumns = aKeys[iKey].getColumnsList();
        for( int iKeyColumn = 0;  iKeyColumn < lKeyColumns.size();  iKeyColumn++ )
        {
          IColumn keyColumn = (IColumn)lKeyColumns.get( iKeyColumn );
          IColumn keyColumnNew = (IColumn)columnsMap.get( keyColumn );
          keyNew.getColumnsList().add( keyColumnNew );
        }
        lCopyKeys.add( keyNew );
      }


      // Process Indexes
      //
      List lCopyIndexes = physicalTable.getIndexesList();
      while( ! lCopyIndexes.isEmpty() )
        lCopyIndexes.remove(0);
      IIndex[] aIndexes = this.getIndexes();
      for( int iIndex = 0;  iIndex < aIndexes.length;  iIndex++ )
      {
        IIndex index = aIndexes[iIndex];
        IIndex IndexNew = physicalTable.getModel().getObjectFactory().createNewIndex(physicalTable.getID());
        aIndexes[iIndex].copy( IndexNew );

        List lIndexColumns = aIndexes[iIndex].getColumnsList();
        for( int iIndexColumn = 0;  iIndexColumn < lIndexColumns.size();  iIndexColumn++ )
        {
          IColumn IndexColumn = (IColumn)lIndexColumns.get( iIndexColumn );
          IColumn IndexColumnNew = (IColumn)columnsMap.get( IndexColumn );
          IndexNew.getColumnsList().add( IndexColumnNew );
        }
        lCopyIndexes.add( IndexNew );
      }


      // Process PromptGroup
      //
      physicalTable.setPromptGroup(
      PromptUtils.copyPromptGroup(
        Workspace.getWorkspace().getUserContext(), this.getPromptGroup()));

      // The checked exceptions from building or copying the option collection are rethrown as
      // MdException to fit this method's signature.
      try
      {
        physicalTable.setTableOptionCollection(
          this.getTableOptionCollection().copy(physicalTable));
      }
      catch( FileNotFoundException e )
      {
        throw new MdException( e );
      }
      catch( ServerConnectionException e )
      {
        throw new MdException( e );
      }
      catch( ServiceException e )
      {
        throw new MdException( e );
      }
      catch( IOException e )
      {
        throw new MdException( e );
      }
      catch( ParserConfigurationException e )
      {
        throw new MdException( e );
      }
      catch( SAXException e )
      {
        throw new MdException( e );
      }


      // Extended Attributes
      //
      List lCopyExtAttrs = physicalTable.getExtendedAttributesList();
      while( ! lCopyExtAttrs.isEmpty() )
        lCopyExtAttrs.remove(0);
      IExtendedAttribute[] aExtAttrs = this.getExtendedAttributes();
      for( int iExtAttr = 0;  iExtAttr < aExtAttrs.length;  iExtAttr++ )
      {
        IExtendedAttribute attr =
          getObjectFactory().createNewExtendedAttribute(physicalTable.getID());
        aExtAttrs[iExtAttr].copy( attr );
        lCopyExtAttrs.add( attr );
      }


      // Notes
      //
      physicalTable.setPrivateNote( this.getPrivateNote() );

      List lCopyNotes = physicalTable.getNotesList();
      while( ! lCopyNotes.isEmpty() )
        lCopyNotes.remove(0);
      INote[] aNotes = this.getNotes();
      // Notes and documents are shared by reference with the target. Extended attributes are
      // copied into new objects owned by the target.
      for( int iNote = 0;  iNote < aNotes.length;  iNote++ )
        lCopyNotes.add( aNotes[iNote] );


      // Documents
      //
      List lCopyDocuments = physicalTable.getDocumentsList();
      while( ! lCopyDocuments.isEmpty() )
        lCopyDocuments.remove(0);
      IDocument[] aDocuments = this.getDocuments();
      for( int iDocument = 0;  iDocument < aDocuments.length;  iDocument++ )
        lCopyDocuments.add( aDocuments[iDocument] );


    }
    finally
    {
      endCompoundUndoable();
    }

    return columnsMap;
  }


  /**
   * Default move of a table to a new library to perform a re-load of data
   * preserving existing data.
   *
   * Optional parameters allow for controlling the specific table options
   * to use during the append.
   *
   * Undo support is turned off while the table is moved.
   *
   * @param codeSegment              Position & code generation environment
   * @param newLibrary               Library, the target library of this IPhysicalTable.
   * @param useDelete                false = preserve data, just append - true = don't preserve data, delete
   * @param options                  List of options to use when appending, null if the default options should be used.
   * @param caseSensitive            true if the table name is case sensitive.
   * @param specialCharacters        true if the table name contains special characters.
   *
   * @throws BadLibraryDefinitionException
   * @throws MdException
   * @throws BadServerDefinitionException
   * @throws RemoteException
   * @throws CodegenException
   */
  public void moveTableToLibrary( ICodeSegment codeSegment,
                                  ILibrary newLibrary,
                                  boolean useDelete,
                                  List options,
                                  boolean caseSensitive,
                                  boolean specialCharacters )
    throws
      BadLibraryDefinitionException,
      MdException, BadServerDefinitionException,
      RemoteException, CodegenException
  {
    moveTableToLibrary(codeSegment, newLibrary, useDelete, options, caseSensitive, specialCharacters, null);
  }


  /**
   * Default move of a table to a new library to perform a re-load of data
   * preserving existing data.
   *
   * Optional parameters allow for controlling the specific table options
   * to use during the append.
   *
   * Optional support of table name changing.
   *
   * Undo support is turned off while the table is moved.
   *
   * @param codeSegment              Position & code generation environment
   * @param newLibrary               Library, the target library of this IPhysicalTable.
   * @param useDelete                false = preserve data, just append - true = don't preserve data, delete
   * @param options                  List of options to use when appending, null if the default options should be used.
   * @param caseSensitive            true if the table name is case sensitive.
   * @param specialCharacters        true if the table name contains special characters.
   * @param alternativeTargetSASTableName Name of table after rename (null for no rename).
   *
   * @throws BadLibraryDefinitionException
   * @throws MdException
   * @throws BadServerDefinitionException
   * @throws RemoteException
   * @throws CodegenException
   */
  public void moveTableToLibrary( ICodeSegment codeSegment,
                                  ILibrary newLibrary,
                                  boolean useDelete,
                                  List options,
                                  boolean caseSensitive,
                                  boolean specialCharacters,
                                  String alternativeTargetSASTableName )
    throws
      BadLibraryDefinitionException,
      MdException, BadServerDefinitionException,
      RemoteException, CodegenException
  {
    // The source name is captured before the library and name change. The append then reads from
    // the old location and writes to the new one.
    String origTableName =
      getFullNameQuotedAsNeeded(codeSegment);
    IModel model = getModel();
    // Undo is switched off and the changed flag restored in finally, so the move records no undo
    // edits and does not by itself mark the table dirty. The new library, name and case/character
    // settings stay on the model even if generation throws.
    boolean oldUndo = model.isUndoSupported();
    model.setUndoSupported(false);
    boolean oldChanged = isChanged();
    try
    {
      if( alternativeTargetSASTableName != null &&
          alternativeTargetSASTableName.length() > 0 )
      {
        setSASTableName(alternativeTargetSASTableName);
      }

      setLibrary(newLibrary);

      setSpecialCharacters(specialCharacters);
      setCaseSensitive(caseSensitive);

      IDBMSType dbmsType = getDBMSType();

      // Once quoting is turned on here for a quoted table, it stays on in the segment after this
      // method returns.
      if (isQuoted() && codeSegment.isQuoting() == false)
      {
        codeSegment.genValidvarnameOptionAny(false);
        codeSegment.setQuoting(true);
      }

      newLibrary.genAccessPath(codeSegment);

      codeSegment.addSourceCode("%macro etls_pushToDBMS();\n").indent();

      if (useDelete)
      {
        dbmsType.drop(codeSegment, this, false);
        dbmsType.create(codeSegment, this, false, false, false, false, "", null);

        // Setting etls_tableExist to 0 mirrors the variable genTableExist sets on the other
        // branch. Both paths therefore define it before createIndexAndConstraintsConditionally is
        // generated.
        if (hasConstraints() || hasIndexes())
          codeSegment.addSourceCode("%let etls_tableExist = 0; \n\n");
      }
      else
      {
        genTableExist(codeSegment);
        dbmsType.create(codeSegment, this, true, false, false, false, "", null);

        // This %else pairs with the conditional code that create emits when its second argument is
        // true. Keep the two in step: existing tables are emptied instead of created.
        codeSegment.addSourceCode("%else; \n").
                    addSourceCode("%do;\n").indent();

          dbmsType.deleteAllRows(codeSegment, this, true);

        codeSegment.unIndent().addSourceCode("%end;\n\n");
      }

      codeSegment.
        addSourceCode("proc append base = ").
        addSourceCode(getFullNameQuotedAsNeeded(codeSegment)).
        addSourceCode("\n").indent();

      if (options != null && ! options.isEmpty())
      {
        codeSegment.addSourceCode("(\n").indent();

        int size = options.size();
        for (int i=0; i<size; i++)
        {
            codeSegment.addSourceCode((String) options.get(i)).addSourceCode("\n");
        }

        codeSegment.unIndent().addSourceCode(")\n");
      }

      // The FORCE option lets the append proceed when the source and base structures differ.
      codeSegment.addSourceCode("data = ").addSourceCode(origTableName).addSourceCode(" force; \n").unIndent().addSourceCode("run;\n\n");

      dbmsType.createIndexAndConstraintsConditionally(codeSegment, this);

      codeSegment.genRCSetCall("&syserr");

            codeSegment.unIndent().addSourceCode("%mend etls_pushToDBMS;\n").addSourceCode("%etls_pushToDBMS;\n\n");
    }
    finally
    {
      setChanged(oldChanged);
      model.setUndoSupported(oldUndo);
    }
  }


  /**
   * Generates a delete table definition command if target DBMS supports a table delete.
   *
   * @throws CodegenException
   * @throws BadLibraryDefinitionException
   */
  public ICodeSegment genTableDelete(ICodeSegment codeSegment)
    throws CodegenException, BadLibraryDefinitionException
  {
    // The alter password found in the table options is passed along so the delete can run on a
    // protected table.
    if( getDBMSType().isDeleteTableSupported() )
    {
      codeSegment.genTableDelete(
        getFullNameQuotedAsNeeded(codeSegment),
          codeSegment.parsePasswordOption(
            getTableOptions(false), ICodeSegment.ALTER_PASSWORD_PATTERN));
    }

    return codeSegment;
  }


  /**
   * Compare if two physical tables are on the same database server.
   *
   * The method compares the servers of the database schemas of the two tables' client libraries.
   *
   * This method will return FALSE if either table has no library or schema.
   *
   * @param defaultServer the server used to resolve the client libraries.
   * @param compareTable the physical table to compare with.
   * @return true, if equivalent and false otherwise.
   * @throws BadLibraryDefinitionException
   */
  public boolean equalsDatabaseServer(IServer defaultServer, IPhysicalTable compareTable)
    throws BadLibraryDefinitionException
  {

    // Both client libraries and both schemas must exist, and their servers must be the same
    // object. Otherwise the result is false.
    boolean equals = false;
    ILibrary siLibrary = getClientLibrary(defaultServer);
    ILibrary tiLibrary = compareTable.getClientLibrary(defaultServer);
    if (siLibrary != null && tiLibrary != null)
    {
      IDatabaseSchema siSchema = siLibrary.getDatabaseSchema();
      IDatabaseSchema tiSchema = tiLibrary.getDatabaseSchema();

      if (siSchema != null && tiSchema != null)
      {
        IServer comp1 = siSchema.getServer();
        IServer comp2 = tiSchema.getServer();

        if ( comp1 != null && comp2 != null && comp1 == comp2)
          equals = true;
      }
    }
    return equals;
  }

  /**
   * Test the model to see if its contents, or that of any
   * of its sub-models have changed.
   *
   * @return boolean, false indicates changes are saved already, true indicates changes are not saved.
   */
  public boolean isChanged()
  {
    // Changes in the library, the constraint lists or the option collection also count as changes
    // to this table. A save is therefore triggered by any of them.
    return  super.isChanged() ||
            (m_library != null && m_library.isChanged()) ||
            m_lKeys.isChanged() ||
            m_lForeignKeys.isChanged() ||
            m_lIndexes.isChanged() ||
            (m_optionModel != null && m_optionModel.isChanged());
  }


  /**
   * Returns the object's type for OMR use.
   *
   * @return String, contains the OMR object's type.
   */

  public String getOMRType()
  {
    return "PhysicalTable";
  }

  public String getPublicType()
  {
    return "Table";
  }


  public UsageVersion getArchitectureVersionNumber()
  {
    return OMRPhysicalTable.CURRENT_VERSION;
  }

  /**
   * Persist this object's data into the OMR.
   *
   * @param OMRAdapter omr, adapter to use when saving.
   */

  public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    // Nothing is written unless this table or one of its sub-models has changed; see isChanged.
    if (! isChanged()) return;

    super.saveToOMR(omr);

    PhysicalTable mdoTable =
      (PhysicalTable) omr.acquireOMRObject(this);

    mdoTable.setSASTableName(getSASTableName());
    // Both the table name and the SAS table name in the OMR receive the SAS name.
    mdoTable.setTableName(getSASTableName());
    mdoTable.setMemberType(isView() ? "VIEW" : "DATA");
    mdoTable.setIsCompressed(isCompressed() ? 1 : 0);
    mdoTable.setIsEncrypted(isEncrypted() ? 1 : 0);
    mdoTable.setIsDBMSView(isDBMSView() ? 1 : 0);

    m_lIndexes.saveToOMR(omr, mdoTable.getIndexes(false));

    m_lKeys.saveToOMR(omr, mdoTable.getUniqueKeys(false));

    m_lForeignKeys.saveToOMR(omr, mdoTable.getForeignKeys(false));

    // The table package list is replaced by exactly one entry: the schema if set, otherwise the
    // library, or nothing when neither is set.
    List lTablePackages = mdoTable.getTablePackages(false);
    lTablePackages.clear();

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

    // dispose and delete any of the orphaned models.
    IPromptModelCollection[] models = (IPromptModelCollection[])
      m_lstDeletedModels.toArray(new IPromptModelCollection[m_lstDeletedModels.size()]);

    for (int i=0; i<models.length; i++)
    {
      models[i].dispose();

      models[i].deleteFromOMR(omr);
    }
    m_lstDeletedModels.clear();

    try
    {
      // The collection is built here if needed, so that a table whose options were never read
      // still saves them.
      getTableOptionCollection();
      if (m_optionModel != null)
      {
        m_optionModel.saveToOMR(omr);
      }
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
  }


  /**
   * When the option collection cannot be built, there is nothing to update, so the failure is
   * ignored.
   */
  public void updateIDs(Map mapIDs)
  {
    super.updateIDs(mapIDs);

    // update option collection
    try
    {
      getTableOptionCollection().updateIDs(mapIDs);
    }
    catch (Exception ex)
    {
      // the option model cannot be created, so there is nothing to update
    }
  }


  public List getRefreshObjects()
  {
    List lCandidates = new ArrayList();

    lCandidates.addAll(m_lColumns);
    lCandidates.addAll(m_lIndexes);
    lCandidates.addAll(m_lKeys);
    lCandidates.addAll(m_lForeignKeys);

    return lCandidates;
  }


  /**
   * Load this object's data from the OMR.
   *
   * @param OMRAdapter omr, adapter to use when loading.
   */
  public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    // The flag is reset in finally even when loading throws. setChanged(false) runs only after a
    // load that succeeded, so a failed load leaves the table marked as changed.
    m_bInLoad = true;
    try
    {
      super.loadFromOMR(omr);

      PhysicalTable mdoTable =
        (PhysicalTable) omr.acquireOMRObject(this);

      setSASTableName(mdoTable.getSASTableName());
      setView(mdoTable.getMemberType().equals("VIEW"));

      // The library is loaded before the option collection, because that collection is built from
      // the library's DBMS type. Loading it first makes the rebuilt options match the stored
      // library.
      loadLibrary(omr);

      setCompressed(mdoTable.getIsCompressed() == 1);
      setEncrypted(mdoTable.getIsEncrypted() == 1);
      setDBMSView(mdoTable.getIsDBMSView() == 1);

      m_lIndexes.loadFromOMR(omr, mdoTable.getIndexes());

      m_lKeys.loadFromOMR(omr, mdoTable.getUniqueKeys());

      m_lForeignKeys.loadFromOMR(omr, mdoTable.getForeignKeys());

      // When loading force a re-load of the entire prompt model.
      setTableOptionCollection(null);
      try
      {
        IPromptModelCollection model = getTableOptionCollection();
        if(model != null)
        {
          model.loadFromOMR(omr);
        }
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
    }
    finally
    {
      m_bInLoad = false;
    }

    setChanged(false);
  }


  /**
   * A SASLibrary package becomes the library directly. For a DatabaseSchema, the schema is set
   * first, which also takes its library. Then every SASLibrary among the schema's using packages
   * is set in turn, so the last one in the list wins. A missing package clears the library. Any
   * other package type leaves the library as it was.
   */
  private void loadLibrary(OMRAdapter omr) throws MdException, RemoteException
  {
    PhysicalTable mdoTable =
      (PhysicalTable) omr.acquireOMRObject(this);

    RelationalSchema mdoSchema = mdoTable.getTablePackage();
    if (mdoSchema instanceof SASLibrary)
    {
      setLibrary((ILibrary)omr.acquireObject(mdoSchema));
    }
    else if (mdoSchema instanceof DatabaseSchema)
    {
      setDatabaseSchema((IDatabaseSchema)omr.acquireObject(mdoSchema));
      AssociationList libList = mdoSchema.getUsedByPackages();

      for (int i=0; i<libList.size(); i++)
      {
        DeployedDataPackage iLib = (DeployedDataPackage) libList.get(i);
        if (iLib instanceof SASLibrary)
        {
          setLibrary((ILibrary) omr.acquireObject(iLib));
        }
      }
    }
    else if (mdoSchema == null)
    {
      setLibrary((ILibrary) null);
    }
  }


  /**
   * The constraint lists are deleted before the table itself.
   */
  public void delete()
  {
    m_lIndexes.delete();
    m_lKeys.delete();
    m_lForeignKeys.delete();

    super.delete();
  }


  public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    // A table never saved has nothing in the OMR to delete.
    if (isNew()) return;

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
   * Returns a map that decribes to the OMR what data should be retourned
   * on any load call.
   *
   * @return a Map, describing what data haves to be loaded.
   */

  public Map getOMRLoadTemplateMap()
  {
    // Adds the associations loadLibrary and the list loads read. The DatabaseSchema entry lets
    // UsedByPackages be loaded for a table held in a schema.
    Map map = super.getOMRLoadTemplateMap();
    List lAssociations = (List)map.get(getOMRType());

    lAssociations.add("Indexes");
    lAssociations.add("UniqueKeys");
    lAssociations.add("ForeignKeys");

    lAssociations.add("TablePackage");
                                         //   -> DatabaseSchema
    lAssociations = new ArrayList();
    lAssociations.add("UsedByPackages");
    map.put("DatabaseSchema", lAssociations);

    return map;
  }


  /**
   * Returns a map that decribes to the OMR what data should be returned
   * on any copy call.
   *
   * @return a Map, describing what data haves to be loaded.
   */

  public Map getOMRCopyTemplateMap()
  {
    return null;
  }


  /**
   * Returns a map that decribes to the OMR what data should be returned
   * on any export call.
   *
   * @return a Map, describing what data haves to be loaded.
   */

  public Map getOMRExportTemplateMap()
  {
    return null;
  }


  /**
   * Returns a map that decribes to the OMR what data should be returned
   * on any check in/out call.
   *
   * @return a Map, describing what data haves to be loaded.
   */

  public Map getOMRCheckOutTemplateMap()
  {
    return null;
  }


  /**
   * Adding an index sets its table back-pointer and subscribes this table to its notifications,
   * which notify() re-fires. Removing it undoes both.
   */
  private class IndexesList extends AbstractPrimaryModelList
  {
    public IndexesList()
    {
      super(
        BasePhysicalTable.this,
        new String[] {
          "PhysicalTable:IndexAdded",
          "PhysicalTable:IndexRemoved" },
       3,
       IIndex.class);
    }
    protected void addTo(Object secondary)
    {
      IIndex index = (IIndex) secondary;
      index.setTable(BasePhysicalTable.this);
      index.addNotifyListener(BasePhysicalTable.this);
    }
    protected void removeFrom(Object secondary)
    {
      IIndex index = (IIndex) secondary;
      index.setTable(null);
      index.removeNotifyListener(BasePhysicalTable.this);
    }
  }//class IndexesList

  /**
   * Keeps the same back-pointer and listener rules as IndexesList, for unique keys.
   */
  private class KeysList extends AbstractPrimaryModelList
  {
    public KeysList()
    {
      super(BasePhysicalTable.this,
        new String[] { "PhysicalTable:KeyAdded",
                       "PhysicalTable:KeyRemoved" },
        3,
        IKey.class);
    }
    protected void addTo(Object secondary)
    {
      IKey key = (IKey) secondary;
      key.setTable(BasePhysicalTable.this);
      key.addNotifyListener(BasePhysicalTable.this);
    }
    protected void removeFrom(Object secondary)
    {
      IKey key = (IKey) secondary;
      key.setTable(null);
      key.removeNotifyListener(BasePhysicalTable.this);
    }
  }//class KeysList

  /**
   * Keeps the same back-pointer and listener rules as IndexesList, for foreign keys.
   */
  private class ForeignKeysList extends AbstractPrimaryModelList
  {
    public ForeignKeysList()
    {
      super(BasePhysicalTable.this,
        new String[] { "PhysicalTable:ForeignKeyAdded",
                       "PhysicalTable:ForeignKeyRemoved" },
        3,
        IForeignKey.class);
    }
    protected void addTo(Object secondary)
    {
      IForeignKey foreignKey = (IForeignKey) secondary;
      foreignKey.setTable(BasePhysicalTable.this);
      foreignKey.addNotifyListener(BasePhysicalTable.this);
    }
    protected void removeFrom(Object secondary)
    {
      IForeignKey foreignKey = (IForeignKey) secondary;
      foreignKey.setTable(null);
      foreignKey.removeNotifyListener(BasePhysicalTable.this);
    }
  }//class ForeignKeysList

  /**
   * The undoables restore values through the public setters, so the usual events and side effects
   * fire again.
   */
  private class SetSASTableNameUndoable extends AbstractUndoableEdit
  {
    private String m_oldSASTableName;
    private String m_newSASTableName;

    public SetSASTableNameUndoable( String oldSASTableName, String newSASTableName )
    {
        m_oldSASTableName = oldSASTableName;
        m_newSASTableName = newSASTableName;
    }

    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setSASTableName(m_oldSASTableName);
    }

    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setSASTableName(m_newSASTableName);
    }
  }


  private class SetDBMSViewUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldDBMSView;
    private boolean m_newDBMSView;

    public SetDBMSViewUndoable( boolean oldDBMSView, boolean newDBMSView )
    {
        m_oldDBMSView = oldDBMSView;
        m_newDBMSView = newDBMSView;
    }

    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setDBMSView(m_oldDBMSView);
    }

    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setDBMSView(m_newDBMSView);
    }
  }


  private class SetEncryptedUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldEncrypted;
    private boolean m_newEncrypted;

    public SetEncryptedUndoable( boolean oldEncrypted, boolean newEncrypted )
    {
        m_oldEncrypted = oldEncrypted;
        m_newEncrypted = newEncrypted;
    }

    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setEncrypted(m_oldEncrypted);
    }

    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setEncrypted(m_newEncrypted);
    }
  }


  private class SetCompressedUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldCompressed;
    private boolean m_newCompressed;

    public SetCompressedUndoable( boolean oldCompressed, boolean newCompressed )
    {
        m_oldCompressed = oldCompressed;
        m_newCompressed = newCompressed;
    }

    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setCompressed(m_oldCompressed);
    }

    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setCompressed(m_newCompressed);
    }
  }


  private class SetIsSingleQuotedUndoable extends AbstractUndoableEdit
  {
    private boolean m_oldSingleQuoting;
    private boolean m_newSingleQuoting;

    public SetIsSingleQuotedUndoable( boolean oldSingleQuoting, boolean newSingleQuoting )
    {
        m_oldSingleQuoting = oldSingleQuoting;
        m_newSingleQuoting = newSingleQuoting;
    }

    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setIsSingleQuotedNames(m_oldSingleQuoting);
    }

    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setIsSingleQuotedNames(m_newSingleQuoting);
    }
  }


  /**
   * Undo and redo go through setLibrary, which also resets the options on a DBMS type change and
   * updates the schema.
   */
  private class SetLibraryUndoable extends AbstractUndoableEdit
  {
    private ILibrary m_oldLibrary;
    private ILibrary m_newLibrary;

    public SetLibraryUndoable( ILibrary oldLibrary, ILibrary newLibrary )
    {
        m_oldLibrary = oldLibrary;
        m_newLibrary = newLibrary;
    }


    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setLibrary(m_oldLibrary);
    }


    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setLibrary(m_newLibrary);
    }
  }


  private class SetDataBaseSchemaUndoable extends AbstractUndoableEdit
  {
    private IDatabaseSchema m_oldSchema;
    private IDatabaseSchema m_newSchema;

    public SetDataBaseSchemaUndoable( IDatabaseSchema oldSchema, IDatabaseSchema newSchema )
    {
        m_oldSchema = oldSchema;
        m_newSchema = newSchema;
    }


    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setDatabaseSchema(m_oldSchema);
    }


    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setDatabaseSchema(m_newSchema);
    }
  }


    /**
     * Restoring through the setter also moves models on or off the deletion queue, so a collection
     * brought back by undo is not deleted on save.
     */
    private class OptionCollectionUndoable extends AbstractUndoableEdit
  {
    private IPromptModelCollection m_oldModel;
    private IPromptModelCollection m_newModel;

    public OptionCollectionUndoable( IPromptModelCollection oldModel, IPromptModelCollection newModel )
    {
        m_oldModel = oldModel;
        m_newModel = newModel;
    }

    public void undo()
    {
      super.undo();

      BasePhysicalTable.this.setTableOptionCollection(m_oldModel);
    }

    public void redo()
    {
      super.redo();

      BasePhysicalTable.this.setTableOptionCollection(m_newModel);
    }
  }


}//class BasePhysicalTable
