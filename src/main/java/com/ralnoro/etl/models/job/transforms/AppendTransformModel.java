package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObjectFactory;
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
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Append transform model
 *
 */
public class AppendTransformModel extends AbstractDataTransform
{
	private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.Append";
    private static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.visuals.Append";
    private static final String ARM_DISPLAY_NAME = "Append"; // locale-independent

    /**
     * Constructor
     * @param sID object ID
     * @param model parent model
     */
    public AppendTransformModel(String sID, IModel model)
    {
        super(sID, model);
        createConditionActionSetTemplates();        
    }

    /**
     * Get the transform type ID
     * @return the Metadata Transform Type ID for this type of step
     */
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Get the transform type role
     * @return the Metadata Transform Type role for this type of step
     */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Get the transformation class
     * @return the transform class
     */
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }
  
    /**
     * Return a default name for this transform class that is suitable for UI.
     * The correct NLS translation depends on site and user locale settings.
     * @return the translated default name 
     */
    protected String getDefaultName()
    {
        return RB.getStringResource("AppendTranformModel.Name.txt");
    }

    /**
     * Get the translated, human-readable type of this transform step.
     * The correct NLS translation depends on site and user locale settings.
     * @return the translated display type
     */
    public String getDisplayType()
    {
        return RB.getStringResource("AppendTransformModel.DisplayType.txt");
    }

    /**
     * Get the absolute transform name -- this name does not change with the users NLS locale settings
     * @return the locale-independent technical name of this transform 
     */
    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }

    /**
     * Generate the necessary code for this transformation step
     * @param codeSegment code segment
     * @return source code to perform the given step
     */
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
        super.getGeneratedCode(codeSegment);

		// Only the first data target is used, and it must be an IPhysicalTable. With no targets
		// this throws before any code is written.
		IPhysicalTable tgt = (IPhysicalTable)getDataTargets()[0];

        List lDatasetList = new ArrayList();

		IDataObject[] dataSources = getDataSources();

        for (int nTable = 0; nTable < dataSources.length; nTable++) {
            IPhysicalTable src = (IPhysicalTable)dataSources[nTable];
            ITransformTableOptions tableOptionsSrcObj = getTableOptionObject(src, true);
            String sourceTableName = src.getFullNameQuotedAsNeeded(codeSegment);
            // Each source gets its own unique work table name, used only when the source needs
            // mapping.
            String workTableName = "work." + codeSegment.getUniqueWorkTableName();

            codeSegment.genTableExist(sourceTableName, "dbxrc");

            // Generating a condition check for the source table
            src.getDBMSType().genCodeConditionCheck(codeSegment,"DIS_CTABLEDOESNOTEXIST",this,src);

            boolean bMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), src, tgt);

            // Add in mapping code, if necessary.
            if (bMappingNeeded){
                // A mapped source is copied into its work table, with its table options applied
                // there. The set statement then reads that work table rather than the source.
                getOrdinaryMappingCode(codeSegment, src, tgt, workTableName, sourceTableName, tableOptionsSrcObj.getTableOptions(codeSegment.getCurrentServer()), null, true, true, true,
                                       null, null, false, null, null, null);
                lDatasetList.add(workTableName);
            } else {
                // append needs to qualify table name if it has table options            	
                if (tableOptionsSrcObj.getTableOptions(codeSegment.getCurrentServer()).length() == 0) {
                    lDatasetList.add(sourceTableName);                	
                } else {
                	StringBuffer fullSourceTableName = new StringBuffer();
                	fullSourceTableName.append(sourceTableName);
                	fullSourceTableName.append(tableOptionsSrcObj.getTableOptions(true,codeSegment.getCurrentServer()));
                    lDatasetList.add(fullSourceTableName.toString());                	
                }
            }
        }

        String sTargetTableName = tgt.getFullNameQuotedAsNeeded(codeSegment);

        // Delete if table exists.
        genTableDelete(codeSegment, tgt);

        // The generated step has the form "data <target> [options] [/ view=<target>]; set
        // <sources>; [keep <columns>;] run;".
        codeSegment.addSourceCode("data ").addSourceCode(sTargetTableName);
        // Include table options specified on the target table.
        ITransformTableOptions tableOptionsTgtObj = getTableOptionObject(tgt, false);
        if (tableOptionsTgtObj.getTableOptions(codeSegment.getCurrentServer()).length() > 0)
        {
            codeSegment.indent().addSourceCode(tableOptionsTgtObj.getTableOptions(true, codeSegment.getCurrentServer())).addSourceCode(" \n").unIndent();
        }

        boolean bView = tgt.isView();
        if ( bView )
        {
            // Target is a view
            codeSegment.addSourceCode(" / view=").addSourceCode(sTargetTableName);
        }

        // Append the list of source tables.
        codeSegment.addSourceCode(";\n").indent().addSourceCode("set ");

        // Sources are listed in getDataSources order; every entry after the first starts on a new
        // line. Three sources a, b, c give "set a\n    b\n    c;".
        for (int nTableInList = 0;nTableInList < lDatasetList.size();nTableInList++)
        {
            if (nTableInList > 0)
                codeSegment.addSourceCode( "\n    " );
            codeSegment.addSourceCode((String)lDatasetList.get(nTableInList));
        }

        codeSegment.addSourceCode( ";\n" );

        // target keep list
        List targetTableColumns = Arrays.asList(tgt.getColumns());
        String targetKeepList = codeSegment.makeColumnList(targetTableColumns, " ", codeSegment.isQuoting());
        // When the target has no columns the list is empty and no keep statement is written, so
        // every column of the set tables is kept.
        if (targetKeepList.length() > 0)
        {
            codeSegment.addSourceCode( "keep " ).addSourceCode(targetKeepList.toString()).addSourceCode("; \n") ;
        }        
        
        codeSegment.unIndent().addSourceCode("run;\n\n");
        // The return code is taken from &syserr right after the data step.
        codeSegment.genRCSetCall("&syserr");

        return codeSegment;
    }

    /**
     * Create condition action template
     */
    protected void createConditionActionSetTemplates()
    {
        // Called from the constructor, so this template id is registered before addDefaultSettings
        // loads templates from OMR.
        getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLENOEXIST");
    }

    /**
     * Add default settings to the appropriate sub models, plus any additional behavior on part of the step
     * that is specific to this type of step.
     */
    public void addDefaultSettings() throws MdException, RemoteException
    {        
        // Default target table.        
        addNewWorkTable();

        // Load Condition Action from OMR as well.
        loadConditionActionSetTemplatesFromOMR();        
    }


    /**
     * Adds a new work table to the operator
     * @return the new work table, so that further changes or settings can be made on it
     */
    public IWorkTable addNewWorkTable()
    {
        // Creating the table and marking it a view undo as one step; finally closes the compound
        // even if creation throws.
        startCompoundUndoable();

        try
        {
            IWorkTable work = super.addNewWorkTable();
            // The default target of this step is a view.
            work.setView(true);
            return work;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Replace a target table with another target table
     * @param oldTarget the table already in the operator model to be replaced
     * @param newTarget the table which replaces the old table
     * @param mapOfMappingsForOldTable optional map of columns
     */
    public void replaceTargetTable( ITable oldTarget, ITable newTarget, Map mapOfMappingsForOldTable)
    {
        super.replaceTargetTable( oldTarget, newTarget, mapOfMappingsForOldTable );
    }

    /**
     * Flag that indicates if mapping expressions are permitted for this type of operator mapping.
     */
    protected boolean areExpressionsAllowed()
    {
        // Mappings here are pass-through only.
        return false;
    }

    /**
     * Propagate listed source columns to the given target table.
     * @param aSourceColumns columns to propagate
     * @param tblTarget proposed target table
     * @param lExcludedColumns list of columns that don't need to be propagated
     * @param bForward direction of propagation: true=copy from source to target, false=copy from target to source
     * @return array containing new copies of all source columns propagated to new target
     */
    protected IColumn[] propagateColumnsImpl(IColumn[] aSourceColumns, ITable tblTarget, List lExcludedColumns, boolean bForward)
    {
        IObjectFactory factory = getObjectFactory();
        // Single-element arrays reused on each iteration to pass one column to addMapping.
        IColumn[] aSource = new IColumn[1];
        IColumn[] aTarget = new IColumn[1];

        startCompoundUndoable();
        try
        {
            IColumn[] aTargetColumns = tblTarget.getColumns();
            List lNewTargetColumns = new ArrayList();

            boolean bCaseSensitive = tblTarget.isCaseSensitive();

            for (int iColumn = 0; iColumn < aSourceColumns.length; iColumn++)
            {
                IColumn colSource = aSourceColumns[iColumn];

                if ( ! lExcludedColumns.contains(colSource) )
                {
                    // Names are matched case-sensitively only when the target table is
                    // case-sensitive.
                    IColumn colTarget = findNameInColumns(colSource.getName(), aTargetColumns, bCaseSensitive);

                    if (colTarget != null)
                    {
                        // Target already exists.
                        if (bForward)
                        {
                            // Check conditions for compatibility and add a mapping.

                            // (1) Is the data type the same?
                            boolean bDataTypeCompatible = (colSource.getType() == colTarget.getType());

                            // (2) Is the target length big enough?
                            boolean bTargetLongEnough = (colSource.getLength() <= colTarget.getLength());

                            // A source is merged into the target's mapping only if the types are
                            // equal, the source length fits, and the existing mapping is ONETOONE
                            // and lacks this source. For example, a source of length 20 against a
                            // target of length 10 adds nothing, and no new column is created
                            // either.
                            if (bDataTypeCompatible && bTargetLongEnough)
                            {
                                // Check for a target mapping - if it's one-to-one,
                                // then add the new source.
                                IMapping mapTarget = getOrdinaryMappingsForTargetColumn(colTarget);

                                if (mapTarget != null)
                                {
									if (   mapTarget.getType().equals("ONETOONE")
										   && ! mapTarget.containsInSources(colSource) )
									{
										mapTarget.addSource(colSource);
									}
                                }
                            }
                        }
                    }
                    else
                    {
                        // Create a target provisionally.
                        colTarget = factory.createNewColumn(tblTarget.getID());
                        aSourceColumns[iColumn].deepCopy(colTarget);
                        tblTarget.addColumn(colTarget);
                        lNewTargetColumns.add(colTarget);

                        // In the backward direction, if the target-side column already has a
                        // ONETOONE mapping, the new column joins it as an extra source. The
                        // continue then skips creating a second mapping.
                        if ( ! bForward )
                        {
                            IMapping mapSource = getOrdinaryMappingsForTargetColumn(colSource);
                            if ( mapSource != null && mapSource.getType().equals( "ONETOONE" ) )
                            {
                                mapSource.addSource(colTarget);
                                continue;
                            }
                        }

                        aSource[0] = colSource;
                        aTarget[0] = colTarget;

                        // Forward maps source to the new column; backward makes the new column the
                        // mapping's source.
                        if (bForward)
                            addMapping(aSource, aTarget, "ONETOONE", null);
                        else
                            addMapping(aTarget, aSource, "ONETOONE", null);
                    }
                }
            }

            // Only columns created in this call are returned; matched existing columns are not.
            return (IColumn[])lNewTargetColumns.toArray(new IColumn[lNewTargetColumns.size()]);
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Returns the first column whose name matches, or null when none does or the array is empty.
     */
    private IColumn findNameInColumns(String sName, IColumn[] aColumns, boolean bCaseSensitive)
    {
        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
        {
            String sColumnName = aColumns[iColumn].getName();

            boolean bEquals = (bCaseSensitive)
                ? sColumnName.equals(sName)
                : sColumnName.equalsIgnoreCase(sName);

            if (bEquals)
                return aColumns[iColumn];
        }

        return null;
    }

    /**
     * Map the given array of source fields to the given array of targets,
     * using the given array of mapping rules. Only ordinary mappings will be created.
     * @param aSources array of source fields to map
     * @param aTargets array of target fields
     * @param aRules array of mapping rules
     */
    public void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules)
    {
        startCompoundUndoable();
        try
        {
            // Map effectively as a one-to-one, but add multiple sources to the
            // existing one-to-one mapping, if there is already one that applies.
            IColumn[] aOneSource = new IColumn[1];
            IColumn[] aOneTarget = new IColumn[1];

            // Strip out columns excluded from mapping.
            List lExcludedTargetColumns = getListOfColumnsExcludedFromMapping();
   
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // cannot take the removeAll and remove calls below.
            List lSources = new ArrayList(Arrays.asList(aSources));
            List lSourcesToRemove = getSourceColumnsExcludedFromMapping();
            lSources.removeAll(lSourcesToRemove);

            for (int iTarget = 0; iTarget < aTargets.length; iTarget++)
            {
                // Find an existing mapping for this target, if any.
                IColumn tgt = aTargets[iTarget];
                if ( ! lExcludedTargetColumns.contains(tgt) )
                {
                	// An existing mapping for the target is reused so further sources are added to
                	// it.
                	IMapping mapping = findTargetMapping(tgt);

                	// Try each of the source columns with available rules, until one works.
                	boolean bBreak = false;

                	// Each target takes the first remaining source that some rule can map with an
                	// empty expression. That source is then removed, so within one call a source
                	// maps to at most one target. Rules carrying an expression never create a
                	// mapping here, and a target that no source fits stays unmapped.
                	for (int iSource = 0; iSource < lSources.size() && ! bBreak; iSource++)
                	{
                		IColumn src = (IColumn) lSources.get(iSource);

                		for (int iRule = 0; iRule < aRules.length && ! bBreak; iRule++)
                		{
                			if (aRules[iRule].canMap(src, tgt))
                			{
                				// Found a rule that can map src to tgt. Look for mapping.
                				// If there is already a mapping, then add src to sources of that.
                				String sExpression = aRules[iRule].getExpressionText();

                				if ((sExpression == null) || (sExpression.length() == 0))
                				{
                					// No expression (pass through).
                					if (mapping == null)
                					{
                						// Create the new mapping.
                						aOneSource[0] = src;
                						aOneTarget[0] = tgt;
                						mapping = addMapping(aOneSource, aOneTarget, "ONETOONE", null);
                					}
                					else
                					{
                						// Add src to existing mapping.
                						if (! mapping.containsInSources(src) )
                						{
                							mapping.addSource(src);
                						}
                					}

                					// Target complete.
                					bBreak = true;
                					// Removing inside the loop does not shift a pending index,
                					// because bBreak ends both loops right after.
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
     * Determine if a mapping expression is needed for the given lists
     * of source & target columns.
     */
    protected boolean isExpressionNeeded(IColumn[] aSources, IColumn[] aTargets)
    {
        // Without sources or with other than exactly one target, an expression is needed.
        if ((aSources.length == 0) || (aTargets.length != 1))
            return true;

        for (int iSource = 0; iSource < aSources.length; iSource++)
        {
            // expression must exist if data types are not exact matches.
            if (aSources[iSource].getType() != aTargets[0].getType())
                return true;
        }

        return false;
    }

    /**
     * Create a new ORDINARY mapping from a Metadata feature map object.
     * @param mdoFM the Metadata Feature Map from which the mapping will be create
     * @return the existing or newly created mapping object
     */
    protected IMapping createMapping(OMRAdapter omr, FeatureMap mdoFM) throws MdException, RemoteException
    {
        IModel mdl = getModel();
        // An object already registered under this FQID is returned instead of creating a
        // duplicate. It must be an AppendMapping, or the cast fails.
        AppendMapping mapping = (AppendMapping) mdl.getObject(mdoFM.getFQID());
        if(mapping != null)
            return mapping;

        // Create a new mapping and load it from OMR.
        mapping = new AppendMapping(mdoFM.getFQID(), mdl);
        mapping.loadFromOMR(omr);
        return mapping;
    }

    /**
     * Return the classifier map type used for this transform.
     * @return the value "Select"
     */
    protected String getClassifierMapType()
    {
        return "Select";
    }

    /**
     * Create an empty mapping of the single type appropriate for this model object.
     * This is used to allow the UI to get mapping properties directly from the model interface.
     * @return a new mapping of the required type but as yet unpopulated.
     */
    public IMapping createNewMapping()
    {
        // The new mapping's ID is derived from this transform's ID.
        return new AppendMapping( getModel().createIDForNewObject(getID()), getModel() );
    }
        
    /**
     * Get the maximum number of data sources for this Mapping Operator instance.
     * @return integer representing the maximum number of IDataObjects this operator can process
     */
    protected int getMaximumDataSourceCount()
    {
        // Any number of sources may be appended.
        return Integer.MAX_VALUE;
    }
    
    /*
     * Mapping for the append transform where:
     * Only the one to one mapping type is allowed.
     * 
     * One or more sources may be added to the single target, in which case all sources are appended.
     */
     public class AppendMapping extends BaseMapping
     {
         
         public AppendMapping( String sID, IModel model )
         {
             super( sID, model );
             // setTypeImpl is used because setType only validates.
             setTypeImpl( "ONETOONE" );
             setExpressionAllowed(false);
         }

         /**
          * Sets the type of this mapping.
          * <p>
          * The map type cannot be set to a value different from ONETOONE
          * @param sType the new type, which is ignored in all instances
          */
         public void setType( String sType )
         {
             // Accepts only "ONETOONE" and stores nothing; the type is fixed in the constructor
             // through setTypeImpl. Any other value, including null, throws.
             if ( ! "ONETOONE".equals(sType) )
                 throw new IllegalArgumentException( "Illegal type for append mapping: " + sType );
         }
         
         /**
         * Load type of mapping from Metadata Object Repository.
         * The mapping type is always ONETOONE
         * @param mdoFM the Metadata Feature Map object
         * @throws RemoteException if the value could not be retrieved
         */
        protected void loadTypeFromOMR( FeatureMap mdoFM ) throws java.rmi.RemoteException
        {   
            // Whatever type the metadata holds is ignored, so a loaded mapping is always ONETOONE.
            setTypeImpl( "ONETOONE" );
        }
        
        /**
         * A mapping is only complete when it has at least one source and exactly one target,
         * no expression defined and no expression needed.
         * @return true if complete, false all other cases
         */
        public boolean isComplete()
        {
            // Complete means at least one source, exactly one target, no expression, and every
            // source type equal to the target type.
            return isSourceAndTargetComplete() && getExpression() == null && ! isExpressionNeeded();
        }
        
        /**
         * Determines if a mapping expression is needed.
         * If a mapping has a source and target but the source types and target types are different it needs an expression
         * @return true if a mapping is currently broken because it needs an expression, otherwise false
         */
        protected boolean isExpressionNeeded()
        {
            // A mapping without a valid source/target shape always counts as needing an
            // expression, which keeps isComplete false.
            if (! isSourceAndTargetComplete()) return true;
            return AppendTransformModel.this.isExpressionNeeded(getSources(), getTargets());
        }
        
        /**
         * Check for special mapping constraints.<p>
         * At least one source and exactly one target are needed (multiple sources are appended to the single target).
         */
        protected boolean isSourceAndTargetComplete()
        {
            return ( getSourceCount() >= 1) && ( getTargetCount() == 1 );
        }     
        
        /**
         * A mapping which is incomplete will return a list of strings representing the reasons.
         * Possible reasons are
         * - no source exist -- one is required
         * - more than 1 target exist
         * - no target exist -- one is required
         * - source and target types differ
         * @return List of String if the mapping is considered incomplete, otherwise an empty list
         */
        public List getReasonsIncomplete()
        {
            List lReasons = new ArrayList();
            
            // must have at least one source
            if ( getSourceCount() == 0 )
                lReasons.add( RB.getStringResource( "AppendTransformModel.AppendMapping.ReasonIncomplete.MissingSource.txt") );
                
            // Checks are independent. Zero sources with two targets yields two reasons. A
            // type-mismatch reason is added once per mismatching source, so the list can hold the
            // same text more than once.
            if ( getTargetCount() > 1 )
                lReasons.add( RB.getStringResource( "AppendTransformModel.AppendMapping.ReasonIncomplete.TooManyTargets.txt") );
            
            // must have exactly 1 target
            if ( getTargetCount() == 0 )
                lReasons.add( RB.getStringResource( "AppendTransformModel.AppendMapping.ReasonIncomplete.MissingTarget.txt") );
            
            if ( getTargetCount() == 1 )
            {
                IColumn[] aSources = getSources();
                IColumn[] aTargets = getTargets();
            
                for (int iSource = 0; iSource < aSources.length; iSource++)
                {
                    // source and target must be type-compatible
                    if (aSources[iSource].getType() != aTargets[0].getType())
                        lReasons.add(  RB.getStringResource( "AppendTransformModel.AppendMapping.ReasonIncomplete.TypeMismatch.txt") ); 
                }                
            }
            
            return lReasons;
        }    
        /**
         * Returns the warnings on this mapping.
         * <p>
         * When the source column has a different type or is longer than the target columns<br>
         * a warning will be returned, which explain the problem.
         * @return null or a warning string
         */
        public String getWarning()    
        {
            // Returns only the first problem found. For each source, a type mismatch is reported
            // before a length problem. A source longer than the target produces a warning but does
            // not make the mapping incomplete.
            if ( getTargetCount() == 1 )
            {
                IColumn[] aSources = getSources();
                IColumn[] aTargets = getTargets();
            
                for (int iSource = 0; iSource < aSources.length; iSource++)
                {
                    if (aSources[iSource].getType() != aTargets[0].getType())
                    {
                        return MessageFormat.format( RB.getStringResource( "AppendTransformModel.AppendMapping.Warning.TypeMismatch.txt"),  aSources[iSource].getName(), aTargets[0].getName() );
                    }
                    
                    if (aSources[iSource].getLength() > aTargets[0].getLength())
                    {
                        return MessageFormat.format( RB.getStringResource( "AppendTransformModel.AppendMapping.Warning.TargetTooShort.txt"),  aSources[iSource].getName(), aTargets[0].getName() );
                    }
                }                
            }
            
            return null;
        }
        
    }

}
