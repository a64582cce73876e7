/*
 * Models a transform step that runs a selected mining result's program inside a generated job. The
 * chosen IMiningResult is held in one field. It is persisted as the only source specification of
 * the step's classifier map, and it is restored by scanning those specifications on load.
 * getGeneratedCode either appends the stored program as is, or builds a data step. That data step
 * can add a mapping step first, keeps the target's columns, fills the generated date, datetime and
 * model-key columns, and then appends the program. createGeneratedColumnsTable builds the table
 * whose column descriptions drive those generated assignments. Mining-result changes can be undone
 * through an inner undoable edit.
 */
package com.ralnoro.etl.models.job.transforms.miningresults.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.miningresults.IMiningResult;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Describes a Mining Results transform.
 */
public class MiningResultsTransformModel extends AbstractDataTransform
{

    /**
     * The same string serves as transform class, transform role and the public type ID.
     */
    private final static String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.MiningResults";

    private final static String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.visuals.MiningResults";

    private final static String ARM_DISPLAY_NAME = "MiningResults";

    /**
     * These descriptions tag the generated columns. createGeneratedColumnsTable writes them, and
     * getGeneratedCode matches them exactly to decide which assignment to emit.
     */
    private static final String GEN_MODEL_KEY = "Generated ModelKey Column";

    private static final String GEN_DATE_TIME = "Generated DateTime Column";

    private static final String GEN_DATE = "Generated Date Column";

    /**
     * Event name that setMiningResult fires after each assignment.
     */
    public static final String
    MINING_RESULT_CHANGED = "MiningResultTransformModel:MiningResultChanged";

    private static final String MiningResults_OPTIONS = "MiningResults";

    /**
     * Written as the classifier map's transform role on every save.
     */
    private static final String CM_NAME = "MiningResults";

    private IMiningResult m_oMiningResult;

    /**
     * Set by createGeneratedColumnsTable. It is queued for deletion on the next save that runs.
     */
    private IPhysicalTable m_generatedTable;

    public MiningResultsTransformModel( String sID, IModel model )
    {
        super( sID, model );
    }

    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    protected String getDefaultName()
    {
        return RB.getStringResource( "MiningResultsTransformModel.Name.txt" );
    }

    public String getDisplayType()
    {
        return RB.getStringResource( "MiningResultsTransformModel.DisplayType.txt" );
    }

    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }

    /**
     * Adds a new work table
     */
    public void addDefaultSettings()
    {
        addNewWorkTable();
    }

    public boolean isChanged()
    {
        return super.isChanged();
    }

    /**
     * Reports the mining result's input table as the only target table. The result is empty when
     * no mining result is set or it has no input table.
     */
    public ITable[] getTargetTables()
    {
        if(m_oMiningResult == null){
            return new ITable[0];
        }
        ITable miningTable = m_oMiningResult.getInputTable();
        if(miningTable != null){
            return new ITable[]
            { miningTable };
        }
        return new ITable[0];
    }

    /**
     * A step without a selected mining result is incomplete. getReasonsIncomplete reports this
     * with a matching message.
     */
    public boolean isComplete()
    {
        return super.isComplete() && getMiningResult() != null;
    }

    public List getReasonsIncomplete()
    {
        List lReasons = super.getReasonsIncomplete();

        if ( this.getMiningResult() == null )
        {
            lReasons.add( RB.getStringResource( "MiningResultsTransformModel.ReasonIncomplete.NoMiningResultSelected.txt" ) );
        }

        return lReasons;
    }

    /**
     * Does nothing unless the model is marked changed. The generated columns table is queued for
     * deletion before the base save runs, so that save can process the queue.
     */
    public void saveToOMR( OMRAdapter omr ) throws MdException, RemoteException
    {
        if ( !isChanged() )
            return;
        if(m_generatedTable != null){
            getDeletedObjects().add(m_generatedTable);
        }
        
        super.saveToOMR( omr );

        ClassifierMap mdoCM = getClassifierMapObject( omr );

        mdoCM.setTransformRole( CM_NAME );

        // The source specifications are rebuilt from scratch, so they hold the current mining
        // result or nothing at all.
        List lSourceSpecifications = mdoCM.getSourceSpecifications();
        lSourceSpecifications.clear();
                
        if ( m_oMiningResult != null )
        {
            // The mining result is saved before its repository object is acquired and linked.
            m_oMiningResult.saveToOMR( omr );

            MiningResult mdoResult = (MiningResult) omr.acquireOMRObject( m_oMiningResult );
            lSourceSpecifications.add( mdoResult );

        }

        setChanged( false );
    }

    /**
     * Scans the classifier map's source specifications for MiningResult objects. Each one found is
     * acquired and loaded, so if there are several, the last one wins. If none is found, the
     * current mining result stays as it was.
     */
    public void loadFromOMR( OMRAdapter omr ) throws MdException, RemoteException
    {
        super.loadFromOMR( omr );

        ClassifierMap mdoCM = getClassifierMapObject( omr );

        AssociationList lSourceSpecs = mdoCM.getSourceSpecifications();
        for ( int iSource = 0; iSource < lSourceSpecs.size(); iSource++ )
        {
            if ( lSourceSpecs.get( iSource ) instanceof MiningResult)
            {
                m_oMiningResult = (IMiningResult) omr.acquireObject( (Root) lSourceSpecs.get( iSource ) );
                m_oMiningResult.loadFromOMR( omr );
            }
        }        

        setChanged( false );
    }

    /**
     * Searches for a column with the exact same name, type and length
     * in the given column list. Once found, the column is returned.
     * @param lColumns The list of columns to search for the column.
     * @param oColumn The column to find.
     * @return The column if it was found, null if not.
     */
    private IColumn findColumnInList( List lColumns, IColumn oColumn )
    {
        // Column names are compared with getColumnName(false). The scan follows list order and
        // returns the first match, so a duplicate later in the list is never returned.
        int nColumns = lColumns.size();
        for ( int iColumn = 0;
                  iColumn < nColumns;
                  iColumn ++ )
        {
            IColumn oRequiredColumn = (IColumn) lColumns.get( iColumn );

            if ( oColumn.getColumnName(false).equals( oRequiredColumn.getColumnName(false)) &&
                  ( oColumn.getType() == oRequiredColumn.getType()) &&
                  ( oColumn.getLength() == oRequiredColumn.getLength()) )
                return oRequiredColumn;
        }
        
        return null;
    }

    /**
     * Returns the segment without step code when no mining result is set. Otherwise it emits
     * either the stored program or a generated data step, and then sets the step return code from
     * &syserr.
     */
    protected ICodeSegment getGeneratedCode( ICodeSegment codeSegment )
      throws CodegenException,
      MdException,
      RemoteException,
      BadServerDefinitionException,
      BadLibraryDefinitionException,
      ServerException
    {
      super.getGeneratedCode( codeSegment );

      // Need a mining result to work
      if ( getMiningResult() == null )
        return codeSegment;
      
        // For a "SAS Program" type, in any case, the stored text is appended unchanged. No mapping
        // or data step is built in this branch.
        if(getMiningResult().getSourceCodeType().equalsIgnoreCase("SAS Program")){
            // append the code that we have
            if(getMiningResult().getSourceCode() != null){
                codeSegment.addSourceCode(getMiningResult().getSourceCode());
            }
        }else{
            // Only the first data source and the first data target are used.
            IPhysicalTable source = (IPhysicalTable) getDataSources()[0];
            IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
            
            String sourceCode = null;
            
            ITable mappingTarget = null;
            IMiningResult miningResult = getMiningResult();            
            mappingTarget = miningResult.getInputTable();
            sourceCode = miningResult.getSourceCode();
            
            // Calculate columns to keep for the mapping.
            //
            List lMapSourceColumns = new ArrayList();
            
            IColumn[] aSourceColumns = source.getColumns();

            List lTargetColumns = new ArrayList();
            lTargetColumns.addAll( Arrays.asList( target.getColumns() ));
                        
            List lRequiredSourceColumns = new ArrayList();
            if ( mappingTarget != null )
                lRequiredSourceColumns.addAll( Arrays.asList(mappingTarget.getColumns()));
            		  
            // Collects source columns that appear in the target but not in the mining result's
            // input table. For example, with source A,B,C, target A,B and input table A, only the
            // target's B is added. This list goes to the mapping step.
            for ( int iSourceColumn = 0;
                  iSourceColumn < source.getColumnCount();
                  iSourceColumn++ ) 
            {
                IColumn sourceColumn = aSourceColumns[iSourceColumn];
                IColumn oTargetColumn = findColumnInList( lTargetColumns, sourceColumn );

                if ( oTargetColumn != null )
                {
                    IColumn oRequiredColumn = findColumnInList( lRequiredSourceColumns, sourceColumn );

                    if ( oRequiredColumn == null )
                        lMapSourceColumns.add(oTargetColumn);
                }
            }    
            
            // If the current column scheme does not match
            //  then we need to create a SQL mapping step between the two tables
            //
            boolean bMappingNeeded = false;
            String mappingStepOutputName = "";
            // The mapping check runs only when there is an input table to map to.
            if(source != null && mappingTarget != null){
            	bMappingNeeded = isMappingNeeded( codeSegment.isQuoting(), source, mappingTarget, null, true );
            }
            // When the source layout differs from the input table, a mapping step writes to a
            // unique work table, reading from &SYSLAST.
            if(bMappingNeeded){        	
                // Need a temporary table as the mapping target
                mappingStepOutputName = codeSegment.getUniqueWorkTableName(true,0);
                
                getOrdinaryMappingCode( codeSegment,
                                        source,
                                        mappingTarget,
                                        mappingStepOutputName,
                                        "&SYSLAST",
                                        source.getTableOptions(),
                                        null, true, true, true,
                                        (IColumn[]) lMapSourceColumns.toArray( new IColumn[lMapSourceColumns.size()] ), 
                                        null,false,
                                        null, null, null );
                
            }   
            
            // Start building the SAS program code
            //
            IColumn[] columns = target.getColumns();
            // The keep list covers every target column, including the generated ones.
            String keepColumns = codeSegment.makeColumnList(columns,"   ",codeSegment.isQuoting()," ");
            
            StringBuffer extraColumnsList = new StringBuffer();
            // Builds assignments from column descriptions. For example, a ModelKey column of
            // length 32 yields "length ModelKey $32;" followed by the quoted model key. Date and
            // DateTime columns get date() and datetime().
            for(int iColumn = 0;iColumn<columns.length;iColumn++){
                IColumn column = (IColumn)columns[iColumn];
                String colName = column.getName();
                String colDesc = column.getDescription();
                if(colDesc.equals(GEN_MODEL_KEY)){
                    extraColumnsList.append("length ").append(colName).append(" $").append(Integer.toString(column.getLength())).append(";\n");
                    extraColumnsList.append(colName).append(" = \"").append(miningResult.getModelKey()).append("\";\n");
                }else if (colDesc.equals(GEN_DATE_TIME)){
                    extraColumnsList.append(colName).append(" = ").append("datetime();\n");
                }else if (colDesc.equals(GEN_DATE)){
                    extraColumnsList.append(colName).append(" = ").append("date();\n");
                }
            }
            
            // Deletes any existing target before the data statement recreates it.
            this.genTableDelete( codeSegment, target );
            codeSegment.addSourceCode( "data " ).addSourceCode( target.getFullNameQuotedAsNeeded( codeSegment ) )
            .addSourceCode( "\n" ).addSourceCode( "        (keep = ").addSourceCode( keepColumns );
            if ( target.getTableOptions().length() > 0 )
            {            
                codeSegment.addSourceCode( "\n" ).addSourceCode( "         " ).addSourceCode( target.getTableOptions() );
            }
            codeSegment.addSourceCode( ") \n" );
            // For a view target, the view option names the target itself.
            if ( target.isView() )
            {
                codeSegment.addSourceCode( "    / view = " ).addSourceCode( target.getFullNameQuotedAsNeeded( codeSegment ) );
            }
            codeSegment.addSourceCode( "; \n\n" ).indent();
                        
            // Reads &SYSLAST, which is the mapping step's output when a mapping ran, and the
            // previous step's output otherwise.
            codeSegment.addSourceCode("set &SYSLAST");
            if(source.getTableOptions().length() > 0)
            	codeSegment.addSourceCode(" ").addSourceCode(source.getTableOptions( true ));
            codeSegment.addSourceCode("; \n\n");
            codeSegment.addSourceCode(extraColumnsList.toString()).addSourceCode("\n");
            if(miningResult.getSourceCode() != null)
            	codeSegment.addSourceCode(miningResult.getSourceCode());
            codeSegment.unIndent().addSourceCode("\n").addSourceCode("run; \n\n");
            // The mapping work table is deleted only for a table target. A view would still read
            // from it.
            if(bMappingNeeded && !target.isView())
                codeSegment.genTableDelete( mappingStepOutputName );
        }
      // Set the return code of this step
      codeSegment.genRCSetCall( "&syserr" );

      return codeSegment;
    }


    /**
     * Returns the mining result used by this transformation model.
     */
    public IMiningResult getMiningResult()
    {
    	return m_oMiningResult;
    }

    /**
     * Sets the mining result used by this transformation model.
     * @param miningResult mining result used by this transformation model.
     */
    public void setMiningResult( IMiningResult miningResult)
    {
      // The undo edit is built before the assignment, so it captures the previous result. The
      // change event fires even when undo is off.
      if ( isUndoSupported())
        undoableEditHappened( new ChangeMiningResultUndoable( miningResult ));
      m_oMiningResult = miningResult;
      fireModelChangedEvent( MINING_RESULT_CHANGED, this );
    }

    public void replaceTargetTable( ITable oldTable, ITable newTable, Map columnsMap )
    {
      // Groups the removal and the addition into one undo step. The finally block closes the group
      // even if either call throws.
      startCompoundUndoable();
      try
      {
        removeDataTarget( oldTable );
        addDataTarget( newTable );
      }
      finally
      {
        endCompoundUndoable();
      }
    }

    /**
     * Builds an in-memory table with Date, DateTime and ModelKey columns, each tagged by its GEN_
     * description, and stores it in m_generatedTable. The sModelKey argument is not read.
     */
    public ITable createGeneratedColumnsTable(String sModelKey){
    	
	  	ITable oTable = (ITable)getModel().getObjectFactory().createNewPhysicalTable( getID() );
	  	oTable.setName("Generated Columns");
	  	
	  	IColumn oDate = getModel().getObjectFactory().createNewColumn( getID() );
	  	oDate.setLength(8);
	  	oDate.setName("Date");
	  	oDate.setDescription(GEN_DATE);
	  	oDate.setType(1);
	  	oDate.setFormat("MMDDYY10.");
	  	
	  	// DateTime
	  	IColumn oDateTime = getModel().getObjectFactory().createNewColumn( getID() );
	  	oDateTime.setLength(8);
	  	oDateTime.setName("DateTime");
	  	oDateTime.setDescription(GEN_DATE_TIME);
	  	oDateTime.setType(1);
	  	oDateTime.setFormat("DATETIME20.");
	  	
	  	// ModelKey 
	  	IColumn oModelKey = getModel().getObjectFactory().createNewColumn( getID() );
	  	oModelKey.setLength(32);
	  	oModelKey.setName("ModelKey");
	  	oModelKey.setDescription(GEN_MODEL_KEY);
	  	oModelKey.setType(0);
	  	oModelKey.setFormat("$32.");
	  	
	  	oTable.addColumn(oDate);
	  	oTable.addColumn(oDateTime);
	  	oTable.addColumn(oModelKey);
	  	
	  	m_generatedTable = (IPhysicalTable)oTable;
	  	
	  	return oTable;
    }
    
    private class ChangeMiningResultUndoable extends AbstractUndoableEdit
    {
      private IMiningResult m_oldMiningResult, m_newMiningResult;

      /**
       * Must run before the field is reassigned, because getMiningResult supplies the old value.
       */
      public ChangeMiningResultUndoable( IMiningResult miningResult )
      {
        m_oldMiningResult = MiningResultsTransformModel.this.getMiningResult();
        m_newMiningResult = miningResult;
      }

      /**
       * Undo and redo apply the stored value through setMiningResult, so the change event fires
       * again.
       */
      public void undo()
      {
        super.undo();
        MiningResultsTransformModel.this.setMiningResult( m_oldMiningResult );
      }

      public void redo()
      {
        super.redo();
        MiningResultsTransformModel.this.setMiningResult( m_newMiningResult );
      }

      /**
       * Drops both references once the edit can no longer be undone or redone.
       */
      public void die()
      {
        m_newMiningResult = null;
        m_oldMiningResult = null;
      }

    }

}
