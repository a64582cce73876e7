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
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppendTransformModel extends AbstractDataTransform
{
    private static final String TRANSFORMATION_CLASS            = 
        "com.ralnoro.wadmin.visuals.Append";
    private static final String TRANSFORMATION_ROLE             = 
        "com.ralnoro.wadmin.visuals.Append";
    private static final String ARM_DISPLAY_NAME = "Append"; 
      /**
       * Constructor 
       * @param sID identifier passed on to the super class
       * @param model model passed on to the super class
       */
    public AppendTransformModel(String sID, IModel model) 
    { 
        super(sID, model); 
        createConditionActionSetTemplates();
    }

    /**
     * Return the transformation type id that is used to search and store the 
     * class specification for tranformation models
     * @return id
     */
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }
    /**
     * Get the role of the transformation.
     * @return transformation role
     */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }
    /**
     * Get the class of the transformation.
     * @return transformation class
     */
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }
    /**
     * get the default name for this object.
     * @return default name
     */
    protected String getDefaultName() 
    { 
        return RB.getStringResource("AppendTranformModel.Name.txt"); 
    }
    /**
     * Get the user visible type name of the operator
     * @return user visible type
     */
    public String getDisplayType()
    { 
        return RB.getStringResource("AppendTransformModel.DisplayType.txt"); 
    }
    /**
     * Return a more specific default name 
     * @return default name
     */
    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }
    /**
     * {@inheritDoc}
     */
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
        throws CodegenException, MdException, RemoteException,
               BadServerDefinitionException, BadLibraryDefinitionException,
               ServerException
    {
        /* Let super class generate its part first */
        super.getGeneratedCode(codeSegment);
        IPhysicalTable sourcePhysicalTable = null;
        IPhysicalTable targetPhysicalTable;
        String sourceTableOptions,sourceTableName, WorkTableName, targetTableName;
        StringBuffer FullSourceTableName;
        List /*of String*/ datasetNames = new ArrayList();
        boolean mappingNeeded;
        IDataObject[] dobDataSources;
        IColumn[] cColumns;
        List/*<IColumn>*/liColumns;
        // Only the first data target is used, and it must be an IPhysicalTable. A transform with
        // no target fails here before any code is generated.
        targetPhysicalTable = (IPhysicalTable)getDataTargets()[0];
        
        dobDataSources=getDataSources();
        // Each source adds exactly one entry to the SET statement, in source order. That entry is
        // the mapped work table, the bare source name, or the source name with its table options.
        for(int i=0;i<dobDataSources.length; ++i) {
            sourcePhysicalTable=(IPhysicalTable)dobDataSources[i];
            sourceTableOptions = sourcePhysicalTable.getTableOptions();
            sourceTableName = sourcePhysicalTable.getFullNameQuotedAsNeeded(codeSegment);
            // A unique work table name is drawn for every source, even when no mapping is needed
            // and the name goes unused.
            WorkTableName = new StringBuffer().append("work.").append(codeSegment.getUniqueWorkTableName()).toString();
            
            // add code to check if table exists
            codeSegment.genTableExist(sourceTableName, "dbxrc");
            
            // This runs right after the existence check so the condition for a missing table
            // ("DIS_CTABLEDOESNOTEXIST") can act on that check's result. Moving it before the
            // check leaves it nothing to test.
            sourcePhysicalTable.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CTABLEDOESNOTEXIST", this, sourcePhysicalTable);
            
            // add code to create one work table if needed
            mappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourcePhysicalTable, targetPhysicalTable);
            
            // When source and target columns do not line up, the source is first copied into the
            // work table and the SET statement reads that table. The source's table options go to
            // the mapping code, so they are not repeated in the SET statement.
            if (mappingNeeded) {
                getOrdinaryMappingCode(codeSegment, sourcePhysicalTable, targetPhysicalTable
                            ,WorkTableName, sourceTableName, sourceTableOptions
                            , null, true, true,true, null, null, false, null, null, null);

              datasetNames.add(WorkTableName);
            } else {
                // Options are wrapped after the name. For example, "lib.a" with options "obs=10"
                // becomes "lib.a ( obs=10 )".
                if (sourceTableOptions.length() == 0)
                    datasetNames.add(sourceTableName);
                else {
                    FullSourceTableName = new StringBuffer();
                    FullSourceTableName.append(sourceTableName);
                    FullSourceTableName.append(" ( ");
                    FullSourceTableName.append(sourceTableOptions);
                    FullSourceTableName.append(" )");
                    datasetNames.add(FullSourceTableName.toString());
                }
            }
        }
 
        // The target is deleted before the data step recreates it as a table or a view.
        targetTableName=targetPhysicalTable.getFullNameQuotedAsNeeded(codeSegment);
        // add code for delete table
        genTableDelete(codeSegment,targetPhysicalTable);

        // add the code for the body of data step
        codeSegment.addSourceCode("data ").addSourceCode(targetTableName);
        
        // add target table options to the data step
        String targetOptions=targetPhysicalTable.getTableOptions(true);
        // Target options come right after the target name and before any view clause. For example:
        // "data lib.t", then the options line, then " / view=lib.t;".
        if (targetOptions.length()>0)
            codeSegment.indent().addSourceCode(targetOptions.trim())
                .addSourceCode(" \n").unIndent();
        
        // determine if the output data set is a view
        boolean createView=targetPhysicalTable.isView();
        // The view is named after the target itself, so the data step is stored as a view under
        // the target's name.
        if (createView) 
            codeSegment.addSourceCode(" / view=").addSourceCode(targetTableName);
        
        // add set statement
        codeSegment.addSourceCode(";\n").indent().addSourceCode("set ");
        // Datasets after the first start on a new line. For example, [a, b] yields "set a\n
        // b;".
        for (int i=0; i<datasetNames.size(); i++) {
            if (i>0)
                codeSegment.addSourceCode("\n    ");
            codeSegment.addSourceCode((String)datasetNames.get(i));
        }
        codeSegment.addSourceCode(";\n");
       cColumns=targetPhysicalTable.getColumns();

       liColumns=Arrays.asList(cColumns);
       // The KEEP statement limits output to the target's columns. If the target has no columns,
       // no KEEP is written and every column read from the sources is kept.
       String columnsAsText=codeSegment.makeColumnList(liColumns, " ", codeSegment.isQuoting());
       if (columnsAsText.length()>0)
           codeSegment.addSourceCode("keep ").addSourceCode(columnsAsText.toString())
                    .addSourceCode("; \n");

       codeSegment.unIndent();
       codeSegment.addSourceCode("run;\n\n");
       // The return code is captured right after the data step's run.
       codeSegment.genRCSetCall("&syserr"); 

       return codeSegment;
    }
    
    
    /**
     * Create conditionActionSet templates and put into list template 
     */
    protected void createConditionActionSetTemplates() 
    {
        // This is called from the constructor, so the id is registered before any templates are
        // loaded.
        getDefinedConditionActionSetUniqueIds().add("DIS_SETTABLENOEXIST");
    }

    /**
     * {@inheritDoc} A work table is added as data target and the condition
     * action set templates are loaded.
     */
    public void addDefaultSettings() throws MdException, RemoteException
    {
        // The work table target is added before the templates are loaded.
        addNewWorkTable();
        loadConditionActionSetTemplatesFromOMR();
    }
    /**
     * Add new work table as child. Table is created as a view.
     * @return the child table
     */
    public IWorkTable addNewWorkTable()
    {
        // Creating the work table and setting it to a view are undone as one step. The finally
        // block closes the compound undoable even when creation throws.
        startCompoundUndoable();
        try
        {
            IWorkTable tbl = super.addNewWorkTable();
            tbl.setView(true);
            return tbl;
        }
        finally
        {
            endCompoundUndoable();
        }
    }
    /**
     * Replace a target table with another and copy columns and mappings depending
     * on the parameter setting.
     * @param tblSource the table to be replaced
     * @param aNewTable the new table
     * @param mapColumnEquivalence map of equivalent columns
     */
    public void replaceTargetTable(ITable tblSource, ITable aNewTable,
                                   Map mapColumnEquivalence)
    {
        super.replaceTargetTable(tblSource, aNewTable, mapColumnEquivalence);
    }
    /**
     * {@inheritDoc}
     */
    protected boolean areExpressionsAllowed() 
    {
        // An append only copies columns, so mapping expressions are never allowed.
        return false;
    }
    /**
     * {@inheritDoc}
     */
    protected IColumn[] propagateColumnsImpl(IColumn[] aSourceColumns,
                                             ITable tblTarget,
                                             List lExcludedColumns,
                                             boolean bForward)
    {
        // Excluded source columns are skipped. A target column with the same name, compared with
        // the target's case rule, is reused. Otherwise a copy of the source column is added to the
        // target.
        IObjectFactory factory = getObjectFactory();
        IColumn colSource, colTarget;
        IColumn[] aTargetColumns;
        // These one-element arrays are reused for every addMapping call in the loop.
        IColumn[] aSource = new IColumn[1];
        IColumn[] aTarget = new IColumn[1];
        startCompoundUndoable();
        try
        {
            aTargetColumns = tblTarget.getColumns();
            List lNewTargetColumns = new ArrayList();
            boolean bCaseSensitive = tblTarget.isCaseSensitive();
            for (int iColumn = 0; iColumn < aSourceColumns.length; iColumn++)
            {
                colSource = aSourceColumns[iColumn];
                if (lExcludedColumns.contains(colSource))
                    continue;

                colTarget = findNameInColumns(colSource.getName(),
                                              aTargetColumns, bCaseSensitive);
                if (colTarget != null)
                {
                    if (bForward)
                    { //            forward mapping
                        // A forward source joins an existing one-to-one mapping only when its type
                        // matches and its length fits the target. For example, length 8 into 10
                        // joins, but 12 into 10 does not. Backward propagation leaves existing
                        // target columns untouched.
                        if (colSource.getType() == colTarget.getType() &&
                            colSource.getLength() <= colTarget.getLength())
                        { //    length of target greater than or equal to length of source so add to existing mapping
                            IMapping mapping = getOrdinaryMappingsForTargetColumn(colTarget);
                            if (mapping != null &&
                                mapping.getType().equals("ONETOONE") &&
                                !mapping.containsInSources(colSource))
                            {
                                mapping.addSource(colSource);
                            }
                        }
                    } //            end forward mapping
                } else
                {
                    //              create a column in the target table
                    colTarget = factory.createNewColumn(tblTarget.getID());
                    aSourceColumns[iColumn].deepCopy(colTarget);
                    tblTarget.addColumn(colTarget);
                    lNewTargetColumns.add(colTarget);


                    //              for backward mapping, add the new column to an existing
                    //              one to one mapping of the source column
                    if (!bForward)
                    {
                        // In backward propagation, colSource lies on the target side of the
                        // transform. The new column joins that column's one-to-one mapping as
                        // another source, and no separate mapping is added.
                        IMapping mapping = getOrdinaryMappingsForTargetColumn(colSource);
                        if (mapping != null && mapping.getType().equals("ONETOONE"))
                        {
                            mapping.addSource(colTarget);
                            continue;
                        }
                    }
                    //              create mapping in the direction of propagation
                    aSource[0] = colSource;
                    aTarget[0] = colTarget;
                    if (bForward)
                        addMapping(aSource, aTarget, "ONETOONE", null);
                    else
                        addMapping(aTarget, aSource, "ONETOONE", null);
                }
            }
            //        column order of the target table is left unchanged
            return (IColumn[])lNewTargetColumns.toArray(new IColumn[lNewTargetColumns.size()]);
        } finally
        {
            endCompoundUndoable();
        }
    }
    /**
     * Find the column with the given name.
     * @param sName name to look for
     * @param aColumns columns to search
     * @param bCaseSensitive true = compare column names case sensitive
     * @return column matching name or null if not found.
     */
    private IColumn findNameInColumns(String sName, IColumn[] aColumns,
                                      boolean bCaseSensitive)
    {
        boolean bEquals;
        String sColumnName;
        // The first matching column wins if names repeat.
        for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
        {
            sColumnName = aColumns[iColumn].getName();
            bEquals = bCaseSensitive ? sColumnName.equals(sName) :
                      sColumnName.equalsIgnoreCase(sName);
            if (bEquals)
                return aColumns[iColumn];
        }
        return null;
    }

    /**
     * Add new mappings for the give columns. Do not overwrite old mappings if
     * there already are any.
     */ 
    public void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules)
    {
        startCompoundUndoable();
        try
        {        
            IMapping mapping;
            IColumn src, tgt;
            String sExpression;
        
            // always one to one mappings (so selection of type unnecessary)
            IColumn[] aOneSource = new IColumn[1];
            IColumn[] aOneTarget = new IColumn[1];
            // Excluded target columns are skipped and never get a mapping from this call.
            List lExcludedTargetColumns = getListOfColumnsExcludedFromMapping();
        
            // excluded source columns are not mapped
            List lSources = new ArrayList(Arrays.asList(aSources));
            // Removing a source from this list after it is mapped keeps each source mapped to at
            // most one target.
            lSources.removeAll(getSourceColumnsExcludedFromMapping());
        
            // map at most one source column to each target column
            for (int iTarget = 0; iTarget < aTargets.length; iTarget++)
            {
                tgt = aTargets[iTarget];
                if (lExcludedTargetColumns.contains(tgt))
                    continue;
        
                mapping = findTargetMapping(tgt);
                boolean bBreak = false;
                for (int iSource = 0; iSource < lSources.size() && !bBreak; iSource++)
                {
                    src = (IColumn)lSources.get(iSource);
                    // Rules that carry an expression are skipped, since append mappings allow
                    // none. The first rule that matches without an expression decides.
                    for (int iRule = 0; iRule < aRules.length && !bBreak; iRule++)
                    {
                        //              check that rule matches columns
                        //              once a source is mapped, continue with the next target column
                        if (!aRules[iRule].canMap(src, tgt))
                            continue;
        
                        sExpression = aRules[iRule].getExpressionText();
                        if (sExpression != null && sExpression.length() != 0)
                            continue;
        
                        //              no expression, add mapping
                        if (mapping == null)
                        {
                            aOneSource[0] = src;
                            aOneTarget[0] = tgt;
                            mapping = addMapping(aOneSource, aOneTarget, "ONETOONE", null);
                        } else
                        {
                            // An existing mapping is extended rather than replaced, and a source
                            // it already contains is not added twice.
                            if (!mapping.containsInSources(src))
                                mapping.addSource(src);
                        }
        
                        bBreak = true;
                        // This removal inside the loop is safe because bBreak stops both loops
                        // right after it.
                        lSources.remove(src);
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
     * {@inheritDoc}
     */
    protected boolean isExpressionNeeded(IColumn[] aSources, IColumn[] aTargets)
    {
        // An expression is needed when there is no source, when there is not exactly one target,
        // or when any source type differs from the target type. Length differences never require
        // one.
        if (aSources.length == 0 || aTargets.length != 1)
            return true;
        for (int iSource = 0; iSource < aSources.length; iSource++)
        {
            if (aSources[iSource].getType() != aTargets[0].getType())
                return true;
        }
        return false;
    }
    /**
     * Create a new mapping or return an existing mapping from the model.
     * @param omr adapter used to get properties from OMR
     * @param mdoFM stored collection of the mapping  
     * @return the created mapping
     */
    protected IMapping createMapping(OMRAdapter omr, FeatureMap mdoFM) 
        throws MdException, RemoteException
    {
        IModel mdl = getModel();
        // An already-loaded object with this FQID is returned, so one metadata mapping never gets
        // two instances. Whatever is stored under that ID must be an AppendMapping.
        AppendMapping mapping = (AppendMapping)mdl.getObject(mdoFM.getFQID());
        if (mapping != null)
            return mapping;
        
        mapping = new AppendMapping(mdoFM.getFQID(), mdl);
        mapping.loadFromOMR(omr);
        return mapping;
    }
    /**
     * Return the feature map type to be stored with the mapping.
     * @return class
     */
    protected String getClassifierMapType()
    {
        return "Select";
    }
    /**
     * {@inheritDoc}
     */
    public IMapping createNewMapping()
    {
        return new AppendMapping(getModel().createIDForNewObject(getID()), getModel());
    }
    /**
     * Return the maximum number of data source tables this transformation can 
     * handle.
     * @return upper limit of data source tables
     */
    protected int getMaximumDataSourceCount()
    {
        // Any number of source tables can be appended.
        return Integer.MAX_VALUE;
    }

	public class AppendMapping extends BaseMapping
	{
	    /**
	     * Constructor for the mapping class
	     * @param sID identifier passed on to the super class. The ID is created by
	     * the model and must be unique within the model
	     * @param model model to store object represented by this instance
	     */
	    public AppendMapping(String sID, IModel model)
	    {
	        super(sID, model);
	        // Every append mapping is one-to-one with no expression.
	        setTypeImpl("ONETOONE");
            setExpressionAllowed(false);
	    }

	    public void setType(String sType)
	    {
	        // Types other than "ONETOONE" are rejected. A valid call stores nothing, because the
	        // constructor already set the type.
	        if (!"ONETOONE".equals(sType))
	            throw new IllegalArgumentException("Illegal type for append mapping: " + sType);
	    }

	    protected void loadTypeFromOMR(FeatureMap mdoFM) throws RemoteException
	    {
	        // Whatever type is stored in metadata, a loaded mapping is always one-to-one.
	        setTypeImpl("ONETOONE");
	    }
	    
        public boolean isComplete()
        {
            // Complete means at least one source, exactly one target, no expression and no type
            // mismatch.
            return isSourceAndTargetComplete() && getExpression() == null && !isExpressionNeeded();
        }
        
        protected boolean isExpressionNeeded()
        {
            if (!isSourceAndTargetComplete())
                return true;
            return AppendTransformModel.this.isExpressionNeeded(getSources(), getTargets());
        }
        
        protected boolean isSourceAndTargetComplete()
        {
            return getSourceCount() >= 1 && getTargetCount() == 1;
        }
        
        public List getReasonsIncomplete()
        {
            List lReasons = new ArrayList();
            if (getSourceCount() == 0)
                lReasons.add(RB.getStringResource("AppendTransformModel.AppendMapping.ReasonIncomplete.MissingSource.txt"));
            if (getTargetCount() > 1)
                lReasons.add(RB.getStringResource("AppendTransformModel.AppendMapping.ReasonIncomplete.TooManyTargets.txt"));
            if (getTargetCount() == 0)
                lReasons.add(RB.getStringResource("AppendTransformModel.AppendMapping.ReasonIncomplete.MissingTarget.txt"));

            if (getTargetCount() == 1)
            {
                IColumn[] aSources = getSources();
                IColumn[] aTargets = getTargets();
                // One type-mismatch reason is added per mismatched source, so the list can hold
                // duplicates.
                for (int iSource = 0; iSource < aSources.length; iSource++)
                {
                    if (aSources[iSource].getType() != aTargets[0].getType())
                        lReasons.add(RB.getStringResource("AppendTransformModel.AppendMapping.ReasonIncomplete.TypeMismatch.txt"));
                }
                
            }
            return lReasons;
        }
        
        public String getWarning()
        {
            if (getTargetCount() == 1)
            {
                IColumn[] aSources = getSources();
                IColumn[] aTargets = getTargets();
                // The first source with any problem decides the warning. A type mismatch on that
                // source takes precedence over its length. For example, a source of length 12 into
                // a target of length 10 warns that the target is too short. A later source is
                // never checked once an earlier one triggers a warning.
                for (int iSource = 0; iSource < aSources.length; iSource++)
                {
                    if (aSources[iSource].getType() != aTargets[0].getType())
                        return RB.getStringResource("AppendTransformModel.AppendMapping.Warning.TypeMismatch.txt");
                    else if (aSources[iSource].getLength() > aTargets[0].getLength())
                        return RB.getStringResource("AppendTransformModel.AppendMapping.Warning.TargetTooShort.txt");
                }
            }
            return null;
        }
	}
}
