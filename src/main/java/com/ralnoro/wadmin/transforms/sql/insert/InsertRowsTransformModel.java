/*
 * Models an insert-rows SQL transform on top of SQLJoinTransformModel. It adds a bulk-load flag
 * and a bulk-load options string, stores both as OMR options, and generates a macro that runs a
 * PROC SQL insert of the join query's results into the first target table. The inner prompt model
 * keeps the options panel and the model in step in both directions: model events go through
 * cSetOperatorsModelChangeListener into setOptionValue, and panel edits go through
 * SetInsertRowsTransformValueChangedListener back into the setters. The setters record undoable
 * edits and fire change events, and they keep bulk load and pass-through from both being on.
 * updateMapping moves a source column between target-column mappings inside one compound undoable
 * edit.
 */
package com.ralnoro.wadmin.transforms.sql.insert;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.WAdminResource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class InsertRowsTransformModel extends SQLJoinTransformModel 
{

	/**
	 * The class string and the role string are identical; getTransformClass, getTransformRole and
	 * the static getTransformTypeID return them.
	 */
	public static final String TRANSFORMATION_CLASS    = "com.ralnoro.wadmin.transforms.sql.insert.InsertRows";
	
	public static final String TRANSFORMATION_ROLE     = "com.ralnoro.wadmin.transforms.sql.insert.InsertRows";
	
	/**
	 * Written to the classifier map by saveToOMR, separately from the role string above.
	 */
	public static final String TRANSFORMATION_ROLE_NAME= "SQL Insert Rows";
	
	/**
	 * Fixed name returned by getAbsoluteName, while the display type and default name come from
	 * the resource bundle.
	 */
	private static final String ARM_DISPLAY_NAME        = "SQLInsertRows"; 
 
	// Property Constants.
	private static final String PROPERTY_NAME_BULKLOAD = "BULKLOAD";
	/**
	 * These keys serve as both the OMR option names and the prompt option names, so one key ties
	 * the stored value, the panel field and both listeners together.
	 */
	private static final String PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS = "BULKLOAD_OPTIONS";

    public static final String   InsertRows_COLUMN_MAP_CHANGED = "InsertRowsTransform:ColumnMapChanged";
    public static final String   SELECT_SQL_CHANGED            = "InsertRowsTransform:SelectSqlChanged";
    
    
    /**
     * Fired by setBulkLoad and setBulkLoadOptions; the model listener matches on them to refresh
     * the matching prompt.
     */
    protected static final String BULK_LOAD_CHANGED         = "SQLInsertRowsTransformModel:BulkLoadChanged"; 
    protected static final String BULK_LOAD_OPTIONS_CHANGED = "SQLInsertRowsTransformModel:BulkLoadOptionssChanged";
    /**
     * Fired by updateMapping with a three-element payload, and with a null payload by
     * ChangeMappingUndoable; IGNORE_MAPPING_EVENT is fired only when the closing mapping marker is
     * undone.
     */
    public static final String COLUMN_MAPPING_CHANGED   = "SQLInsertRowsTransformModel:ColumnMappingChanged";
    public static final String IGNORE_MAPPING_EVENT     = "SQLInsertRowsTransformModel:IgnoreMappingEvent";
    
    
	/**
	 * Starts false and is replaced by loadFromOMR. Because setBulkLoad and setPassThru clear each
	 * other, it is not left true while pass-through is on.
	 */
	private boolean m_bBulkLoad = false;
	
	/**
	 * Starts as an empty string rather than null, because setBulkLoadOptions calls equals on the
	 * current value.
	 */
	private String m_sBulkLoadOptions = "";
	
		
	/**
	 * Bundle that supplies the display type and default name.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(InsertRowsTransformPlugin.class);
	
     public InsertRowsTransformModel(String id, IModel model) 
     {
           super(id, model);
         
           //If it is a new insert rows transform,
           //set SQL join plugin as Generate Index On Target Table = false
           if (isNew()) 
           {
               setGenerateIndexesOnTargetTables(false);
           }
     }
	
	
	/*--------------------------------- 
		Overrides from TransformModel
	---------------------------------*/ 


	   
	    protected String getTransformClass()
	    {
	        return TRANSFORMATION_CLASS;
	    }   
	    
	    protected String getTransformRole()
	    {
	        return TRANSFORMATION_ROLE;
	    }
	    
	    public String getAbsoluteName()
	    {
	        return ARM_DISPLAY_NAME;
	    }
	    
	    public static String getTransformTypeID(){
	        return TRANSFORMATION_CLASS;
	    }
	    
	    public String getDisplayType() 
	    {
	        // The display type and the default name use the same bundle key, so a new transform is
	        // named after its type label.
	        return bundle.getString("InsertRows.Name.txt");
	    }    

	    protected String getDefaultName() 
	    {
	        return bundle.getString("InsertRows.Name.txt");
	    }
	    
	    public void addDefaultSettings() 
	    	    throws MdException, RemoteException
	    {
	    	// Adds an input, then a work table, then loads the condition/action templates, in that
	    	// order.
	    	addInput();
	        addNewWorkTable();
	        loadConditionActionSetTemplatesFromOMR(); 
	    }
	   
    public String getSelectSql()
    {
        String sql = null;
        try
        {
            // The query text is rendered with pass-through only when pass-through is both enabled
            // and selected. If getText throws, the trace is printed and null is returned.
            sql = m_query.getText(null, isQuotingNeeded(), isPassThruEnabled() && isPassThru());
        }
        catch (Exception e)
        {
            // TODO: Handle the exceptions.
            e.printStackTrace();
        }
        return sql;
    }
		
	/*--------------------------------- 
	IModelObjectStorable
	 ---------------------------------*/
	/**
	 * Saves this model to OMR.
	 * @param omr the OMRAdapter in which this model will be saved
	 * @throws MdException a Metadata error, such as a duplicate name, has
	 * occured
	 * @throws RemoteException if an error occurs in a remote process
	 */
	public void saveToOMR(OMRAdapter omr)
		throws MdException, RemoteException 
	{
		// Returns early when nothing has changed. The setChanged(false) at the end makes a second
		// save with no edits in between do nothing.
		if (!isChanged())
			return;
		
		// The base join settings are saved first. Then the role name goes onto the classifier map,
		// and the two bulk-load options are written under the shared keys.
		super.saveToOMR(omr);
		//Save the transform role
        ClassifierMap mdoCM = getClassifierMapObject(omr);
        mdoCM.setTransformRole(TRANSFORMATION_ROLE_NAME);
		
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_BULKLOAD, isBulkload());

		saveStringOptionToOMR(omr, PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, getBulkLoadOptions());
		
	    setChanged(false);
	}    	
	
	// Check if this table can be used as a target table
	public boolean isValidAsTargetTable(IDataObject target) 
	{
		// Any IPhysicalTable is accepted, and that includes views, because getGeneratedCode checks
		// isView on the target.
		if(target instanceof IPhysicalTable ) 
			return true;
		else
			return false;
	}
	
	// Check if this table can be used as a source table
	public boolean isValidAsSourceTable(IDataObject source) 
	{
		if(source instanceof IPhysicalTable ) 
            return true;
        else
            return false;
	}	

	/*--------------------------------- 
		ICodeGeneration methods
	---------------------------------*/ 
	/**
	 * Generates the code that inserts the query results into the target table.
	 * @param  codeSeg    code segment
	 * @param  validCode  if TRUE, generate code to validate user input
	 * @return code segment with generated code
	 * @throws CodegenException       problem generating code
	 * @throws MdException            problem retrieving object from OMR
	 * @throws RemoteException        network or workspace server error
	 * @throws ServerException        server error
	 * @throws BadLibraryDefinitionException invalid library definition
	 * @throws BadServerDefinitionException  invalid server definition
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment codeSeg, boolean validCode) 
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException 
	{
	    // The base-class code is emitted first. Everything from here to %mend forms the macro
	    // body, and the macro is invoked just after its definition.
	    getSuperGeneratedCode(codeSeg, validCode);

		codeSeg.addSourceCode("%macro etls_sql_insert_rows;");
		codeSeg.indent();
		codeSeg.newLine(2);

		// In debug mode, the current sastrace, fullstimer and sql_ip_trace settings are captured
		// into macro variables so they can be restored after the quit.
		if (isDebug()) 
		{
			codeSeg.addCommentLine("Option Debug=YES - set debug options");				
			codeSeg.addSourceCode("%let etls_sasTrace = %sysfunc(getoption(sastrace));"); 
			codeSeg.newLine();
			codeSeg.addSourceCode("%let etls_fullSTimer = %sysfunc(getoption(fullstimer));"); 
			codeSeg.newLine();
			codeSeg.addSourceCode("%let etls_sqlIpTrace = %sysfunc(getoption(sql_ip_trace));");
			codeSeg.newLine();
			codeSeg.genDebugOptionCode();
		}
		
		// Parallel join counts as set unless its value is "systemdefault" in any case. SPDS
		// options exist if debug is on, parallel join is set, or any of the three text options is
		// non-empty. Example: debug off, "systemdefault", empty SPDS options, inobs "10" gives
		// true.
		boolean isSPDSParallelJoin = !"systemdefault".equalsIgnoreCase(getSPDSParallelJoin());
		boolean hasSPDSOptions = (isDebug() ||
								  isSPDSParallelJoin ||
								  !"".equals(getSPDSOptions()) ||
								  !"".equals(getMaxInputRows()) ||
								  !"".equals(getMaxOutputRows()));
		
		// For a real run of a non-pass-through SPDS query, the options go into the spdssqlr macro
		// variable. Example: debug on and inobs "10" emit "%let spdssqlr =  _method inobs = 10;".
		// Validation runs skip this block entirely.
		if (!validCode) {
			if ( !(isPassThru() && isPassThruEnabled()) && isSPDSQuery() && hasSPDSOptions ) {
				codeSeg.addSourceCode("%let spdssqlr = ");
				if (isDebug()){ 
					codeSeg.addSourceCode(" _method");					
				}
				if (isSPDSParallelJoin){
					codeSeg.addSourceCode(" ");				
					codeSeg.addSourceCode(getSPDSParallelJoin());
				}
				if (!"".equals(getMaxInputRows())){
					codeSeg.addSourceCode(" inobs = ");
					codeSeg.addSourceCode(getMaxInputRows());
				}
				if (!"".equals(getMaxOutputRows())){
					codeSeg.addSourceCode(" outobs = ");
					codeSeg.addSourceCode(getMaxOutputRows());
				}
				if (!"".equals(getSPDSOptions())){
					codeSeg.newLine();
					codeSeg.indent();
					codeSeg.addSourceCode(getSPDSOptions());
					codeSeg.newLine();
					codeSeg.unIndent();
				}
				codeSeg.addSourceCode(";");
				codeSeg.newLine(2);
			}else if ( !(isPassThru() && isPassThruEnabled()) && isSPDSQuery() && !hasSPDSOptions ){
				codeSeg.addSourceCode("%let spdssqlr = ;");
				codeSeg.newLine(2);
			}
		}
	    
	    /*--------------------------------------------------   
	        Generate Code:  Create Target Table DDL
	    --------------------------------------------------*/
	    
		//Set Target Table
		IColumn[] columns;
		// Requires at least one data target, and the first must be an IPhysicalTable, matching
		// isValidAsTargetTable; only this first target is used.
		IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
        
	    // Emits the table-existence code and then the target's create code through its DBMS type,
	    // before the insert step starts.
	    targetTable.genTableExist(codeSeg);
		targetTable.getDBMSType().create(codeSeg, targetTable, true, true, true, true, null, this);
		
		codeSeg.addSectionComment("Insert rows into target table");
		// Builds the PROC SQL statement: "noexec" when only validating, "_method" in debug mode,
		// then each non-blank option on its own indented line. Example: validCode true with inobs
		// "100" gives "proc sql noexec", a line "inobs = 100", then ";".
		codeSeg.addSourceCode("proc sql");
		if (validCode) 
			codeSeg.addSourceCode(" noexec");
		if (isDebug()) 
			codeSeg.addSourceCode(" _method");
		
		if (!"".equals(getMaxInputRows().trim())) {
			codeSeg.newLine();			
			codeSeg.indent();
			codeSeg.addSourceCode("inobs = ");
			codeSeg.addSourceCode(getMaxInputRows());
			codeSeg.unIndent();
		}
		if (!"".equals(getMaxOutputRows().trim())) {
			codeSeg.newLine();
			codeSeg.indent();
			codeSeg.addSourceCode("outobs = ");
			codeSeg.addSourceCode(getMaxOutputRows());
			codeSeg.unIndent();
		}
		if (!"".equals(getBufferSize().trim())) {
			codeSeg.newLine();
			codeSeg.indent();
			codeSeg.addSourceCode("buffersize = ");
			codeSeg.addSourceCode(getBufferSize());
			codeSeg.unIndent();
		}
		// The threads value is written as-is, and only when it is not "systemdefault".
		if (!"systemdefault".equalsIgnoreCase(getThreads())) {
			codeSeg.newLine();
			codeSeg.indent();
			codeSeg.addSourceCode(getThreads());
			codeSeg.unIndent();
		}
		if (getSQLOptions().trim().length() > 0) {
			codeSeg.newLine();
			codeSeg.indent();
			codeSeg.addSourceCode(getSQLOptions());
			codeSeg.unIndent();
		}
	
		// Ends the PROC SQL statement. The statements that follow are indented until the unIndent
		// before quit.
		codeSeg.addSourceCode(";");
		codeSeg.newLine();
		codeSeg.indent();
		
		/*------------------------------------------    
			Generate Code for PassThru Connection
		------------------------------------------*/
		
		if (isPassThru() && isPassThruEnabled()) 
		{
			// Pass-through takes effect only when both isPassThru and isPassThruEnabled are true.
			// The connection is opened through the target table's DBMS type.
			targetTable.getDBMSType().genConnect(codeSeg, targetTable);	
		}
		/*--------------------------------------------------   
			Generate Reset Code for Source Table			
		--------------------------------------------------*/
	    
		//Set Source Table
		IPhysicalTable sourceTable = (IPhysicalTable)getDataSources()[0];
		// Under pass-through, the SPDS settings cannot go through spdssqlr. They are sent instead
		// as a "reset" statement inside an execute block on the source table's connection, one
		// option per line.
		if ( sourceTable != null 
				&& isPassThru() && isPassThruEnabled() 
				&& isSPDSQuery() 
				&& hasSPDSOptions ) // set SPDS options for source table view
		{
			sourceTable.getDBMSType().genExecuteBegin(codeSeg, sourceTable, "");
			codeSeg.addSourceCode("reset");
			codeSeg.newLine();
			codeSeg.indent();
			if (isDebug()){ 
				codeSeg.addSourceCode(" _method");
				codeSeg.newLine();
			}
			if (isSPDSParallelJoin){
				codeSeg.addSourceCode(" ");				
				codeSeg.addSourceCode(getSPDSParallelJoin());
				codeSeg.newLine();
			}
			if (!"".equals(getMaxInputRows())){
				codeSeg.addSourceCode(" inobs = ");
				codeSeg.addSourceCode(getMaxInputRows());
				codeSeg.newLine();
			}
			if (!"".equals(getMaxOutputRows())){
				codeSeg.addSourceCode(" outobs = ");
				codeSeg.addSourceCode(getMaxOutputRows());
				codeSeg.newLine();
			}
			if (!"".equals(getSPDSOptions())){
				codeSeg.addSourceCode(" ");				
				codeSeg.addSourceCode(getSPDSOptions());
				codeSeg.newLine();
			}
			codeSeg.unIndent();
			sourceTable.getDBMSType().genExecuteEnd(codeSeg, sourceTable, "");
		}
		
		/*------------------------------------------    
			Generate Code for PassThru Target Table
		------------------------------------------*/
		
		if (isPassThru() && isPassThruEnabled()) 
		{
			// Opens the execute block that carries the insert to the DBMS. It is closed, committed
			// and disconnected after the SELECT clause.
			targetTable.getDBMSType().genExecuteBegin(codeSeg, targetTable, "");	
		}
		
		
		/*--------------------------------------------------   
	        Generate Code:  INSERT INTO clause
	    --------------------------------------------------*/
		StringBuffer sbTargetColumns = new StringBuffer();
		
		if (targetTable != null)
		{
			columns = targetTable.getColumns();
			for (int i = 0; i < columns.length; i++)
			{
				String columnName = columns[i].getName();
				if(codeSeg.isQuoting()) 
					columnName = DBMSNamesUtil.getQuotedName(columnName, targetTable, codeSeg.isQuoting(), isPassThru() && isTargetPassThruEnabled() );
				
				if (sbTargetColumns.length() > 0)
				{
				    sbTargetColumns.append(", ");
				}
				
				sbTargetColumns.append(columnName);
			}			
		}
		
		String targetTableName = null;
		// A validation run inserts into a unique work table name under the target's libref rather
		// than the target's real name. A real run uses the full name, quoted as needed.
		if (validCode) {
			targetTableName = targetTable.getLibref(codeSeg.getCurrentServer()) +"." +codeSeg.getUniqueWorkTableName();
		}else {
			targetTableName = targetTable.getFullNameQuotedAsNeeded(codeSeg,isPassThru() && isTargetPassThruEnabled());
		}
         
		codeSeg.addSourceCode("insert into " + targetTableName);

		// For a bulk load into a non-view table, the table name is followed by parenthesised
		// options instead of the column list: "bulkload = yes", plus "bl_options = X" when the
		// trimmed options are X. Otherwise the column list from above follows.
		if (!targetTable.isView() && isBulkload()) {
			codeSeg.newLine();
			codeSeg.addSourceCode("(");
			
			codeSeg.indent();
			codeSeg.newLine();
			codeSeg.addSourceCode("bulkload = yes");
			if (getBulkLoadOptions().trim().length() > 0) {
				codeSeg.newLine();
				codeSeg.addSourceCode("bl_options = " +getBulkLoadOptions().trim());
			}
			codeSeg.newLine();
			codeSeg.unIndent();			
			codeSeg.addSourceCode(")");
		}else {
			codeSeg.addSourceCode(" (" + sbTargetColumns.toString() + ")");
		}  

		codeSeg.newLine();       
		/*--------------------------------------------------   
	        Generate Code:  SELECT Clause
	    --------------------------------------------------*/
	    
        getQuery().getGeneratedCode(codeSeg,isPassThru() && isPassThruEnabled());

		/*--------------------------------------------------   
	        Generate Code for PassThru Target Table
	    --------------------------------------------------*/
        
        if (isPassThru() && isPassThruEnabled()) 
		{
			targetTable.getDBMSType().genExecuteEnd(codeSeg, targetTable, "");
			targetTable.getDBMSType().genExecuteCommit(codeSeg, targetTable,"");	

			/*------------------------------------------    
				Generate Code for PassThru Disconnect
			------------------------------------------*/
			
			targetTable.getDBMSType().genDisconnect(codeSeg, targetTable);	
		}else {
            codeSeg.addSourceCode(";");
            codeSeg.newLine();
	    }
		codeSeg.unIndent();
		codeSeg.addSourceCode("quit;");
		codeSeg.newLine(2);
		
		// The push-down macro code is emitted after quit, still inside the macro.
		codeSeg.genPushDownMacroCode();
			
		if(isDebug()) {
			// Restores the three settings captured at the start of the debug block.
			codeSeg.addSourceCode("options sql_ip_trace = &etls_sqlIpTrace sastrace = \"&etls_sasTrace\" &etls_fullSTimer ;");
			codeSeg.newLine(2);
		}
		// Sets the transform's return code from &sqlrc before the macro ends.
		codeSeg.genRCSetCall("&sqlrc");
		codeSeg.unIndent();
		codeSeg.addSourceCode("%mend etls_sql_insert_rows;");
		codeSeg.newLine(2);
		// now invoke the macro
		codeSeg.addCommentLine("execute etls_sql_insert_rows");
		codeSeg.addSourceCode("%etls_sql_insert_rows;");		
		codeSeg.newLine(2);

		//Check the error condition and branch according
		if(! validCode) {
			genCodeConditionCheck(codeSeg); 
		}
				
		return codeSeg;		
	}

	/*--------------------------------------------------   
       OMR methods
   --------------------------------------------------*/
	/**
	 * Loads the model from OMR.
	 * @param omr the OMRAdapter that will be used to load the model from OMR
	 * @throws MdException a Metadata error, such as an invalid association, has
	 * occured
	 * @throws RemoteException if an error occurs in a remote process
	 */
	public void loadFromOMR(OMRAdapter omr) 
		throws MdException, RemoteException 
	{
		// The base settings load first, with defaults of false and "" for the bulk options.
		// Because setBulkLoad(true) calls setPassThru(false), a stored bulk-load flag turns off a
		// pass-through value loaded by the base class. The final setChanged(false) keeps the load
		// from counting as an edit.
		super.loadFromOMR(omr);
		
		setBulkLoad(loadBooleanOptionFromOMR(omr, PROPERTY_NAME_BULKLOAD, false));
		
		setBulkLoadOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, ""));

		setChanged(false);
	}

	
	
	/*--------------------------------- 
		Set Operator Option Model		
    ---------------------------------*/
    protected IPromptModel createOptionModel() 
    	throws IOException, ParserConfigurationException, SAXException,
    			FileNotFoundException, ServerConnectionException, ServiceException,
    			MdException
    {
        IPromptModel model = new cInsertRowsOptionModel(this);
        return model;
    }

    /**
     * Prompt model for the options panel. It fills prompts from the owner and creates the two
     * listeners that keep the prompts and the owner in step.
     */
    protected class cInsertRowsOptionModel extends BaseDataTransformPromptModel
    {
        public cInsertRowsOptionModel(InsertRowsTransformModel owner)throws IOException, ParserConfigurationException, SAXException,
        FileNotFoundException, ServerConnectionException, ServiceException,
        MdException
        {
            super(owner.getModel(), owner);
            // Shows the DBI direct-exec prompt and sets its default from the owner. If the prompt
            // group has no such prompt, this is skipped.
            IPromptDefinitionValue dbiDefinition = getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC");
            if (dbiDefinition != null) {
            	dbiDefinition.setHidden(false);
            	dbiDefinition.setDefaultValue(InsertRowsTransformModel.this.getDefaultDBIDirectExecValue());
            }
        }
        

		protected PromptGroupInterface getPromptGroup() 
			throws IOException, ParserConfigurationException, SAXException,
			FileNotFoundException 
		{
//			 get the base prompt group, and combine with specific
	        PromptGroupInterface grp = super.getPromptGroup();
	        // The base group's GenerateIndexesOnTargets default is set to "NO", matching the
	        // constructor's setting for new transforms. The insert template group is then combined
	        // with the base group.
	        TextDefinition td = (TextDefinition )grp.getPromptDefinition("GenerateIndexesOnTargets", true);	     
	        td.setDefaultValue("NO");
	        
	        PromptGroupInterface templateGrp = createPromptGroup(
	                InsertRowsTransformPlugin.class.getResource("res/Options_SQLInsertTransform_Template.xml")
	        );
	        
	        return combinePromptGroups(templateGrp, grp);
		}
	    
        /**
         * Copies each owner value into its prompt, with booleans written as "YES" or "NO". The
         * keys must match the names checked in promptValueChanged.
         */
        protected void setValuesFromModel() 
	        throws RemoteException, MdException, ServiceException, ServerConnectionException 
	    {
	        super.setValuesFromModel();
	        InsertRowsTransformModel transform = (InsertRowsTransformModel)getOwner();
		    setOptionValue(PROPERTY_NAME_BULKLOAD,                    transform.isBulkload() ? "YES" : "NO");
			setOptionValue(PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, transform.getBulkLoadOptions());
	    	setOptionValue("PASSTHRU", transform.isPassThru() ? "YES" : "NO");     	
	    	setOptionValue("ADDITIONALSQLOPTIONS", transform.getSQLOptions());     	
	    	setOptionValue("DEBUG", transform.isDebug() ? "YES" : "NO");     	
	    	setOptionValue("inobs", transform.getMaxInputRows());		
	    	setOptionValue("outobs", transform.getMaxOutputRows());		
	    	setOptionValue("buffersize", transform.getBufferSize());     	
	    	setOptionValue("threads", transform.getThreads());  
	    	setOptionValue("ADDITIONALSQLOPTIONS", transform.getSQLOptions());   
	    	setOptionValue("AdditionalSPDSOptions", transform.getSPDSOptions());   	    			
	    }
	    
       
	    protected IModelListener createModelListener() 
	    {
	        return new cSetOperatorsModelChangeListener();
	    }  

	    public IPromptValueChangeListener createChangeListener() 
	    {
		    return new SetInsertRowsTransformValueChangedListener((InsertRowsTransformModel)getOwner(), this);
	    }

	
        /**
         * Pushes owner change events into the prompts. Listening is switched off during these
         * writes so that setOptionValue does not re-enter the value-changed listener and call the
         * setters again.
         */
        private class cSetOperatorsModelChangeListener extends BaseDataTransformModelListener 
        {
            public cSetOperatorsModelChangeListener()
            {
                super(cInsertRowsOptionModel.this.getOwner(), 
                    cInsertRowsOptionModel.this);
           }
            public void modelChanged(ModelEvent ev) 
            {
                // Events from other model objects are ignored.
                if (ev.getModelObject() != getModelObject()) 
                    return;
                super.modelChanged(ev);

                getPromptModel().setListeningForChanges(false);
                String type = ev.getType();
                try
                {
                	// Each event type updates exactly one prompt. Types not listed here change
                	// nothing after the base handling.
                	if (type.equals(BULK_LOAD_CHANGED))
                	{
                		setOptionValue(PROPERTY_NAME_BULKLOAD, InsertRowsTransformModel.this.isBulkload() ? "YES" : "NO");
                	}
                	else if (type.equals(BULK_LOAD_OPTIONS_CHANGED))
                	{
                		setOptionValue(PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, InsertRowsTransformModel.this.getBulkLoadOptions());
                	}
                	// If passthru changes, udpate the option model accordingly
                	else if (type.equals("SQLJoinTransformModel:PassThroughChanged"))
                	{
                		setOptionValue("PASSTHRU", InsertRowsTransformModel.this.isPassThru() ? "YES" : "NO");
                	}
                	else if (type.equals("SQLJoinTransformModel:SqlOptionsChanged")) 
                	{
                		setOptionValue("ADDITIONALSQLOPTIONS", InsertRowsTransformModel.this.getSQLOptions());     	
                	}
                	else if (type.equals("SQLJoinTransformModel:DebugChanged")) 
                	{
                		setOptionValue("DEBUG", InsertRowsTransformModel.this.isDebug() ? "YES" : "NO");     	
                	}
                	else if (type.equals("SQLJoinTransformModel:InObsChanged"))
                	{   
                		setOptionValue("inobs", InsertRowsTransformModel.this.getMaxInputRows());		
                	}
                	else if (type.equals("SQLJoinTransformModel:OutobsChanged")) 
                	{
            			setOptionValue("outobs", InsertRowsTransformModel.this.getMaxOutputRows());		
                	}
            		else if (type.equals("SQLJoinTransformModel:BufferSizeChanged")) 
            		{
            			setOptionValue("buffersize", InsertRowsTransformModel.this.getBufferSize());     	
            		}
            		else if (type.equals("SQLJoinTransformModel:ThreadsChanged")) 
            		{
            			setOptionValue("threads", InsertRowsTransformModel.this.getThreads());     	
            		}
            		else if (type.equals("SQLJoinTransformModel:AdditionalSpdsOptionsChanged")) 
            		{
            			setOptionValue("AdditionalSPDSOptions", InsertRowsTransformModel.this.getSPDSOptions());     	
            		}
                }
                catch(RemoteException exc)
                {
                  ModelLogger.getDefaultLogger().error("RemoteException", exc);
                }
                catch(MdException exc)
                {
                    ModelLogger.getDefaultLogger().error("MdException", exc);
                }
                catch(ServerConnectionException exc)
                {
                   ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
                }
                catch (ServiceException exc)
                {
                    ModelLogger.getDefaultLogger().error("ServiceException", exc);
                }
                finally
                {
                    getPromptModel().setListeningForChanges(true);    
                }
            }
        }   
        
        private class SetInsertRowsTransformValueChangedListener extends BaseDataTransformValueChangedListener 
        {
            public SetInsertRowsTransformValueChangedListener(InsertRowsTransformModel transformModel,IPromptModel promptModel) 
            {
        	    super(transformModel, promptModel);
           }
           /**
            * Pushes panel edits into the owner through its setters, so each edit is recorded for
            * undo and fires its change event.
            */
           public void promptValueChanged(PromptValueChangeEventInterface event) 
           {
        	    
        	    // Returns without acting while the model listener has listening switched off.
        	    if (!isListeningForChanges())
        		    return;
                // Groups the edit into one compound undoable, so side effects undo in one step
                // with it. For example, turning bulk load on also clears pass-through.
                getOwner().getModel().startCompoundUndoable();
        	    try
        	    {
	                super.promptValueChanged(event);
	    		    PromptDefinitionInterface def = event.getPromptDefinition();
	    		    String optionName = def.getPromptName();
			    	// A null value becomes "", so a boolean option reads as off and a text option
			    	// as empty.
			    	Object value = m_model.getOptionValue(def.getPromptName());
	                if (value == null)
	                	value = "";
	    		    // Boolean prompts count as on only for the exact string "YES".
	    		    if (optionName.equals(PROPERTY_NAME_BULKLOAD))
	    		    	setBulkLoad(value.equals("YES"));
	                else if (optionName.equals(PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS))
	    		    	setBulkLoadOptions(value.toString());
	    		    else if (optionName.equals("PASSTHRU"))
	    		    	setPassThru(value.equals("YES"));
	    		    else if (optionName.equals("ADDITIONALSQLOPTIONS"))
	    		    	setSQLOptions(value.toString());
	    		    else if (optionName.equals("DEBUG"))
	    		    	setIsDebug(value.equals("YES"));
	    		    else if (optionName.equals("inobs"))
	    		    	setMaxInputRows(value.toString());
	    		    else if (optionName.equals("outobs"))
	    		    	setMaxOutputRows(value.toString());
	    		    else if (optionName.equals("buffersize"))
	    		    	setBufferSize(value.toString());
	    		    else if (optionName.equals("threads"))
	    		    	setThreads(value.toString());
	    		    else if (optionName.equals("AdditionalSPDSOptions"))
	    		    	setSPDSOptions( value.toString());
        	    }
        	    finally
        	    {
                    // Ends the compound edit, restores listening and marks the prompt model
                    // changed, even when a setter throws.
                    getOwner().getModel().endCompoundUndoable();
        	    	InsertRowsTransformModel.this.getPromptModel().setListeningForChanges(true);
        	    	cInsertRowsOptionModel.this.setChanged(true);
        	    }
           }
        }   
    
    }
    
    /*----------------------------------------------------------------------
	Generate BULK LOAD flag
----------------------------------------------------------------------*/


    private class SetBulkLoadUndoable extends AbstractUndoableEdit 
	{
		/**
		 * Undo and redo go back through setBulkLoad, so each fires BULK_LOAD_CHANGED and again
		 * enforces the rule that bulk load and pass-through are not both on.
		 */
		private boolean m_newBulkLoad;
		private boolean m_oldBulkLoad;
		
		public SetBulkLoadUndoable(boolean oldBulkLoad, boolean newBulkSize) 
		{
			m_oldBulkLoad = oldBulkLoad;
			m_newBulkLoad = newBulkSize;
		}

		public void undo() 
		{
			super.undo();
			setBulkLoad(m_oldBulkLoad);
		}

		public void redo() 
		{
			super.redo();
			setBulkLoad(m_newBulkLoad);
		}
	}    
	
    /**
     * Undo and redo go back through setBulkLoadOptions, so the options prompt is refreshed by the
     * change event.
     */
    private class SetBulkLoadOptionsUndoable extends AbstractUndoableEdit 
    {
        private String m_newBulkLoadOptions;
        private String m_oldBulkLoadOptions;
        
        public SetBulkLoadOptionsUndoable(String oldBulkLoadOptions, String newBulkLoadOptions) 
        {
        	m_oldBulkLoadOptions = oldBulkLoadOptions;
        	m_newBulkLoadOptions = newBulkLoadOptions;
        }
        
        public void undo() 
        {
            super.undo();
            setBulkLoadOptions(m_oldBulkLoadOptions);
        }
        
        public void redo() 
        {
            super.redo();
            setBulkLoadOptions(m_newBulkLoadOptions);
        }
    } 
	
	/**
	 * Does nothing if the value is unchanged. Otherwise it records the edit before changing the
	 * field, then fires the event. Turning bulk load on calls setPassThru(false); that call sees
	 * pass-through already off and does not call setBulkLoad again, so the chain stops after one
	 * step.
	 */
	public void setBulkLoad(boolean bBulkLoad)
	{
		if (m_bBulkLoad == bBulkLoad)
			return;
		if (isUndoSupported())
			undoableEditHappened(new SetBulkLoadUndoable(m_bBulkLoad, bBulkLoad));
		
		m_bBulkLoad = bBulkLoad;
		fireModelChangedEvent(BULK_LOAD_CHANGED, null);
		if (m_bBulkLoad)
            setPassThru(false);
	}
	
	/**
	 * Enabling pass-through calls setBulkLoad(false). That call does not turn pass-through back
	 * off, so the two setters cannot loop.
	 */
	public void setPassThru(boolean bPassThru)
	{
		if (isPassThru() == bPassThru)
			return;
		super.setPassThru(bPassThru);
		if (isPassThru())
			setBulkLoad(false);
	}
	
	 /**
	  * Only a different value is recorded for undo and fires BULK_LOAD_OPTIONS_CHANGED. An equal
	  * string does nothing.
	  */
	 public void setBulkLoadOptions(String sBulkLoadOptions) 
    {
        if (!m_sBulkLoadOptions.equals(sBulkLoadOptions)) 
        {
            if (isUndoSupported())
            	undoableEditHappened(new SetBulkLoadOptionsUndoable(m_sBulkLoadOptions, sBulkLoadOptions));
            m_sBulkLoadOptions = sBulkLoadOptions;
            fireModelChangedEvent(BULK_LOAD_OPTIONS_CHANGED, null);
       }
    }
	 
	 public boolean isBulkload()
	 {
	 	return m_bBulkLoad;
	 }
	 
     public String getBulkLoadOptions()
     {
     	return m_sBulkLoadOptions;
     }

     /**
      * Default value for the DBI direct-exec prompt set up by the option model's constructor.
      */
     protected String getDefaultDBIDirectExecValue() {
     	return "DBIDIRECTEXEC";
     }
     
     /**
      * Returns the DBMS type of the first target table, or null when there are no targets or the
      * first one is not physical.
      */
     public IDBMSType getDBMSType()
     {
     	ITable[] targetTables = getTargetTables();
     	if (targetTables.length > 0)
     	{
     		ITable table = targetTables[0];
     		if (table instanceof IPhysicalTable)
     			return ((IPhysicalTable)table).getDBMSType();	
     	}
     	return null;
     }
     
     
       /**
        * Moves sourceC from the mapping of target column removedCN to the mapping of newCN, all
        * inside one compound undoable. If no mapping exists for newCN, a new one is created. The
        * result event fires only after the compound edit has closed.
        */
       public void updateMapping(Object data, IColumn sourceC, String removedCN, String newCN)
      {
      	Boolean toBeRefreshed = false;
          IQuery query = getQuery();
    		  startCompoundUndoable();
    		  IMapping currentMap = null;
    		  IMapping targetMap = null;
    		  ChangeMappingUndoable cmu = null;
    		  try
    		  {
    			  if (isUndoSupported())
    			  {
    				  // Opening marker with index -1. Together with the closing marker at index 1,
    				  // it brackets the mapping calls; the markers hold no mapping state, and
    				  // their undo and redo only fire events.
    				  cmu = new ChangeMappingUndoable(data, -1);
    				  undoableEditHappened(cmu);
    			  }
    			  ISelectResultsContainer select = query.getSelectResults();
    			  IColumn oldMapping = query.getTargetTable().getColumnWithMatchingName(removedCN);
                  IColumn newMapping = query.getTargetTable().getColumnWithMatchingName(newCN);
    			  
    			  // Both target columns are looked up by name on the query's target table. A null
    			  // mapping means that column has no ordinary mapping yet.
    			  currentMap = select.getOrdinaryMappingsForTargetColumn(oldMapping);
    			  targetMap = select.getOrdinaryMappingsForTargetColumn(newMapping);
    			  if (currentMap != null)
    				  currentMap.removeSource(sourceC);
    			  if (targetMap != null)
    			  {
    				  Boolean existed = false;
    				  IColumn[] columns = targetMap.getSources();
    				  // Compares by ID. If sourceC already feeds the new column, it is not added
    				  // again, and the refresh flag is set instead.
    				  for (int i=0; i< columns.length;i++){
    					  if (columns[i].getID().equals(sourceC.getID())){
    						  existed = true;
    						  break;
    					  }
    				  }
    				  if (!existed)
    					  targetMap.addSource(sourceC);
    				  else
    					  toBeRefreshed = true;
    			  }
    			  else
    			  {
    				  // A new mapping is created from sourceC to the column named newCN on the
    				  // select's first target table.
    				  IColumn targetC = select.getTargetTables()[0].getColumnWithMatchingName(newCN);
    				  targetMap = select.addMapping(new IColumn[]{sourceC}, new IColumn[]{targetC});
    			  }
    			  if (isUndoSupported())
    			  {
    				  cmu = new ChangeMappingUndoable(data, 1);
    				  undoableEditHappened(cmu);
    			  }
    		  }
    		  finally 
    		  {
    	   		endCompoundUndoable();
    		  } 
    		  // The event payload is {data, targetMap, toBeRefreshed}, so listeners receive the
    		  // mapping that now holds the source column.
    		  Object[] result = new Object[3];
    		  result[0] = data;
    		  result[1] = targetMap;
    		  result[2] = toBeRefreshed;
    		  
    		  fireModelChangedEvent(COLUMN_MAPPING_CHANGED, result);
      }
      
      /**
       * Marker edit with no state of its own. With Swing's reverse-order compound undo, undoing
       * the closing marker (1) fires IGNORE_MAPPING_EVENT first, and the opening marker (-1) fires
       * COLUMN_MAPPING_CHANGED last. On redo, only the closing marker fires
       * COLUMN_MAPPING_CHANGED.
       */
      class ChangeMappingUndoable extends AbstractUndoableEdit
      {
    	  private Object m_dataObject;
    	  /**
    	   * -1 marks the opening edit and 1 the closing edit; updateMapping uses no other values.
    	   */
    	  private int m_index = 0;
    	  public Object getDataObject()
    	  { return m_dataObject; }
    	  
    	  public int getIndex()
    	  { return m_index; }
    	  
    	  public ChangeMappingUndoable(Object dataObject, int index)
    	  {
    		  m_dataObject = dataObject;
    		  m_index = index;
    	  }

    	  public void undo() 
    	  {
    		  super.undo();
    		  if (m_index == -1)
                  fireModelChangedEvent(COLUMN_MAPPING_CHANGED, null);
    		  else
                  fireModelChangedEvent(IGNORE_MAPPING_EVENT, null);
    	  }

    	  public void redo() 
    	  {
    		  super.redo();
    		  if (m_index == 1)
                  fireModelChangedEvent(COLUMN_MAPPING_CHANGED, null);
    	  }
      }

}
