package com.ralnoro.etl.models.job.transforms.lookup;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.PrototypeProperty;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class implements the Data Lookup transformation model object.
 * 
 * @see <code>AbstractDataTransform</code>
 */
public class LookupTransformModel extends AbstractDataTransform
{
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.lookup.Lookup";

    private static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.transforms.lookup.Lookup";

    private static final String ARM_DISPLAY_NAME = "Lookup";

//
//  Names under which the data port tables are saved
//
    private static final String SOURCE_TABLE = "SourceTable";

    private static final String TARGET_TABLE = "TargetTable";

    private static final String ERROR_TABLE = "ErrorTable";

    private static final String EXCEPTION_TABLE = "ExceptionTable";

//  Name of ETL option for Error Limit
    private static final String ERROR_LIMIT_OPTION = "Error Limit";

//  Name of ETL option for Error Limit Action
    private static final String ERROR_LIMIT_ACTION_OPTION = "Error Limit Action";

//  Name of ETL option for Lookup Technique
    private static final String TECHNIQUE_OPTION = "Lookup Technique";

//  Value of Error Limit Action ETL option for report ABORTJOB
    public static final String ERROR_LIMIT_ACTION_ABORTJOB = "Abort_the_job";

//  Value of Error Limit Action ETL option for report ABORTSTEP
    public static final String ERROR_LIMIT_ACTION_ABORTSTEP = "Abort_the_step";

//  Value of Error Limit Action ETL option for report IGNORE
    public static final String ERROR_LIMIT_ACTION_IGNORE = "Ignore_all_remaining_errors";

//  Value of Technique ETL option for report HASH_TABLE
    public static final String TECHNIQUE_HASH_TABLE = "HASH_TABLE";

//  Value of Technique ETL option for report SET_KEY
    public static final String TECHNIQUE_SET_KEY = "SET_KEY";

//  Default Lookup Technique
    public static final String DEFAULT_TECHNIQUE = TECHNIQUE_HASH_TABLE;

	/**
	 * Name of <code>NotifyEvent</code> fired when an <code>ILookupMapping</code>
	 * belonging to this model has been changed.
	 */
    public static final String LOOKUP_MAPPINGS_CHANGED = "LookupTransform:LookupMappingChanged";

	/**
	 * Name of <code>NotifyEvent</code> fired when the Error Limit has been changed.
	 */
    public static final String ERROR_LIMIT_CHANGED = "LookupTransform:ErrorLimitChanged";

	/**
	 * Name of <code>NotifyEvent</code> fired when the Error Limit Action has been changed.
	 */
    public static final String ERROR_LIMIT_ACTION_CHANGED = "LookupTransform:ErrorLimitActionChanged";

	/**
	 * Name of <code>NotifyEvent</code> fired when the Lookup Technique
	 * option has been changed.
	 */
    public static final String TECHNIQUE_OPTION_CHANGED = "LookupTransform:TechniqueOptionChanged";

//
//  Indices of the source and target ports
// 
    private static final int SOURCE_PORT = 0;

    /**
     * TARGET_PORT and SOURCE_PORT are both 0 because they index different lists: output ports and
     * input ports.
     */
    private static final int TARGET_PORT = 0;

    private static final int ERROR_PORT = 1;

    /**
     * The output port indices follow the order of addDefaultOutputPorts: target, error, exception.
     */
    private static final int EXCEPTION_PORT = 2;

//
//  Instance variables
//  
    private List m_lInputPortDescriptions;

    private List m_lOutputPortDescriptions;

    private IPhysicalTable m_sourceTable;

    private IPhysicalTable m_targetTable;

    private IPhysicalTable m_errorTable;

    private IPhysicalTable m_exceptionTable; 

    /**
     * -1 is also the value used when loading finds no stored error limit.
     */
    private int m_iErrorLimit = -1;

    private String m_sLookupTechnique = DEFAULT_TECHNIQUE;

    private String m_sErrorLimitAction = ERROR_LIMIT_ACTION_ABORTJOB;

    private ITransformTableOptions m_srcTransformTableOptions;

    private ITransformTableOptions m_targetTransformTableOptions;

    private ITransformTableOptions m_errorTransformTableOptions;

    private ITransformTableOptions m_excTransformTableOptions;

    /**
	 * Create a new <code>LookupTransformModel</code> object.
	 * 
	 * @param sID
	 *            the ID of this model object
	 * @param model
	 *            the parent <code>IModel</code>
	 */
    public LookupTransformModel(String sID, IModel model)
    {
        // Only the output ports exist after construction. The input list stays empty until
        // addDefaultSettings or loadPortDescriptions runs, and setSourceTable and the lookup table
        // methods index into it.
        super(sID, model);
        m_lInputPortDescriptions = new ArrayList();
        m_lOutputPortDescriptions = new ArrayList();
        addDefaultOutputPorts();
    }

    /**
	 * Adds the default input ports and <code>IWorkTable</code> output to the
	 * transform.
	 */
    public void addDefaultSettings()
    {
        // Add two new input ports
        boolean bUndoSupported = isUndoSupported();

        // Undo is turned off while the two starting ports are created, so they are not recorded as
        // undoable edits. The previous setting is restored in finally even if adding a port
        // throws.
        getModel().setUndoSupported(false);
        try
        {
            addInput();
            addInput();
        }
        finally
        {
            getModel().setUndoSupported(bUndoSupported);
        }

        // Add new work table as target
        m_targetTable = addNewWorkTable();
    }

    /**
	 * Add the three default output ports - i.e. TargetTable, ErrorTable and
	 * ExceptionTable - to the lookup transform.
	 */
    private void addDefaultOutputPorts()
    {
        // "TargetTable"
        LookupPortDescriptionModel targetPortDesc = new LookupPortDescriptionModel();
        targetPortDesc.setName(RB.getStringResource("LookupTransformModel.OutputPortName.txt"));
        targetPortDesc.setTooltipText(RB.getStringResource("LookupTransformModel.OutputPortText.txt"));
        m_lOutputPortDescriptions.add(targetPortDesc);

        // "ErrorTable"
        LookupPortDescriptionModel errorPortDesc = new LookupPortDescriptionModel();
        errorPortDesc.setName(RB.getStringResource("LookupTransformModel.ErrorPortName.txt"));
        errorPortDesc.setTooltipText(RB.getStringResource("LookupTransformModel.ErrorPortText.txt"));
        m_lOutputPortDescriptions.add(errorPortDesc);

        // "ExceptionTable"
        LookupPortDescriptionModel exceptionPortDesc = new LookupPortDescriptionModel();
        exceptionPortDesc.setName(RB.getStringResource("LookupTransformModel.ExceptionPortName.txt"));
        exceptionPortDesc.setTooltipText(RB.getStringResource("LookupTransformModel.ExceptionPortText.txt"));
        m_lOutputPortDescriptions.add(exceptionPortDesc);
    }

    /**
	 * {@inheritDoc}
	 */
    protected String getDefaultName()
    {
        return RB.getStringResource("LookupTranformModel.Name.txt");
    }

    /**
	 * {@inheritDoc}
	 */
    public String getDisplayType()
    {
        return RB.getStringResource("LookupTransformModel.DisplayType.txt");
    }

    /**
	 * {@inheritDoc}
	 */
    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }

    /**
	 * {@inheritDoc}
	 */
    public LookupPortDescriptionModel[] getInputPortDescriptions()
    {
        return (LookupPortDescriptionModel[]) m_lInputPortDescriptions
                .toArray(new LookupPortDescriptionModel[m_lInputPortDescriptions.size()]);
    }
    
    /**
	 * Access the port descriptions as a <code>List</code>
	 *
	 * @return the <code>List</code> of input port descriptions
	 */
    public List getInputPortDescriptionList()
    {
        // This returns the live list. Changes made through it fire no events and record no undo.
        return m_lInputPortDescriptions;
    }

    /**
	 * {@inheritDoc}
	 */
    public LookupPortDescriptionModel[] getOutputPortDescriptions()
    {
        return (LookupPortDescriptionModel[]) m_lOutputPortDescriptions
                .toArray(new LookupPortDescriptionModel[m_lOutputPortDescriptions.size()]);
    }

    /**
	 * Access the port descriptions as a <code>List</code>
	 *
	 * @return the <code>List</code> of output port descriptions
	 */
    public List getOutputPortDescriptionList()
    {
        // This returns the live list. Changes made through it fire no events and record no undo.
        return m_lOutputPortDescriptions;
    }

    /**
	 * {@inheritDoc}
	 */
    public int getMaximumDataSourceCount()
    {
        // The source port is single, but lookup ports are unbounded.
        return Integer.MAX_VALUE;
    }

    /**
	 * {@inheritDoc}
	 */
    public int getMaximumDataTargetCount()
    {
        // Three targets matches the three fixed output ports.
        return 3;
    }

    /**
	 * {@inheritDoc}
	 */
    public void addDataSource(int iSource, IDataObject source)
    {}

    /**
	 * Adds a new data source to the specified port descriptor.
	 * 
	 * @param portDesc
	 *            the port descriptor to add the new data source to
	 * @param source
	 *            the new data source to add
	 */
    private void addDataSource(LookupPortDescriptionModel portDesc, IDataObject source)
    {
        // Re-attaching the object a port already holds does nothing.
        if (portDesc != null && portDesc.getObject() != source)
        {
            portDesc.setObject(source);
            addDataSourceImpl(source);
        }
    }

    /**
     * Adds the data source to the list of source tables no matter what port it
     * is associated with.
     * 
     * @param source
     *            the new data source
     */
    private void addDataSourceImpl(IDataObject source)
    {
        // Registration is skipped when this transform is already a consumer, so a table shared by
        // several ports is registered once.
        if (!source.containsInConsumerTransforms(this))
        {
            source.addConsumerTransform(this);
            source.addNotifyListener(this);
        }
    }

    /**
	 * {@inheritDoc}
	 */
    public void removeDataSource(IDataObject source)
    {}

    /**
	 * Removes a data source from the specified port descriptor.
	 * 
	 * @param portDesc
	 *            the port descriptor to remove the data source from
	 * @param source
	 *            the data source to remove
	 */
    private void removeDataSource(LookupPortDescriptionModel portDesc, IDataObject source)
    {
        if (portDesc != null && portDesc.getObject() == source)
        {
            portDesc.setObject(null);
            removeDataSourceImpl(source);
        }
    }

    /**
     * Removes a data source from the list of source tables.
     * 
     * @param source
     *            the source to be removed
     */
    private void removeDataSourceImpl(IDataObject source)
    {
        // The table is detached only when no second input port still uses it.
        if (source.containsInConsumerTransforms(this) && !isSourceAttachedToMultipleInputPorts(source))
        {
            source.removeConsumerTransform(this);
            source.removeNotifyListener(this);
            // Mappings are pruned only on a normal edit, not while the model is undoing.
            if (!getModel().isUndoing())
            {
                removeSourceTableFromMappings((ITable) source);
            }
        }
    }

    /**
	 * {@inheritDoc}
	 */
    public IDataObject[] getDataSources()
    {
        List lSources = getDataSourceList();
        return (IDataObject[]) lSources.toArray(new IDataObject[lSources.size()]);
    }

    /**
	 * {@inheritDoc}
	 */
    public List getDataSourceList()
    {
        // Order is source first, then lookups in mapping order. A table used on several ports
        // appears once.
        Set sourceSet = new LinkedHashSet();

        if (m_sourceTable != null)
        {
            sourceSet.add(m_sourceTable);
        }

        sourceSet.addAll(getUniqueLookupTables());

        return new ArrayList(sourceSet);
    }

    /**
	 * {@inheritDoc}
	 */
    public boolean containsInDataSources(IDataObject source)
    {
        return getDataSourceList().contains(source);
    }

    /**
	 * {@inheritDoc}
	 */
    public int getDataSourcesCount()
    {
        return getDataSourceList().size();
    }

    /**
	 * {@inheritDoc}
	 */
    public void addDataTarget(int iTarget, IDataObject target)
    {
        // The index is the output port: the target, error or exception table.
        if (iTarget == TARGET_PORT)
        {
            setTargetTable((IPhysicalTable) target);
        }
        else if (iTarget == ERROR_PORT)
        {
            setErrorTable((IPhysicalTable) target);
        }
        else if (iTarget == EXCEPTION_PORT)
        {
            setExceptionTable((IPhysicalTable) target);
        }
    }

    /**
	 * Adds a new data target to the specified port descriptor.
	 * 
	 * @param portDesc
	 *            the port descriptor to add the new data target to
	 * @param target
	 *            the new data target to add
	 */
    private void addDataTarget(LookupPortDescriptionModel portDesc, IDataObject target)
    {
        if (portDesc != null && portDesc.getObject() != target)
        {
            portDesc.setObject(target);
            addDataTargetImpl(target);
        }
    }

    /**
     * Adds the data target to the list of targets.
     * 
     * @param target
     *            the data target to add
     */
    private void addDataTargetImpl(IDataObject target)
    {
        // Registration is skipped when this transform is already a producer, so a table shared by
        // output ports is registered once.
        if (!target.containsInProducerTransforms(this))
        {
            target.addProducerTransform(this);
            target.addNotifyListener(this);

            // A work table that gains a producer leaves the deleted-objects list and has its
            // library updated.
            if (target instanceof IWorkTable)
            {
                removeFromDeletedObjects(target);
                updateTargetLibrary((IWorkTable) target);
            }
        }
    }

    /**
	 * {@inheritDoc}
	 */
    public void removeDataTarget(IDataObject target)
    {}

    /**
	 * Removes a data target from the specified port descriptor.
	 * 
	 * @param portDesc
	 *            the port descriptor to remove the data target from
	 * @param target
	 *            the new data target to remove
	 */
    private void removeDataTarget(LookupPortDescriptionModel portDesc, IDataObject target)
    {
        if (portDesc != null && portDesc.getObject() == target)
        {
            portDesc.setObject(null);
            removeDataTargetImpl(target);
        }
    }

    /**
     * Removes a data target from the list of targets
     * 
     * @param target
     *            the target to remove
     */
    private void removeDataTargetImpl(IDataObject target)
    {
        if (target.containsInProducerTransforms(this) && !isTargetAttachedToMultipleOutputPorts(target))
        {
            target.removeProducerTransform(this);
            target.removeNotifyListener(this);
            if (!getModel().isUndoing())
            {
                removeTargetTableFromMappings((ITable) target);
            }

            // A work table that loses this transform as producer is queued in the deleted objects.
            if (target instanceof IWorkTable)
            {
                addToDeletedObjects(target);
            }
        }
    }

    /**
	 * {@inheritDoc}
	 */
    public IDataObject[] getDataTargets()
    {
        List lTargets = getDataTargetList();
        return (IDataObject[]) lTargets.toArray(new IDataObject[lTargets.size()]);
    }

    /**
	 * {@inheritDoc}
	 */
    public List getDataTargetList()
    {
        // A table placed on more than one output port is listed once.
        Set targetSet = new LinkedHashSet(3);
        if (m_targetTable != null)
        {
            targetSet.add(m_targetTable);
        }

        if (m_errorTable != null)
        {
            targetSet.add(m_errorTable);
        }

        if (m_exceptionTable != null)
        {
            targetSet.add(m_exceptionTable);
        }

        return new ArrayList(targetSet);
    }

    /**
	 * {@inheritDoc}
	 */
    public boolean containsInDataTargets(IDataObject target)
    {
        return getDataTargetList().contains(target);
    }

    /**
	 * {@inheritDoc}
	 */
    public int getDataTargetsCount()
    {
        return getDataTargetList().size();
    }

    /**
     * Determine whether the specified data source is attached to more than one
     * input port.
     * 
     * @param source
     *            the <code>IDataObject</code> to check
     * @return <code>true</code> if the data source is attached to more than
     *         one input port, <code>false</code> otherwise
     */
    private boolean isSourceAttachedToMultipleInputPorts(IDataObject source)
    {
        if (source == null)
        {
            return false;
        }

        int iCount = 0;

        if (m_sourceTable == source)
        {
            iCount++;
        }

        List lLookupTables = getLookupTables();

        for (int iLookupTable = 0; iLookupTable < lLookupTables.size(); iLookupTable++)
        {
            if (source == lLookupTables.get(iLookupTable))
            {
                iCount++;
            }
        }

        // The source slot and each lookup mapping with a table count once each. For example, a
        // table used as source and on one lookup port gives 2, which is more than one.
        return (iCount > 1);
    }

    /**
     * Determine whether the specified data target is attached to more than one
     * output port.
     * 
     * @param target
     *            the <code>IDataObject</code> to check
     * @return <code>true</code> if the data target is attached to more than
     *         one output port, <code>false</code> otherwise
     */
    private boolean isTargetAttachedToMultipleOutputPorts(IDataObject target)
    {
    	if (target == null)
    	{
    		return false;
    	}

    	int iCount = 0;

    	if (m_targetTable == target)
    	{
    		iCount++;
    	}

    	if (m_errorTable == target)
    	{
    		iCount++;
    	}

    	if (m_exceptionTable == target)
    	{
    		iCount++;
    	}

    	// The three output slots are counted as they currently stand. The setters assign the new
    	// table before calling this, so the old table's own slot no longer counts and any slot
    	// still holding it is another output port.
    	return (iCount > 0);
    }

    /**
	 * {@inheritDoc}
	 */
    public ITransformTableOptions[] getTableOptionObjects()
    {
        List tOptions = new ArrayList();
        tOptions.addAll(Arrays.asList(super.getTableOptionObjects()));

        // Each lookup mapping with a table contributes its own table option after the base
        // options.
        List maps = getLookupMappings();

        for (int i = 0; i < maps.size(); i++)
        {
            LookupMapping map = (LookupMapping) maps.get(i);
            if (map.getTransformTableOption() != null)
            {
                tOptions.add(map.getTransformTableOption());
            }
        }

        return (ITransformTableOptions[]) tOptions.toArray(new ITransformTableOptions[tOptions.size()]);
    }

    /**
     * Access the table options for the source table
     * 
     * @return the <code>ITransformTableOptions</code> for the source table
     */
    public ITransformTableOptions getSourceTableOptions()
    {
        return m_srcTransformTableOptions;
    }

    /**
     * Access the table options for the target table
     * 
     * @return the <code>ITransformTableOptions</code> for the target table
     */
    public ITransformTableOptions getTargetTableOptions()
    {
        return m_targetTransformTableOptions;
    }

    /**
     * Access the table options for the error table
     * 
     * @return the <code>ITransformTableOptions</code> for the error table
     */
    public ITransformTableOptions getErrorTableOptions()
    {
        return m_errorTransformTableOptions;
    }

    /**
     * Access the table options for the exception table
     * 
     * @return the <code>ITransformTableOptions</code> for the exception table
     */
    public ITransformTableOptions getExceptionTableOptions()
    {
        return m_excTransformTableOptions;
    }

    /**
     * Sets the source table to a <code>IPhysicalTable</code> object.
     * 
     * @param newSourceTable
     *            the new source table
     */
    public void setSourceTable(IPhysicalTable newSourceTable)
    {
        //
        // Make sure the new source table is not already the current source table
        //
        if (m_sourceTable == null)
        {
            if (newSourceTable == null)
            {
                return;
            }
        }
        else
            if (m_sourceTable.equals(newSourceTable))
            {
                return;
            }

        startCompoundUndoable();
        try
        {
            IPhysicalTable oldSourceTable = m_sourceTable;

            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lInputPortDescriptions
                    .get(SOURCE_PORT);
            if (oldSourceTable != null)
            {
                removeDataSource(portDesc, oldSourceTable);
                // The source port event position is 1. Lookup ports use their index plus one.
                fireModelChangedEvent("DataTransform.DataSourceRemoved", oldSourceTable, new Integer(SOURCE_PORT + 1));
            }

            // The field is assigned after the old table is detached, so
            // isSourceAttachedToMultipleInputPorts still counts the source slot then, and before
            // the option update, since setSourceTableOptions reads m_sourceTable.
            m_sourceTable = newSourceTable;
            setSourceTableOptions(oldSourceTable, newSourceTable);

            if (newSourceTable != null)
            {
                addDataSource(portDesc, newSourceTable);
                fireModelChangedEvent("DataTransform.DataSourceAdded", newSourceTable, new Integer(SOURCE_PORT + 1));
            }

            if (isUndoSupported())
            {
                undoableEditHappened(new SetSourceTableUndoable(newSourceTable, oldSourceTable));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Sets the source table options when needed
     * 
     * @param oldSourceTable
     *            the old source table (<code>IPhysicalTable</code>)
     * @param newSourceTable
     *            the new source table (<code>IPhysicalTable</code>)
     */
    protected void setSourceTableOptions(IPhysicalTable oldSourceTable, IPhysicalTable newSourceTable)
    {
        startCompoundUndoable();
        try
        {
            // Remove the old source table option
            if (oldSourceTable != null)
            {
                removeTransformTableOption(getTableOptionObject(oldSourceTable, true));
                m_srcTransformTableOptions = null;
            }

            // Create the new source table option
            if (newSourceTable != null)
            {
                // This reads m_sourceTable, not the newSourceTable argument, so callers must
                // assign the field before calling. setSourceTable and loadOldStyleLookup both
                // assign it first; if the order is swapped, the option is built for the previous
                // table.
                ITransformTableOptions src = createTransformTableOption(m_sourceTable, true);
                src.setDisplayName(RB.getStringResource("LookupTransformModel.OptionNameSource.txt"));
                addTransformTableOption(src);
                m_srcTransformTableOptions = src;
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
	 * Access the source table object.
	 * 
	 * @return the source table object (<code>IPhysicalTable</code>)
	 */
    public IPhysicalTable getSourceTable()
    {
        return m_sourceTable;
    }

    /**
	 * {@inheritDoc}
	 */
    public IPhysicalTable[] getSourceTables()
    {
        if (m_sourceTable != null)
        {
            return new IPhysicalTable[] { m_sourceTable };
        }
        return new IPhysicalTable[0];
    }

    /**
     * Adds the specified <code>IPhysicalTable</code> as a lookup table to this
     * transform.
     * 
     * @param iPortIndex
     *            the port index to associate the new lookup table with.
     * @param lookupTable
     *            the new lookup table to add
     */
    public void addLookupTable(int iPortIndex, IPhysicalTable lookupTable)
    {
        startCompoundUndoable();
        try
        {
            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lInputPortDescriptions
                    .get(iPortIndex);
            LookupMapping lookupMapping = (LookupMapping) portDesc.getObject();
            lookupMapping.setLookupTable(lookupTable);
            addDataSourceImpl(lookupTable);

            fireModelChangedEvent("DataTransform.DataSourceAdded", lookupTable, new Integer(iPortIndex + 1));

            if (isUndoSupported())
            {
                // The edit records only the port index and the table, and is replayed through
                // addLookupTable and removeLookupTable.
                undoableEditHappened(new AddLookupTableUndoable(iPortIndex, lookupTable));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Removes the currently attached lookup table associated with the specified
     * port.
     * 
     * @param iPortIndex
     *            the port index to remove the lookup table from
     */
    public void removeLookupTable(int iPortIndex)
    {
        startCompoundUndoable();
        try
        {
            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lInputPortDescriptions
                    .get(iPortIndex);
            LookupMapping lookupMapping = (LookupMapping) portDesc.getObject();
            IPhysicalTable lookupTable = lookupMapping.getLookupTable();
            // The table is detached while this mapping still holds it.
            // isSourceAttachedToMultipleInputPorts therefore counts this port too. For example, if
            // one other lookup port uses the same table, the count is 2 and the table stays
            // attached; if only this port uses it, the count is 1 and it is detached.
            removeDataSourceImpl(lookupTable);
            lookupMapping.setLookupTable(null);

            fireModelChangedEvent("DataTransform.DataSourceRemoved", lookupTable, new Integer(iPortIndex + 1));

            if (isUndoSupported())
            {
                undoableEditHappened(new RemoveLookupTableUndoable(iPortIndex, lookupTable));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Replaces the currently attached lookup table associated with the
     * specified port with <code>newLookupTable</code>.
     * 
     * @param iPortIndex
     *            the port index to remove the lookup table from
     * @param newLookupTable
     *            the new lookup table object
     */
    public void replaceLookupTable(int iPortIndex, IPhysicalTable newLookupTable)
    {
        startCompoundUndoable();
        try
        {
            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lInputPortDescriptions
                    .get(iPortIndex);
            LookupMapping lookupMapping = (LookupMapping) portDesc.getObject();
            IPhysicalTable oldLookupTable = lookupMapping.getLookupTable();
            // As in removeLookupTable, detaching happens while this mapping still holds the old
            // table, so another port that uses the same table keeps it attached.
            removeDataSourceImpl(oldLookupTable);
            fireModelChangedEvent("DataTransform.DataSourceRemoved", oldLookupTable, new Integer(iPortIndex + 1));

            lookupMapping.setLookupTable(newLookupTable);
            addDataSourceImpl(newLookupTable);

            fireModelChangedEvent("DataTransform.DataSourceAdded", newLookupTable, new Integer(iPortIndex + 1));

            if (isUndoSupported())
            {
                undoableEditHappened(new ChangeLookupTableUndoable(iPortIndex, oldLookupTable, newLookupTable));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Access the lookup tables associated with this lookup transform.
     * 
     * @return the <code>IPhysicalTable</code> lookup tables
     */
    public List getLookupTables()
    {
        List lLookupMappings = getLookupMappings();
        List lLookupTables = new ArrayList(lLookupMappings.size());

        for (int iMapping = 0; iMapping < lLookupMappings.size(); ++iMapping)
        {
            LookupMapping lookupMapping = (LookupMapping) lLookupMappings.get(iMapping);
            lLookupTables.add(lookupMapping.getLookupTable());
        }

        return lLookupTables;
    }

    /**
     * Access the lookup tables associated with this lookup transform. This
     * method removes duplicates that may exist between lookup mappings when a
     * many-to-one relationship is set.
     * 
     * @return the <code>IPhysicalTable</code> lookup tables
     */
    public List getUniqueLookupTables()
    {
        List lLookupMappings = getLookupMappings();
        // A table shared by several lookup mappings is listed once, in first-use order. The
        // mappings here always have a table, so there is no null entry.
        Set lookupTableSet = new LinkedHashSet(lLookupMappings.size());

        for (int iMapping = 0; iMapping < lLookupMappings.size(); ++iMapping)
        {
            LookupMapping lookupMapping = (LookupMapping) lLookupMappings.get(iMapping);
            lookupTableSet.add(lookupMapping.getLookupTable());
        }

        return new ArrayList(lookupTableSet);
    }

    /**
     * Access the lookup table mappings
     * 
     * @return the list of mappings of type <code>LookupMapping</code>
     */
    public List getLookupMappings()
    {
        // The list is copied before filtering, so removing mappings that lack a lookup table does
        // not touch the transform's mappings.
        List lLookupMappings = new ArrayList(getAllLookupMappings());

        // Remove all mappings that a lookup table has not been set for
        Iterator iter = lLookupMappings.iterator();
        while (iter.hasNext())
        {
            LookupMapping lookupMapping = (LookupMapping) iter.next();
            if (lookupMapping.getLookupTable() == null)
            {
                iter.remove();
            }
        }

        return lLookupMappings;
    }

    /**
     * Access all the lookup table mappings, including the ones that do not have
     * a lookup table associated with the mapping.
     * 
     * @return the list of mappings of type <code>LookupMapping</code>
     */
    public List getAllLookupMappings()
    {
        List lLookupMappings = new ArrayList();

        List lMappings = getMappingsList();
        // With no mapping list yet, an empty list is returned.
        if (lMappings == null)
        {
            return lLookupMappings;
        }

        for (int i = 0; i < lMappings.size(); i++)
        {
            IMapping mapping = (IMapping) lMappings.get(i);
            if (mapping instanceof LookupMapping)
            {
                lLookupMappings.add(mapping);
            }
        }

        return lLookupMappings;
    }

    /**
     * Access the lookup table key columns
     * 
     * @return the list of key columns of type <code>IColumn</code>
     * @param i
     *            the index of the lookup table
     */
    public List getLookupKeyColumns(int i)
    {
        List lKeyColumns = new ArrayList();
        // i counts only lookup mappings that have a table set, not input ports. With ports
        // [source, empty lookup, lookup on T], getLookupKeyColumns(0) returns T's key columns even
        // though T sits on port index 2.
        LookupMapping lkpMapping_i = (LookupMapping) getLookupMappings().get(i);
        List lLkpKeyMaps = Arrays.asList(lkpMapping_i.getKeyMappings().getMappings());
        for (int j = 0; j < (lLkpKeyMaps.size()); j++)
        {
            // Only the first target of each key mapping is taken, so every key mapping must have
            // at least one target column.
            lKeyColumns.add(((IMapping) lLkpKeyMaps.get(j)).getTargets()[0]);
        }
        return lKeyColumns;
    }

    /**
     * Finds the lookup key columns whose name is used by more than one key mapping of the lookup
     * tables. In the lookup step each such name is one variable, so it must be as long as the
     * longest of these columns.
     * 
     * @return map of each such key column name (as the columns spell it) to the
     *         <code>Integer</code> length of the longest column of that name
     */
    public HashMap createLookupColumnMapWithLengths()
    {
        // SAS names are not case sensitive: columns are grouped by the upper case name.
        Map countByName = new HashMap();
        Map lengthByName = new HashMap();
        List lColumns = new ArrayList();
        List lLookupMappings = getLookupMappings();
        for (int i = 0; i < lLookupMappings.size(); i++)
        {
            LookupMapping lkpMapping_i = (LookupMapping) lLookupMappings.get(i);
            IMapping[] aKeyMappings = lkpMapping_i.getKeyMappings().getMappings();
            for (int j = 0; j < aKeyMappings.length; j++)
            {
                IColumn[] aTargets = aKeyMappings[j].getTargets();
                if (aTargets == null || aTargets.length == 0 || aTargets[0] == null)
                {
                    continue;
                }
                IColumn column = aTargets[0];
                String sUpperName = column.getName().toUpperCase();
                Integer count = (Integer) countByName.get(sUpperName);
                countByName.put(sUpperName, new Integer(count == null ? 1 : count.intValue() + 1));
                Integer length = (Integer) lengthByName.get(sUpperName);
                if (length == null || length.intValue() < column.getLength())
                {
                    lengthByName.put(sUpperName, new Integer(column.getLength()));
                }
                lColumns.add(column);
            }
        }

        HashMap hmColumns = new HashMap();
        for (int i = 0; i < lColumns.size(); i++)
        {
            String sName = ((IColumn) lColumns.get(i)).getName();
            String sUpperName = sName.toUpperCase();
            if (((Integer) countByName.get(sUpperName)).intValue() > 1)
            {
                hmColumns.put(sName, lengthByName.get(sUpperName));
            }
        }
        return hmColumns;
    }

    /**
     * Sets the target table to a <code>IPhysicalTable</code> object.
     * 
     * @param newTargetTable
     *            the new target table
     */
    public void setTargetTable(IPhysicalTable newTargetTable)
    {
        //
        // Make sure the new target table is not already the current target
        // table
        //
        if (m_targetTable == null)
        {
            if (newTargetTable == null)
            {
                return;
            }
        }
        else
        {
            if (m_targetTable.equals(newTargetTable))
            {
                return;
            }
        }

        startCompoundUndoable();
        try
        {
            IPhysicalTable oldTargetTable = m_targetTable;
            m_targetTable = newTargetTable;

            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lOutputPortDescriptions
                    .get(TARGET_PORT);
            if (oldTargetTable != null)
            {
                removeDataTarget(portDesc, oldTargetTable);
                // Output port events are 1-based: target 1, error 2, exception 3.
                fireModelChangedEvent("DataTransform.DataTargetRemoved", oldTargetTable, new Integer(TARGET_PORT + 1));

                // The old table's option is removed, and a new one with the port's display name is
                // created for the new table.
                removeTransformTableOption(getTableOptionObject(oldTargetTable, false));
                m_targetTransformTableOptions = null;
            }
            if (newTargetTable != null)
            {
                addDataTarget(portDesc, newTargetTable);
                fireModelChangedEvent("DataTransform.DataTargetAdded", newTargetTable, new Integer(TARGET_PORT + 1));

                ITransformTableOptions target = createTransformTableOption(newTargetTable, false);
                target.setDisplayName(RB.getStringResource("LookupTransformModel.OptionNameTarget.txt"));
                addTransformTableOption(target);
                m_targetTransformTableOptions = target;
            }

            if (isUndoSupported())
            {
                undoableEditHappened(new SetTargetTableUndoable(newTargetTable, oldTargetTable));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
	 * Access the target table object.
	 * 
	 * @return the target table object (<code>IPhysicalTable</code>)
	 */
    public IPhysicalTable getTargetTable()
    {
        return m_targetTable;
    }

    /**
	 * {@inheritDoc}
	 */
    public IPhysicalTable[] getTargetTables()
    {
        if (m_targetTable != null)
        {
            return new IPhysicalTable[] { m_targetTable };
        }
        return new IPhysicalTable[0];
    }

    /**
	 * Access any <code>IWorkTable</code> objects associated with this lookup
	 * transform
	 * 
	 * @return the <code>IWorkTable</code> objects
	 */
    public IWorkTable[] getWorkTables()
    {
        List lWorkTables = new ArrayList();

        // There is no de-duplication here, so a work table on two output ports appears twice.
        if (m_targetTable instanceof IWorkTable)
        {
            lWorkTables.add(m_targetTable);
        }

        if (m_errorTable instanceof IWorkTable)
        {
            lWorkTables.add(m_errorTable);
        }

        if (m_exceptionTable instanceof IWorkTable)
        {
            lWorkTables.add(m_exceptionTable);
        }

        return (IWorkTable[]) lWorkTables.toArray(new IWorkTable[lWorkTables.size()]);
    }

    /**
	 * {@inheritDoc}
	 */
    public boolean isAddWorkTableAvailable()
    {
        // A new work table is offered only while no target table is set.
        return m_targetTable == null;
    }

    /**
	 * {@inheritDoc}
	 */
    public IWorkTable addNewWorkTable()
    {
        startCompoundUndoable();
        try
        {
            // The new work table takes the transform's name and becomes the target inside the same
            // compound edit.
            IWorkTable workTable = getObjectFactory().createNewWorkTable(getID());
            workTable.setName(getName());
            setTargetTable(workTable);
            return workTable;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Sets the error table to a <code>IPhysicalTable</code> object.
     * 
     * @param newErrorTable
     *            the new error table
     */
    public void setErrorTable(IPhysicalTable newErrorTable)
    {
        //
        // Make sure the new error table is not already the current error table
        //
        if (m_errorTable == null)
        {
            if (newErrorTable == null)
            {
                return;
            }
        }
        else
        {
            if (m_errorTable.equals(newErrorTable))
            {
                return;
            }
        }

        startCompoundUndoable();
        try
        {
            IPhysicalTable oldErrorTable = m_errorTable;
            m_errorTable = newErrorTable;

            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lOutputPortDescriptions
                    .get(ERROR_PORT);
            if (oldErrorTable != null)
            {
                removeDataTarget(portDesc, oldErrorTable);
                fireModelChangedEvent("DataTransform.DataTargetRemoved", oldErrorTable, new Integer(ERROR_PORT + 1));

                removeTransformTableOption(getTableOptionObject(oldErrorTable, false));
                m_errorTransformTableOptions = null;
            }
            if (newErrorTable != null)
            {
                addDataTarget(portDesc, newErrorTable);
                fireModelChangedEvent("DataTransform.DataTargetAdded", newErrorTable, new Integer(ERROR_PORT + 1));
                ITransformTableOptions err = createTransformTableOption(newErrorTable, false);
                err.setDisplayName(RB.getStringResource("LookupTransformModel.OptionNameError.txt"));
                addTransformTableOption(err);
                m_errorTransformTableOptions = err;
            }

            if (isUndoSupported())
            {
                undoableEditHappened(new SetErrorTableUndoable(newErrorTable, oldErrorTable));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
	 * Access the error table object.
	 * 
	 * @return the error table object (<code>IPhysicalTable</code>)
	 */
    public IPhysicalTable getErrorTable()
    {
        return m_errorTable;
    }

    /**
     * Sets the exception table to a <code>IPhysicalTable</code> object.
     * 
     * @param newExceptionTable
     *            the new exception table
     */
    public void setExceptionTable(IPhysicalTable newExceptionTable)
    {
        //
        // Make sure the new exception table is not already the current exception table
        //
        if (m_exceptionTable == null)
        {
            if (newExceptionTable == null)
            {
                return;
            }
        }
        else
        {
            if (m_exceptionTable.equals(newExceptionTable))
            {
                return;
            }
        }

        startCompoundUndoable();
        try
        {
            IPhysicalTable oldExceptionTable = m_exceptionTable;
            m_exceptionTable = newExceptionTable;

            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lOutputPortDescriptions
                    .get(EXCEPTION_PORT);
            if (oldExceptionTable != null)
            {
                removeDataTarget(portDesc, oldExceptionTable);
                fireModelChangedEvent("DataTransform.DataTargetRemoved", oldExceptionTable, new Integer(EXCEPTION_PORT + 1));

                removeTransformTableOption(getTableOptionObject(oldExceptionTable, false));
                m_excTransformTableOptions = null;
            }
            if (newExceptionTable != null)
            {
                addDataTarget(portDesc, newExceptionTable);
                fireModelChangedEvent("DataTransform.DataTargetAdded", newExceptionTable, new Integer(EXCEPTION_PORT + 1));
                ITransformTableOptions exc = createTransformTableOption(newExceptionTable, false);
                exc.setDisplayName(RB.getStringResource("LookupTransformModel.OptionNameException.txt"));
                addTransformTableOption(exc);
                m_excTransformTableOptions = exc;
            }

            if (isUndoSupported())
            {
                undoableEditHappened(new SetExceptionTableUndoable(newExceptionTable, oldExceptionTable));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Access the exception table object.
     * 
     * @return the exception table object (<code>IPhysicalTable</code>)
     */
    public IPhysicalTable getExceptionTable()
    {
        return m_exceptionTable;
    }

    /**
     * Replace the table within the transform's data mappings
     * 
     * @param oldTable
     *            the old table (<code>ITable</code>)
     * @param newTable
     *            the new table (<code>ITable</code>)
     * @param columnsMap
     *            the map storing relationship between oldTable columns and
     *            newTable columns. Used to say which columns match and which
     *            new columns to replace the old ones with. This can be NULL
     * @param portIndexes
     *            - 1-based indexes of the ports to replace that table in
     */
    public void replaceSourceTable(final ITable oldTable, final ITable newTable, Map columnsMap, Integer[] portIndexes)
    {
        startCompoundUndoable();
        try
        {
            // Name matching is case-sensitive when the transform needs quoting or the new table is
            // quoted.
            boolean bCaseSensitive = isQuotingNeeded() || newTable.isQuoted();
            for (int i = 0; i < portIndexes.length; i++)
            {
                // portIndexes are 1-based. Value 1 selects the source port; every other value
                // selects the lookup port at that index minus one.
                final int iPortIndex = portIndexes[i].intValue() - 1;
                if (iPortIndex == 0)
                {
                    // get source table port. replace it.
                    List lChangedMappings = new ArrayList();

                    IMapping[] aMappings = getMappings();
                    IColumn[] aNewColumns = newTable.getColumns();
                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        IColumn[] aColumns = mapping.getSources();

                        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
                        {
                            IColumn column = aColumns[iColumn];
                            // A column pair given in columnsMap always wins. Otherwise, only
                            // columns that belong to oldTable are matched against the new table. A
                            // match needs the same name (case-sensitive when quoting is needed or
                            // the new table is quoted), the same type, and an old length at least
                            // as large as the new one. For example, an old char column of length
                            // 10 matches a new one of length 8, but not one of length 12.
                            if (columnsMap != null && (IColumn) columnsMap.get(aColumns[iColumn]) != null)
                            {
                                mapping.replaceSourceColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                                lChangedMappings.add(mapping);
                            }
                            else
                            {
                                // Columns from other tables in the same mapping are left
                                // untouched.
                                if (Arrays.asList(oldTable.getColumns()).contains(column))
                                {
                                    for (int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++)
                                    {
                                        IColumn newColumn = aNewColumns[iNewColumn];
                                        if (column.equalsName(newColumn, bCaseSensitive)
                                                && (column.getLength() >= newColumn.getLength())
                                                && (column.getType() == newColumn.getType()))
                                        {
                                            mapping.replaceSourceColumn(column, newColumn);
                                            lChangedMappings.add(mapping);
                                            // The first new column that qualifies is taken; later
                                            // columns with the same name are not considered.
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // Remove mappings of type ONE to ONE that do not match the
                    // new table
                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        // Remove unchanged mapping when there is no column
                        // (on either end of the mapping) matching a column
                        // with the same name in the new table.
                        if (!lChangedMappings.contains(mapping) && "ONETOONE".equals(mapping.getType()))
                        {
                            removeMapping(mapping);
                        }
                    }

                    // The changed list is reset once here and then shared by all lookup mappings.
                    // This is harmless because the membership test compares mapping objects.
                    lChangedMappings = new ArrayList();

                    List lLookupMappings = getLookupMappings();

                    for (int iLookup = 0; iLookup < lLookupMappings.size(); iLookup++)
                    {
                        LookupMapping lookupMapping = (LookupMapping) lLookupMappings.get(iLookup);
                        aMappings = lookupMapping.getKeyMappings().getMappings();

                        for (int iMap = 0; iMap < aMappings.length; iMap++)
                        {
                            IMapping mapping = aMappings[iMap];
                            IColumn[] aColumns = mapping.getSources();

                            for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
                            {
                                IColumn column = aColumns[iColumn];
                                if (columnsMap != null && (IColumn) columnsMap.get(aColumns[iColumn]) != null)
                                {
                                    mapping.replaceSourceColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                                    lChangedMappings.add(mapping);
                                }
                                else
                                {
                                    if (Arrays.asList(oldTable.getColumns()).contains(column))
                                    {
                                        for (int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++)
                                        {
                                            IColumn newColumn = aNewColumns[iNewColumn];
                                            if (column.equalsName(newColumn, bCaseSensitive)
                                                    && (column.getLength() >= newColumn.getLength())
                                                    && (column.getType() == newColumn.getType()))
                                            {
                                                mapping.replaceSourceColumn(column, newColumn);
                                                lChangedMappings.add(mapping);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Remove unchanged mapping when there is no column
                        // (on either end of the mapping) matching a column
                        // with the same name in the new table.
                        for (int iMap = 0; iMap < aMappings.length; iMap++)
                        {
                            IMapping mapping = aMappings[iMap];
                            // For key mappings, any key mapping left unchanged is removed,
                            // whatever its type.
                            if (!lChangedMappings.contains(mapping))
                            {
                                lookupMapping.getKeyMappings().removeMapping(mapping);
                            }
                        }
                    }
                    // The table swap comes last, so the mappings already point at the new table's
                    // columns when the old table is detached from the source port.
                    setSourceTable((IPhysicalTable) newTable);
                }
                else
                {
                    // get lookup port. replace it.
                    LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lInputPortDescriptions
                            .get(iPortIndex);
                    LookupMapping lookupMapping = (LookupMapping) portDesc.getObject();
                    IColumn[] aNewColumns = newTable.getColumns();
                    List lChangedMappings = new ArrayList();

                    // Update src table mapping's target columns with matching
                    // names
                    // in the new table.
                    IMapping[] aMappings = lookupMapping.getKeyMappings().getMappings();

                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        // For a lookup port, the lookup table's columns sit on the target side of
                        // the key mappings, so targets are rewired here, while the data mappings
                        // below are rewired on their sources.
                        IColumn[] aColumns = mapping.getTargets();

                        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
                        {
                            IColumn column = aColumns[iColumn];
                            if (columnsMap != null && (IColumn) columnsMap.get(aColumns[iColumn]) != null)
                            {
                                mapping.replaceTargetColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                                lChangedMappings.add(mapping);
                            }
                            else
                            {
                                if (Arrays.asList(oldTable.getColumns()).contains(column))
                                {
                                    for (int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++)
                                    {
                                        IColumn newColumn = aNewColumns[iNewColumn];
                                        if (column.equalsName(newColumn, bCaseSensitive)
                                                && (column.getLength() >= newColumn.getLength())
                                                && (column.getType() == newColumn.getType()))
                                        {
                                            mapping.replaceTargetColumn(column, newColumn);
                                            lChangedMappings.add(mapping);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Remove unchanged mapping when there is no column
                    // (on either end of the mapping) matching a column
                    // with the same name in the new table.
                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        if (!lChangedMappings.contains(mapping))
                        {
                            lookupMapping.getKeyMappings().removeMapping(mapping);
                        }
                    }

                    // Update the data mappings' source columns with matching
                    // names in the new table.
                    lChangedMappings = new ArrayList();
                    // Data mappings take their sources from the lookup table, so source columns
                    // are replaced here.
                    aMappings = lookupMapping.getDataMappings().getMappings();
                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        IColumn[] aColumns = mapping.getSources();
                        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
                        {
                            IColumn column = aColumns[iColumn];
                            if (columnsMap != null && (IColumn) columnsMap.get(aColumns[iColumn]) != null)
                            {
                                mapping.replaceSourceColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                                lChangedMappings.add(mapping);
                            }
                            else
                            {
                                if (Arrays.asList(oldTable.getColumns()).contains(column))
                                {
                                    for (int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++)
                                    {
                                        IColumn newColumn = aNewColumns[iNewColumn];
                                        if (column.equalsName(newColumn, bCaseSensitive)
                                                && (column.getLength() >= newColumn.getLength())
                                                && (column.getType() == newColumn.getType()))
                                        {
                                            mapping.replaceSourceColumn(column, newColumn);
                                            lChangedMappings.add(mapping);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Remove unchanged mapping when there is no column
                    // (on either end of the mapping) matching a column
                    // with the same name in the new table.
                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        if (!lChangedMappings.contains(mapping))
                        {
                            lookupMapping.getDataMappings().removeMapping(mapping);
                        }
                    }

                    // The table swap comes last, after the key and data mappings already reference
                    // the new columns.
                    replaceLookupTable(iPortIndex, (IPhysicalTable) newTable);
                }
            }
        }

        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Replace the table within the transform's data mappings
     * 
     * @param oldTable
     *            the old table (<code>ITable</code>)
     * @param newTable
     *            the new table (<code>ITable</code>)
     * @param columnsMap
     *            the map storing relationship between oldTable columns and
     *            newTable columns. Used to say which columns match and which
     *            new columns to replace the old ones with.
     * @param portIndexes - 1-based indexes of the ports containing this table
     */
    public void replaceTargetTable(final ITable oldTable, final ITable newTable, Map columnsMap, Integer[] portIndexes)
    {
        startCompoundUndoable();

        try
        {
            // Tables are compared by identity. Mappings are rewired only for the main target;
            // error and exception tables are swapped without touching any mapping.
            if (oldTable == m_targetTable)
            {
                boolean bCaseSensitive = isQuotingNeeded() || newTable.isQuoted();
                // get target table port. replace it.
                List lChangedMappings = new ArrayList();
                IMapping[] aMappings = getMappings();
                IColumn[] aNewColumns = newTable.getColumns();
                for (int iMap = 0; iMap < aMappings.length; iMap++)
                {
                    IMapping mapping = aMappings[iMap];
                    IColumn[] aColumns = mapping.getTargets();

                    for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
                    {
                        IColumn column = aColumns[iColumn];
                        if (columnsMap != null && (IColumn) columnsMap.get(aColumns[iColumn]) != null)
                        {

                            mapping.replaceTargetColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                            lChangedMappings.add(mapping);
                        }
                        else
                        {
                            if (Arrays.asList(oldTable.getColumns()).contains(column))
                            {
                                for (int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++)
                                {
                                    IColumn newColumn = aNewColumns[iNewColumn];
                                    if (column.equalsName(newColumn, bCaseSensitive)
                                            && (column.getLength() >= newColumn.getLength())
                                            && (column.getType() == newColumn.getType()))
                                    {
                                        mapping.replaceTargetColumn(column, newColumn);
                                        lChangedMappings.add(mapping);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Remove mappings of type ONE to ONE that do not match the new
                // table
                for (int iMap = 0; iMap < aMappings.length; iMap++)
                {
                    IMapping mapping = aMappings[iMap];
                    // Remove unchanged mapping when there is no column
                    // (on either end of the mapping) matching a column
                    // with the same name in the new table.
                    if (!lChangedMappings.contains(mapping) && "ONETOONE".equals(mapping.getType()))
                    {
                        removeMapping(mapping);
                    }
                }

                // Remove lookup table one to one mapping columns that
                // no longer match the table.
                lChangedMappings = new ArrayList();

                List lLookupMappings = getLookupMappings();

                for (int iLookup = 0; iLookup < lLookupMappings.size(); iLookup++)
                {
                    LookupMapping lookupMapping = (LookupMapping) lLookupMappings.get(iLookup);
                    aMappings = lookupMapping.getDataMappings().getMappings();
                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        IColumn[] aColumns = mapping.getTargets();
                        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
                        {
                            IColumn column = aColumns[iColumn];
                            // Using the column param map to determine which
                            // columns are new columns
                            if (columnsMap != null && (IColumn) columnsMap.get(aColumns[iColumn]) != null)
                            {
                                mapping.replaceTargetColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                                // The lookup mapping is told about the column change as well as
                                // its data mapping, so both stay in step.
                                lookupMapping.replaceTargetColumn(column, (IColumn) columnsMap.get(aColumns[iColumn]));
                                lChangedMappings.add(mapping);
                            }
                            else
                            {
                                if (Arrays.asList(oldTable.getColumns()).contains(column))
                                {
                                    for (int iNewColumn = 0; iNewColumn < aNewColumns.length; iNewColumn++)
                                    {
                                        IColumn newColumn = aNewColumns[iNewColumn];
                                        if (column.equalsName(newColumn, bCaseSensitive)
                                                && (column.getLength() >= newColumn.getLength())
                                                && (column.getType() == newColumn.getType()))
                                        {
                                            mapping.replaceTargetColumn(column, newColumn);
                                            lookupMapping.replaceTargetColumn(column, newColumn);
                                            lChangedMappings.add(mapping);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Remove unchanged mapping when there is no column
                    // (on either end of the mapping) matching a column
                    // with the same name in the new table.
                    for (int iMap = 0; iMap < aMappings.length; iMap++)
                    {
                        IMapping mapping = aMappings[iMap];
                        if (!lChangedMappings.contains(mapping))
                        {
                            lookupMapping.getDataMappings().removeMapping(mapping);
                        }
                    }
                }
                setTargetTable((IPhysicalTable) newTable);
            }
            else
            {
                // If oldTable matches none of the three output tables, nothing changes apart from
                // opening and closing the compound edit.
                if (oldTable == m_errorTable)
                {
                    setErrorTable((IPhysicalTable) newTable);
                }
                else
                {
                    if (oldTable == m_exceptionTable)
                    {
                        setExceptionTable((IPhysicalTable) newTable);
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
	 * Create a new <code>LookupMapping</code> object.
	 * 
	 * @return The <code>LookupMapping</code>
	 */
    private LookupMapping createLookupMapping()
    {
        LookupMapping lookupMapping = getModel().getObjectFactory().createNewLookupMapping(getID());
        lookupMapping.setLookupModel(this);
        lookupMapping.addNotifyListener(this);
        try
        {
            // Loading the templates must not be recorded as an undoable edit
            boolean bUndoSupported = isUndoSupported();
            getModel().setUndoSupported(false);
            try
            {
                lookupMapping.loadConditionActionSetTemplatesFromOMR();
            }
            finally
            {
                getModel().setUndoSupported(bUndoSupported);
            }
            lookupMapping.addConditions(LookupMapping.loadDefaultConditions());
        }
        catch (MdException ex)
        {
            // Metadata and remote failures are reported here and not rethrown, so the mapping is
            // still returned. If template loading fails, the default conditions are not added
            // either.
            MessageUtil.displayMetadataExceptionMessage(ex, "Accessing");
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }

        return lookupMapping;
    }

    /**
	 * {@inheritDoc}
	 */
    public boolean isAddInputAvailable()
    {
        return true;
    }

    /**
	 * {@inheritDoc}
	 */
    public boolean isDeleteInputAvailable()
    {
        // Deletion needs more than two input ports, because the source port and one lookup port
        // always remain. For example, with three ports it is allowed only if port 1 or port 2 is
        // empty.
        int iInputPortCount = m_lInputPortDescriptions.size();
        // The source port and one lookup port are mandatory and can not be
        // deleted
        if (iInputPortCount <= 2)
        {
            return false;
        }

        // Find the first empty lookup port
        for (int iPort = 1; iPort < iInputPortCount; ++iPort)
        {
            LookupPortDescriptionModel port = (LookupPortDescriptionModel) m_lInputPortDescriptions.get(iPort);
            // Deletion is offered as soon as any lookup port is empty, wherever it sits.
            if (port.isEmpty())
            {
                return true;
            }
        }

        return false;
    }

    /**
	 * {@inheritDoc}
	 */
    public void addInput()
    {
        startCompoundUndoable();
        try
        {
            LookupPortDescriptionModel portDesc = new LookupPortDescriptionModel();
            // The first port ever added becomes the source port and carries no mapping. Every
            // later port is a lookup port backed by a new LookupMapping that is registered with
            // the transform.
            if (m_lInputPortDescriptions.isEmpty())
            {
                portDesc.setName(RB.getStringResource("LookupTransformModel.InputPortName.txt"));
                portDesc.setTooltipText(RB.getStringResource("LookupTransformModel.InputPortText.txt"));
            }
            else
            {
                portDesc.setName(RB.getStringResource("LookupTransformModel.LookupPortName.txt"));
                portDesc.setTooltipText(RB.getStringResource("LookupTransformModel.LookupPortText.txt"));
                LookupMapping lookupMapping = createLookupMapping();
                addMapping(lookupMapping);
                portDesc.setObject(lookupMapping);
            }

            // New ports are always appended, so the new port's index equals the current port
            // count.
            int iPortIndex = m_lInputPortDescriptions.size();
            addInput(iPortIndex, portDesc);

            if (isUndoSupported())
            {
                undoableEditHappened(new AddInputUndoable(iPortIndex, portDesc));
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Adds a new input port port at the specified index with the
     * <code>LookupPortDescriptionModel</code>.
     * 
     * @param iPortIndex
     *            the index of the new input port to add
     * @param portDesc
     *            the <code>LookupPortDescriptionModel</code> for the new input
     *            port
     */
    private void addInput(int iPortIndex, LookupPortDescriptionModel portDesc)
    {
        // Inserting at an index shifts later ports up by one. The event carries the 1-based
        // position.
        m_lInputPortDescriptions.add(iPortIndex, portDesc);

        fireModelChangedEvent("DataTransform.InputAdded", portDesc, new Integer(iPortIndex + 1));
    }

    /**
	 * <p>
	 * Deletes an unused input port.
	 * </p>
	 * <p>
	 * By default the first empty input port found starting backwards from the
	 * end is deleted.
	 * </p>
	 */
    public void deleteInput()
    {
        startCompoundUndoable();
        try
        {
            int start = (m_lInputPortDescriptions.size() - 1);
            // The scan runs backwards and stops above the source port, so the source port is never
            // deleted and the last empty lookup port is removed. This loop checks only emptiness,
            // not the port count that isDeleteInputAvailable also requires.
            for (int iPortIndex = start; iPortIndex > SOURCE_PORT; --iPortIndex)
            {
                LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lInputPortDescriptions
                        .get(iPortIndex);
                if (portDesc.isEmpty())
                {
                    LookupMapping lookupMapping = (LookupMapping) portDesc.getObject();
                    // The port's lookup mapping is removed from the transform's mappings before
                    // the port itself is removed.
                    removeMapping(lookupMapping);
                    deleteInput(portDesc, iPortIndex);

                    if (isUndoSupported())
                    {
                        undoableEditHappened(new DeleteInputUndoable(iPortIndex, portDesc));
                    }
                    return;
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Deletes the <code>LookupPortDescriptionModel</code> from the specified
     * index.
     * 
     * @param portDesc
     *            the <code>LookupPortDescriptionModel</code> to delete
     * @param iPortIndex
     *            the index to delete the port from
     */
    private void deleteInput(LookupPortDescriptionModel portDesc, int iPortIndex)
    {
        m_lInputPortDescriptions.remove(iPortIndex);
        if (iPortIndex == -1)
        {
            fireModelChangedEvent("DataTransform.InputRemoved", portDesc);
        }
        else
        {
            fireModelChangedEvent("DataTransform.InputRemoved", portDesc, new Integer(iPortIndex + 1));
        }
    }

    /**
     * Find input ports associated with the table passed as an argument.
     * 
     * @param table
     *            the <code>IPhysicalTable</code> to search for
     * @return an array of port indices
     */
    public int[] findInSourcePorts(IPhysicalTable table)
    {
        List lPorts = new ArrayList();

        for (int iPort = 0; iPort < m_lInputPortDescriptions.size(); ++iPort)
        {
            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lInputPortDescriptions.get(iPort);
            IObject portObject = portDesc.getObject();
            IPhysicalTable sourceTable = null;

            // The source port holds the table itself, while lookup ports hold a LookupMapping, so
            // the table is read from whichever the port carries.
            if (portObject instanceof IPhysicalTable)
            {
                sourceTable = (IPhysicalTable) portObject;
            }
            else
            {
                if (portObject instanceof LookupMapping)
                {
                    sourceTable = ((LookupMapping) portObject).getLookupTable();
                }
            }

            // This is an identity comparison. Passing null matches the source port and lookup
            // ports that have no table set.
            if (sourceTable == table)
            {
                lPorts.add(new Integer(iPort));
            }
        }

        // The returned indices are 0-based, unlike the 1-based values carried in port events.
        int[] iaPorts = new int[lPorts.size()];
        for (int i = 0; i < lPorts.size(); i++)
        {
            iaPorts[i] = ((Integer) lPorts.get(i)).intValue();
        }

        return iaPorts;
    }

    /**
     * Find output ports associated with the table passed as an argument.
     * 
     * @param table
     *            the <code>IPhysicalTable</code> to search for
     * @return an array of port indices
     */
    public int[] findInTargetPorts(IPhysicalTable table)
    {
        List lPorts = new ArrayList();

        for (int iPort = 0; iPort < m_lOutputPortDescriptions.size(); ++iPort)
        {
            LookupPortDescriptionModel portDesc = (LookupPortDescriptionModel) m_lOutputPortDescriptions.get(iPort);
            IPhysicalTable targetTable = (IPhysicalTable) portDesc.getObject();

            if (targetTable != null)
            {
                // Empty output ports are skipped, and matching uses equals, so a null table
                // matches no port.
                if (targetTable.equals(table))
                {
                    lPorts.add(new Integer(iPort));
                }
            }
        }

        int[] iaPorts = new int[lPorts.size()];
        for (int i = 0; i < lPorts.size(); i++)
        {
            iaPorts[i] = ((Integer) lPorts.get(i)).intValue();
        }

        return iaPorts;

    }

    /**
	 * {@inheritDoc}
	 */
    public boolean isComplete()
    {
        // Completeness needs the base checks, a source table, a target table and at least one
        // lookup port with a table set.
        return super.isComplete() && m_sourceTable != null && m_targetTable != null && !getLookupTables().isEmpty();
    }

    /**
	 * {@inheritDoc}
	 */
    public List getReasonsIncomplete()
    {
        List lReasons = super.getReasonsIncomplete();

        // Lookup-specific reasons are given only once some source or target is attached, so an
        // untouched transform reports only the base reasons. For example, an error table alone
        // yields the missing-target reason.
        if (!getDataSourceList().isEmpty() && m_sourceTable == null)
        {
            lReasons.add(RB.getStringResource("LookupTransformModel.ReasonIncomplete.NoSource.txt"));
        }

        if (!getDataSourceList().isEmpty() && getLookupTables().isEmpty())
        {
            lReasons.add(RB.getStringResource("LookupTransformModel.ReasonIncomplete.NoLookups.txt"));
        }

        if (!getDataTargetList().isEmpty() && m_targetTable == null)
        {
            lReasons.add(RB.getStringResource("LookupTransformModel.ReasonIncomplete.NoTarget.txt"));
        }

        return lReasons;
    }

	/**
	 * @return boolean denoting whether the target table, if it exists,
	 *         contains a mapping to a source column or whether any data
	 *         mapping of a lookup mapping has a target column.
	 */

    public boolean doesMappingExistOnAllTargetTables()
    {
        if (m_targetTable != null)
        {
            IColumn[] columns = m_targetTable.getColumns();
            for (int iColumn = 0; iColumn < columns.length; iColumn++)
            {
                // This returns on the first mapped column. The result is false only when no target
                // column has an ordinary mapping and no lookup data mapping has a target.
                IMapping map = getOrdinaryMappingsForTargetColumn(columns[iColumn]);
                if (map != null)
                {
                    return true;
                }
            }
        }
        List lLookupMappings = getLookupMappings();
        for (int i = 0; i < lLookupMappings.size(); i++)
        {
            LookupMapping lkpMapping_i = (LookupMapping) getLookupMappings().get(i);
            List lLkpDataMaps = Arrays.asList(lkpMapping_i.getDataMappings().getMappings());

            for (int j = 0; j < lLkpDataMaps.size(); j++)
            {
                IMapping lkpToTarMapping_j = (IMapping) lLkpDataMaps.get(j);
                if (!(lkpToTarMapping_j.getTargets().length == 0))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
	 * {@inheritDoc}
	 */
    public boolean isMappingAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        // A target column already fed by a lookup mapping cannot take another mapping, whatever
        // the base class would allow.
        if (areAnyTargetColumnsMappedToLookupTable(aTargets))
        {
            return false;
        }
        return super.isMappingAllowed(aSources, aTargets);
    }

    /**
	 * {@inheritDoc}
	 */
    public String getReasonMappingIsNotAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        if (areAnyTargetColumnsMappedToLookupTable(aTargets))
        {
            return RB.getStringResource("LookupTransformModel.ReasonNotAllowed.MappingAlreadyExists.txt");
        }
        return super.getReasonMappingIsNotAllowed(aSources, aTargets);
    }

    /**
     * Evaluates whether any target columns are mapped to the lookup table,
     * returning true if any of the lookup table mapped columns is found within
     * aColumns.
     * 
     * @param aColumns
     *            the array of columns to check
     * @return <code>true</code> if the columns are mapped to a lookup table,
     *         <code>false</code> otherwise
     */
    private boolean areAnyTargetColumnsMappedToLookupTable(IColumn[] aColumns)
    {
        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
        {
            IColumn column = aColumns[iColumn];
            // The lookup mappings are re-read for each column, but any single match ends the
            // search.
            List lLookupMappings = getLookupMappings();
            for (int iMapping = 0; iMapping < lLookupMappings.size(); ++iMapping)
            {
                LookupMapping lookupMapping = (LookupMapping) lLookupMappings.get(iMapping);
                if (lookupMapping.isTargetColumnMappedToLookupTable(column))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
	 * Removes the specified column from all its associated mappings.
	 * 
	 * @param column
	 *            the column to remove from all the mappings
	 */
    public void removeSourceColumnFromMappings(IColumn column)
    {
        startCompoundUndoable();
        try
        {
            IMapping[] aMappings = getMappings();

            for (int iMapping = 0; iMapping < aMappings.length; ++iMapping)
            {
                IMapping mapping = aMappings[iMapping];
                if (mapping instanceof LookupMapping)
                {
                    IMappingsContainer keyMappingsContainer = ((LookupMapping) mapping).getKeyMappings();
                    IMapping[] aKeyMappings = keyMappingsContainer.getMappings();

                    for (int iKeyMapping = 0; iKeyMapping < aKeyMappings.length; ++iKeyMapping)
                    {
                        IMapping keyMapping = aKeyMappings[iKeyMapping];
                        // For lookup mappings, the whole key mapping that uses the column is
                        // removed. For ordinary mappings, only the column is dropped from the
                        // sources.
                        if (keyMapping.containsInSources(column))
                        {
                            keyMappingsContainer.removeMapping(keyMapping);
                        }
                    }
                }
                else
                {
                    if (mapping.containsInSources(column))
                    {
                        mapping.removeSource(column);
                    }
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
	 * Removes the specified column from all its associated mappings.
	 * 
	 * @param column
	 *            the column to remove from all the mappings
	 */
    public void removeTargetColumnFromMappings(IColumn column)
    {
        startCompoundUndoable();
        try
        {
            IMapping[] aMappings = getMappings();
            for (int iMapping = 0; iMapping < aMappings.length; ++iMapping)
            {
                IMapping mapping = aMappings[iMapping];
                if (mapping instanceof LookupMapping)
                {
                    IMappingsContainer dataMappingsContainer = ((LookupMapping) mapping).getDataMappings();
                    IMapping[] aDataMappings = dataMappingsContainer.getMappings();
                    for (int iDataMapping = 0; iDataMapping < aDataMappings.length; ++iDataMapping)
                    {
                        IMapping dataMapping = aDataMappings[iDataMapping];
                        // For lookup mappings, the whole data mapping that targets the column is
                        // removed.
                        if (dataMapping.containsInTargets(column))
                        {
                            dataMappingsContainer.removeMapping(dataMapping);
                        }
                    }
                }
                else
                    if (mapping.containsInTargets(column))
                    {
                        // An ordinary ONETOONE mapping is removed as a whole. Other types only
                        // lose the target column.
                        if ("ONETOONE".equals(mapping.getType()))
                        {
                            removeMapping(mapping);
                        }
                        else
                        {
                            mapping.removeTarget(column);
                        }
                    }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Maps the columns between the source table and the target table, if
     * both are set.
     * 
     * @param aRules
     *            the rules used to match columns between the source table and
     *            target table
     */
    public void mapColumns(IMappingRule[] aRules)
    {
        if (m_sourceTable != null && m_targetTable != null)
        {
            mapColumns(m_sourceTable, m_targetTable, aRules);
        }
    }

    /**
     * Map the columns between the source table to the target table. Only the
     * transform's own source and target tables are mapped.
     * 
     * @param tblSource
     *            the source table
     * @param tblTarget
     *            the target table
     * @param aRules
     *            the rules used to match columns between the source table and
     *            target table
     */
    public void mapColumns(ITable tblSource, ITable tblTarget, IMappingRule[] aRules)
    {
        // Tables are compared by identity. Any pair other than this transform's own source and
        // target is ignored.
        if (tblSource == m_sourceTable && tblTarget == m_targetTable)
        {
            mapColumns(tblSource.getColumns(), tblTarget.getColumns(), aRules);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables,
            int eNonWorkTableHandling)
    {
        // Columns propagate only when the single source given is the transform's source table.
        // Lookup tables never propagate.
        if (aSourceTables.length == 1 && aSourceTables[0] == m_sourceTable)
        {
            super.propagateColumnsToTargetTables(aSourceTables, aTargetTables, eNonWorkTableHandling);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables,
            int eNonWorkTableHandling)
    {
        // Same rule as propagateColumnsToTargetTables: only the transform's own source table takes
        // part.
        if (aSourceTables.length == 1 && aSourceTables[0] == m_sourceTable)
        {
            super.propagateColumnsToSourceTables(aSourceTables, aTargetTables, eNonWorkTableHandling);
        }
    }

    /**
	 * Access the transform type ID.
	 * 
	 * @return <code>String</code>
	 */
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    /**
	 * {@inheritDoc}
	 */
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    /**
	 * {@inheritDoc}
	 */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Set the error limit.
     * 
     * @param iErrorLimit
     *            the error limit
     */
    public void setErrorLimit(int iErrorLimit)
    {
        // An unchanged value returns early, so no undo edit or event is produced.
        if (m_iErrorLimit == iErrorLimit)
        {
            return;
        }

        // The undo edit is recorded with the old value before the field changes.
        if (isUndoSupported())
        {
            undoableEditHappened(new SetErrorLimitUndoable(m_iErrorLimit, iErrorLimit));
        }

        m_iErrorLimit = iErrorLimit;
        fireModelChangedEvent(ERROR_LIMIT_CHANGED, null);
    }

    /**
     * Access the error limit.
     * 
     * @return the error limit
     */
    public int getErrorLimit()
    {
        return m_iErrorLimit;
    }

    /**
     * 
     * Gets the lookup technique, one of the <code>TECHNIQUE_</code> constants.
     * 
     * @return A <code>String</code> representing lookup technique.
     */
    public String getLookupTechnique()
    {
        return m_sLookupTechnique;
    }

    /**
     * Set the lookup technique of the transformation.
     * 
     * @param value
     *            the value
     */
    public void setLookupTechnique(String value)
    {
        if (m_sLookupTechnique == null ? value == null : m_sLookupTechnique.equals(value))
        {
            return;
        }

        if (isUndoSupported())
        {
            undoableEditHappened(new SetLookupTechniqueUndoable(m_sLookupTechnique, value));
        }

        m_sLookupTechnique = value;
        fireModelChangedEvent(TECHNIQUE_OPTION_CHANGED, null);
    }

    /**
     * Set the error limit action.
     * 
     * @param sErrorLimitAction
     *            the error limit action
     */
    public void setErrorLimitAction(String sErrorLimitAction)
    {
        // Null is refused outright rather than stored.
        if (sErrorLimitAction == null)
        {
            throw new NullPointerException("error limit action must not be null");
        }

        if (sErrorLimitAction.equals(m_sErrorLimitAction))
        {
            return;
        }

        if (isUndoSupported())
        {
            undoableEditHappened(new SetErrorLimitActionUndoable(m_sErrorLimitAction, sErrorLimitAction));
        }

        m_sErrorLimitAction = sErrorLimitAction;
        fireModelChangedEvent(ERROR_LIMIT_ACTION_CHANGED, null);
    }

    /**
     * Access the error limit action.
     * 
     * @return the error limit action
     */
    public String getErrorLimitAction()
    {
        return m_sErrorLimitAction;
    }

    /**
	 * {@inheritDoc}
	 */
    public void notify(NotifyEvent ev)
    {
        if (ev.getSource() instanceof LookupMapping)
        {
            // Only events of type 1 coming from a lookup mapping are re-fired as
            // LOOKUP_MAPPINGS_CHANGED. Every event still reaches the base class.
            if (ev.getType() == 1)
            {
                fireModelChangedEvent(LOOKUP_MAPPINGS_CHANGED, null);
            }
        }

        super.notify(ev);
    }

    /**
     * {@inheritDoc}
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // An unchanged model returns before writing anything, including the prototype clean-up
        // below.
        if (!isChanged())
        {
            return; // no need to save
        }

        super.saveToOMR(omr);
        TransformationStep mdTS = (TransformationStep) omr.acquireOMRObject(this);

        // Delete the prototype used by old style lookup transform
        Prototype mdPFDPrototype = (Prototype) mdTS.getUsingPrototype();
        if (mdPFDPrototype != null)
        {
            List lPrototypeProperties = mdPFDPrototype.getPrototypeProperties();
            // Each pass deletes the head of the list. The loop ends only when delete() removes
            // that entry from lPrototypeProperties.
            while (!lPrototypeProperties.isEmpty())
            {
                PrototypeProperty mdProtoProp = (PrototypeProperty) lPrototypeProperties.get(0);
                mdProtoProp.delete();
            }
            mdPFDPrototype.delete();
        }

        saveIntOptionToOMR(omr, ERROR_LIMIT_OPTION, m_iErrorLimit);
        saveStringOptionToOMR(omr, ERROR_LIMIT_ACTION_OPTION, m_sErrorLimitAction);
        saveStringOptionToOMR(omr, TECHNIQUE_OPTION, m_sLookupTechnique);

        // Always save source table, even if it is null
        if (m_sourceTable != null)
        {
            saveCustomListToOMR(omr, SOURCE_TABLE, new IPhysicalTable[] { m_sourceTable });
        }
        else
        {
            saveCustomListToOMR(omr, SOURCE_TABLE, new IPhysicalTable[] {});
        }

        // Always save target table, even if it is null
        if (m_targetTable != null)
        {
            saveCustomListToOMR(omr, TARGET_TABLE, new IPhysicalTable[] { (m_targetTable) });
        }
        else
        {
            saveCustomListToOMR(omr, TARGET_TABLE, new IPhysicalTable[] {});
        }

        // Always save error table, even if it is null
        if (m_errorTable != null)
        {
            saveCustomListToOMR(omr, ERROR_TABLE, new IPhysicalTable[] { (m_errorTable) });
        }
        else
        {
            saveCustomListToOMR(omr, ERROR_TABLE, new IPhysicalTable[] {});
        }

        // Always save exception table, even if it is null
        if (m_exceptionTable != null)
        {
            saveCustomListToOMR(omr, EXCEPTION_TABLE, new IPhysicalTable[] { (m_exceptionTable) });
        }
        else
        {
            saveCustomListToOMR(omr, EXCEPTION_TABLE, new IPhysicalTable[] {});
        }

        // Save the mappings
        List lLookupMappings = getLookupMappings();

        // Only lookup mappings with a table are saved; empty lookup ports are not.
        for (int i = 0; i < lLookupMappings.size(); i++)
        {
            ((LookupMapping) lLookupMappings.get(i)).saveToOMR(omr);
        }

        setChanged(false);
    }

    /**
     * {@inheritDoc}
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        List lAssoc = (List) map.get(getOMRType());
        if (lAssoc == null)
        {
            lAssoc = new ArrayList();
        }
        // UsingPrototype is added to the load template because loadFromOMR and saveToOMR both read
        // the step's prototype to detect the old-style layout.
        lAssoc.add("UsingPrototype");
        map.put(getOMRType(), lAssoc);

        return map;
    }

    /**
     * {@inheritDoc}
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        TransformationStep mdTS = (TransformationStep) omr.acquireOMRObject(this);

        //
        // Determine if it is using the obsolete lookup transform
        //
        Prototype mdPFDPrototype = (Prototype) mdTS.getUsingPrototype();
        if (mdPFDPrototype != null)
        {
            loadOldStyleLookup(omr);
            loadPortDescriptions();
        }
        else
        {
            // A missing option loads as -1, matching the field default.
            int iErrorLimit = loadIntOptionFromOMR(omr, ERROR_LIMIT_OPTION, -1);
            String sErrorLimitActionOld = loadStringOptionFromOMR(omr, ERROR_LIMIT_ACTION_OPTION,
                    ERROR_LIMIT_ACTION_ABORTJOB);

            // Convert old style descriptions to the current option values
            String sErrorLimitAction = sErrorLimitActionOld;
            // Old spaced descriptions are mapped case-insensitively to the current values. For
            // example, "abort the step" becomes Abort_the_step. Any other value is kept as stored.
            if (sErrorLimitActionOld.equalsIgnoreCase("Abort the step"))
            {
                sErrorLimitAction = ERROR_LIMIT_ACTION_ABORTSTEP;
            }
            else
                if (sErrorLimitActionOld.equalsIgnoreCase("Ignore all remaining errors"))
                {
                    sErrorLimitAction = ERROR_LIMIT_ACTION_IGNORE;
                }
                else
                    if (sErrorLimitActionOld.equalsIgnoreCase("Abort the job"))
                    {
                        sErrorLimitAction = ERROR_LIMIT_ACTION_ABORTJOB;
                    }

            // A missing technique loads as HASH_TABLE.
            String sLookupTechnique = loadStringOptionFromOMR(omr, TECHNIQUE_OPTION, TECHNIQUE_HASH_TABLE);

            //
            // Load the options information
            //
            setErrorLimit(iErrorLimit);
            setErrorLimitAction(sErrorLimitAction);
            setLookupTechnique(sLookupTechnique);

            ClassifierMap mdCM = getClassifierMapObject(omr);

            // The ports are rebuilt before setSourceTable, which reads input port 0. m_sourceTable
            // is still unset at this point, so the source port is filled by setSourceTable rather
            // than by loadPortDescriptions.
            loadPortDescriptions();

            // Load source table
            IPersistableObject[] aSourceTable = loadCustomListFromOMR(omr, SOURCE_TABLE);
            if (aSourceTable.length > 0)
            {
                setSourceTable((IPhysicalTable) aSourceTable[0]);
            }

            //
            // Now see if this object has any LOOKUP feature maps
            //
            List lFeatureMaps = mdCM.getFeatureMaps();
            for (int i = 0; i < lFeatureMaps.size(); i++)
            {
                FeatureMap mdFM = (FeatureMap) lFeatureMaps.get(i);
                if (mdFM.getName().equals("LOOKUP"))
                {
                    // Each loaded lookup mapping is linked back to this model and listened to
                    // before its table is attached.
                    LookupMapping lookupMapping = (LookupMapping) omr.acquireObject(mdFM);
                    lookupMapping.addNotifyListener(this);
                    lookupMapping.setLookupModel(this);

                    IPhysicalTable lookupTable = lookupMapping.getLookupTable();
                    // A mapping without a table attaches nothing here.
                    if (lookupTable != null)
                    {
                        addDataSourceImpl(lookupTable);
                    }
                }
            }

            // Load target table
            IPersistableObject[] aTargetTable = loadCustomListFromOMR(omr, TARGET_TABLE);
            // Output tables load after the lookups. The output ports exist from construction, so
            // their setters can run at any point.
            if (aTargetTable.length > 0)
            {
                setTargetTable((IPhysicalTable) aTargetTable[0]);
            }

            // Load Error table
            IPersistableObject[] aErrorTable = loadCustomListFromOMR(omr, ERROR_TABLE);
            if (aErrorTable.length > 0)
            {
                setErrorTable((IPhysicalTable) aErrorTable[0]);
            }

            // Load Exception table
            IPersistableObject[] aExceptionTable = loadCustomListFromOMR(omr, EXCEPTION_TABLE);
            if (aExceptionTable.length > 0)
            {
                setExceptionTable((IPhysicalTable) aExceptionTable[0]);
            }
        }

        // The changed flag is cleared after the setters above have run, so saveToOMR returns early
        // until a later edit marks the model changed.
        setChanged(false);
    }

    /**
     * Load the port descriptions for the object.
     */
    protected void loadPortDescriptions()
    {
        // Input ports are rebuilt from scratch. Output ports are reused, and only their objects
        // are refreshed.
        m_lInputPortDescriptions.clear();

        // "Source"
        LookupPortDescriptionModel sourcePortDesc = new LookupPortDescriptionModel();
        sourcePortDesc.setName(RB.getStringResource("LookupTransformModel.InputPortName.txt"));
        sourcePortDesc.setTooltipText(RB.getStringResource("LookupTransformModel.InputPortText.txt"));
        if (m_sourceTable != null)
        {
            sourcePortDesc.setObject(m_sourceTable);
        }
        m_lInputPortDescriptions.add(sourcePortDesc);

        // "Lookup"
        String sLookupPortName = RB.getStringResource("LookupTransformModel.LookupPortName.txt");
        String sLookupPortText = RB.getStringResource("LookupTransformModel.LookupPortText.txt");

        List lLookupMappings = getAllLookupMappings();

        // Each lookup mapping, including those without a table, gets a port in mapping order. Port
        // i+1 holds mapping i.
        if (!lLookupMappings.isEmpty())
        {
            for (int i = 0; i < lLookupMappings.size(); i++)
            {
                LookupMapping lookupMapping = (LookupMapping) lLookupMappings.get(i);
                LookupPortDescriptionModel lookupPortDesc = new LookupPortDescriptionModel();
                lookupPortDesc.setName(sLookupPortName);
                lookupPortDesc.setTooltipText(sLookupPortText);
                lookupPortDesc.setObject(lookupMapping);
                m_lInputPortDescriptions.add(lookupPortDesc);
            }
        }
        else
        {
            // With no mappings, one lookup port is still created so the mandatory port exists.
            // Like ports made by addInput, it is backed by a new LookupMapping.
            LookupPortDescriptionModel lookupPortDesc = new LookupPortDescriptionModel();
            lookupPortDesc.setName(sLookupPortName);
            lookupPortDesc.setTooltipText(sLookupPortText);
            LookupMapping lookupMapping = createLookupMapping();
            addMapping(lookupMapping);
            lookupPortDesc.setObject(lookupMapping);
            m_lInputPortDescriptions.add(lookupPortDesc);
        }

        // "Target"
        LookupPortDescriptionModel targetPortDesc = (LookupPortDescriptionModel) m_lOutputPortDescriptions
                .get(TARGET_PORT);
        // A null field leaves whatever object the port already holds.
        if (m_targetTable != null)
        {
            targetPortDesc.setObject(m_targetTable);
        }

        // "Error"
        LookupPortDescriptionModel errorPortDesc = (LookupPortDescriptionModel) m_lOutputPortDescriptions
                .get(ERROR_PORT);
        if (m_errorTable != null)
        {
            errorPortDesc.setObject(m_errorTable);
        }

        // "Exception"
        LookupPortDescriptionModel exceptionPortDesc = (LookupPortDescriptionModel) m_lOutputPortDescriptions
                .get(EXCEPTION_PORT);
        if (m_exceptionTable != null)
        {
            exceptionPortDesc.setObject(m_exceptionTable);
        }

    }

    /**
     * Load the old style lookup transform.<br>
     * Loads all of the data mappings for the source, lookup, target, error and
     * exception ports. The transform options are also loaded.
     */
    private void loadOldStyleLookup(OMRAdapter omr) throws MdException, RemoteException
    {
        String LOOKUP_OPTIONS = "Lookup Options";

        // Old-style lookup had hardcoded layout for source, targets and
        // mappings
        final int SOURCE_TABLE_INDEX = 0;

        final int FIRST_LOOKUP_TABLE_INDEX = 1;

        // Lookup slots span indices 1 to 99, giving at most 99 lookup tables in the old layout.
        final int LAST_LOOKUP_TABLE_INDEX = 99;

        final int TARGET_TABLE_INDEX = 100;

        final int ERROR_TABLE_INDEX = 101;

        final int EXCEPTION_TABLE_INDEX = 102;

        final int fFlags = 98;

        //
        // Load the options
        //
        String sErrorLimit = loadPropertyFromOMR(omr, LOOKUP_OPTIONS, ERROR_LIMIT_OPTION, "-1", fFlags);
        String sErrorLimitActionOld = loadPropertyFromOMR(omr, LOOKUP_OPTIONS, ERROR_LIMIT_ACTION_OPTION,
                ERROR_LIMIT_ACTION_ABORTJOB, fFlags);
        // Convert old style descriptions to the current option values
        String sErrorLimitAction = sErrorLimitActionOld;
        // The same conversion as in loadFromOMR: spaced descriptions become the underscore
        // constants, and unknown values pass through unchanged.
        if (sErrorLimitActionOld.equalsIgnoreCase("Abort the step"))
        {
            sErrorLimitAction = ERROR_LIMIT_ACTION_ABORTSTEP;
        }
        else
            if (sErrorLimitActionOld.equalsIgnoreCase("Ignore all remaining errors"))
            {
                sErrorLimitAction = ERROR_LIMIT_ACTION_IGNORE;
            }
            else
                if (sErrorLimitActionOld.equalsIgnoreCase("Abort the job"))
                {
                    sErrorLimitAction = ERROR_LIMIT_ACTION_ABORTJOB;
                }

        // A missing or non-numeric stored value leaves the limit at -1, the same default used by
        // the field and by loadFromOMR.
        int iErrorLimit = -1;
        if (sErrorLimit != null)
        {
            try
            {
                iErrorLimit = Integer.parseInt(sErrorLimit);
            }
            catch (NumberFormatException ex)
            {
                // default to "-1";
            }
        }
        setErrorLimit(iErrorLimit);
        setErrorLimitAction(sErrorLimitAction);
        // The old layout stored no technique, so it is always loaded as HASH_TABLE.
        setLookupTechnique(TECHNIQUE_HASH_TABLE);

        //
        // Load all of the port description objects
        //
        TransformationStep mdTS = (TransformationStep) omr.acquireOMRObject(this);
        Prototype mdPFDPrototype = (Prototype) mdTS.getUsingPrototype();
        if (mdPFDPrototype != null)
        {
            List lAssocProps = mdPFDPrototype.getPrototypeProperties();
            // The old layout is fixed by position. Index 0 is the source, 1 to 99 are lookups, and
            // 100, 101 and 102 are the target, error and exception tables. Any non-empty list is
            // read up to index 102, so it must hold at least 103 properties.
            if (!lAssocProps.isEmpty())
            {
                // load source first
                AssociationProperty mdAssocProp = (AssociationProperty) lAssocProps.get(SOURCE_TABLE_INDEX);
                PhysicalTable mdSourceTable = (PhysicalTable) mdAssocProp.getUsingPrototype();
                // An empty source slot leaves the current source table and its options unchanged.
                if (mdSourceTable != null)
                {
                    IPhysicalTable oldSourceTable = getSourceTable();
                    // The field is assigned directly instead of through setSourceTable.
                    // setSourceTable reads input port 0, and loadFromOMR rebuilds the input ports
                    // with loadPortDescriptions after this method returns, which then places
                    // m_sourceTable on the source port.
                    m_sourceTable = (IPhysicalTable) omr.acquireObject(mdSourceTable);
                    addDataSourceImpl(m_sourceTable);
                    setSourceTableOptions(oldSourceTable, m_sourceTable);
                }

                // load lookups
                for (int i = FIRST_LOOKUP_TABLE_INDEX; i <= LAST_LOOKUP_TABLE_INDEX; i++)
                {
                    mdAssocProp = (AssociationProperty) lAssocProps.get(i);
                    PhysicalTable mdLookupTable = (PhysicalTable) mdAssocProp.getUsingPrototype();
                    if (mdLookupTable != null)
                    {
                        List lSpecSourceTransforms = mdAssocProp.getSpecSourceTransformations();
                        // Only the first spec source transformation of each lookup property is
                        // read as its mapping. Lookup properties without one are skipped even when
                        // a table is set.
                        if (!lSpecSourceTransforms.isEmpty())
                        {
                            FeatureMap mdLookupMap = (FeatureMap) lSpecSourceTransforms.get(0);
                            LookupMapping lookupMapping = (LookupMapping) omr.acquireObject(mdLookupMap);
                            lookupMapping.addNotifyListener(this);
                            lookupMapping.setLookupModel(this);
                            IPhysicalTable lookupTable = (IPhysicalTable) omr.acquireObject(mdLookupTable);
                            lookupMapping.setLookupTable(lookupTable);

                            // Set as changed so it is re-saved
                            lookupMapping.setChanged(true);

                            addDataSourceImpl(lookupTable);
                        }
                    }
                }

                // load target
                mdAssocProp = (AssociationProperty) lAssocProps.get(TARGET_TABLE_INDEX);
                PhysicalTable mdTargetTable = (PhysicalTable) mdAssocProp.getUsingPrototype();
                if (mdTargetTable != null)
                {
                    setTargetTable(((IPhysicalTable) omr.acquireObject(mdTargetTable)));
                }

                // load error
                mdAssocProp = (AssociationProperty) lAssocProps.get(ERROR_TABLE_INDEX);
                PhysicalTable mdErrorTable = (PhysicalTable) mdAssocProp.getUsingPrototype();
                if (mdErrorTable != null)
                {
                    setErrorTable((IPhysicalTable) omr.acquireObject(mdErrorTable));
                }

                // load exception
                mdAssocProp = (AssociationProperty) lAssocProps.get(EXCEPTION_TABLE_INDEX);
                PhysicalTable mdExceptionTable = (PhysicalTable) mdAssocProp.getUsingPrototype();
                if (mdExceptionTable != null)
                {
                    setExceptionTable((IPhysicalTable) omr.acquireObject(mdExceptionTable));
                }
            }
        }

        // A step just made from the plug-in's template has no table on its target port yet: the
        // work table of its classifier targets, which the base class has loaded, is its target.
        if (m_targetTable == null && !super.getDataTargetList().isEmpty())
        {
            addDataTarget(TARGET_PORT, (IDataObject) super.getDataTargetList().get(0));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException,
            RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The base code is generated into the segment before the lookup code is added to it.
        super.getGeneratedCode(codeSegment);

        LookupCodegen cg = new LookupCodegen(this);
        cg.getGeneratedCode(codeSegment);

        return codeSegment;
    }

    /**
     * <code>UndoableEdit</code> implementation for source table.
     */
    private class SetSourceTableUndoable extends AbstractUndoableEdit
    {
        private IPhysicalTable m_newSourceTable;

        private IPhysicalTable m_oldSourceTable;

        public SetSourceTableUndoable(IPhysicalTable newSourceTable, IPhysicalTable oldSourceTable)
        {
            m_newSourceTable = newSourceTable;
            m_oldSourceTable = oldSourceTable;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            // super.undo() runs first so that AbstractUndoableEdit throws CannotUndoException
            // before the model is touched when the edit cannot be undone.
            super.undo();
            LookupTransformModel.this.setSourceTable(m_oldSourceTable);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            // super.redo() runs first so that an edit that cannot be redone throws before the
            // model is touched.
            super.redo();
            LookupTransformModel.this.setSourceTable(m_newSourceTable);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();

            // die drops the table references so the dead edit no longer holds them.
            m_newSourceTable = null;
            m_oldSourceTable = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation to add a lookup table
     */
    private class AddLookupTableUndoable extends AbstractUndoableEdit
    {
        private int m_iPortIndex;

        private IPhysicalTable m_lookupTable;

        /**
         * Construct a new <code>AddLookupTableUndoable</code> object.
         * 
         * @param iPortIndex
         *            the port index
         * @param lookupTable
         *            the lookup table object (<code>IPhysicalTable</code>)
         */
        public AddLookupTableUndoable(int iPortIndex, IPhysicalTable lookupTable)
        {
            m_iPortIndex = iPortIndex;
            m_lookupTable = lookupTable;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            // The edit stores the port index, not the mapping, so it relies on that index still
            // holding the same port when undone.
            LookupTransformModel.this.removeLookupTable(m_iPortIndex);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.addLookupTable(m_iPortIndex, m_lookupTable);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();
            m_lookupTable = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation to delete a lookup table
     */
    private class RemoveLookupTableUndoable extends AbstractUndoableEdit
    {
        private int m_iPortIndex;

        private IPhysicalTable m_lookupTable;

        /**
         * Construct a new <code>RemoveLookupTableUndoable</code> object.
         * 
         * @param iPortIndex
         *            the port index
         * @param lookupTable
         *            the lookup table object (<code>IPhysicalTable</code>)
         */
        public RemoveLookupTableUndoable(int iPortIndex, IPhysicalTable lookupTable)
        {
            m_iPortIndex = iPortIndex;
            m_lookupTable = lookupTable;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            LookupTransformModel.this.addLookupTable(m_iPortIndex, m_lookupTable);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.removeLookupTable(m_iPortIndex);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();
            m_lookupTable = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation to change a lookup table
     */
    private class ChangeLookupTableUndoable extends AbstractUndoableEdit
    {
        private int m_iPortIndex;

        private IPhysicalTable m_oldLookupTable;

        private IPhysicalTable m_newLookupTable;

        /**
         * Construct a new <code>ChangeLookupTableUndoable</code> object.
         * 
         * @param iPortIndex
         *            the port index
         * @param oldLookupTable
         *            the old lookup table object (<code>IPhysicalTable</code>)
         * @param newLookupTable
         *            the new lookup table object (<code>IPhysicalTable</code>)
         */
        public ChangeLookupTableUndoable(int iPortIndex, IPhysicalTable oldLookupTable, IPhysicalTable newLookupTable)
        {
            m_iPortIndex = iPortIndex;
            m_oldLookupTable = oldLookupTable;
            m_newLookupTable = newLookupTable;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            // Replaying by index relies on the port at m_iPortIndex still holding the same
            // mapping.
            LookupTransformModel.this.replaceLookupTable(m_iPortIndex, m_oldLookupTable);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.replaceLookupTable(m_iPortIndex, m_newLookupTable);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();
            m_oldLookupTable = null;
            m_newLookupTable = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for target table.
     */
    private class SetTargetTableUndoable extends AbstractUndoableEdit
    {
        private IPhysicalTable m_newTargetTable;

        private IPhysicalTable m_oldTargetTable;

        public SetTargetTableUndoable(IPhysicalTable newTargetTable, IPhysicalTable oldTargetTable)
        {
            m_newTargetTable = newTargetTable;
            m_oldTargetTable = oldTargetTable;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            LookupTransformModel.this.setTargetTable(m_oldTargetTable);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.setTargetTable(m_newTargetTable);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();

            m_newTargetTable = null;
            m_oldTargetTable = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for error table.
     */
    private class SetErrorTableUndoable extends AbstractUndoableEdit
    {
        private IPhysicalTable m_newErrorTable;

        private IPhysicalTable m_oldErrorTable;

        public SetErrorTableUndoable(IPhysicalTable newErrorTable, IPhysicalTable oldErrorTable)
        {
            m_newErrorTable = newErrorTable;
            m_oldErrorTable = oldErrorTable;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            LookupTransformModel.this.setErrorTable(m_oldErrorTable);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.setErrorTable(m_newErrorTable);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();

            m_newErrorTable = null;
            m_oldErrorTable = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for exception table.
     */
    private class SetExceptionTableUndoable extends AbstractUndoableEdit
    {
        private IPhysicalTable m_newExceptionTable;

        private IPhysicalTable m_oldExceptionTable;

        public SetExceptionTableUndoable(IPhysicalTable newExceptionTable, IPhysicalTable oldExceptionTable)
        {
            m_newExceptionTable = newExceptionTable;
            m_oldExceptionTable = oldExceptionTable;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            LookupTransformModel.this.setExceptionTable(m_oldExceptionTable);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.setExceptionTable(m_newExceptionTable);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();

            m_newExceptionTable = null;
            m_oldExceptionTable = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for adding input.
     */
    private class AddInputUndoable extends AbstractUndoableEdit
    {
        int m_iPortIndex;

        LookupPortDescriptionModel m_portDesc;

        /**
         * Construct a new <code>AddInputUndoable</code> object.
         * 
         * @param iPortIndex
         *            the index of the new input port
         * @param portDesc
         *            the port description object
         */
        public AddInputUndoable(int iPortIndex, LookupPortDescriptionModel portDesc)
        {
            m_iPortIndex = iPortIndex;
            m_portDesc = portDesc;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            // The port is removed by the stored index, which must still point at this port.
            LookupTransformModel.this.deleteInput(m_portDesc, m_iPortIndex);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.addInput(m_iPortIndex, m_portDesc);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();
            m_portDesc = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for deleting input.
     */
    private class DeleteInputUndoable extends AbstractUndoableEdit
    {
        int m_iPortIndex;

        LookupPortDescriptionModel m_portDesc;

        /**
         * Construct a new <code>DeleteInputUndoable</code> object.
         * 
         * @param iPortIndex
         *            the index of the deleted input port
         * @param portDesc
         *            the port description object
         */
        public DeleteInputUndoable(int iPortIndex, LookupPortDescriptionModel portDesc)
        {
            m_iPortIndex = iPortIndex;
            m_portDesc = portDesc;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            // The port is re-inserted at its old index, shifting later ports up again.
            LookupTransformModel.this.addInput(m_iPortIndex, m_portDesc);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.deleteInput(m_portDesc, m_iPortIndex);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();
            m_portDesc = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for setting error limit
     */
    private class SetErrorLimitUndoable extends AbstractUndoableEdit
    {
        private int m_iOldErrorLimit;

        private int m_iNewErrorLimit;

        public SetErrorLimitUndoable(int iOldErrorLimit, int iNewErrorLimit)
        {
            m_iOldErrorLimit = iOldErrorLimit;
            m_iNewErrorLimit = iNewErrorLimit;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            LookupTransformModel.this.setErrorLimit(m_iOldErrorLimit);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.setErrorLimit(m_iNewErrorLimit);
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for setting error limit action
     */
    private class SetErrorLimitActionUndoable extends AbstractUndoableEdit
    {
        private String m_sOldErrorLimitAction;

        private String m_sNewErrorLimitAction;

        public SetErrorLimitActionUndoable(String sOldErrorLimitAction, String sNewErrorLimitAction)
        {
            m_sOldErrorLimitAction = sOldErrorLimitAction;
            m_sNewErrorLimitAction = sNewErrorLimitAction;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            LookupTransformModel.this.setErrorLimitAction(m_sOldErrorLimitAction);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.setErrorLimitAction(m_sNewErrorLimitAction);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();

            m_sOldErrorLimitAction = null;
            m_sNewErrorLimitAction = null;
        }
    }

    /**
     * <code>UndoableEdit</code> implementation for setting lookup technique
     */
    private class SetLookupTechniqueUndoable extends AbstractUndoableEdit
    {
        private String m_sOldLookupTechnique;

        private String m_sNewLookupTechnique;

        /**
         * Construct a new <code>SetLookupTechniqueUndoable</code> object.
         * 
         * @param sOldLookupTechnique
         *            - the old lookup technique (<code>String</code>).
         * @param sNewLookupTechnique
         *            - the new lookup technique (<code>String</code>).
         */
        public SetLookupTechniqueUndoable(String sOldLookupTechnique, String sNewLookupTechnique)
        {
            m_sOldLookupTechnique = sOldLookupTechnique;
            m_sNewLookupTechnique = sNewLookupTechnique;
        }

        /**
         * {@inheritDoc}
         */
        public void undo()
        {
            super.undo();
            LookupTransformModel.this.setLookupTechnique(m_sOldLookupTechnique);
        }

        /**
         * {@inheritDoc}
         */
        public void redo()
        {
            super.redo();
            LookupTransformModel.this.setLookupTechnique(m_sNewLookupTechnique);
        }

        /**
         * {@inheritDoc}
         */
        public void die()
        {
            super.die();

            m_sOldLookupTechnique = null;
            m_sNewLookupTechnique = null;
        }
    }
}
