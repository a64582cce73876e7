package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for SCD loader transforms. Options are kept as "OPTIONS" properties holding YES/NO strings,
 * and date tracking is kept in the special mappings typed SCD2_FROMDATE and SCD2_TODATE.
 */
abstract public class AbstractSCDTransformModel
	extends AbstractLoaderTransform
	implements ISCDTransformModel
{
	private String m_sXrefTableName;
	private String m_sDateFormatType;
	private String m_sSQLOptions;
    private boolean m_bUseSQLPassthru; 
	private String m_sTempTableLibref;
	private String m_sSPDSUpdateTechnique;
	private IColumn m_fromDateColumn;
	private IColumn m_toDateColumn;
	private ITextExpression m_fromDateExpression;
	private ITextExpression m_toDateExpression;
	private List m_mlBusinessKeyColumns;

		
	/**
	 * Loads the SCD transform options and date mappings. 
	 * 
	 * @param omr 
	 */
	public void loadFromOMR(OMRAdapter omr)
		throws RemoteException, MdException
	{
		super.loadFromOMR ( omr );

		// Cleared before reloading so repeated loads do not pile up keys. Subclasses refill the
		// list in loadBusinessKeyColumns.
		m_mlBusinessKeyColumns.clear();
		loadBusinessKeyColumns( omr );
		
		// The last-but-one argument is the value used when the property is absent. Defaults differ
		// per option: SQLPassThru, Bulkload, TargetTblIndex and XrefTblIndex default to YES, the
		// other flags to NO.
		setDateFormatType     ( loadPropertyFromOMR( omr, "OPTIONS", "FMTTypeForDate", "NONE", 2 ) );
		setSQLOptions         ( loadPropertyFromOMR( omr, "OPTIONS", "SQLOptions", "", 2 ) );
		setTempTableLibref    ( loadPropertyFromOMR( omr, "OPTIONS", "SaveWorkTables", "", 2 ) );
		
		setXrefTableName      ( loadPropertyFromOMR( omr, "OPTIONS", "XrefTableName", "", 2 ) );
		String sCloseRecsNotInSource = loadPropertyFromOMR( omr, "OPTIONS", "CloseRecsNotInSource", "NO", 2 );
		// Only "YES", in any case, counts as true. Any other stored text, including empty, reads
		// as false.
		setCloseRecsNotInSource( sCloseRecsNotInSource.equalsIgnoreCase( "YES" ));
		
		// SQLPass Thru
		String sUseSQLPassthru = loadPropertyFromOMR( omr, "OPTIONS", "SQLPassThru", "YES", 2 );
		setUseSQLPassthru( sUseSQLPassthru.equalsIgnoreCase( "YES" ));

		// multiUpdate Allowed in same day
		String sAllowMultiUpdates = loadPropertyFromOMR( omr, "OPTIONS", "MultiUpdatesPerDay",  "NO", 2 );
		setMultiUpdatesPerDayAllowed( sAllowMultiUpdates.equalsIgnoreCase( "YES" ));
		
		//Add an index to the temp table
		String sTempTableIndex = loadPropertyFromOMR( omr, "OPTIONS", "TempTblIndex", "NO", 2 );
		setIndexAddedToUpdateTempTable( sTempTableIndex.equalsIgnoreCase( "YES"));

		//Use an Index if reading SASDS
		String sUseIndexIfReadingSasds = loadPropertyFromOMR( omr, "OPTIONS", "UseIndexIfReadingSasds", "NO", 2 );
		setUseIndexIfReadingSasds( sUseIndexIfReadingSasds.equalsIgnoreCase( "YES"));

		//Use Bulkload
		String sUseBulkload = loadPropertyFromOMR( omr, "OPTIONS", "Bulkload", "YES", 2 );
		setUseBulkload( sUseBulkload.equalsIgnoreCase( "YES"));

		//Sort Temp Xref
		String sSortTempXref= loadPropertyFromOMR( omr, "OPTIONS", "SortTempXref", "NO", 2 );
		setSortTempXref( sSortTempXref.equalsIgnoreCase( "YES"));

		//Create index on target table
		String sTargetTblIndexAdd = loadPropertyFromOMR( omr, "OPTIONS", "TargetTblIndex", "YES", 2 );
		setTargetTblIndexAdd( sTargetTblIndexAdd.equalsIgnoreCase( "YES" ));

		//Create an index on the permanent cross reference table
		String sXrefTblIndexAdd = loadPropertyFromOMR( omr, "OPTIONS", "XrefTblIndex", "YES", 2 );
		setXrefTblIndexAdd( sXrefTblIndexAdd.equalsIgnoreCase( "YES" ));

		//SPDS Update Technique
		setSPDSUpdateTechnique(loadStringOptionFromOMR( omr, "SPDSUpdateTechnique", "SQLSet" ) );

		//Upload to another library
		IPersistableObject[] librarys = loadOptionWithCustomListFromOMR( omr, "OPTIONS", "UploadLibrary", ""); 		
		// Only the first library is used. An empty or null list leaves the upload library as it
		// was.
		if ( ((librarys!=null)) && (librarys.length > 0) )
			setUploadLibrary( (ILibrary)librarys[0] );

		// the from date mapping may not exist in the collection of Mapping
		// objects. Hence, handle that condition. 
		IMapping fromMapping = findTargetMapping( "SCD2_FROMDATE" );
		// The from-date mapping alone turns date tracking on. The to-date mapping is only looked
		// up inside this branch, so a to-date mapping without a from-date mapping is ignored.
		if ( fromMapping != null )
		{
			setTrackChangesByDates( true );
			
			IColumn[] dateTargets = fromMapping.getTargets();
			// A mapping with no targets leaves the current from-date column in place.
			if ( dateTargets.length > 0 )
				m_fromDateColumn = dateTargets[0];
			
			// The cast assumes the mapping's expression is an ITextExpression.
			m_fromDateExpression = (ITextExpression)fromMapping.getExpression();
			if ( m_fromDateExpression != null ) {
				m_fromDateExpression.addNotifyListener( this );
			}
			
			IMapping toMapping = findTargetMapping( "SCD2_TODATE" );
			if ( toMapping != null )
			{		
				dateTargets = toMapping.getTargets();
				if ( dateTargets.length > 0 )
					m_toDateColumn = dateTargets[0];

				m_toDateExpression = (ITextExpression)toMapping.getExpression();
				if ( m_toDateExpression != null )
				{
					m_toDateExpression.addNotifyListener( this );
				}
			}
			
		}
		else
		{	// changes are not tracked by dates
			setTrackChangesByDates( false );

			// default from date of now.
			if ( m_fromDateExpression == null )
			{
				m_fromDateExpression = getModel().getObjectFactory().createNewTextExpression
					( getID() );
			}
			m_fromDateExpression.setText( "%SYSFUNC(DATETIME())", new IColumn[0] );
			m_fromDateExpression.addNotifyListener( this );

			// default to date of the end of time
			if ( m_toDateExpression == null )
			{
				m_toDateExpression = getModel().getObjectFactory().createNewTextExpression
					( getID() );
			}
			m_toDateExpression.setText( "'01JAN5999:00:00:00'DT", new IColumn[0] );
			m_toDateExpression.addNotifyListener( this );
		}
		
		// This must stay last, because the setters above mark the model changed and a freshly
		// loaded transform would otherwise look dirty and be saved again.
		setChanged( false );				
	}
	
	/**
	 * Override this to load your business key columns. In the default implementation, there
	 * are no business key columns.
	 *  
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void loadBusinessKeyColumns ( OMRAdapter omr )
		throws MdException, RemoteException {
	}
	

	/**
	 * Saves the SCD transform options if anything has changed.
	 * 
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	public void saveToOMR( OMRAdapter omr )
		throws MdException, RemoteException
	{
		// Nothing is written when the model is unchanged since the last load or save.
		if ( !isChanged() )
			return;

		cleanupMappings();

		super.saveToOMR( omr );

		saveBusinessKeyColumns ( omr );
		
		savePropertyToOMR( omr, "OPTIONS", "Format Type for Date",
			"FMTTypeForDate", "DATEFmtType",  m_sDateFormatType, 12, 2 );
			                                    
		savePropertyToOMR( omr, "OPTIONS", "SQL Options",
			"SQLOptions", "SQLOptions", m_sSQLOptions, 12, 2 );
			                                                      
		savePropertyToOMR( omr, "OPTIONS", "Libref to save insert and update temporary tables",
			"SaveWorkTables", "SaveWorkTables", m_sTempTableLibref, 12, 2 );
			                            
		savePropertyToOMR( omr, "OPTIONS", "Cross-Reference Table Name",
			"XrefTableName", "XREFTABLE", m_sXrefTableName, 12, 2 );

		// Flags are written back as YES/NO so loadFromOMR reads them the same way.
		String sUseSQLPassthru = isSQLPassthru() ? "YES" : "NO";
		String sCloseRecsNotInSource = isCloseRecsNotInSource() ? "YES" : "NO";
		String sMultiUpdatesPerDay = isMultiUpdatesPerDayAllowed() ? "YES" : "NO";
		String sUpdateTableIndex = isIndexAddedToUpdateTempTable() ? "YES" : "NO";
		String sUseIndexIfReadeingSasds = isUseIndexIfReadingSasds() ? "YES" : "NO";
		String sUseBulkload = isUseBulkload() ? "YES" : "NO";
		String sSortTempXref = isSortTempXref() ? "YES" : "NO";
		String sTargetTblIndexAdd = isTargetTblIndexAdd() ? "YES" : "NO";
		String sXrefTblIndexAdd = isXrefTblIndexAdd() ? "YES" : "NO";

		savePropertyToOMR( omr, "OPTIONS", "Use SQL Pass-thru",
			"SQLPassThru", "SQLPassThru", sUseSQLPassthru, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Close out records not in source table",
			"CloseRecsNotInSource", "CloseRecsNotInSource", sCloseRecsNotInSource, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Multiple updates allowed per day",
			"MultiUpdatesPerDay", "MultiUpdatesPerDay", sMultiUpdatesPerDay, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Add an index to the update temp table",
			"TempTblIndex", "TempTblIndex", sUpdateTableIndex, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Use index on permanent xreference sas dataset instead of proc sort",
			"UseIndexIfReadingSasds", "UseIndexIfReadingSasds", sUseIndexIfReadeingSasds, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Use Bulkload",
			"Bulkload", "Bulkload", sUseBulkload, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Sort target table records prior to creating temporary cross reference table:",
			"SortTempXref", "SortTempXref", sSortTempXref, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Create an index on the target table",
			"TargetTblIndex", "TargetTblIndex", sTargetTblIndexAdd, 12, 2 );

		savePropertyToOMR( omr, "OPTIONS", "Create an index on the permanent cross reference table",
			"XrefTblIndex", "XrefTblIndex", sXrefTblIndexAdd, 12, 2 );

		saveStringOptionToOMR ( omr, "SPDSUpdateTechnique", m_sSPDSUpdateTechnique );

		ILibrary uploadLibrary = getUploadLibrary();
		// An empty array, not null, is passed when no upload library is set.
		IPersistableObject[] aObjects = (uploadLibrary==null) ? new IPersistableObject[0]
			: new IPersistableObject[] { uploadLibrary };
		
		saveOptionWithCustomListToOMR( omr, "OPTIONS", "UploadLibrary", "", aObjects);

		setChanged( false );
	}

	
	/**
	 * Override this to save your business key columns. In the default implementation, there
	 * are no business key columns.
	 * 
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void saveBusinessKeyColumns ( OMRAdapter omr )
			throws MdException, RemoteException {
	}
	

	/**
	 * Saves the mapping to the OMR
	 * 
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void saveMappingsToOMR(OMRAdapter omr,
			ClassifierMap mdoCM, ITable tblTarget)
		throws MdException, RemoteException {
		// The date mappings are created or updated only when tracking by dates and both date
		// columns are set. Otherwise existing special mappings are left as they are.
		if ( isTrackChangesByDates() &&  (m_fromDateColumn != null) && (m_toDateColumn != null) )
		{
			IMapping mapping = findTargetMapping( "SCD2_FROMDATE" );

			if ( mapping == null )
			{
				IMapping fromDateMapping = createNewMapping();
				fromDateMapping.setName( "SCD Type 2 From Date Map" );
				fromDateMapping.setDescription
					( "Contains Slowly Changing Dimension Type 2 From or Begin Date Column." );

				fromDateMapping.setType( "SCD2_FROMDATE" );

				fromDateMapping.setExpression( m_fromDateExpression );
				fromDateMapping.addTarget( m_fromDateColumn );
				addMapping( fromDateMapping );
			}
			else
			{
				if ( !mapping.containsInTargets( m_fromDateColumn ) )
				{
					if ( mapping.getTargetCount() > 0 )
					{
						// Replacing the first target keeps the mapping pointed at a single date
						// column.
						mapping.replaceTargetColumn( mapping.getTargets()[0], m_fromDateColumn );
					}
					else
					if ( mapping.getTargetCount() == 0 )
					{
						mapping.addTarget( m_fromDateColumn );
					}
				}
				// The expression is reassigned even when the target column did not change.
				mapping.setExpression( m_fromDateExpression );
			}

			mapping = findTargetMapping( "SCD2_TODATE" );
			if ( mapping == null )
			{
				IMapping toDateMapping = createNewMapping();
				toDateMapping.setName( "SCD Type 2 To Date Map" );
				toDateMapping.setDescription
					( "Contains Slowly Changing Dimension Type 2 To or End Date Column." );

				toDateMapping.setType( "SCD2_TODATE" );

				toDateMapping.setExpression( m_toDateExpression );
				toDateMapping.addTarget( m_toDateColumn );
				addMapping( toDateMapping );
			}
			else
			{
				if ( !mapping.containsInTargets( m_toDateColumn ) )
				{
					if ( mapping.getTargetCount() > 0 )
					{
						mapping.replaceTargetColumn( mapping.getTargets()[0], m_toDateColumn );
					}
					else
					if ( mapping.getTargetCount() == 0 )
					{
						mapping.addTarget( m_toDateColumn );
					}
				}
				mapping.setExpression( m_toDateExpression );
			}
		}

		// Called after the date mappings are added so the base save includes them.
		super.saveMappingsToOMR( omr, mdoCM, tblTarget );
	}


	protected IMapping findTargetMapping( String sTransformRole )
	{
		// Returns the first special mapping whose type equals the role. Mappings with an empty
		// type never match, so an empty role always returns null.
		List lMappings = new ArrayList( Arrays.asList( getSpecialMappings() ) );
		for ( int iMapping=0 ; iMapping<lMappings.size() ; iMapping++ )
		{
			IMapping mapping = (IMapping) lMappings.get( iMapping );
			String OMRTransformRole =  mapping.getType();

			if ( (OMRTransformRole.length() > 0) && OMRTransformRole.equals(sTransformRole) )
				return mapping;
		}

		return null;
	}

	/**
	 * Matches by reference identity, not equals(), and works for any column despite the name.
	 */
	public static boolean isFromDateColumnInList(List alColumns, IColumn column) {
		for(int i=0; i < alColumns.size(); i++){
			IColumn colInList = (IColumn) alColumns.get(i);
			if(colInList == column){
				return true;
			}
		}
		return false;

	}

	/**
	 * Make a where clause for table joins 
	 * 
	 * @param columnsList
	 *            The list on columns to build the join conditions over.
	 * @param usePassThru
	 *            use pass-through SQL of not.
	 * @param spacesToIndentNextLines
	 *            The indentation to put before the rest of the lines of the
	 *            join conditions clause.
	 * @param tableAlias1
	 *            Typically contains the name of a column's table
	 * @param tableAlias2
	 *            Typically contains the name of a column's table
	 * @param codeSegment
	 *            CodeSegment used to get the column names.
	 * @return The join clause as text. Will look like:
	 *            <pre>
	 * where &lt;table1&gt;.colname1 = &lt;table2&gt;.colname1 
	 *          and &lt;table1&gt;.colname2 = &lt;table2&gt;.colname2 
	 *          and &lt;table1&gt;.colnameN = &lt;table2&gt;.colnameN
	 *            </pre>
	 */
	protected String makeAnEqualJoinWhereClause(List columnsList, boolean usePassThru,
			String spacesToIndentNextLines, String tableAlias1,
			String tableAlias2, ICodeSegment codeSegment) {
		return makeAnEqualJoinWhereClause(columnsList, usePassThru, spacesToIndentNextLines,
			tableAlias1, tableAlias2, codeSegment, true);
	}
	

	/**
	 * Make a where clause for table joins 
	 * 
	 * @param columnsList
	 *            The list on columns to build the join conditions over.
	 * @param usePassThru
	 *            use pass-through SQL of not.
	 * @param spacesToIndentNextLines
	 *            The indentation to put before the rest of the lines of the
	 *            join conditions clause.
	 * @param tableAlias1
	 *            Typically contains the name of a column's table
	 * @param tableAlias2
	 *            Typically contains the name of a column's table
	 * @param codeSegment
	 *            CodeSegment used to get the column names.
	 * @param includeWhere
	 *            whether to start the clause with the where keyword.
	 * @return The join clause as text. Will look like:
	 *            <pre>
	 * where &lt;table1&gt;.colname1 = &lt;table2&gt;.colname1 
	 *          and &lt;table1&gt;.colname2 = &lt;table2&gt;.colname2 
	 *          and &lt;table1&gt;.colnameN = &lt;table2&gt;.colnameN
	 *            </pre>
	 */
	protected String makeAnEqualJoinWhereClause(final List columnsList, final boolean usePassThru,
			final String spacesToIndentNextLines, String tableAlias1,
			String tableAlias2, final ICodeSegment codeSegment, boolean includeWhere) {
		final StringBuffer string = new StringBuffer();
		IColumn col;
		final int spacesLength = spacesToIndentNextLines.length();

		// An alias with no dot gets one appended, so "t" becomes "t.". An alias containing a dot
		// anywhere is used unchanged. A null alias becomes empty and leaves the column names
		// unqualified.
		if(tableAlias1 != null){
			if(tableAlias1.length() > 0){
		    	int index = tableAlias1.indexOf(".");
		    	if(index == -1){
		    		tableAlias1 = tableAlias1.concat(".");
		    	}
			}
		} else {
			tableAlias1 = "";
		}

		if(tableAlias2 != null){
			if(tableAlias2.length() > 0){
		    	int index = tableAlias2.indexOf(".");
		    	if(index == -1){
		    		tableAlias2 = tableAlias2.concat(".");
		    	}
			}
		} else {
			tableAlias2 = "";
		}

	  	// An empty column list returns an empty string with no where keyword.
	  	if(columnsList.size() > 0 && includeWhere){
	  		string.append(" where ");
	  	}

		for(int i=0; i<columnsList.size(); i++){
			col = (IColumn) columnsList.get(i);
			String colName = col.getColumnName(codeSegment, usePassThru);
		    // The first condition has no indent and no "and", because it follows the where keyword
		    // or whatever text the caller puts before it.
		    if(i==0){
		        string.append(tableAlias1).append(colName).append(" = ")
		        	.append(tableAlias2).append(colName).append("\n");
		    } else {
		        string.append(spacesToIndentNextLines).append("   and ").append(tableAlias1).append(colName);
		        // wrap the condition when it would get longer than 80 characters
		        if((((colName.length() * 2) + spacesLength + 9) > 80)){
		        	string.append("\n").append(spacesToIndentNextLines);
		        }
		        string.append(" = ").append(tableAlias2).append(colName);
		        string.append("\n");
		    }
		}
	  	return string.toString();
	}
				
	protected boolean isSQLPassThruEnabled ( ILibrary library )
	{
		// Needs both the SQL pass-through option and DBMS support for pass-through.
		return( m_bUseSQLPassthru && library.getDBMSType().isPassThroughSupported() );
	}

	/**
	 * Determines whether the temp library should be used or not
	 * 
	 * @param codeSegment
	 *            CodeSegment to obtain the current server.
	 * @return boolean Will be true if DBMS temp tables are supported by the
	 *         target DBMS, the target library is not preassigned, pass-through
	 *         is enabled and no upload library is set.
	 */
	protected boolean useTempLibrary(ICodeSegment codeSegment) throws BadLibraryDefinitionException{
		// Assumes at least one data target. All four conditions below must hold to use the temp
		// library.
		boolean bUseTempLibrary = false;
		boolean tempTableSupport = false;
		IPhysicalTable targetTable;

    	//retrieve the target table  
		targetTable = (IPhysicalTable) getDataTargets()[0];

		ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		IDBMSType targetDBMSType = targetTable.getDBMSType();
		ILibrary upLoadLibrary = getUploadLibrary();
		targetLibrary.getEngine();
		boolean usePassThru = isSQLPassThruEnabled(targetLibrary);
		boolean targetLibraryPreassigned = targetLibrary.isPreAssigned();
		// SPDS targets always count as supporting temp tables, whatever the DBMS flag says.
		if(targetDBMSType.getDBMSTypeName().equals("SAS SPDS")) {
			tempTableSupport = true;
		} else {
			tempTableSupport = targetDBMSType.isDBMSTempSupported();
		}

		//don't load to temp table if the library is preassigned, also don't load to temp table when there's no pass thru.
    	if(tempTableSupport && !targetLibraryPreassigned && usePassThru && upLoadLibrary == null){
    		bUseTempLibrary = true;
    	}
    	return bUseTempLibrary;
	}

	protected ICodeSegment genCreateTargetTable(ICodeSegment codeSegment)
		throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
		IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
		IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];

		// The globals start at -1, and etls_lastTable saves SYSLAST so it can be restored later.
		codeSegment.addCommentLine("Create miscellaneous loader macros ")
			.addSourceCode( "%global etls_tableExist;\n" )
			.addSourceCode( "%global etls_numIndex;\n" )
			.addSourceCode( "%global etls_lastTable;\n" )
			.addSourceCode( "%let etls_tableExist = -1; \n" )
			.addSourceCode( "%let etls_numIndex = -1; \n" )
			.addSourceCode( "%let etls_lastTable = &SYSLAST; \n\n" )

			.addSectionComment("Define load data macro")
		.addSourceCode("\n");

		ITransformTableOptions sourceTableOptions = getTableOptionObject ( source, true );


		String sSrcTableOptions = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());
		// A null or empty option string still emits the %let, so etls_tableOptions is always
		// defined. %nrquote keeps % and & in the options from being resolved.
		if ( sSrcTableOptions != null && sSrcTableOptions.length() > 0 )
			codeSegment.addSourceCode( "%let etls_tableOptions = %nrquote(" )
				.addSourceCode( sSrcTableOptions )
				.addSourceCode( ");\n\n");
		else
			codeSegment.addSourceCode( "%let etls_tableOptions = ;\n\n");


		IColumn loadTimeColumn = getLoadTimeColumn();
		if(loadTimeColumn != null){
			codeSegment.addSectionComment("Set the load time column");
			// The NLS datetime format is used only when the job uses NLS date formats.
			String dtFormat = (getJob().isUsingNLSDateFormat() ? "nldatm." : "datetime.");
			codeSegment.addSourceCode( "%let etls_jobLoadTime = &SYSDATE9.:&SYSTIME;\n" )
				.addSourceCode( "%let etls_loadTime = &etls_jobLoadTime; \n" )
				.addSourceCode( "data _null_;\n" ).indent()
				.addSourceCode( "_loadtime = input(\"&etls_LoadTime\",DATETIME20.);\n" )
				.genPutStatement("The load time is:", "NOTE:", "_loadtime " + dtFormat, false)
				.unIndent().addSourceCode("run;\n\n");
		}
		target.genTableExist(codeSegment);
		// Indexes are requested only when the TargetTblIndex option is on and isIndexEnabled()
		// agrees.
		if ( isTargetTblIndexAdd() )
		{
			target.getDBMSType().create(codeSegment, target, true, isConstraintEnabled(), isIndexEnabled(), true, "", this);
		}
		else
			target.getDBMSType().create(codeSegment, target, true, isConstraintEnabled(), false, true, "", this);

		return codeSegment;
	}

	
	/**
	 * True only when the first target's DBMS supports indexes and has at least one index to
	 * create. With no targets it returns false.
	 */
	private boolean isIndexEnabled() {
		boolean bEnabled = false;
		if (getDataTargetsCount() > 0 ){
			IPhysicalTable dataTarget = (IPhysicalTable)getDataTargets()[0];
			bEnabled = dataTarget.getDBMSType().isIndexSupported() &&
					!dataTarget.getDBMSType().getIndexesToCreate( dataTarget ).isEmpty();
		}
		return bEnabled;
	}

}
