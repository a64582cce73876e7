package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IGeneratedTransformDefinition;
import com.ralnoro.etl.models.job.IGeneratedTransformPort;
import com.ralnoro.etl.models.job.IGeneratedTransformTemplate;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.metadata.WsMetadataUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The GeneratedTransformModel is a model for transforms which are built
 * from a generated transform definition.
 */
public class GeneratedTransformModel extends AbstractDataTransform {
  private static final String ARM_DISPLAY_NAME = "GeneratedTransform";

  /**
   * String used to identify the changed status of this model's table metadata
   * update option.
   */
  public static final String UPDATE_TABLE_METADATA_CHANGED =
    "GeneratedTransformModel:UpdateTableMetadataChanged";

  /**
   * String used to identify changes of the template used by this model.
   */
  public static final String TEMPLATE_CHANGED =
    "GeneratedTransformModel:TemplateChanged";

  private static final String MACRO_ROLE = "ESMACRO";
  private static final String PROPERTY_NAME_VERSION = "TRANSFORMVERSION";
  private static final String PROPERTY_ROLE_VERSION = "VERSION";

  private IGeneratedTransformDefinition m_transformDefinition;
  private String m_strTransformClass                   = "";
  private int m_intTransformVersion                        = 1;
  private boolean m_bUpdateTableMetadata                   = false;
  private IGeneratedTransformTemplate m_template;
  private IPromptModel m_optionModel;

  /**
   * Create a new GeneratedTransformModel with a new, empty template.
   *
   * @param id  the id of the transform
   * @param transformModel  the transformModel which owns this transform.
   */
  public GeneratedTransformModel( String id,
                                  IModel transformModel )
  {
    super( id, transformModel );

    // The constructor starts with an empty template created under this transform's ID.
    // setTransformDefinition replaces it with a copy of the definition's template.
    setTemplate( transformModel.getObjectFactory().createNewGeneratedTransformTemplate( id ) );
  }

  /**
   * Deletes this model and all its related objects from OMR.
   */
  public void deleteFromOMR( OMRAdapter omr )
    throws MdException, RemoteException
  {
    super.deleteFromOMR( omr );
    IGeneratedTransformTemplate currentTemplate = getTemplate();
    if ( null != currentTemplate )
    {
      currentTemplate.deleteFromOMR( omr );
    }

    try
    {
      // Any failure getting or deleting the option model is rethrown as an MdException.
      IPromptModel model = getOptionModel();
      if ( null != model )
      {
        model.deleteFromOMR( omr );
      }
    }
    catch ( Exception ex )
    {
      throw new MdException( ex );
    }
  }

  /**
   * Disposes of resources managed by this transform and any related objects.
   */
  public void dispose() {
  	super.dispose();

  	if ( null != m_optionModel )
  	{
  	  m_optionModel.dispose();
  	}
  }

  /**
   * Add to the OMR load template TransformationStep needs a prototype.
   */
  public Map getOMRLoadTemplateMap() {
	Map lAssociations = super.getOMRLoadTemplateMap();

    List lAssoc = (List)lAssociations.get( "TransformationStep" );
    if ( lAssoc == null )
    {
      System.err.println("No entry in load map for TransformationStep");
    }
    // UsingPrototype must be loaded with the step, because loadFromOMR reads the template through
    // it.
    lAssoc.add( "UsingPrototype" );

    lAssoc = new ArrayList();
    lAssoc.add( "PrototypeProperties" );
    lAssociations.put( "Prototype", lAssoc );

    lAssoc = new ArrayList();
    lAssoc.add( "UsingPrototype" );
    lAssociations.put( "AssociationProperty", lAssoc );

	return lAssociations;
  }

  /**
   * Retrieves a <code>List</code> of objects which should be updated in
   * the metadata server after this transform is generated.  These are the
   * target tables and their refresh objects.
   *
   * @return a <code>List</code> of objects which should have their metadata
   *         updated after this transform is generated, or <code>null</code>
   *         if table metadata is not updated.
   */
  public List getRefreshObjects() {
  	// null, rather than an empty list, signals that table metadata is not updated.
  	if ( ! isUpdateTableMetadata() )
  	{
  	  return null;
  	}

    List lObjects = new ArrayList();

    IDataObject[] outputTables = getDataTargets();
    for ( int iTarget = 0; iTarget < outputTables.length; iTarget++ )
    {
      // Each target is followed by its own refresh objects, so the list keeps each target ahead of
      // its related objects.
      lObjects.add( outputTables[ iTarget ] );

      List lSubObjects = outputTables[ iTarget ].getRefreshObjects();
      if ( lSubObjects != null )
      {
        lObjects.addAll( lSubObjects );
      }
    }

    return lObjects;
  }

  /**
   * Retrieves the prompt group used by this GeneratedTransformModel.
   */
  public PromptGroupInterface getPromptGroup() {
    IGeneratedTransformDefinition definition = getTransformDefinition();
    if ( null != definition )
    {
      // The definition's prompt group takes precedence. The superclass group is used only when no
      // definition is set.
      return definition.getPromptGroup();
    }
    else
    {
      return super.getPromptGroup();
    }
  }

  /**
   * Indicates whether or not the version of the template used by this model is
   * the same version as the latest version of the transform definition that this
   * transform uses.
   *
   * @return <code>true</code> if the template this model uses is up to date,
   *         otherwise <code>false</code>.
   */
  public boolean isUpToDate() {
    // Without a definition the template is never reported as up to date.
    if ( null != m_transformDefinition )
    {
      return m_transformDefinition.getTransformVersion() == getTransformVersion();
    }
    return false;
  }

  /**
   * Adds a work table for each target required by this transform.
   */
  public void addDefaultSettings() {
    // With no definition the minimum is 0, so no work tables are added.
    int requiredTargetTables = getMinimumDataTargetCount();
    for ( int index = 0; index < requiredTargetTables; ++index )
    {
      addNewWorkTable();
    }
  }

  public void delete()
  {
    // The template is deleted before the superclass deletes this model.
    m_template.delete();
    super.delete();
  }


  /**
   * Notification that an <code>Object</code> exposed by this
   * <code>INotifySource</code> has changed.
   *
   * @param event  the <code>NotifyEvent</code> describing the change.
   */
  public void notify( NotifyEvent event )
  {
    Object source = event.getSource();
    ModelEvent modelEvent = event.getModelEvent();

    // Only events from the current template are handled here. setTemplate moves the listener, so
    // events from a replaced template are not expected.
    if ( ( source == getTemplate() ) && ( null != modelEvent ) )
    {
      String eventType = modelEvent.getType();

      if ( "IGeneratedTransformTemplate:SourcePortRemoved".equals( eventType ) )
      {
        IGeneratedTransformPort port = (IGeneratedTransformPort)modelEvent.getData();
        if ( null != port )
        {
          IPhysicalTable table = port.getTable();
          if ( null != table )
          {
            removeDataSource( port, table );
          }
        }
        // Fire event to indicate that an input port was removed.
        fireModelChangedEvent( "DataTransform.InputRemoved", port );
      }
      else if ( "IGeneratedTransformTemplate:SourcePortAdded".equals( eventType ) )
      {
        IGeneratedTransformPort port = (IGeneratedTransformPort)modelEvent.getData();
        if ( null != port )
        {
          // Fire event to indicate that an input port was added.
          fireModelChangedEvent( "DataTransform.InputAdded", port );
          IPhysicalTable table = port.getTable();
          if ( null != table )
          {
            addSourceTable( m_template.getPortIndex( port ), table );
          }
        }
      }
      else if ( "IGeneratedTransformTemplate:TargetPortRemoved".equals( eventType ) )
      {
        IGeneratedTransformPort port = (IGeneratedTransformPort)modelEvent.getData();
        if ( ( null != port ) && ( null != port.getTable() ) )
        {
          removeDataTarget( port, port.getTable() );
        }
        // Fire event to indicate that an output port was removed.
        fireModelChangedEvent( "DataTransform.OutputRemoved", port );
      }
      else if ( "IGeneratedTransformTemplate:TargetPortAdded".equals( eventType ) )
      {
        IGeneratedTransformPort port = (IGeneratedTransformPort)modelEvent.getData();
        if ( null != port )
        {
          // Fire event to indicate that an output port was added.
          fireModelChangedEvent( "DataTransform.OutputAdded", port );
          IPhysicalTable table = port.getTable();
          if ( null != table )
          {
            addTargetTable( m_template.getPortIndex( port ), table );
          }
        }
      }
    }
    else if ( ( source instanceof IGeneratedTransformPort ) && ( null != modelEvent ) )
    {
      String eventType = modelEvent.getType();

      if ( "IGeneratedTransformPort:TableChanged".equals( eventType ) )
      {
        IGeneratedTransformPort port = (IGeneratedTransformPort)source;
        // The event's additional data holds the table the port held before. It is needed to
        // unregister that table when the port now has none.
        IPhysicalTable oldTable = (IPhysicalTable)modelEvent.getAdditionalData();
        int index = m_template.getPortIndex( port );
        // A port that now has a table is registered under its current index. A port that was
        // emptied releases its old table.
        if ( port.isInputTemplate() )
        {
          if ( null != port.getTable() )
          {
            addSourceTable( index, port.getTable() );
          }
          else
          {
            removeSourceTable( port, oldTable );
          }
        }
        else
        {
          if ( null != port.getTable() )
          {
            addTargetTable( index, port.getTable() );
          }
          else
          {
            removeTargetTable( port, oldTable );
          }
        }

      }
    }
    super.notify( event );
  }


  public IWorkTable addNewWorkTable()
  {
    if ( isAddWorkTableAvailable() )
    {
      startCompoundUndoable();
      try
      {
        // If there are no target ports left and it is possible to increase
        // the number of target ports, then add a new target port.
        IGeneratedTransformPort port = getTemplate().getNextAvailablePort( false );
        // If every existing target port is taken, one new target port is added when the template
        // allows it. The new port and the table attached to it are undone together as one compound
        // edit.
        if ( ( null == port ) && isAddOutputAvailable() )
        {
          addOutput();
          port = getTemplate().getNextAvailablePort( false );
        }
        if ( null != port )
        {
          IWorkTable table = getObjectFactory().createNewWorkTable( getID() );
          // The work table is named after the transform plus the port's macro. For example, a
          // transform named "Join" with macro "_OUT" gives "Join_OUT".
          table.setName( getName() + port.getMacro() );
          addDataTarget( port, table );
          return table;
        }
      }
      finally
      {
        endCompoundUndoable();
      }
    }
    return null;
  }

  public IPhysicalTable[] getSourceTables()
  {
    List sources = getDataSourceList();
    // Every source must be an IPhysicalTable, or toArray throws ArrayStoreException.
    return (IPhysicalTable[])sources.toArray( new IPhysicalTable[ sources.size() ] );
  }

  /**
   * Retrieves the distinct tables attached to the source ports.
   */
  public IDataObject[] getDataSources()
  {
    List sources = getDataSourceList();
    return (IDataObject[])sources.toArray( new IDataObject[ sources.size() ] );
  }

  /**
   * Retrieves a List of the sources for this
   * transform.
   *
   * @return The list of sources of data
   * for this transform.
   */
  public List getDataSourceList()
  {
    List sources = new ArrayList();
    IGeneratedTransformPort[] ports = m_template.getSourcePorts();
    for ( int i = 0; i < ports.length; ++i )
    {
      IPhysicalTable table = ports[ i ].getTable();
      if ( ( null != table ) && ( ! sources.contains( table ) ) )
      {
        sources.add( table );
      }
    }
    return sources;
  }

  /**
   * Retrieves a List of the targets for this transform.
   *
   * @return The list of targets of data
   * for this transform.
   */
  public List getDataTargetList()
  {
    List targets = new ArrayList();
    IGeneratedTransformPort[] ports = m_template.getTargetPorts();
    for ( int i = 0; i < ports.length; ++i )
    {
      IPhysicalTable table = ports[ i ].getTable();
      if ( ( null != table ) && ( ! targets.contains( table ) ) )
      {
        targets.add( table );
      }
    }
    return targets;
  }

  /**
   * This counts ports that hold a table, not distinct tables. One table on two ports counts 2 here
   * but appears once in getDataSourceList. isComplete relies on this count.
   */
  public int getDataSourcesCount()
  {
    int count = 0;
    IGeneratedTransformPort[] ports = getTemplate().getSourcePorts();
    for ( int index = 0; index < ports.length; ++index )
    {
      if ( null != ports[ index ].getTable() )
      {
        ++count;
      }
    }
    return count;
  }

  public IDataObject[] getDataTargets()
  {
    List targets = getDataTargetList();
    return (IDataObject[])targets.toArray( new IDataObject[ targets.size() ] );
  }

  public IPhysicalTable[] getTargetTables()
  {
    IDataObject[] targets = getDataTargets();
    // Every target must be an IPhysicalTable, or toArray throws ArrayStoreException.
    return Arrays.asList( targets ).toArray( new IPhysicalTable[ targets.length ] );
  }

  public int getDataTargetsCount()
  {
    int count = 0;
    IGeneratedTransformPort[] ports = getTemplate().getTargetPorts();
    for ( int index = 0; index < ports.length; ++index )
    {
      if ( null != ports[ index ].getTable() )
      {
        ++count;
      }
    }
    return count;
  }

  /**
   * Sources are added through ports; this method does nothing.
   */
  public void addDataSource(int iSource, IDataObject source)
  {
    // Do Nothing
  }

  public void addDataSource( IGeneratedTransformPort port, IPhysicalTable source )
  {
    startCompoundUndoable();
    try
    {
      // Nothing is set when the port already holds this table, so no table change is raised.
      // Consumer registration is not done here; notify does it when the port reports the change.
      if ( ( null != port ) && ( ( port.getTable() ) != source ) )
      {
        port.setTable( source );
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Registers this transform as a consumer of the table and fires a source added event.
   *
   * @param portIndex  the zero based index of the port
   * @param table      the source table
   */
  protected void addSourceTable(int portIndex, IPhysicalTable table)
  {
    if (!table.containsInConsumerTransforms(this))
    {
      table.addConsumerTransform(this);
      table.addNotifyListener(this);
    }
    // Registration is skipped when already present, so a table on two ports is registered once.
    // The added event still fires once per port.
    fireModelChangedEvent("DataTransform.DataSourceAdded", table, new Integer(portIndex + 1));
  }

  /**
   * Removes the source from every source port it is attached to.
   *
   * @param source  the source to remove
   */
  public void removeDataSource(IDataObject source)
  {
    startCompoundUndoable();
    try
    {
      IGeneratedTransformPort[] srcs = m_template.getSourcePorts();
      for (int i = 0; i < srcs.length; ++i)
      {
        // A table attached to several source ports is detached from each of them, inside one
        // compound edit.
        if (srcs[ i ].getTable() == source)
        {
          removeDataSource(srcs[ i ], (IPhysicalTable)source);
        }
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public void removeDataSource(IGeneratedTransformPort port, IPhysicalTable source)
  {
    startCompoundUndoable();
    try
    {
      if (port.getTable() == source)
      {
        port.setTable(null);
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Unregisters this transform as a consumer of the table once no source port
   * uses it any more and fires a source removed event.
   *
   * @param port   the port the table was removed from
   * @param table  the removed table
   */
  protected void removeSourceTable(IGeneratedTransformPort port, IPhysicalTable table)
  {
    // The table is released only when no source port still uses it. One table can sit on several
    // ports, and it must stay registered until the last of them lets go.
    if ( table.containsInConsumerTransforms( this ) &&
         ( 0 == m_template.getNumberTimesTableUsedInSources( table ) ) )
    {
      table.removeConsumerTransform(this);
      table.removeNotifyListener(this);
      // Mappings are kept while undoing or redoing, so that the recorded history can restore them
      // itself.
      if ( !port.isInUndoOrRedo() )
      {
        removeSourceTableFromMappings( table );
      }
    }
    // The event carries a one-based port position. Port index 0 is reported as 1.
    fireModelChangedEvent("DataTransform.DataSourceRemoved", table, new Integer(m_template.getPortIndex(port) + 1));
  }

  public boolean containsInDataSources(IDataObject source)
  {
    List sourceList = getDataSourceList();
    return sourceList.contains(source);
  }

  public boolean containsInDataTargets(IDataObject target)
  {
    List targetList = getDataTargetList();
    return targetList.contains(target);
  }

  /**
   * Targets are added through ports; this method does nothing.
   */
  public void addDataTarget(int iTarget, IDataObject target)
  {
    // Do Nothing
  }

  public void addDataTarget( IGeneratedTransformPort port, IPhysicalTable target )
  {
    startCompoundUndoable();
    try
    {
      if ( ( null != port ) && ( ( port.getTable() ) != target ) )
      {
        port.setTable( target );
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Registers this transform as a producer of the table and fires a target added event.
   *
   * @param portIndex  the zero based index of the port
   * @param table      the target table
   */
  protected void addTargetTable(int portIndex, IPhysicalTable table)
  {
    if ( table instanceof IWorkTable )
    {
      // A work table that is attached again is taken back out of the deleted objects, which undoes
      // what removeTargetTable recorded for it.
      removeFromDeletedObjects( table );
    }
    if ( !table.containsInProducerTransforms( this ) )
    {
      table.addProducerTransform( this );
      table.addNotifyListener( this );
    }
    fireModelChangedEvent( "DataTransform.DataTargetAdded", table, new Integer( portIndex + 1 ) );
  }

  /**
   * Removes the target from every target port it is attached to.
   *
   * @param target  the target to remove
   */
  public void removeDataTarget(IDataObject target)
  {
    startCompoundUndoable();
    try
    {
      IGeneratedTransformPort[] targets = m_template.getTargetPorts();
      for ( int index = 0; index < targets.length; ++index )
      {
        if (targets[ index ].getTable() == target)
        {
          removeDataTarget( targets[ index ], (IPhysicalTable)target );
        }
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  public void removeDataTarget(IGeneratedTransformPort port, IPhysicalTable target)
  {
    startCompoundUndoable();
    try
    {
      if ( port.getTable() == target )
      {
        port.setTable( null );
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Unregisters this transform as a producer of the table once no target port
   * uses it any more and fires a target removed event.
   *
   * @param port   the port the table was removed from
   * @param table  the removed table
   */
  protected void removeTargetTable(IGeneratedTransformPort port, IPhysicalTable table)
  {
    if ( table.containsInProducerTransforms( this ) &&
         ( 0 == m_template.getNumberTimesTableUsedInTargets( table ) ) )
    {
      table.removeProducerTransform( this );
      table.removeNotifyListener( this );
      if ( !port.isInUndoOrRedo() )
      {
        removeTargetTableFromMappings( table );
      }
    }
    if ( table instanceof IWorkTable )
    {
      // A detached work table is recorded as deleted even if another target port still uses it.
      // addTargetTable takes it back out when it is attached again.
      addToDeletedObjects( table );
    }
    fireModelChangedEvent( "DataTransform.DataTargetRemoved", table, new Integer(m_template.getPortIndex(port) + 1) );
  }

  /**
   * Replaces all instances of an old source table with a new one keeping all mappings the same.
   *
   * @param oldTable  the old table
   * @param newTable  the new table
   * @param columnsMap  a Map of columns in the old table and the columns they map to in the new table.
   *                    The key or values in this Map need not all be from the old and new tables.
   * @param portIndexes  the specific ports which should be changed.
   */
  public void replaceSourceTable( ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes )
  {
    startCompoundUndoable();
    try
    {
      // Mappings and table options are moved to the new table before the ports are switched. All
      // of this sits in one compound edit, so a single undo restores the whole replacement.
      replaceSourceMappings( oldTable, newTable, columnsMap );
      replaceSourceTableOptions( oldTable, newTable, columnsMap );
      for ( int i = 0; i < portIndexes.length; i++ )
      {
        // portIndexes are one-based. An entry of 1 selects the first source port.
        IGeneratedTransformPort port = m_template.getSourcePorts()[ portIndexes[ i ].intValue() - 1 ];
        removeDataSource( port, (IPhysicalTable)oldTable );
        addDataSource( port, (IPhysicalTable)newTable );
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Replaces all instances of an old target table with a new one keeping all mappings the same.
   *
   * @param oldTable  the old table
   * @param newTable  the new table
   * @param columnsMap  a Map of columns in the old table and the columns they map to in the new table.
   *                    The key or values in this Map need not all be from the old and new tables.
   * @param portIndexes the specific ports which should be changed.
   */
  public void replaceTargetTable( ITable oldTable, ITable newTable, Map columnsMap, Integer[] portIndexes )
  {
    startCompoundUndoable();
    try
    {
      replaceTargetMappings( oldTable, newTable, columnsMap );
      replaceTargetTableOptions( oldTable, newTable, columnsMap );
      for ( int i = 0; i < portIndexes.length; i++ )
      {
        // portIndexes are one-based, as for sources. An entry of 2 selects the second target port.
        IGeneratedTransformPort port = m_template.getTargetPorts()[ portIndexes[ i ].intValue() - 1 ];
        removeDataTarget( port, (IPhysicalTable)oldTable );
        addDataTarget( port, (IPhysicalTable)newTable );
      }
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Updates the IDs of objects referenced by this model from the given Map.
   *
   * @param sources the Map of current sources to new sources
   */
  public void updateIDs( Map sources )
  {
    super.updateIDs( sources );
    try
    {
      // A failure from the option model during the ID update is ignored, and only the superclass
      // update takes effect.
      getOptionModel().updateIDs( sources );
    }
    catch ( Exception ex )
    {
      // the option model may not be available, so this is ignored
    }
  }

  /**
   * Sets the definition for this transform.
   *
   * @param definition  the transform definition
   */
  public void setTransformDefinition( IGeneratedTransformDefinition definition ) {
    setTransformDefinition( definition, true );
  }

  /**
   * Sets the generated transform definition used by this transform.
   *
   * @param definition  the transform definition to use.
   * @param isNewTransform  indicates whether name, description, notes, class, version
   *                        and template should be copied from the definition.
   */
  protected void setTransformDefinition( IGeneratedTransformDefinition definition, boolean isNewTransform )
  {
    if ( m_transformDefinition == definition )
    {
      return;
    }
    // The definition is replaced before the old option model is disposed. A failure in this step
    // is logged at debug level and does not stop the definition from being set.
    m_transformDefinition = definition;
    try
    {
      if ( null != m_optionModel )
      {
        m_optionModel.dispose();
        m_optionModel = null;
      }
      m_optionModel = getOptionModel();
    }
    catch ( Exception ex )
    {
      ModelLogger.getDefaultLogger().debug( "Exception", ex );
    }

    if ( isNewTransform )
    {
      // Only a new transform copies the definition's name, description, notes, class, version and
      // template. The template is copied under this transform's ID, with its ports cleaned.
      setName( definition.getName() );
      setDescription( definition.getDescription() );
      setPrivateNote( definition.getPrivateNote() );
      for ( int t = 0; t < definition.getDocumentsList().size(); t++ ) {
      	getDocumentsList().add( definition.getDocumentsList().get( t ) );
      }
      for ( int t = 0; t < definition.getNotesList().size(); t++ ) {
      	getNotesList().add( definition.getNotesList().get( t ) );
      }
      setTransformClass( m_transformDefinition.getTransformClass() );
      setTransformVersion( m_transformDefinition.getTransformVersion() );
      IGeneratedTransformTemplate template = m_transformDefinition.getTemplate();
      setTemplate( template.copy( getID() ).cleanPorts().updateDisplayedPorts() );
    }
  }

  /**
   * Retrieves the generated transform definition used by this transform.
   *
   * @return  the generated transform definition, or <code>null</code> if it has not
   *          been set or if it could not be retrieved from OMR.
   */
  public IGeneratedTransformDefinition getTransformDefinition()
  {
    return m_transformDefinition;
  }

  public String getType()
  {
    return "TransformationStep2";
  }

  public static String getTransformTypeID()
  {
    return "TransformationStep2";
  }

  protected String getTransformRole()
  {
    return "TransformationStep2";
  }

  /**
   * Create the prompt option model used by this model
   *
   * @return the option model, or <code>null</code> if there is no transform definition
   *
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws FileNotFoundException
   * @throws ServerConnectionException
   * @throws ServiceException
   * @throws MdException
   */
  protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException,
                                                    FileNotFoundException, ServerConnectionException, ServiceException, MdException
  {
    // The option model is created when none is held; setTransformDefinition clears the old one.
    // Without a definition it stays null.
    if ( ( m_transformDefinition != null ) && ( m_optionModel == null ) )
    {
      m_optionModel = m_transformDefinition.getOptionModel( this );
    }
    return m_optionModel;
  }

  /**
   * Indicates whether or not the table metadata for the target tables should be
   * updated in OMR when the transform is run.
   *
   * @return <code>true</code> if table metadata should be updated when the transform
   *         is run, otherwise <code>false</code>.
   */
  public boolean isUpdateTableMetadata() {
  	return m_bUpdateTableMetadata;
  }

  /**
   * Sets whether or not the table metadata of the target tables should be updated
   * in OMR when the transform is run.
   *
   * @param doUpdate  <code>true</code> if table metadata should be refreshed in OMR
   *                  when the transform runs, otherwise <code>false</code>.
   */
  public void setUpdateTableMetadata( boolean doUpdate ) {
  	// An unchanged value returns early, so no empty undo edit and no change event are produced.
  	if ( doUpdate == m_bUpdateTableMetadata )
  	{
  	  return;
  	}

  	if ( isUndoSupported() )
  	{
  	  // The edit records the old value before the field changes. Undo and redo call this setter
  	  // back with the old or new value.
  	  undoableEditHappened( new SetUpdateTableMetadataUndoable( m_bUpdateTableMetadata, doUpdate ) );
  	}

  	m_bUpdateTableMetadata = doUpdate;
    fireModelChangedEvent( UPDATE_TABLE_METADATA_CHANGED, null );
  }

  /**
   * Sets the template used by this model.  This method should not normally be
   * called by clients.  Instead get the template through the
   * <code>getTemplate</code> method and modify it.
   *
   * @param template  the GeneratedTransformTemplate to use.
   */
  public void setTemplate( IGeneratedTransformTemplate template ) {
    if ( m_template == template )
    {
      return;
    }
    startCompoundUndoable();
    try
    {
      // The undo edit captures the old template before the field is replaced.
      if ( isUndoSupported() )
      {
        undoableEditHappened( new SetTemplateUndoable( m_template, template ) );
      }
      if ( null != m_template )
      {
        // The listener moves from the old template to the new one, so notify only hears the
        // template in use.
        m_template.removeNotifyListener( this );
      }
      m_template = template;
      if ( null != m_template )
      {
        m_template.addNotifyListener( this );
      }
      fireModelChangedEvent( TEMPLATE_CHANGED, m_template );
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Retrieves the template used by this model.
   *
   * @return  the template used.
   */
  public IGeneratedTransformTemplate getTemplate() {
    return m_template;
  }

  /**
   * Retrieves the class name of the generated transform used by this model.
   *
   * @return  the class name of the transform used.
   */
  public String getTransformClass() {
    return m_strTransformClass;
  }

  /**
   * Sets the class name of the generated transform used by this model.
   *
   * @param transformClass  the class of the transform to use.
   */
  public void setTransformClass( String transformClass ) {
    m_strTransformClass = transformClass;
  }


  /**
   * Retrieves the version number of the template.
   *
   * @return  the version number
   */
  public int getTransformVersion()
  {
    return m_intTransformVersion;
  }

  /**
   * Sets the version number of the template.
   *
   * @param version  the version number of the template.
   */
  public void setTransformVersion( int version )
  {
    m_intTransformVersion = version;
  }


  /**
   * Retrieves the default name for this model.
   */
  protected String getDefaultName() {
  	// Without a definition the text reports the transformation as not found, with the stored class
  	// name filled in.
  	if ( null != m_transformDefinition )
  	{
      return m_transformDefinition.getName();
  	}
  	return MessageFormat.format( RB.getStringResource(
  	  "GeneratedTransformModel.TransformationNotFound.msg.txt" ),
  	  new String[] { getTransformClass() } );
  }

  /**
   * Retrieves the type of this model for display.
   */
  public String getDisplayType() {
  	if ( null != m_transformDefinition )
  	{
  	  return m_transformDefinition.getName();
  	}
    return MessageFormat.format( RB.getStringResource(
  	  "GeneratedTransformModel.TransformationNotFound.msg.txt" ),
  	  new String[] { getTransformClass() } );
  }

  /**
   * Retrieves the absolute display string used by this model.
   */
  public String getAbsoluteName() {
    return ARM_DISPLAY_NAME;
  }

  /**
   * Returns the minimum required number of sources for this transform.
   */
  protected int getMinimumDataSourceCount() {
    if ( null != m_transformDefinition )
    {
      return m_transformDefinition.getMinimumDataSourceCount();
    }
  	return 0;
  }

  /**
   * Retrieves the maximum number of tables this transform can use as a source.
   *
   * @return the maximum allowed source tables.
   */
  public int getMaximumSourceTableCount()
  {
    return getMaximumDataSourceCount();
  }

  /**
   * Returns the maximum allowed number of sources for this transform.
   */
  protected int getMaximumDataSourceCount() {
    if ( null != m_transformDefinition )
    {
      return m_transformDefinition.getMaximumDataSourceCount();
    }
  	return 0;
  }

  /**
   * Returns the minimum required number of targets for this transform.
   */
  protected int getMinimumDataTargetCount() {
    if ( null != m_transformDefinition )
    {
      return m_transformDefinition.getMinimumDataTargetCount();
    }
  	return 0;
  }

  /**
   * Retrieves the maximum number of tables this transform can use as a target.
   *
   * @return the maximum allowed target tables.
   */
  public int getMaximumTargetTableCount() {
    return getMaximumDataTargetCount();
  }

  /**
   * Returns the maximum allowed number of targets for this transform.
   */
  protected int getMaximumDataTargetCount() {
    if ( null != m_transformDefinition )
    {
      return m_transformDefinition.getMaximumDataTargetCount();
    }
  	return 0;
  }

  /**
   * Indicates whether additional inputs can be added to this transform.
   *
   * @return <code>true</code> if another input can be added, otherwise
   *         <code>false</code>.
   */
  public boolean isAddInputAvailable() {
    // Whether a port may be added is decided by the template, not by the table counts.
    return getTemplate().canPortBeAdded( true );
  }

  /**
   * Indicates whether additional outputs can be added to this transform.
   *
   * @return <code>true</code> if another output can be added, otherwise
   *         <code>false</code>.
   */
  public boolean isAddOutputAvailable() {
    return getTemplate().canPortBeAdded( false );
  }

  /**
   * Indicates whether additional work tables can be added to this transform.
   *
   * @return <code>true</code> if a work table can be added, otherwise
   *         <code>false</code>.
   */
  public boolean isAddWorkTableAvailable() {
    // The port count is compared, not the distinct-table count. With no definition the maximum is
    // 0, so no work table can be added.
    return getDataTargetsCount() < getMaximumDataTargetCount();
  }

  /**
   * Indicates whether existing inputs can be removed from this transform.
   *
   * @return <code>true</code> if an input can be removed, otherwise
   *         <code>false</code>.
   */
  public boolean isDeleteInputAvailable() {
    return getTemplate().canPortBeRemoved( true );
  }

  /**
   * Indicates whether existing outputs can be removed from this transform.
   *
   * @return <code>true</code> if an output can be removed, otherwise
   *         <code>false</code>.
   */
  public boolean isDeleteOutputAvailable() {
    return getTemplate().canPortBeRemoved( false );
  }

  /**
   * Adds another input port to this transform, taken from the definition's template.
   */
  public void addInput() {
    if ( ! isAddInputAvailable() )
    {
      return;
    }
    startCompoundUndoable();
    try
    {
      // The new port is taken from the definition's template, not from this model's copy of it.
      IGeneratedTransformPort port = getTemplate().getPortToBeAdded( m_transformDefinition.getTemplate(), true );
      addPort( true, port );
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  /**
   * Adds another output port to this transform, taken from the definition's template.
   */
  public void addOutput() {
    if ( ! isAddOutputAvailable() )
    {
      return;
    }
    startCompoundUndoable();
    try
    {
      IGeneratedTransformPort port = getTemplate().getPortToBeAdded( m_transformDefinition.getTemplate(), false );
      addPort( false, port );
    }
    finally
    {
      endCompoundUndoable();
    }
  }

  protected void addPort( boolean isInput, IGeneratedTransformPort port )
  {
    if ( null != port )
    {
      startCompoundUndoable();
      try
      {
        if ( isUndoSupported() )
        {
          // The edit is recorded before the template changes. Each add edit's undo calls
          // removePort and each remove edit's undo calls addPort, so the pairs mirror each other.
          UndoableEdit undo = null;
          if ( isInput )
          {
            undo = new AddInputPortUndoable( port );
          }
          else
          {
            undo = new AddOutputPortUndoable( port );
          }
          undoableEditHappened( undo );
        }
        if ( isInput )
        {
          getTemplate().addSourcePort( port );
        }
        else
        {
          getTemplate().addTargetPort( port );
        }
      }
      finally
      {
        endCompoundUndoable();
      }
    }
  }

  protected void removePort( boolean isInput, IGeneratedTransformPort port )
  {
    if ( null != port )
    {
      startCompoundUndoable();
      try
      {
        if ( isUndoSupported() )
        {
          UndoableEdit undo = null;
          if ( isInput )
          {
            undo = new RemoveInputPortUndoable( port );
          }
          else
          {
            undo = new RemoveOutputPortUndoable( port );
          }
          undoableEditHappened( undo );
        }
        if ( isInput )
        {
          getTemplate().removeSourcePort( port );
        }
        else
        {
          getTemplate().removeTargetPort( port );
        }
      }
      finally
      {
        endCompoundUndoable();
      }
    }
  }

  /**
   * Removes an input port from this transform.
   */
  public void deleteInput() {
    if ( ! isDeleteInputAvailable() )
    {
      return;
    }
    IGeneratedTransformPort port = getTemplate().getPortToRemove( true );
    // The template chooses which port is removed.
    removePort( true, port );
  }

  /**
   * Removes an output port from this transform.
   */
  public void deleteOutput() {
    if ( ! isDeleteOutputAvailable() )
    {
      return;
    }
    IGeneratedTransformPort port = getTemplate().getPortToRemove( false );
    removePort( false, port );
  }

  /**
   * Loads the transform definition prototype for the given
   * generated transform class.  When several prototypes match, the one whose
   * project status matches this transform's step is used.
   *
   * @exception MdException if an error occurs loading the prototype from OMR.
   */
  private void loadTransformDefinitionPrototype( OMRAdapter omr ) throws RemoteException, MdException
  {
    String protoSelect =
      new StringBuffer().
      append( "<XMLSELECT Search=\"Prototype[@MetadataType='TransformationStep2'][Properties/Property[@PropertyName='Class' and @DefaultValue='" ).
        append( getTransformClass() ).append( "']]\"/>" ).
        toString();
    String sOptions = protoSelect;
    MdObjectStore store = omr.getOMRFactory().createObjectStore( null, "GeneratedTransformModel: LoadDefinition" );
    try
    {
      List objects = omr.getOMRFactory().getOMIUtil().getMetadataObjectsSubset(
          store, Workspace.getWorkspace().getDefaultRepository().getFQID(),
          "Prototype", 8584, sOptions );
      if ( ! objects.isEmpty() )
      {
        Prototype proto;
        // With one match it is used directly. With several, the project copy or the non-project
        // copy is chosen by whether this step is itself a project object. If several candidates
        // share a kind, the last one in the list wins.
        if ( objects.size() == 1 )
        {
          proto = (Prototype)objects.get( 0 );
        }
        else
        {
          Prototype[] protos = new Prototype[ 2 ];
          for ( int i = 0; i < objects.size(); ++i )
          {
            Prototype candidate = (Prototype)objects.get( i );
            if ( WsMetadataUtil.isProjectObject( candidate ) )
            {
              protos[ 0 ] = candidate;
            }
            else
            {
              protos[ 1 ] = candidate;
            }
          }
          TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject( this );
          if ( WsMetadataUtil.isProjectObject( mdoStep ) )
          {
            proto = protos[ 0 ];
          }
          else
          {
            proto = protos[ 1 ];
          }
        }
        IGeneratedTransformDefinition transformDefinition =
          (IGeneratedTransformDefinition)omr.acquireObjectUsingTemplate( proto );
        // The definition is set with isNewTransform false so the name, notes, template and version
        // read from the step are not overwritten by the definition's values.
        setTransformDefinition( transformDefinition, false );
      }
    }
    finally
    {
      store.dispose();
    }
  }

  /**
   * Indicates whether all mappings required by the transform have been set.  This basically
   * means that all tables required for the transform to operate have been set and mapped
   * properly.  Do not confuse this with completeness, which also requires that all other
   * settings in the transform are set.
   *
   * @return <code>true</code> if all mappings required for the transform to operate are set,
   *         otherwise <code>false</code>.
   */
  protected boolean areMappingsComplete() {
    // Mappings always count as complete here. Completeness rests on table counts in isComplete
    // instead.
    return true;
  }

  /**
   * Retrieves the list of reasons why the mappings for this transform are not complete.
   *
   * @return the mapping completion reasons
   */
  protected List getReasonsMappingsIncomplete() {
    List lReasons = new ArrayList();
    return lReasons;
  }

  /**
   * Indicates whether no selected mappings means incomplete for this transform.
   *
   * @return <code>true</code> if no mappings means incomplete, otherwise <code>false</code>.
   */
  protected boolean doesNoMappingsMeanIncomplete() {
    return false;
  }

  /**
   * Indicates whether no source tables means incomplete for this transform.
   *
   * @return <code>true</code> if no sources means incomplete, otherwise <code>false</code>.
   */
  protected boolean doesNoSourcesMeanIncomplete() {
    // No sources count as incomplete only when the definition requires at least one source.
    // Without a definition the minimum is 0.
    return ( getMinimumDataSourceCount() > 0 );
  }

  /**
   * Indicates whether no target tables means incomplete for this transform.
   *
   * @return <code>true</code> if no targets means incomplete, otherwise <code>false</code>.
   */
  protected boolean doesNoTargetsMeanIncomplete() {
    return ( getMinimumDataTargetCount() > 0 );
  }

  /**
   * Indicates whether the receiver is complete.
   *
   * @return boolean
   */
  public boolean isComplete()
  {
	// The minimum number of source and target tables must be attached
	// for this transform to be considered complete.
    return super.isComplete() &&
           ( getDataSourcesCount() >= getMinimumDataSourceCount() ) &&
           ( getDataTargetsCount() >= getMinimumDataTargetCount() );
  }

  public List getReasonsIncomplete()
  {
    List reasons = super.getReasonsIncomplete();
    int minSource = getMinimumDataSourceCount();
    // The wording follows the minimum. A minimum of 1 uses the singular table text; 2 or more uses
    // the plural.
    if (getDataSourcesCount() < minSource)
    {
  	  String tableString =
        minSource == 1 ? RB.getStringResource( "GeneratedTransformModel.Table.error.txt" ) :
                         RB.getStringResource( "GeneratedTransformModel.Tables.error.txt" );
      reasons.add( MessageFormat.format( RB.getStringResource( "GeneratedTransformModel.MinSourceTables.error.txt" ),
                    new Object[] { new Integer( minSource ), tableString } ) );
    }
    int minTarget = getMinimumDataTargetCount();
    if (getDataTargetsCount() < minTarget)
    {
  	  String tableString =
        minTarget == 1 ? RB.getStringResource( "GeneratedTransformModel.Table.error.txt" ) :
                         RB.getStringResource( "GeneratedTransformModel.Tables.error.txt" );
      reasons.add( MessageFormat.format( RB.getStringResource( "GeneratedTransformModel.MinTargetTables.error.txt" ),
                    new Object[] { new Integer( minTarget ), tableString } ) );
    }
    return reasons;
  }
  /**
   * Indicates whether this model has changed since it was created or
   * the last time <code>saveToOMR</code> was called on it.
   *
   * @return <code>true</code> if the model has changed, otherwise
   *         <code>false</code>.
   * @see #saveToOMR(OMRAdapter)
   */
  public boolean isChanged() {
    return super.isChanged() ||
           getTemplate().isChanged() ||
           ( ( m_optionModel != null ) && ( m_optionModel.isChanged() ) );
  }

  /**
   * Saves the changes made to this model in OMR.
   *
   * @throws MdException if an error occurs while saving the model to OMR.
   */
  public void saveToOMR( OMRAdapter omr ) throws MdException, RemoteException {
    // Saving is skipped entirely when neither this model, its template nor its option model has
    // changed.
    if ( ! isChanged() )
    {
      return;
    }
    super.saveToOMR( omr );
    TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject( this );
    savePropertyToOMR( omr, "MACROOPTIONS", "ADMIN.UPDATEMETADATA", "ADMIN.UPDATEMETADATA", "", ( isUpdateTableMetadata() ? "YES" : "NO" ),
                       12, 2 );

    if ( null != m_optionModel )
    {
      m_optionModel.saveToOMR( omr );
    }

    // The version is saved so that a later load can compare it with the definition's version in
    // isUpToDate.
    savePropertyToOMR( omr, "", PROPERTY_ROLE_VERSION, PROPERTY_NAME_VERSION, PROPERTY_ROLE_VERSION, Integer.toString( getTransformVersion() ),
                       4, 1 );

    IGeneratedTransformTemplate template = getTemplate();
    if ( template != null )
    {
      // The template is saved first so it has an OMR object to link to. UsingPrototype is what
      // loadFromOMR follows to find the template again.
      template.saveToOMR( omr );
      Root mdoTemplate = omr.acquireOMRObject( template );
      mdoStep.setUsingPrototype( mdoTemplate );
    }
    setChanged( false );
  }

  protected void saveTransformClassToOMR( OMRAdapter omr ) throws MdException, RemoteException
  {
    // The class is saved so a later load can read it back and search for the matching definition
    // prototype.
    savePropertyToOMR( omr, null, "Class",
                       "Class",
                       MACRO_ROLE, getTransformClass(), 12,
                       1 );
  }

  /**
   * Generates code for this model to be used as a default macro parameter.
   *
   * @param codeSegment  the ICodeSegment representing this macro parameter.
   */
  public ICodeSegment getGeneratedDefaultParameterCode( ICodeSegment codeSegment )
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
           BadLibraryDefinitionException, ServerException
  {
    return codeSegment;
  }

	/**
	 * Loads the classifier map id and the mappings from the first
	 * transformation of the step, if there is one.
	 */
	protected void loadDataSourcesTargetsFromOMR( OMRAdapter omr, TransformationStep mdoStep )
		throws MdException, RemoteException
	{
	  List lTransformations = mdoStep.getTransformations();
	  if ( lTransformations.isEmpty() )
	  {
		  return;
	  }

	  // Only the first transformation of the step is read. Any further ones are ignored.
	  ClassifierMap mdoCM = (ClassifierMap)lTransformations.get( 0 );
	  setClassifierMapId( mdoCM.getFQID() );

      loadMappingsFromOMR( omr, mdoCM );
	}

  /**
   * Loads this model from OMR.
   *
   * @param omr  the OMRAdapter providing access to the OMR session containing the model.
   * @throws MdException if an error occurs while loading the model from OMR.
   * @throws RemoteException
   */
  public void loadFromOMR( OMRAdapter omr ) throws MdException, RemoteException
  {
	List lTransformations;

    TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject( this );
    // The class must be loaded before the prototype search, because the search selects on this
    // class value.
    setTransformClass( loadPropertyFromOMR( omr, "", "Class",
                       "", 1 ) );

    if ( null == m_transformDefinition )
    {
      loadTransformDefinitionPrototype( omr );
      if ( null == m_transformDefinition )
      {
        // Without a definition nothing else can be loaded, so the step is flagged for clean-up and
        // the load stops here.
        setCleanUpRequired( true );
        return;
      }
    }
    IGeneratedTransformTemplate template = null;
    if ( ! mdoStep.getUsingPrototypes().isEmpty() )
    {
      Prototype prototype = (Prototype)mdoStep.getUsingPrototype();
      template = getModel().getObjectFactory().createGeneratedTransformTemplate( prototype.getFQID() );
      setTemplate( template );
      template.loadFromOMR( omr );
    }

    lTransformations = mdoStep.getTransformations();
    IDataObject[] sources = null;
    IDataObject[] targets = null;
    if ( ! lTransformations.isEmpty() )
	{
	  ClassifierMap mdoCM = (ClassifierMap)lTransformations.get( 0 );

	  List cmSrc = mdoCM.getClassifierSources();
	  sources = new IDataObject[ cmSrc.size() ];
	  for( int i = 0; i < cmSrc.size(); i++ )
	  {
	    sources[ i ] = (IDataObject)omr.acquireObject( (Root)cmSrc.get( i ) );
	  }

	  List cmTrg = mdoCM.getClassifierTargets();
	  targets = new IDataObject[ cmTrg.size() ];
	  for( int i = 0; i < cmTrg.size(); i++ )
	  {
	    targets[ i ] = (IDataObject)omr.acquireObject( (Root)cmTrg.get( i ) );
	  }
	}

	// Sources and targets are read from the first classifier map before the superclass load runs,
	// so the ports can be matched against them afterwards. Any source or target not already on a
	// port goes to the next free port, or to a newly added port when the template allows one. If
	// neither is possible, the table is not attached, but the template is still marked changed.
	super.loadFromOMR( omr );

	boolean changed = false;
    if ( null != template )
    {
      if ( null != sources )
      {
        for ( int i = 0; i < sources.length; ++i )
        {
          int portNum = template.findInSourcePorts( (IPhysicalTable)sources[ i ] );
          if ( portNum < 0 )
          {
            IGeneratedTransformPort port = template.getNextAvailablePort( true );
            if ( null != port )
            {
              port.setTable( (IPhysicalTable)sources[ i ] );
            }
            else
            {
              if ( template.canPortBeAdded( true ) )
              {
                IGeneratedTransformPort newport = template.getPortToBeAdded( m_transformDefinition.getTemplate(), true );
                addPort( true, newport );
                newport.setTable( (IPhysicalTable)sources[ i ] );
              }
            }
            changed = true;
          }
        }
        template.setChanged( changed );
      }

      if ( null != targets )
      {
        for ( int i = 0; i < targets.length; ++i )
        {
          int portNum = template.findInTargetPorts( (IPhysicalTable)targets[ i ] );
          if ( portNum < 0 )
          {
            IGeneratedTransformPort port = template.getNextAvailablePort( false );
            if ( null != port )
            {
              port.setTable( (IPhysicalTable)targets[ i ] );
            }
            else
            {
              if ( template.canPortBeAdded( false ) )
              {
                IGeneratedTransformPort newport = template.getPortToBeAdded( m_transformDefinition.getTemplate(), false );
                addPort( false, newport );
                newport.setTable( (IPhysicalTable)targets[ i ] );
              }
            }
            changed = true;
          }
        }
        template.setChanged( changed );
      }

    }
    // A missing or empty version property counts as version 1. For example, a stored "3" against a
    // definition at version 4 makes the template update below run and leaves the version at 4.
    String version = loadPropertyFromOMR( omr, "", PROPERTY_NAME_VERSION, "1", 1 );
    setTransformVersion( ( ( version != null ) && ( version.length() > 0 ) ) ? Integer.parseInt( version ) : 1 );

    // update the template if it is not up to date
    if ( ! isUpToDate() )
    {
      // The template in use is brought up to the definition's template, and the version is raised
      // to match.
      IGeneratedTransformTemplate transformTemplate = m_transformDefinition.getTemplate();
      IGeneratedTransformTemplate usedTemplate = getTemplate();
      usedTemplate.updateTemplate( transformTemplate );
      setTransformVersion( m_transformDefinition.getTransformVersion() );
    }

    setUpdateTableMetadata( "YES".equalsIgnoreCase(
      loadPropertyFromOMR( omr, "MACROOPTIONS", "ADMIN.UPDATEMETADATA", "NO",
        2 ) ) );
    try
    {
      // Any loading failure of the option model is rethrown as an MdException, so callers handle a
      // single exception type.
      m_optionModel = getOptionModel();
      m_optionModel.loadFromOMR( omr );
    }
    catch ( FileNotFoundException ex )
    {
      throw new MdException( ex );
    }
    catch ( ServerConnectionException ex )
    {
      throw new MdException( ex );
    }
    catch ( ServiceException ex )
    {
      throw new MdException( ex );
    }
    catch ( ParserConfigurationException ex )
    {
      throw new MdException( ex );
    }
    catch ( SAXException ex )
    {
      throw new MdException( ex );
    }
    catch ( IOException ex )
    {
      throw new MdException( ex );
    }
    // After a load, the model counts as changed only when tables had to be placed on ports.
    // Otherwise it is clean, even though setters ran during the load.
    setChanged( changed );
  }

  /**
   * Saves the port connections to OMR.
   *
   * @exception RemoteException if a remote error occurs.
   * @exception MdException      if a metadata error occurs.
   */
  protected void savePortConnections( OMRAdapter omr ) throws RemoteException, MdException {
    IGeneratedTransformTemplate template = getTemplate();
    if ( null != template )
    {
      template.saveToOMR( omr );
    }
  }

  public IWorkTable[] getWorkTables()
  {
    List workTables = new ArrayList();
    // One entry is produced per target port, so a work table attached to two ports appears twice,
    // unlike getDataTargetList.
    IGeneratedTransformPort[] ports = m_template.getTargetPorts();
    for ( int index = 0; index < ports.length; ++index )
    {
      IPhysicalTable table = ports[ index ].getTable();
      if ( table instanceof IWorkTable )
      {
        workTables.add( table );
      }
    }
    return (IWorkTable[])workTables.toArray( new IWorkTable[ workTables.size() ] );
  }

  /**
   * Generates the table macro variables for the source or target ports.
   *
   * @param codeSegment  the ICodeSegment to which the macros should be added.
   * @param isSources    indicates whether source or target macros should be generated.
   */
  protected ICodeSegment generateTableMacros( ICodeSegment codeSegment,
                                              boolean isSources ) throws CodegenException,
      MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException,
      ServerException
  {
    IGeneratedTransformTemplate template = getTemplate();
    if ( null != template )
    {
      IGeneratedTransformPort[] ports = ( isSources ? template.getSourcePorts() : template.getTargetPorts() );
      String defaultPrefix = ( isSources ? "_INPUT" : "_OUTPUT" );

      // The count covers every port, including empty ones. For example, three source ports emit
      // "%let _INPUT_count = 3; ".
      codeSegment.addSourceCode( "%let " ).addSourceCode( defaultPrefix ).addSourceCode( "_count = " );
      codeSegment.addSourceCode( Integer.toString( ports.length ) );
      codeSegment.addSourceCode( "; \n" );
      for ( int i = 0; i < ports.length; ++i )
      {
        IGeneratedTransformPort port = ports[ i ];
        IPhysicalTable table = port.getTable();
        String prefix = port.getMacro();
        try
        {
          // Only the first port also gets statements under the default prefix, so the unnumbered
          // prefix always refers to the first port's table.
          if ( i == 0 )
          {
            codeSegment.addSourceCode(
                    PromptUtils.getTablePercentLetStatements( codeSegment, defaultPrefix, table, ( !isSources ) ) )
                    .addSourceCode( "\n" );
          }
          if ( ( prefix == null ) || ( prefix.length() == 0 ) )
          {
            // A port without a macro gets the default prefix plus its zero-based index. For
            // example, the first source port becomes _INPUT0.
            prefix = new StringBuffer( defaultPrefix ).append( i ).toString();
          }
          // A port whose macro equals the default prefix gets no second set of statements.
          if ( ( prefix != null ) && ( prefix.length() > 0 ) && ( !prefix.equals( defaultPrefix ) ) )
          {
            codeSegment.addSourceCode(
              PromptUtils.getTablePercentLetStatements( codeSegment, prefix, table, ( !isSources ) ) ).addSourceCode(
              "\n" );
          }
        }
        catch ( RemoteException re )
        {
          // Failures are wrapped together with the table being processed so the error can name it.
          throw new CodegenException( re, table );
        }
        catch ( MdException me )
        {
          throw new CodegenException( me, table );
        }
        catch ( BadLibraryDefinitionException bde )
        {
          throw new CodegenException( bde, table );
        }
      }
    }
    return codeSegment;
  }

  /**
   * Generates the part of this transform which performs the actual work and
   * adds the generated code to the codeSegment.
   *
   * @param codeSegment  the code segment to which this transform will add its code.
   * @return the codeSegment after the code which generates this
   *         transform has been added to it.
   * @exception CodegenException if an error occurs generating this model's code.
   */
  protected ICodeSegment getGeneratedCode( ICodeSegment codeSegment ) throws CodegenException,
    MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException,
    ServerException
  {
    super.getGeneratedCode( codeSegment );
    if ( null == m_transformDefinition )
    {
      throw new CodegenException( MessageFormat.format( RB.getStringResource(
          "GeneratedTransformModel.TransformationNotFound.msg.txt" ),
          new String[] { getTransformClass() } ), this );
    }
    IPhysicalTable[] targets =
      Arrays.asList( getDataTargets() ).toArray( new IPhysicalTable[ getDataTargets().length ] );
    if ( null != m_transformDefinition )
    {
      // The order matters. The table macros and the option values must come before the
      // definition's own source code, which refers to them. The return-code calls must come last.
      generateTableMacros( codeSegment, true );
      generateTableMacros( codeSegment, false );
      codeSegment.addSourceCode( "\n" );

      if ( m_transformDefinition.isDeletingOutputs() )
      {
        genTableDelete( codeSegment, Arrays.asList( targets ) );
      }

      try
      {
        IPromptModel model = getOptionModel();
        if ( null != model )
        {
          codeSegment.addSourceCode( model.getOptionsString( codeSegment, true, true ) ).addSourceCode( "\n" );
        }
      }
      catch ( BadServerDefinitionException be )
      {
        throw new CodegenException( be, this );
      }
      catch ( BadLibraryDefinitionException be )
      {
        throw new CodegenException( be, this );
      }
      catch ( FileNotFoundException ex )
      {
        throw new CodegenException( ex, this );
      }
      catch ( ServerConnectionException ex )
      {
        throw new CodegenException( ex, this );
      }
      catch ( ServiceException ex )
      {
        throw new CodegenException( ex, this );
      }
      catch ( ParserConfigurationException ex )
      {
        throw new CodegenException( ex, this );
      }
      catch ( SAXException ex )
      {
        throw new CodegenException( ex, this );
      }
      catch ( MdException m )
      {
        throw new CodegenException( m, this );
      }
      catch ( java.io.IOException e )
      {
          throw new CodegenException( e , this );
      }

      if ( targets.length > 0 )
      {
        List lColumns = new ArrayList();
        for ( int i = 0; i < targets.length; i ++ )
        {
          // Columns of all targets are combined into one keep statement. For example, targets with
          // 3 and 2 columns give 5 columns.
          lColumns.addAll( Arrays.asList( targets[ i ].getColumns() ) );
        }
        codeSegment.addSourceCode( PromptUtils.getTableKeepLetStatement( codeSegment, "", (IColumn[])lColumns.toArray( new IColumn[ lColumns.size() ] ) ) );
      }

      codeSegment.addSourceCode( m_transformDefinition.getSourceCode() ).addSourceCode( "\n\n" );

      if ( isUpdateTableMetadata() )
      {
        for ( int i = 0; i < targets.length; ++i )
        {
          // The metadata update code is emitted only when the option is set, once for each
          // distinct target.
          codeSegment.addSourceCode( targets[ i ].getUpdateTableMetadataCode() ).addSourceCode( "\n" );
        }
      }
      codeSegment.genRCSetCall( "&syserr", false );
      codeSegment.genRCSetCall( "&sysrc", false );
      codeSegment.genRCSetCall( "&sqlrc" );
    }

    return codeSegment;
  }

  /**
   * Undoable edit to change whether or not this model updates the table metadata of its target
   * tables whenever the transform runs.
   */
  private class SetUpdateTableMetadataUndoable extends AbstractUndoableEdit {
    private boolean m_oldUpdateTableMetadata;
    private boolean m_newUpdateTableMetadata;

    /**
     * Creates a new undoable edit to change whether or not metadata of target tables
     * should be refreshed whenever the transform runs.
     *
     * @param oldUpdateTableMetadata  <code>true</code> if tables are updated, otherwise <code>false</code>.
     * @param newUpdateTableMetadata  <code>true</code> if tables should be updated, otherwise <code>false</code>.
     */
    public SetUpdateTableMetadataUndoable( boolean oldUpdateTableMetadata, boolean newUpdateTableMetadata )
    {
      m_oldUpdateTableMetadata = oldUpdateTableMetadata;
      m_newUpdateTableMetadata = newUpdateTableMetadata;
    }

    /**
     * Undoes the undoable edit.
     */
    public void undo() {
      // super.undo throws CannotUndoException when the edit cannot be undone, so the setter then
      // never runs.
      super.undo();
      GeneratedTransformModel.this.setUpdateTableMetadata( m_oldUpdateTableMetadata );
    }

    /**
     * Redoes the undoable edit.
     */
    public void redo() {
      super.redo();
      GeneratedTransformModel.this.setUpdateTableMetadata( m_newUpdateTableMetadata );
    }
  }

  /**
   * Undoable edit to change the template used by this transform.
   */
  private class SetTemplateUndoable extends AbstractUndoableEdit {
     private IGeneratedTransformTemplate m_oldTemplate;
     private IGeneratedTransformTemplate m_newTemplate;

     /**
      * Creates a new undoable edit to change the template used by this transform.
      *
      * @param oldTemplate  the old template.
      * @param newTemplate  the new template.
      */
     public SetTemplateUndoable( IGeneratedTransformTemplate oldTemplate,
                                 IGeneratedTransformTemplate newTemplate )
     {
       m_oldTemplate = oldTemplate;
       m_newTemplate = newTemplate;
     }

     /**
      * Undoes the undoable edit.
      */
     public void undo() {
       // Restoring the old template goes through setTemplate, which moves the notify listener back
       // to it.
       super.undo();
       GeneratedTransformModel.this.setTemplate( m_oldTemplate );
     }

     /**
      * Redoes the undoable edit.
      */
     public void redo() {
       super.redo();
       GeneratedTransformModel.this.setTemplate( m_newTemplate );
     }
   }

   /**
    * Undoable edit to add a source port to this transform.
    */
   private class AddInputPortUndoable extends AbstractUndoableEdit {
     private IGeneratedTransformPort m_port;

     /**
      * Creates a new undoable edit to add a port to this transform.
      *
      * @param port  the port to add.
      */
     public AddInputPortUndoable( IGeneratedTransformPort port )
     {
       m_port = port;
     }

     /**
      * Undoes the undoable edit.
      */
     public void undo() {
       super.undo();
       GeneratedTransformModel.this.removePort( true, m_port );
     }

     /**
      * Redoes the undoable edit.
      */
     public void redo() {
       super.redo();
       GeneratedTransformModel.this.addPort( true, m_port );
     }
   }

   /**
    * Undoable edit to add a target port to this transform.
    */
   private class AddOutputPortUndoable extends AbstractUndoableEdit {
     private IGeneratedTransformPort m_port;

     /**
      * Creates a new undoable edit to add a port to this transform.
      *
      * @param port  the port to add.
      */
     public AddOutputPortUndoable( IGeneratedTransformPort port )
     {
       m_port = port;
     }

     /**
      * Undoes the undoable edit.
      */
     public void undo() {
       super.undo();
       GeneratedTransformModel.this.removePort( false, m_port );
     }

     /**
      * Redoes the undoable edit.
      */
     public void redo() {
       super.redo();
       GeneratedTransformModel.this.addPort( false, m_port );
     }
   }

   /**
    * Undoable edit to remove a source port from this transform.
    */
   private class RemoveInputPortUndoable extends AbstractUndoableEdit {
     private IGeneratedTransformPort m_port;

     /**
      * Creates a new undoable edit to remove a port from this transform.
      *
      * @param port  the port to remove.
      */
     public RemoveInputPortUndoable( IGeneratedTransformPort port )
     {
       m_port = port;
     }

     /**
      * Undoes the undoable edit.
      */
     public void undo() {
       super.undo();
       GeneratedTransformModel.this.addPort( true, m_port );
     }

     /**
      * Redoes the undoable edit.
      */
     public void redo() {
       super.redo();
       GeneratedTransformModel.this.removePort( true, m_port );
     }
   }

   /**
    * Undoable edit to remove a target port from this transform.
    */
   private class RemoveOutputPortUndoable extends AbstractUndoableEdit {
     private IGeneratedTransformPort m_port;

     /**
      * Creates a new undoable edit to remove a port from this transform.
      *
      * @param port  the port to remove.
      */
     public RemoveOutputPortUndoable( IGeneratedTransformPort port )
     {
       m_port = port;
     }

     /**
      * Undoes the undoable edit.
      */
     public void undo() {
       super.undo();
       GeneratedTransformModel.this.addPort( false, m_port );
     }

     /**
      * Redoes the undoable edit.
      */
     public void redo() {
       super.redo();
       GeneratedTransformModel.this.removePort( false, m_port );
     }
   }

}
