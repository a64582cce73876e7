package com.ralnoro.etl.models.job.transforms.lookup;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IObjectFactory;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.BaseObject;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.DefaultMappingRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The LookupMappingsContainer class is an implementation of the IMappingsContainer that
 * will work with structured mappings. In other words it will only allow for simple
 * mappings of columns that are part of source or target tables on a lookup mappings.
 */
public class LookupMappingsContainer extends BaseObject implements IMappingsContainer
{
    /**
     * The type of a column mapping that connects a lookup key to a lookup
     * column.
     */
    public static final String KEY_TYPE = "lookup key";

    /**
     * The type of a column mapping that connects a lookup column to a target
     * column.
     */
    public static final String DATA_TYPE = "lookup data";

    /**
     * The lookup mapping that this container belongs to.
     */
    private LookupMapping m_lookupMapping;

    /**
     * Mappings, contained in the container.
     */
    private List m_lMappings;

    /**
     * Indication if this container is included in mapping generation.
     */
    private boolean m_bIncludedInMapping;

    /**
     * Indication if this container is included in propagation.
     */
    private boolean m_bIncludedInPropagation;

    /**
    * The type of the mapping for which this container is operating.
    */
    private String m_sType;

    /**
     * Constructs a new LookupMappingContainer with the identifier that is passed.
     * 
     * @param sID which identifies this object within the model, in a unique 
     *         manner.
     * @param model which is the model that contains this object.
     */
    public LookupMappingsContainer(String sID, IModel model,
        LookupMapping lookupMapping, String sType)
    {
        // The lookup mapping is registered as listener before any mapping exists, so it receives
        // every notification this container fires. Both inclusion flags start as false.
        super(sID, model);  
        // The lookup mapping listens to the notifications of this container.
        addNotifyListener(lookupMapping);
        
        m_lookupMapping = lookupMapping;
        m_sType = sType;
        m_lMappings = new ArrayList();
    }

    /**
     * Returns indication if it is allowed to map the specified sources
     * to the specified targets.
     * 
     * @param aSources are sources for which to check if mapping is allowed.
     * @param aTargets are the targets for which to check if mapping is allowed.
     * 
     * @return true if mapping is allowed and false otherwise.
     */
    public boolean isMappingAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        // Only a 1-1 mapping is allowed.
        if (aSources.length != 1 || aTargets.length != 1)
        {
            return false;
        }

        // Verify that no expression is needed.
        if (isExpressionNeeded(aSources[0], aTargets[0]))
        {
            return false;
        }

        // Check if target column is already used as target in a mapping within the
        // lookup table.
        if (m_lookupMapping.isTargetColumnMappedToSourceTable(aTargets[0]))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns language specific text describing why mapping is not allowed.
     * 
     * @param aSources are sources for which to check if mapping is allowed. 
     * @param aTargets are the targets for which to check if mapping is allowed. 
     * 
     * @return text describing why mapping is not allowed between the source
     * and the target.
     */
    public String getReasonMappingIsNotAllowed(IColumn[] aSources, IColumn[] aTargets)
    {
        // Only a 1-1 mapping is allowed.
        if (aSources.length != 1 || aTargets.length != 1)
        {
            return RB.getStringResource(
                "LookupMappingsContainer.ReasonNotAllowed.NoExpressions.txt");
        }

        // Verify that no expression is needed.
        if (isExpressionNeeded(aSources[0], aTargets[0]))
        {
            return RB.getStringResource(
                "LookupMappingsContainer.ReasonNotAllowed.NoExpressions.txt");
        }

        // Check if target column is already used as target in a mapping within the
        // lookup table.
        if (m_lookupMapping.isTargetColumnMappedToSourceTable(aTargets[0]))
        {
            return RB.getStringResource(
                "LookupMappingsContainer.ReasonNotAllowed.MappingAlreadyExists.txt");
        }

        return null;
    }

    /**
     * Adds a new mapping, between the columns that are set.
     * This container will automatically set the type of the mapping to
     * the type that is supported by this container.
     * 
     * @param aSources is the sources columns of the mapping to add.
     * @param aTargets is the target columns of the mapping to add.
     * 
     * @return is the inserted mapping.
     */
    public IMapping addMapping(IColumn[] aSources, IColumn[] aTargets)
    {
        return addMapping(aSources, aTargets, m_sType, null);
    }

    /**
     * Adds a new mapping, between the column that is set.
     * The type of the new mapping is always the type of this container.
     * 
     * @param aSourceColumns are the source columns of the mapping to add.
     * @param aTargetColumns are the target columns of the mapping to add.
     * @param sType is the requested type of the mapping, it is not used.
     * @param oExpression is the expression of the mapping.
     * 
     * @return is the new mapping that is added.
     */
    public IMapping addMapping(IColumn[] aSourceColumns, IColumn[] aTargetColumns, String sType,
        IExpression oExpression)
    {
        // Creating the mapping, setting its fields and adding it form one compound undo step. The
        // finally block ends the step even when a call throws, so the compound is never left open.
        startCompoundUndoable();
        try
        {
            IMapping mapping = getObjectFactory().createNewMapping(getID());
            // A mapping with exactly one target is named after that target column. Any other
            // count, including zero, gives "newmapping".
            mapping.setName(
                aTargetColumns.length == 1 
                ? aTargetColumns[0].getName()
                : "newmapping");
            // The type is always the container type (KEY_TYPE or DATA_TYPE). The sType argument is
            // ignored, so the "ONETOONE" and "DERIVED" values passed by mapColumns and propagation
            // do not reach the mapping.
            mapping.setType(m_sType);
            mapping.setExpression(oExpression);

            for (int iSourceColumn = 0;
                iSourceColumn < aSourceColumns.length;
                iSourceColumn++)
            {
                mapping.addSource(aSourceColumns[iSourceColumn]);
            }

            for (int iTargetColumn = 0;
                iTargetColumn < aTargetColumns.length;
                iTargetColumn++)
            {
                mapping.addTarget(aTargetColumns[iTargetColumn]);
            }

            addMapping(mapping);
            return mapping;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Inserts a mapping at the end of the mapping list.
     *
     * @param mapping is the mapping to insert.
     */
    public void addMapping(IMapping mapping)
    {
        addMapping(m_lMappings.size(), mapping);
    }

    /**
     * @description 
     * inserts a mapping into this container.
     * @param iMapping is the index where the mapping should be inserted. 
     * @param mapping is the mapping to insert.
     */
    public void addMapping(int iMapping, IMapping mapping)
    {
        // The mapping is taken off the lookup mapping's deleted objects first. A mapping re-added
        // by undo or redo is then no longer counted as deleted. After the insert, the event is
        // fired and the undo edit recorded. Last, this container starts listening, so notify()
        // only sees mappings it holds.
        m_lookupMapping.removeFromDeletedObjects(mapping);

        // iMapping must be between 0 and size() inclusive, as ArrayList.add requires. Duplicates
        // are not checked, so the same mapping added twice appears twice.
        m_lMappings.add(iMapping, mapping);

        fireModelChangedEvent("MappingsContainer:MappingAdded", 
                mapping);
        
        if (isUndoSupported())
        {
            undoableEditHappened(new AddMappingUndoable(iMapping, mapping));
        }

        mapping.addNotifyListener(this);
    }

    /**
     * Returns indication if the table contains the specified mapping.
     * 
     * @param mapping is the mapping for which to check if the table contains
     *          it.
     * @return true if the table contains it and false otherwise.
     */
    public boolean containsMapping(IMapping mapping)
    {
        return m_lMappings.contains(mapping);
    }


    /**
     * Returns an array of the columns that are excluded from mapping
     * or propagation between tables.
     *
     * @return is an array of the columns that are excluded from mapping
     *          or propagation between tables.
     */
    public IColumn[] getColumnsExcludedFromMapping()
    {
        // Always return an empty array.
        return new IColumn[0];
    }


    /**
     * @description return an array of the columns that are excluded from
     * propagation to other containers.
     * @return is an array of the columns that are excluded from propagation.
     */
    public IColumn[] getColumnsExcludedFromPropagation()
    {
        // Always return an empty array.
        return new IColumn[0];
    }
    
    
    /**
     * Returns a list of the columns that are excluded from mapping between tables.
     * 
     * @return is a list of the columns that are excluded from mapping
     * or propagation between tables.
    */
    public List getListOfColumnsExcludedFromMapping()
    {
        // Always return an empty list.
        return new ArrayList(0);
    }
    
    /**
     * @description return a list of the columns that are excluded from
     * propagation to other containers.
     * @return is a list of the columns that are excluded from propagation.
     */
    public List getListOfColumnsExcludedFromPropagation()
    {
        // Always return an empty list.
        return new ArrayList(0);
    }

    /**
     * Returns an array of the mappings.
     * @return an array of the mappings.
     */
    public IMapping[] getMappings()
    {
        List lMappings = getMappingsList();
        return (IMapping[]) lMappings.toArray(new IMapping[lMappings.size()]);
    }

    /**
     * @description 
     * method that return a list of all the mappings in the container.
     * @return is a list of all the mappings in the container.
     */
    public List getMappingsList()
    {
        // This is the live internal list, not a copy. Changing it directly skips the events, undo
        // edits and listener registration done by addMapping and removeMapping.
        return m_lMappings;
    }

    /**
     * @description 
     * returns an array of all the mappings that handles ordinary columns.
     * @return is an array of all the mappings that handles ordinary columns.
     */
    public IMapping[] getOrdinaryMappings()
    {
        return getMappings();
    }

    /**
     * @description 
     * returns an array of all the mappings that handles ordinary
     * columns for a specific source column.
     * @param source is the source for which to retrieve all mappings that
     *          manages it.
     * @return is an array all the mappings that handles ordinary
     * columns for a specific source column.
     */
    public IMapping[] getOrdinaryMappingsForSourceColumn(IColumn source)
    {
        List lMappings = new ArrayList();
        for (int iMapping = 0; iMapping < m_lMappings.size(); iMapping++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(iMapping);
            if (mapping.containsInSources(source))
            {
                lMappings.add(mapping);
            }
        }

        return (IMapping[]) lMappings.toArray(new IMapping[lMappings.size()]);
    }

    /**
     * @description 
     * returns the mapping that handles ordinary columns for a specific
     * target column.
     * @param target is the target column for which to retrieve the mapping that
     *          manages it.
     * @return is the mapping that handles ordinary columns for a specific
     * target column.
     */
    public IMapping getOrdinaryMappingsForTargetColumn(IColumn target)
    {
        for (int iMapping = 0; iMapping < m_lMappings.size(); iMapping++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(iMapping);
            // Unlike findTargetMapping, any mapping that holds the target counts. Only the first
            // match in list order is returned.
            if (mapping.containsInTargets(target))
            {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Returns an array of the source tables that are connected to this
     * MappingsContainer. If the container is not connected to any
     * source tables an empty array will be returned.
     * The array will contain at most one table.
     * 
     * @return an array of the source tables that are connected and will
     * contain at most one table.
     */
    public ITable[] getSourceTables()
    {
        ITable sourceTable;
        // If type is lookup key get the lookup mappings source table.
        if (KEY_TYPE.equals(m_sType))
        {
            sourceTable = m_lookupMapping.getSourceTable();
        }
        else
        {

            // Type must be lookup data i.e. get the lookup table. 
            sourceTable = m_lookupMapping.getLookupTable();
        }

        if (sourceTable != null)
        {
            return new ITable[] { sourceTable};
        }
        else
        {
            return new ITable[0];
        }
    }

    /**
     * @description 
     * returns an array of all the mappings that handles special columns.
     * @return is an array of all the mappings that handles special columns.
     */
    public IMapping[] getSpecialMappings()
    {
        List lMappings = new ArrayList();
        for (int iMapping = 0; iMapping < m_lMappings.size(); iMapping++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(iMapping);
            if (mapping.isSpecial())
            {
                lMappings.add(mapping);
            }
        }

        return (IMapping[]) lMappings.toArray(new IMapping[lMappings.size()]);
    }

    /**
     * Returns the target table that is connected to this MappingsContainer.
     * The array will only contain one table.
     * 
     * @return the target table that is connected to this container and will
     * only contain one table.
     */
    public ITable[] getTargetTables()
    {
        // A data container writes to the lookup mapping's target table. Any type other than
        // DATA_TYPE is treated as key and writes to the lookup table. The array always has length
        // one, whatever the table value.
        if (DATA_TYPE.equals(m_sType))
        {
            // Type is lookup data i.e. get the target table from
            // the lookup mappings. 
            return new ITable[] { m_lookupMapping.getTargetTable()};
        }
        else
        {
            // Type is lookup key i.e. the target of this container
            // must be the lookup table of the lookup mappings. 
            return new ITable[] { m_lookupMapping.getLookupTable()};
        }
    }

    /**
     * Returns indication if the mapping container should be used to generate new mappings.
     * 
     * @return true if this container should be used to generate new mappings.
     */
    public boolean isIncludedInMapping()
    {
        return m_bIncludedInMapping;
    }


    /**
     * @description return indication if the container should be used for 
     * propagation to generate new mappings and add columns to other tables.
     * @return true if this container should be used for propagation.
     */
    public boolean isIncludedInPropagation()
    {
        return m_bIncludedInPropagation;
    }


    /**
     * Automatically maps all columns in all connected tables.
     */
    public void mapColumns()
    {
        mapColumns(DefaultMappingRules.getRules());
    }

    /**
     * Automatically maps all columns in all connected tables.
     * 
     * @param aRules is the set of rules used when mapping columns.
     */
    public void mapColumns(IMappingRule[] aRules)
    {
        startCompoundUndoable();
        try
        {
            ITable[] aSourceTables = getSourceTables();
            ITable[] aTargetTables = getTargetTables();

            // Every target table is paired with every source table. Both arrays hold at most one
            // table here, so this is at most one pair, all within one compound undo step.
            for (int iDataTarget = 0;
                 iDataTarget < aTargetTables.length;
                 iDataTarget++)
            {
                ITable tblTarget = aTargetTables[iDataTarget];
    
                for (int iDataSource = 0;
                     iDataSource < aSourceTables.length;
                     iDataSource++)
                {
                    ITable tblSource = aSourceTables[iDataSource];
    
                    mapColumns(tblSource, tblTarget, aRules);
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Maps all columns on the source table using the default rules.
     * 
     * @param tblSource is the source table for which to map all information.
     * @param tblTarget is the target table for which to map all information.
     */
    public void mapColumns(ITable tblSource, ITable tblTarget)
    {
        mapColumns(tblSource, tblTarget, DefaultMappingRules.getRules());
    }

    /**
     * Maps all columns on the source table from source table to 
     * target table.
     * 
     * @param aSources are the source columns for which to perform mapping.
     * @param aTargets are the target columns for which to perform mapping.
     */
    public void mapColumns(IColumn[] aSources, IColumn[] aTargets)
    {
        mapColumns(aSources, aTargets, DefaultMappingRules.getRules());
    }

    /**
     * Uses the provided set of rules to map the tables.
     * The method will automatically handle derived mappings.
     * The columns of the tables that are passed will be used to look for
     * a match for each rule.
     * 
     * @param tblSource is the source table for which to map all information.
     * @param tblTarget is the target table for which to map all information.
     * @param aRules is the set of rules to use when mapping.
     */
    public void mapColumns(ITable tblSource, ITable tblTarget,
        IMappingRule[] aRules)
    {
        mapColumns(
            tblSource.getColumns(),
            tblTarget.getColumns(),
            aRules);
    }

    /**
     * Uses the provided set of rules to map the columns.
     * The method will automatically handle derived mappings.
     * The columns that are passed will be used to look for a match for
     * each rule. Target columns that already are mapped are skipped.
     * 
     * @param aSources are the source columns for which to perform mapping.
     * @param aTargets are the target columns for which to perform mapping.
     * @param aRules is the set of rules to use when mapping.
     */
    public void mapColumns(IColumn[] aSources, IColumn[] aTargets,
        IMappingRule[] aRules)
    {
        startCompoundUndoable();
        try
        {
            // These one-element arrays are reused for every source and target pair. addMapping
            // copies their elements into the mapping, so overwriting them later does not change
            // mappings already created.
            IColumn[] aOneSource = new IColumn[1];
            IColumn[] aOneTarget = new IColumn[1];
            // Both exclusion lists are in effect here. The target exclusions from this container
            // are always empty. The source exclusions come from the producer transforms of the
            // source tables. removeAll drops every occurrence of an excluded column.
            List lExcludedTargetColumns = getListOfColumnsExcludedFromMapping();
            List lSources = new ArrayList(Arrays.asList(aSources));
            lSources.removeAll(getSourceColumnsExcludedFromMapping());
            
            for (int iTarget = 0; iTarget < aTargets.length; iTarget++)
            {
                IColumn tgt = aTargets[iTarget];
                if (!lExcludedTargetColumns.contains(tgt))
                {
                    aOneTarget[0] = tgt;
                    // A target counts as already mapped only when some mapping has it as its
                    // single target (see findTargetMapping). Such a target is skipped entirely.
                    boolean bUnmapped = !existsTargetMapping(tgt);
                    // Sources are tried in list order and rules in array order. The first source
                    // that is allowed and matched by some rule wins, using the first rule that
                    // matches, and both loops stop through bUnmapped.
                    for (int iSource = 0;
                         iSource < lSources.size() && bUnmapped;
                         iSource++)
                    {
                        IColumn src = (IColumn) lSources.get(iSource);
                        aOneSource[0] = src;
                        if (isMappingAllowed(aOneSource,  aOneTarget))
                        {
                            for (int iRule = 0;
                                 iRule < aRules.length && bUnmapped;
                                 iRule++)
                            {
                                if (aRules[iRule].canMap(src, tgt))
                                {
                                    String sExpression =
                                        aRules[iRule].getExpressionText();
                                    // A rule with a null or empty expression text gives a plain
                                    // mapping. Any other text gives a text expression that may
                                    // refer to the source column and its table.
                                    if (sExpression == null ||
                                        sExpression.length() <= 0)
                                    {
                                        addMapping(aOneSource, aOneTarget,
                                            "ONETOONE", null);
                                    }
                                    else
                                    {
                                        ITextExpression expression =
                                                getModel().getObjectFactory()
                                            .createNewTextExpression(getID());
                                        expression.setText(
                                            sExpression,
                                            new IObject[] 
                                            {src, src.getTable()});
                                        addMapping(aOneSource, aOneTarget,
                                            "DERIVED", expression);
                                    }
    
                                    bUnmapped = false;
                                    // The used source is removed, so each source feeds at most one
                                    // target per call. Removing it while looping by index is
                                    // harmless because bUnmapped is now false and the source loop
                                    // ends at once.
                                    lSources.remove(src);
                                }
                            }
                        }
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
     * @description 
     * propagation to source tables is not supported by this container.
     * @param tblSource is source table that would get the new columns.
     * @param aTargetColumns is the target columns that would be propagated to the source table.
     * @return never returns.
     * @throws UnsupportedOperationException always.
     */
    public IColumn[] propagateColumnsToSourceTable(ITable tblSource,
        IColumn[] aTargetColumns)
    {
        // None of the propagateColumnsToSourceTable or propagateColumnsToSourceTables overloads do
        // anything except throw. Callers must not reach them for this container.
        throw new UnsupportedOperationException("This container does not support propagation to source columns.");
    }


    /**
     * @description propagation to source tables is not supported by this container.
     * @param tblSource is source table that would get the new columns.
     * @param aTargetColumns is the target columns that would be propagated to the source table.
     * @param  eNonWorkTableHandling is the handling of non work tables.
     * @return never returns.
     * @throws UnsupportedOperationException always.
     */
    public IColumn[] propagateColumnsToSourceTable(ITable tblSource,
        IColumn[] aTargetColumns, int eNonWorkTableHandling)
    {
        throw new UnsupportedOperationException("This container does not support propagation to source columns.");
    }


    /**
     * @description propagation to source tables is not supported by this container.
     * @throws UnsupportedOperationException always.
     */
    public void propagateColumnsToSourceTables()
    {	
        throw new UnsupportedOperationException("This container does not support propagation to source columns.");
    }


    /**
     * @description 
     * propagation to source tables is not supported by this container.
     * @param  eNonWorkTableHandling is the handling of non work tables.
     * @throws UnsupportedOperationException always.
     */
    public void propagateColumnsToSourceTables(int eNonWorkTableHandling)
    {
        throw new UnsupportedOperationException("This container does not support propagation to source columns.");
    }


    /**
     * @description propagation to source tables is not supported by this container.
     * @param aSourceTables is a list of source tables.
     * @param aTargetTables is a list of target tables.
     * @throws UnsupportedOperationException always.
     */
    public void propagateColumnsToSourceTables(ITable[] aSourceTables,
        ITable[] aTargetTables)
    {
        throw new UnsupportedOperationException("This container does not support propagation to source columns.");
    }


    /**
     * @description propagation to source tables is not supported by this container.
     * @param aSourceTables is a list of source tables.
     * @param aTargetTables is a list of target tables.
     * @param  eNonWorkTableHandling is the handling of non work tables.
     * @throws UnsupportedOperationException always.
     */
    public void propagateColumnsToSourceTables(ITable[] aSourceTables,
        ITable[] aTargetTables, int eNonWorkTableHandling)
    {        
        throw new UnsupportedOperationException("This container does not support propagation to source columns.");
    }



    /**
     * Will propegate columns from a source table to the specified target
     * table. Any columns that already exists will be not be copied.
     * All columns will be mapped to the source columns with a 1 to 1
     * mapping.
     * 
     * @param aSourceColumns is the source columns that should be propagated to the target table.
     * @param tblTarget is target table that will get the new columns.
     * @return columns that actually were propagated, this could be a subset
     * of the range that was sent in.
     */
    public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns,
        ITable tblTarget)
    {
        // Handling value 0 means that for this call every table, work table or not, gets
        // propagation.
        return propagateColumnsToTargetTable(
            aSourceColumns, tblTarget, 0);
    }


    /**
     * @description 
     * will propagate columns from a source table to the specified target
     * table. Any columns that already exists will NOT be be copied.
     * All columns will be mapped to the source columns with a 1 to 1
     * mapping.
     * @param aSourceColumns are the source columns that should be propagated to the target table.
     * @param tblTarget is target table that will get the new columns.
     * @param  eNonWorkTableHandling is the handling of non work tables:
     *          2 ignores them, 1 maps their existing columns and any other
     *          value propagates to them.
     * @return columns that actually were propagated, this could be a subset
     * of the range that was sent in.
     */
    public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns,
        ITable tblTarget, int eNonWorkTableHandling)
    {
        // Work tables always get propagation. For any other table, 2 does nothing and 1 only maps
        // existing columns. Both return an empty array because no column was created. Any other
        // value propagates as for a work table.
        if (!(tblTarget instanceof IWorkTable))
        {
            // We are working on a real table.
            if (eNonWorkTableHandling == 2)
            {
                // Nothing to do for a non work table, since we do not propagate, return an empty array.
                return new IColumn[0];
            }
            else if (eNonWorkTableHandling == 1)
            {
                // We should perform default mapping i.e. connect all from end to end.
                mapColumns(aSourceColumns, tblTarget.getColumns());

                // Since we performed mapping, no columns have been propagated.
                // Return an empty array.
                return new IColumn[0];
            }
        }

        return propagateColumnsImpl(aSourceColumns, tblTarget, true);
    }


    /**
     * @description 
     * will propagate columns from the source table to all 
     * target tables. Any columns that already exists will be not be copied.
     * All columns will be mapped to the source columns with a 1 to 1
     * mapping.
     */
    public void propagateColumnsToTargetTables()
    {
        // Handling value 0 means every target table gets propagation.
        propagateColumnsToTargetTables(0);
    }


    /**
     * @description 
     * will propegate columns from the source table to all 
     * target tables. Any columns that already exists will be not be copied.
     * All columns will be mapped to the source columns with a 1 to 1
     * mapping.
     * @param  eNonWorkTableHandling is the handling of non work tables:
     * 2 ignores them, 1 maps their existing columns and any other
     * value propagates to them.
     */
    public void propagateColumnsToTargetTables(int eNonWorkTableHandling)
    {
        propagateColumnsToTargetTables(
            getSourceTables(),
            getTargetTables(),
            eNonWorkTableHandling);
    }


    /**
     * @description 
     * will propegate columns from source tables to target tables.
     * Any columns that already exists will be not be copied.
     * All columns will be mapped to the source columns with a 1 to 1
     * mapping.
     * @param aSourceTables is a list of tables that will be used to 
     * propagate columns to the target table.
     * @param aTargetTables is a list of tables that should be updated
     * with columns from one of the source tables.
     */
    public void propagateColumnsToTargetTables(ITable[] aSourceTables,
        ITable[] aTargetTables)
    {
        propagateColumnsToTargetTables(aSourceTables, aTargetTables, 0);
    }


    /**
     * @description 
     * will propagate columns from source tables to target tables.
     * Any columns that already exists will be not be copied.
     * All columns will be mapped to the source columns with a 1 to 1
     * mapping.
     * @param aSourceTables is a list of tables that will be used to 
     * propagate columns to the target table.
     * @param aTargetTables is a list of tables that should be updated
     * with columns from one of the source tables.
     * @param  eNonWorkTableHandling is the handling of non work tables:
     * 2 ignores them, 1 maps their existing columns and any other
     * value propagates to them.
     */
    public void propagateColumnsToTargetTables(ITable[] aSourceTables,
        ITable[] aTargetTables, int eNonWorkTableHandling)
    {
        propagateColumnsImpl(aSourceTables, aTargetTables, eNonWorkTableHandling, true);
    }


    /**
     * @description 
     * will propagate columns for the specified source tables and the specified target tables.
     * @param aSourceTables
     * @param aTargetTables
     * @param eNonWorkTableHandling
     * @param bForward if true then propagation will be performed from
     * source to target, otherwise propagation will proceed from target
     * to source,
     */
    private void propagateColumnsImpl(ITable[] aSourceTables,
        ITable[] aTargetTables, 
        int    eNonWorkTableHandling,
        boolean bForward)
    {
        startCompoundUndoable();
        try
        {
            for (int iTargetTable = 0; iTargetTable < aTargetTables.length;
                    iTargetTable++)
            {
                ITable tblTarget = aTargetTables[iTargetTable];
    
                // The same handling values apply per target table here. Value 1 maps every source
                // table to this target, or the reverse when bForward is false, and then skips
                // column creation for it.
                if (!(tblTarget instanceof IWorkTable))
                {
                    // We are working on a real table.
                    if (eNonWorkTableHandling == 2)
                    {
                        // Nothing to do for a non work table, since we do not propagate.
                        continue;
                    }
                    else if (eNonWorkTableHandling == 1)
                    {
                        // We should perform default mapping i.e. connect all from start to end.
                        for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
                        {
                            if (bForward)
                            {
                                mapColumns(aSourceTables[iSourceTable], tblTarget);
                            }
                            else
                            {
                                mapColumns(tblTarget, aSourceTables[iSourceTable]);
                            }
                        }
                        // Task completed.
                        continue;
                    }
                }
    
                // First we create new columns and a mapping to the new column.
                for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++)
                {
                    // Each source table's columns are propagated in turn. A later table cannot add
                    // a name that an earlier table already brought in.
                    propagateColumnsImpl(aSourceTables[iSourceTable].getColumns(), tblTarget, bForward);
                }
            }
        }
        finally
        {
            endCompoundUndoable();
        }
    }


    /**
     * @description 
     * will propagate columns from the source columns to the target table.
     * @param aSourceColumns
     * @param tblTarget
     * @param bForward if true then propagation will be performed from
     * source to target, otherwise propagation will proceed from target
     * to source,
     */
    private IColumn[] propagateColumnsImpl(
        IColumn[] aSourceColumns, ITable tblTarget, boolean bForward)
    {        
        IObjectFactory factory = getObjectFactory();
        IColumn[] aSource = new IColumn[1];
        IColumn[] aTarget = new IColumn[1];

        startCompoundUndoable();
        try
        {
            List lTargetColumns = new ArrayList();
            List lNewTargetColumns = new ArrayList();
            lTargetColumns.addAll(Arrays.asList(tblTarget.getColumns()));

            boolean bCaseSensitive = tblTarget.isCaseSensitive();
            for (int iColumn = 0; iColumn < aSourceColumns.length; iColumn++)
            {
                IColumn colSource = aSourceColumns[iColumn];
                // Names are compared by the target table's case rule. A source whose name already
                // exists is neither copied nor mapped, and is left out of the result.
                if (!doesNameExistInColumns(colSource.getName(), lTargetColumns, bCaseSensitive))
                {
                    IColumn colTarget = factory.createNewColumn(tblTarget.getID());
                    aSourceColumns[iColumn].copy(colTarget);
                    tblTarget.addColumn(colTarget);
                    // The new column joins the name list at once. A later source with the same
                    // name is therefore skipped. Example: sources ID and id with a
                    // case-insensitive target give only one new column.
                    lTargetColumns.add(colTarget);
                    // Update list containing the columns that have been propagated to this table.
                    lNewTargetColumns.add(colTarget);
                    // Create the source and target columns to make mappings.
                    aSource[0] = colSource;
                    aTarget[0] = colTarget;
                    // Create a mapping to the new column.
                    if (bForward)
                    {
                        addMapping(aSource, aTarget, "ONETOONE", null);
                    }
                    else
                    {
                        addMapping(aTarget, aSource, "ONETOONE", null);
                    }
                }
            }
            return (IColumn[]) lNewTargetColumns.toArray(new IColumn[lNewTargetColumns.size()]);
        }
        finally
        {
            endCompoundUndoable();
        }
    }


    /**
     * Overridden to handle remove of mapping when all targets or sources
     * of it has been removed.
     * @param ev is the notify event that occured.
     */
    @Override
    public void notify(NotifyEvent ev)
    {
        // Only events of type 1 whose source is a mapping are handled here; all other events go to
        // the base class. A mapping that is being replaced only reports a change, so it is kept
        // even while it briefly has no sources or targets. Otherwise a mapping left with no
        // targets, or else no sources, is removed from this container.
        if (ev.getType() == 1
                && ev.getSource() instanceof IMapping)
        {
             IMapping mapping = (IMapping) ev.getSource();

             if (mapping.isReplacing())
             {
                 // This mapping is being replaced, do not remove
                 // due to missing target nor source.
                fireModelChangedEvent(
                     "MappingsContainer:MappingChanged",
                     ev.getSource()); 
             }
             else if (mapping.getTargetCount() == 0)
             {
                 // Remove the mapping as all of its targets have been removed.
                 removeMapping(mapping);
             }
             else if (mapping.getSourceCount() == 0)
             {
                 // Remove the mapping as all of its sources have been removed.
                 removeMapping(mapping);
             }
             else
             {
                 fireModelChangedEvent(
                     "MappingsContainer:MappingChanged",
                     ev.getSource());
             }
        }
        else
        {
            super.notify(ev);
        }
    }
    
    /**
     * Removes a mapping from the container.
     *
     * @param mapping is the mapping to remove.
     */
    public void removeMapping(IMapping mapping)
    {
        // This is the reverse of addMapping(int, IMapping): the mapping is recorded as deleted on
        // the lookup mapping, and this container stops listening to it.
        m_lookupMapping.addToDeletedObjects(mapping);

        // The index is taken before removal so the undo edit can put the mapping back at the same
        // position. The mapping must be in the list. Otherwise indexOf gives -1 and
        // ArrayList.remove(-1) throws IndexOutOfBoundsException. By then the mapping has already
        // been passed to addToDeletedObjects.
        int iMapping = m_lMappings.indexOf(mapping);
        m_lMappings.remove(iMapping);

        fireModelChangedEvent(
            "MappingsContainer:MappingRemoved", 
            mapping);
        if (isUndoSupported())
        {
            undoableEditHappened(
                new RemoveMappingUndoable(iMapping, mapping));
        }

        mapping.removeNotifyListener(this);
    }

    /**
     * Removes all of the mappings contained in the container.
     */
    public void removeMappings()
    {
        // Removal runs from the last index down, so each index is still valid when it is read and
        // each recorded undo index matches the list at that moment. Example: [A, B, C] is removed
        // as C at 2, B at 1, A at 0. Undoing in reverse re-adds A at 0, B at 1 and C at 2, which
        // restores the original order.
        for (int i = m_lMappings.size() - 1; i >= 0; i--)
        {
            removeMapping((IMapping) m_lMappings.get(i));
        }
    }

    /**
     * Sets if this mapping container should be used to generate new mappings.
     * 
     * @param bIncluded indicating if this container should be an active part
     *          of the auto generate mappings process.
     */
    public void setIncludedInMapping(boolean bIncluded)
    {
        // No change, do nothing.
        if (m_bIncludedInMapping == bIncluded)
        {
            return;
        }
        if (isUndoSupported())
        {
            // The edit captures the old value before the field is overwritten.
            undoableEditHappened(
                new SetIncludedInMappingUndoable(m_bIncludedInMapping, bIncluded));
        }

        m_bIncludedInMapping = bIncluded;

        fireModelChangedEvent(
            "MappingsContainer:IncludeInMappingsChanged", 
            null);
    }


    /**
     * @description 
     * Sets if this container should be included in propagation
     * operations. If it is not included it will not affect generation of
     * columns. If it is included it only affects the propagation
     * of columns to other containers. 
     * @param bIncluded indicating if this container should be 
     * included in propagation operations or not.
     */
    public void setIncludedInPropagation(boolean bIncluded)
    {
        // No change, do nothing.
        if (m_bIncludedInPropagation == bIncluded)
        {
            return;
        }
        if (isUndoSupported())
        {
            // The edit captures the old value before the field is overwritten.
            undoableEditHappened(
                new SetIncludedInPropagationUndoable(m_bIncludedInPropagation, bIncluded));
        }

        m_bIncludedInPropagation = bIncluded;

        fireModelChangedEvent(
            "MappingsContainer:IncludeInPropagationChanged", 
            null);
    }


    /**
     * @description 
     * will update the target columns that are mapped from any of the 
     * specified source columns to the corresponding source column. Only 1 to 1
     * mappings will be updated. Use the return value to determine
     * which columns that actually were updated. This could include columns
     * from other mappings. The return value is the set of columns that were
     * actually updated.
     * @param tblSource is source table that contains the sources for the mappings 
     * that should be updated.
     * @param aTargetColumns is the target columns that should be updated.
     * @return the columns that actually were updated, this could be a 
     * subset of the columns that were sent in, since they were not mapped.
     */
    public IColumn[] updateMappedColumnsToSourceTable(ITable tblSource,
        IColumn[] aTargetColumns)
    {
        return updateMappedColumnsImpl(aTargetColumns, tblSource, false);
    }


    /**
     * @description 
     * will update the target columns that are mapped from any of the 
     * specified source columns to the corresponding source column. Only 1 to 1
     * mappings will be updated. Use the return value to determine
     * which columns that actually were updated. This could include columns
     * from other mappings. The return value is the set of columns that were
     * actually updated.
     * @param aSourceColumns is the source columns for which to update the mapped columns.
     * @param tblTarget is the target table that has the columns that should be updated.
     * @return the columns that actually were updated, this could be a 
     * subset of the columns that were sent in, since they were not mapped.
     */
    public IColumn[] updateMappedColumnsToTargetTable(IColumn[] aSourceColumns,
        ITable tblTarget)
    {
        return updateMappedColumnsImpl(aSourceColumns, tblTarget, true);
    }


    /**
     * @description 
     * will update the columns that are mapped from any of the specified 
     * source columns to the corresponding source column. Only 1 to 1
     * mappings will be updated. Use the return value to determine
     * which columns that actually were updated. This could include columns
     * from other mappings. The return value is the set of columns that were
     * actually updated.
     * @param aSourceColumns is the source columns for which to update the mapped columns.
     * @param tblTarget is the table that has the columns that should be updated.
     * @return the columns that actually were updated, this could be a 
     * subset of the columns that were sent in, since they were not mapped.
     */
    private IColumn[] updateMappedColumnsImpl(
        IColumn[] aSourceColumns, ITable tblTarget, boolean bForward)
    {
        startCompoundUndoable();
        try
        {
            List lSourceColumns = Arrays.asList(aSourceColumns);
            List lTargetColumns = Arrays.asList(tblTarget.getColumns());
            List lUpdatedColumns = new ArrayList();
    
            boolean bCaseSensitive = tblTarget.isCaseSensitive();
            for (int iMapping = 0; iMapping < m_lMappings.size(); iMapping++)
            {
                IMapping mapping = (IMapping) m_lMappings.get(iMapping);
                // Only update lookup data mappings.
                if (DATA_TYPE.equals(mapping.getType()))
                {
                    // When bForward is false the roles swap. The mapping's targets are read as
                    // sources and its sources as targets, so the columns updated are those in the
                    // mapping's source side.
                    IColumn[] aSources = bForward
                                         ? mapping.getSources()
                                         : mapping.getTargets();
                    IColumn[] aTargets = bForward
                                         ? mapping.getTargets()
                                         : mapping.getSources();
                    if (aSources.length == 1
                        && aTargets.length == 1
                        && lSourceColumns.contains(aSources[0])
                        && tblTarget.containsColumn(aTargets[0]))
                    {
                        // It is allowed to update the column.
                        // Copy the source to the target. If there is a target column that has
                        // the same name as the source column, and they are not the same column
                        // do not perform the update.
                        boolean bEqual = bCaseSensitive
                                         ? aSources[0].getName()
                                                           .equals(aTargets[0].getName())
                                         : aSources[0].getName()
                                                          .equalsIgnoreCase(aTargets[0].getName());
                        // The target is updated when its name already equals the source name (by
                        // the table's case rule), or when the source name is not used by any
                        // column of the target table. Example: source AMOUNT mapped to target AMT,
                        // and the target table also has a column AMOUNT. The update is skipped.
                        if (bEqual
                            || !doesNameExistInColumns(
                                aSources[0].getName(),
                                lTargetColumns,
                                bCaseSensitive))
                        {
                            // Perform the update.
                            aSources[0].deepCopy(aTargets[0]);
                            // Only columns that were actually copied into are returned, so the
                            // result can be shorter than the input or empty.
                            lUpdatedColumns.add(aTargets[0]);
                        }
                    }
                }
            }
    
            return (IColumn[]) lUpdatedColumns.toArray(new IColumn[lUpdatedColumns.size()]);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Updates the type of the mapping to match number of sources and
     * targets in mapping.
     * @param mapping is the mapping to update.
     */
    public void updateMapping(IMapping mapping)
    {
        int nSources = mapping.getSourceCount();
        int nTargets = mapping.getTargetCount();

        // The order of the checks matters. No targets means removal, even when there is an
        // expression. An expression makes the mapping DERIVED, even with no sources. Only after
        // that does a mapping with no sources get removed.
        if (nTargets == 0)
        {
            removeMapping(mapping);
        }
        else if (mapping.getExpression() != null)
        {
            mapping.setType("DERIVED");
        }
        else if (nSources == 0)
        {
            removeMapping(mapping);
        }
        else if (nSources <= 1 && nTargets <= 1)
        {
            // At this point both counts are at least 1, so this branch means exactly one source
            // and one target, and index 0 exists in both arrays.
            if (isExpressionNeeded(mapping.getSources()[0], mapping.getTargets()[0]))
            {
                mapping.setType("DERIVED");
            }
            else
            {
                // This is a 1 - 1 mapping, set the type to onetoone.
                mapping.setType("ONETOONE");
            }
        }
        else
        {
            // Reached when there is more than one source or more than one target, e.g. 2 sources
            // and 1 target.
            mapping.setType("DERIVED");
        }
    }

    /**
     * Returns a list of the source columns that the producer transforms of the
     * source tables exclude from mapping.
     * 
     * @return a list of the source columns that should be excluded from mapping.
     */
    private List getSourceColumnsExcludedFromMapping()
    {
        List lColumns = new ArrayList();
        ITable[] aTables = getSourceTables();
        // Exclusions are collected from every producer transform of every source table. Duplicates
        // may appear in the list.
        for (int iTable = 0; iTable < aTables.length; iTable++)
        {
            IDataTransform[] aProducers = aTables[iTable].getProducerTransforms();
            for (int iProducer = 0; iProducer < aProducers.length; iProducer++)
            {
                lColumns.addAll(aProducers[iProducer].getListOfColumnsExcludedFromMapping());
            }
        }

        return lColumns;
    }
    
    /**
     * Returns indication if the passed target column is the target of a 
     * mapping.
     * 
     * @param colTarget is a column for which to verify if it is the target of a mapping.
     * @return true if the column is mapped and false if it is not.
     */
    private boolean existsTargetMapping(IColumn colTarget)
    {

        // Return true if a mappings target is the passed column. 
        return findTargetMapping(colTarget) != null;
    }
    
    /**
     * Find the mapping having passed column as single target.
     * @param colTarget is the column that is target in the mapping.
     * @return mapping having passed column as target or null.
     */
    protected IMapping findTargetMapping(IColumn colTarget)
    {
        for (int iMapping = 0; iMapping < m_lMappings.size(); iMapping++)
        {
            IMapping mapping = (IMapping) m_lMappings.get(iMapping);
            IColumn[] aTargets = mapping.getTargets();
            // Matching is by identity and only for mappings with a single target. A column that
            // only appears in a mapping with several targets is not found.
            if (aTargets.length == 1 && aTargets[0] == colTarget)
            {
                return mapping;
            }
        }

        return null;
    }
    
    /**
     * @description 
     * Returns <code>true</code> if a source or a target table is quoted.
     * @return <code>true</code> if a source or a target table is quoted. 
     */
    public final boolean isQuotingNeeded()
    {
        List tables = new ArrayList(Arrays.asList(getSourceTables()));
        tables.addAll(Arrays.asList(getTargetTables()));
        int tableSize = tables.size();
        for(int i=0; i<tableSize; i++) 
        {
            IDataObject dObject = (IDataObject)tables.get(i);
            if (dObject instanceof ITable)
            {
                ITable table = (ITable)dObject;
                if (table.isQuoted())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns indication if the specified name exists in the list of names.
     * 
     * @param sName is the name to search for in the names.
     * @param lColumns is a list of columns that should be searched.
     * @param bCaseSensitive indicating if search should be case sensetive.
     * 
     * @return true if the name exists in the names and false if it does not.
     */
    private boolean doesNameExistInColumns(String sName, List lColumns,
        boolean bCaseSensitive)
    {
        // This is a linear scan, and the first name match ends it. An empty list gives false.
        for (int iColumn = 0; iColumn < lColumns.size(); iColumn++)
        {
            IColumn column = (IColumn) lColumns.get(iColumn);
            String sColumnName = column.getName();
            boolean bEquals = bCaseSensitive
                              ? sColumnName.equals(sName)
                              : sColumnName.equalsIgnoreCase(sName);

            if (bEquals)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * @description 
     * utility method that determines whether an expression is needed when
     * mapping two columns. True means expression is needed.
     * 
     * @param source is the source column of the mapping.
     * @param target is the target column of the mapping.
     * 
     * @return <code>true</code> if an expression is needed when
     *          mapping the two columns and otherwise <code>false</code>.
     */
    protected boolean isExpressionNeeded(IColumn source, IColumn target)
    {
        // An expression is needed when the column types differ.
        return source.getType() != target.getType();
    }

    /**
     * Represents an undoable edit for removing a mapping from this container.
     */
    private class RemoveMappingUndoable extends AbstractUndoableEdit
    {
        private int m_iMapping;
        private IMapping m_mapping;

        /**
         * Constructs a new undoable.
         */
        public RemoveMappingUndoable(int iMapping, IMapping mapping)
        {
            m_iMapping = iMapping;
            m_mapping = mapping;
        }

        /**
         * Called to undo the remove mapping, will add the mapping back at its former index.
         */
        public void undo()
        {
            super.undo();
            // The mapping is re-inserted at the index it had when it was removed.
            addMapping(m_iMapping, m_mapping);
        }

        /**
         * This should call to remove the mapping from the container.
         */
        public void redo()
        {
            super.redo();
            removeMapping(m_mapping);
        }

        /**
         * Is called when the undoable is removed from the stack.
         */
        public void die()
        {
            // The mapping reference is dropped so the edit no longer holds it once discarded.
            m_mapping = null;
        }
    }

    /**
     * Represents an undoable edit for adding a mapping to this container.
     */
    private class AddMappingUndoable extends AbstractUndoableEdit
    {
        private int m_iMapping;
        private IMapping m_mapping;

        /**
         * Constructs a new undoable.
         */
        public AddMappingUndoable(int iMapping, IMapping mapping)
        {
            m_iMapping = iMapping;
            m_mapping = mapping;
        }

        /**
         * Called to undo the add mapping, will remove the mapping from the container.
         */
        public void undo()
        {
            super.undo();
            removeMapping(m_mapping);
        }

        /**
         * This should call to add the mapping again at its former index.
         */
        public void redo()
        {
            super.redo();
            // The mapping is re-added at the index it was first added at.
            addMapping(m_iMapping, m_mapping);
        }

        /**
         * Is called when the undoable is removed from the stack.
         */
        public void die()
        {
            // The mapping reference is dropped so the edit no longer holds it once discarded.
            m_mapping = null;
        }
    }

    /**
     * @description 
     * Represents an undoable edit for changing if this container is a part of the
     * automatic generation of mappings.
     */
    private class SetIncludedInMappingUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldIncludedInMapping;
        private boolean m_newIncludedInMapping;

        /**
         * Constructs a new undoable.
         * @param oldIncludedInMapping indicating under what setting this object 
         *  is included in mapping creation.
         * @param newIncludedInMapping indicating the new setting for inclusion in automatic 
         *  creation of mappings.
         */
        public SetIncludedInMappingUndoable(boolean oldIncludedInMapping, boolean newIncludedInMapping)
        {
            m_oldIncludedInMapping = oldIncludedInMapping;
            m_newIncludedInMapping = newIncludedInMapping;
        }

        /**
         * Called to undo the operation i.e. set inclusion in generation of mapping
         * to its value before the operation.
         */
        public void undo()
        {
            super.undo();
            // This goes back through the setter, so the change event fires again.
            setIncludedInMapping(m_oldIncludedInMapping);
        }

        /**
         * This should call to re set inclusion in mapping generation to the
         * new value of it.
         */
        public void redo()
        {
            super.redo();
            setIncludedInMapping(m_newIncludedInMapping);
        }
    }


    /**
     * @description 
     * Represents an undoable edit for changing if this container is a part of the
     * propagation of columns.
     */
    private class SetIncludedInPropagationUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldIncludedInPropagation;
        private boolean m_newIncludedInPropagation;

        /**
         * Constructs a new undoable.
         * @param oldIncludedInPropagation indicating under what setting this object 
         * is included in propagation of columns.
         * @param newIncludedInPropagation indicating the new setting for inclusion in propagation.
         */
        public SetIncludedInPropagationUndoable(boolean oldIncludedInPropagation, boolean newIncludedInPropagation)
        {
            m_oldIncludedInPropagation = oldIncludedInPropagation;
            m_newIncludedInPropagation = newIncludedInPropagation;
        }

        /**
         * Called to undo the operation i.e. set inclusion in propagation of columns
         * to its value before the operation.
         */
        public void undo()
        {
            super.undo();
            // This goes back through the setter, so the change event fires again.
            setIncludedInPropagation(m_oldIncludedInPropagation);
        }

        /**
         * This should call to re set inclusion in propagation of columns to the
         * new value of it.
         */
        public void redo()
        {
            super.redo();
            setIncludedInPropagation(m_newIncludedInPropagation);
        }
    }
}
