/*
 * Shared base for slowly changing dimension loader transforms that save type 2 date mappings and
 * generate SAS loading code. It holds the from-date and to-date columns with their expressions,
 * writes them as special mappings before the inherited mapping save, and reuses them when building
 * cross reference tables. The code generators append SAS macro, data step and proc sort text to an
 * ICodeSegment. They read the first data source and the first data target, so at least one of each
 * must be set. Helper methods build equality join clauses, decide on SQL pass-through and
 * temporary libraries, and check index and constraint support for the target.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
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

public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {

	/**
	 * Starting pass-through setting, false unless assigned. isSQLPassThruEnabled returns it unless
	 * the engine forces pass-through off.
	 */
	private boolean m_bUseSQLPassthru;

    /**
     * Type 2 validity date columns. Both must be non-null for saveMappingsToOMR to write date
     * mappings, and they feed the sort, KEEP and BY lists of the temporary cross reference steps.
     */
    private IColumn m_fromDateColumn;
    private IColumn m_toDateColumn;

    /**
     * Expressions stored on the SCD2_FROMDATE and SCD2_TODATE mappings. They are reassigned on
     * every date-tracking save, even when null.
     */
    private ITextExpression m_fromDateExpression;
    private ITextExpression m_toDateExpression;

	/**
	 * Writes the two type 2 date mappings only when changes are tracked by dates and both date
	 * columns are set. It then always delegates to the superclass, so non-date transforms still
	 * save their ordinary mappings.
	 */
	protected void saveMappingsToOMR(OMRAdapter omr, ClassifierMap mdoCM, ITable tblTarget)
		throws MdException, RemoteException {

		// Save the slowly changing From Date mappings for type 2 transforms
		if ( (isTrackChangesByDates()) && (m_fromDateColumn != null) && (m_toDateColumn != null) ) {
		    // Reuse an existing mapping with this role, so that repeated saves do not add a second
		    // from-date mapping.
		    IMapping mapping = findTargetMapping("SCD2_FROMDATE");

		    if (mapping == null) {
		        // No mapping exists yet, so build one whose single target is the from-date column
		        // and register it with addMapping.
		        IMapping fromDateMapping = createNewMapping();
		        fromDateMapping.setName("SCD Type 2 From Date Map");
		        fromDateMapping.setDescription("Contains Slowly Changing Dimension Type 2 From or Begin Date Column.");
		        fromDateMapping.setType("SCD2_FROMDATE");
		        fromDateMapping.setExpression(m_fromDateExpression);
		        fromDateMapping.addTarget(m_fromDateColumn);
		        addMapping(fromDateMapping);
		    }
		    else {
		        // Repoint an existing mapping only when its targets lack the current column. The
		        // first target is replaced, so targets [OLD_FROM] become [NEW_FROM], and a mapping
		        // with no targets gains the column.
		        if (!mapping.containsInTargets(m_fromDateColumn)) {
		            if (mapping.getTargetCount() > 0)
		                mapping.replaceTargetColumn(mapping.getTargets()[0], m_fromDateColumn);
		            else if (mapping.getTargetCount() == 0)
		                mapping.addTarget(m_fromDateColumn);
		        }
		        // The expression is refreshed whether or not the target changed.
		        mapping.setExpression(m_fromDateExpression);
		    }

			// Save the slowly changing To Date mappings for type 2 transforms
		    mapping = findTargetMapping("SCD2_TODATE");

		    // Same create-or-update steps as for the from date, keyed on the SCD2_TODATE role.
		    if (mapping == null) {
		        IMapping toDateMapping = createNewMapping();
		        toDateMapping.setName("SCD Type 2 To Date Map");
		        toDateMapping.setDescription("Contains Slowly Changing Dimension Type 2 To or End Date Column.");
		        toDateMapping.setType("SCD2_TODATE");
		        toDateMapping.setExpression(m_toDateExpression);
		        toDateMapping.addTarget(m_toDateColumn);
		        addMapping(toDateMapping);
		    }
		    else {
		        if (!mapping.containsInTargets(m_toDateColumn)) {
		            if (mapping.getTargetCount() > 0)
		                mapping.replaceTargetColumn(mapping.getTargets()[0], m_toDateColumn);
		            else if (mapping.getTargetCount() == 0)
		                mapping.addTarget(m_toDateColumn);
		        }
		        mapping.setExpression(m_toDateExpression);
		    }

		}

		// Runs after the date mappings are in place, and also runs when date tracking is off.
		super.saveMappingsToOMR(omr, mdoCM, tblTarget);
       
	}

    /**
     * Finds a loader transform mapping object based on the transform role
     * of the mapping.
     * @param sTransformRole the OMR transform role of the mapping, i.e. 
     * the "Stereotype" of the mapping.
     * @postcondition the mapping object is returned, or null if no mapping
     * has that transform role
     */
    protected IMapping findTargetMapping(String sTransformRole) {
        // Walks a list copy of the special mappings and returns the first one whose type equals
        // the role exactly, without changing it.
        IMapping[] specialMappings = getSpecialMappings();
        List lMappings = new ArrayList(Arrays.asList(specialMappings));
        for (int iMapping = 0; iMapping < lMappings.size(); iMapping++) {
            IMapping mapping = (IMapping)lMappings.get(iMapping);
            String OMRTransformRole = mapping.getType();
            // Mappings with an empty type never match, so an empty role string always yields null.
            if (OMRTransformRole.length() > 0) {
                if (OMRTransformRole.equals(sTransformRole))
                    return mapping; // return the mapping with no change
            }
        }
        return null;
    }
    
    /**
     * Tests membership by object identity, not equals, so a distinct column object with the same
     * name is not found. An empty list gives false.
     */
    public static boolean isFromDateColumnInList(List alColumns, IColumn column) {
        for (int i = 0; i < alColumns.size(); i++) {
            IColumn colInList = (IColumn)alColumns.get(i);
            if (colInList == column)
                return true;
        }
        return false;
    }
    
	/**
	 * Convenience overload that always emits the leading where keyword.
	 */
	protected String makeAnEqualJoinWhereClause( List columnsList, boolean usePassThru,
                                                 String spacesToIndentNextLines,
                                                 String tableAlias1,
                                                 String tableAlias2,
                                                 ICodeSegment codeSegment )
	{
		return makeAnEqualJoinWhereClause( columnsList, usePassThru,
                                           spacesToIndentNextLines,
                                           tableAlias1, tableAlias2, codeSegment, true );
	}    

	/**
	 * Builds one equality test per column, comparing the same column name under two aliases and
	 * joining the tests with and. When includeWhere is false, the text starts directly with the
	 * first test.
	 */
	protected String makeAnEqualJoinWhereClause( List columnList, boolean usePassThru,
                                                 String spacesToIndentNextLines,
                                                 String tableAlias1,
                                                 String tableAlias2,
                                                 ICodeSegment codeSegment, boolean includeWhere )
	{
		// Need to add table aliases if either one is non-blank
		// Add in a period if the alias does not already contain a period.
		StringBuffer string = new StringBuffer();
		// The indent width feeds the line-wrap check below.
		int spacesLength = spacesToIndentNextLines.length();
		// A null alias becomes empty, which leaves the columns unqualified. The alias a becomes
		// a., while lib.t is kept as it is.
		if (tableAlias1 != null) {
			if (tableAlias1.length() > 0) {
				int index = tableAlias1.indexOf(".");
				if (index == -1) tableAlias1 = tableAlias1.concat(".");
			}
		} else {
			tableAlias1 = "";
		}		
		if (tableAlias2 != null) {
			if (tableAlias2.length() > 0) {
				int index = tableAlias2.indexOf(".");
				if (index == -1) tableAlias2 = tableAlias2.concat(".");
			}
		} else {
			tableAlias2 = "";
		}
		// An empty column list yields an empty string with no where keyword, so the caller gets no
		// clause at all.
		if (columnList.size() > 0 && includeWhere) string.append( " where " );
		
		for (int i = 0; i < columnList.size(); ++i) {
			IColumn col = (IColumn)columnList.get(i);
			String colName = col.getColumnName( codeSegment, usePassThru );
			// The first test sits on the where line, and each later test starts on a new line with
			// the indent plus and. Example: aliases a and b, columns ID and CODE, and a two-space
			// indent give " where a.ID = b.ID", then "     and a.CODE = b.CODE", each ending in a
			// newline.
			if (i == 0) {
				string.append(tableAlias1).append(colName)
					  .append(" = ").append(tableAlias2).append(colName)
					  .append("\n");
			}
			else {
				// Names come from getColumnName with the pass-through flag, so quoting follows
				// that flag. For a 36-character name with a two-space indent, 36*2+2+9 = 83
				// exceeds 80, so the right side moves to a new indented line.
				string.append(spacesToIndentNextLines ).append("   and ")
				      .append(tableAlias1).append(colName);
				// If we will run past the margin, go to next line with offset.
				// The extra 9 length allows for the "and" and equal sign separators
				if (colName.length() * 2 + spacesLength + 9 > 80)
					string.append( "\n" ).append(spacesToIndentNextLines);
				string.append(" = ").append(tableAlias2).append(colName)
					  .append("\n");
			}
		}		
		return string.toString();
	}

	/**
	 * Returns the stored setting, except that the engines BASE, SASSPDS, SPDE and SYBASE always
	 * turn pass-through off. The match is case sensitive, so base does not match.
	 */
	protected boolean isSQLPassThruEnabled(String engine) {
		boolean bUsePassThru = m_bUseSQLPassthru;
		if ( engine.equals("BASE") || engine.equals("SASSPDS") || engine.equals("SPDE") || engine.equals("SYBASE") )
			bUsePassThru = false;
			
		return bUsePassThru;
	}
	
	/**
	 * Uses the first data target's code generation library on the current server. The result is
	 * true only when that library is not preassigned and its engine starts with ODBC or DB2, or
	 * equals ORACLE or TERADATA ignoring case. Any preassigned library gives false.
	 */
	protected boolean useTempLibrary( ICodeSegment codeSegment )
	    throws BadLibraryDefinitionException
	{
		boolean bUseTempLibrary = false;

		IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
        ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
        boolean targetLibraryPreassigned = targetLibrary.isPreAssigned();

        String engine = targetLibrary.getEngine();
        if (!targetLibraryPreassigned && 
            (engine.startsWith("ODBC") || engine.equalsIgnoreCase("ORACLE") || 
             engine.startsWith("DB2") || engine.equalsIgnoreCase("TERADATA")) ) {
            bUseTempLibrary = true;
        } 
        
	    return bUseTempLibrary;
	}
	
	/**
	 * Emits, in order, the loader macro variables, the source read options, the optional load
	 * time, then the target existence check and create. It returns the same segment so calls can
	 * be chained.
	 */
	protected ICodeSegment genCreateTargetTable(ICodeSegment codeSegment)
        throws RemoteException, MdException, BadLibraryDefinitionException, 
        BadServerDefinitionException, CodegenException, ServerException
    {           
        IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
        IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];

        // The three globals start at -1, and etls_lastTable saves SYSLAST, so later generated
        // steps can test them and restore the last table.
        codeSegment
            .addCommentLine("Create miscellaneous loader macros ")
            .addSourceCode("%global etls_tableExist;\n")
            .addSourceCode("%global etls_numIndex;\n")
            .addSourceCode("%global etls_lastTable;\n")
            .addSourceCode("%let etls_tableExist = -1; \n")
            .addSourceCode("%let etls_numIndex = -1; \n")
            .addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");

        codeSegment.addSectionComment("Define load data macro").addSourceCode("\n");

        // Generate the table Options (Read Options) for the source table, not for
        // physical table and not for target table
        ITransformTableOptions sourceTableOptions = getTableOptionObject( source, true );
		// The first source's read options are wrapped in %nrquote when assigned. Without options,
		// the macro variable is still defined, as empty.
		String sSrcTableOptions = sourceTableOptions.getTableOptions( codeSegment.getCurrentServer() );

		if (sSrcTableOptions != null && sSrcTableOptions.length() > 0) {
			codeSegment.addSourceCode("%let etls_tableOptions = %nrquote(")
	           .addSourceCode(sSrcTableOptions)
	           .addSourceCode(");\n\n");
		} else {
		    codeSegment.addSourceCode("%let etls_tableOptions = ;\n\n");
		}
       
        // 1. Generate code to set the load time column on the target table
        IColumn loadTimeColumn = getLoadTimeColumn();
        if (loadTimeColumn != null) {
            codeSegment.addSectionComment("Set the load time column");
            // The NLS setting only picks the format used to print the load time. The value itself
            // is always parsed with DATETIME20.
            String  dtFormat = getJob().isUsingNLSDateFormat() ? "nldatm." : "datetime.";
            codeSegment.addSourceCode("%let etls_jobLoadTime = &SYSDATE9.:&SYSTIME;\n")
            	.addSourceCode("%let etls_loadTime = &etls_jobLoadTime; \n")
            	.addSourceCode("data _null_;\n").indent()
            	.addSourceCode("_loadtime = input(\"&etls_LoadTime\",DATETIME20.);\n")
				.genPutStatement("The load time is:",
            	                 "NOTE:",
            	                 new StringBuffer().append("_loadtime ").append(dtFormat).toString(),
            	                 false)
            	.unIndent()
            	.addSourceCode("run;\n\n");
        }
       
        // 2. Generate code to create target table
        target.genTableExist(codeSegment);
		//For this Library Type, check if indexing is enabled
		target.getDBMSType().create(codeSegment, target, true, 
			             isConstraintEnabled(), isIndexEnabled(), true, "", this );
       
        return codeSegment;
    }
    
	/**
	 * Index creation is requested only when the DBMS supports indexes and reports at least one
	 * index to create for the first target. With no targets it is false.
	 */
	private boolean isIndexEnabled() {
		boolean bEnabled = false;
		if ( getDataTargetsCount() > 0 ) {
			IPhysicalTable dataTarget = (IPhysicalTable)getDataTargets()[0];		
			bEnabled = dataTarget.getDBMSType().isIndexSupported() && !(dataTarget.getDBMSType().getIndexesToCreate(dataTarget).isEmpty());	
		}
		return bEnabled;
	}
	
	/**
	 * Constraints need both DBMS support and constraints defined on the first target. With no
	 * targets it is false.
	 */
	private boolean isConstraintEnabled() {
		boolean bEnabled = false;
		if ( getDataTargetsCount() > 0 )
		{
			IPhysicalTable dataTarget = (IPhysicalTable)getDataTargets()[0];		
			bEnabled =  dataTarget.getDBMSType().isConstraintSupported() && dataTarget.hasConstraints();
		}
		return bEnabled;
	}
    /**
	 * Creates the cross reference permanent table. This can be used to cache the 
	 * current set of rows in the target table and a form of digest value.
	 */
	protected IPhysicalTable genCreatePermanentXRefTable(
			ICodeSegment codeSegment, List lXrefColumns, List lIndexColumns,
			boolean hasDigestValue) throws RemoteException, MdException,
			BadLibraryDefinitionException, BadServerDefinitionException,
			CodegenException, ServerException
	{
	    // Only the member name is kept, so LIB.XREF becomes XREF. The library is taken from the
	    // target instead.
	    String sXrefTableName = getXrefTableName();
	    
	    //strip out libref if present in xref table name
	    int iTwoLevel = sXrefTableName.indexOf(".");       
	    if ( iTwoLevel > -1)
	    {
	        sXrefTableName = sXrefTableName.substring(iTwoLevel + 1);           
	    }
	    
	    // Model events and undo are switched off while the helper table objects are built. The
	    // finally block restores them, even when code generation throws.
	    boolean bEventsEnabled = getModel().isModelEventsEnabled();
	    boolean bUndoSupported = getModel().isUndoSupported();
	    getModel().setModelEventsEnabled(false);
        getModel().setUndoSupported(false); 
	    try {

		    IPhysicalTable xRefTable = getModel().getObjectFactory().createNewPhysicalTable(getID());
	        xRefTable.setCompressed(false);
	        xRefTable.setEncrypted(false);	        
	        xRefTable.setSASTableName(sXrefTableName);
	        IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
	        // Case sensitivity and special-character handling are copied from the first target,
	        // and the library is the target's code generation library on the current server.
	        xRefTable.setCaseSensitive(targetTable.isCaseSensitive());
	        xRefTable.setSpecialCharacters(targetTable.isSpecialCharacters());
	        xRefTable.setLibrary(targetTable.getCodeGenLibrary(codeSegment.getCurrentServer()));
	
	        for (int i = 0; i < lXrefColumns.size(); ++i) 
	        {
	        	// Each listed column gets a new column, created for this transform and filled
	        	// through deepCopy, and the new columns are added in list order.
	        	IColumn targetColumn = (IColumn)lXrefColumns.get(i);
	        	IColumn xRefColumn = getModel().getObjectFactory().createNewColumn(getID());
	        	targetColumn.deepCopy( xRefColumn );
	        	xRefTable.addColumn( xRefColumn );
	        }
	        
	        // create an additional column on cross reference table to accommodate the digest value 
	        if( hasDigestValue) 
	        {
	            // The digest column is 32 wide, its format and informat match that width, and it
	            // stays nullable.
	            IColumn newColumn = getModel().getObjectFactory().createNewColumn(getID());
	            newColumn.setName( "DIGEST_VALUE" );
	            newColumn.setLength(32);
	            newColumn.setType( 0 );
	            newColumn.setInformat( "$32." );
	            newColumn.setFormat( "$32." );
	            newColumn.setNullable(true);            
	            xRefTable.addColumn( newColumn );
	        }
	
	        IIndex xRefIndex = null;
	        // An index is built only when index columns are given. Each index column is matched by
	        // name, ignoring case, against the copied columns, and matched columns are made
	        // non-nullable for the unique index.
	        if ( lIndexColumns.size() > 0 )
	        {
		        xRefIndex =  getModel().getObjectFactory().createNewIndex(getID());
		        xRefIndex.setUnique(true);
		        IColumn[] lNewXRefColumns = xRefTable.getColumns();
		
		        for ( int index = 0; index < lIndexColumns.size(); index++ )
		        {
		            for ( int xRefColsIndex = 0; xRefColsIndex < lNewXRefColumns.length; xRefColsIndex++ )
		            {
		                if ( ( ( IColumn ) lIndexColumns.get( index ) ).getColumnName(false).equalsIgnoreCase( lNewXRefColumns[xRefColsIndex].getColumnName(false) ) ) 
		                {
		                    IColumn indexColumn = lNewXRefColumns[xRefColsIndex];
		                    xRefIndex.getColumnsList().add(indexColumn);
		                    indexColumn.setNullable(false);
		                }
		            }
		        }
		
		        // A single-column index takes that column's name when the DBMS requires simple
		        // index names to match. Otherwise the name is XRef plus the segment's unique work
		        // table name.
		        if (lIndexColumns.size() == 1 && xRefTable.getDBMSType().isMatchingSimpleIndexNameRequired() )
		           xRefIndex.setName(((IColumn) lIndexColumns.get(0)).getName());
		        else
		           xRefIndex.setName( new StringBuffer().append("XRef").append(codeSegment.getUniqueWorkTableName()).toString() );
		        
		        xRefTable.getIndexesList().add(xRefIndex);
	        }
	        xRefTable.genTableExist(codeSegment);
	
			// Unlike the target table creation, constraints are off here and indexes are on.
			xRefTable.getDBMSType().create(codeSegment, xRefTable, true, 
				           false, true, true, "", this);

			// Register the xref table as a deleted object
			addToDeletedObjects( xRefTable );
			// The index is registered only when it was built.
			if ( xRefIndex != null )
			    addToDeletedObjects ( xRefIndex );		
				
	        return xRefTable;
	    }
	    finally {
	        getModel().setModelEventsEnabled(bEventsEnabled);
	        getModel().setUndoSupported(bUndoSupported);
	    }
		
	}

	/**
	 * Builds the temporary cross reference data set and returns its name, defaulting to
	 * work.etls_tempxref when the name is null or empty. With a digest it delegates to
	 * genDigestValue; otherwise it keeps the current rows or the last row for each business key.
	 */
	protected String genCreateTempXrefTable(String targetDSName, List busKeyList, List primaryKeyList, IColumn currentIndColumn, IColumn versNumColumn,
		boolean isRetainedKey, boolean hasDigestValue, String digestValues, String sXrefDSName, ICodeSegment codeSegment, String sTargetEngine, String digestValuesType1)
		throws MdException, RemoteException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{

	    boolean useByStmtProcessing = true;

        if ( sXrefDSName == null ) {
            sXrefDSName = "work.etls_tempxref";
        } else {
            if ( sXrefDSName.length() == 0 )
                sXrefDSName = "work.etls_tempxref";
        }
    
		// Deletes any earlier copy first, so the steps below start from a fresh data set.
		codeSegment.addCommentLine("Remove any existing temporary cross reference file")
		           .genTableDelete( sXrefDSName );
		// Business key columns joined into the BY list that every sort and data step below uses.
		String sByBusKey = codeSegment.makeColumnList(busKeyList, "      ", codeSegment.isQuoting());
		
        IPhysicalTable target = getTargetTable();
        // get read table options to use on target
        String sTargetReadOnlyOptions = target.getReadTableOptions( true );
		
        //generate digest value variables        
        if( hasDigestValue){      
            String extraByColumnName = "";        
            // The extra sort key is the version number if one exists, otherwise the to-date when
            // tracking by dates, otherwise nothing.
            if ( versNumColumn != null )
                extraByColumnName = versNumColumn.getColumnName( codeSegment );
            else if ((isTrackChangesByDates()) && (m_toDateColumn != null))
                extraByColumnName = getToDateColumn().getColumnName( codeSegment );

            String sourceTableForMD5DataStep = new StringBuffer().append(targetDSName).append(" ").append(sTargetReadOnlyOptions).toString();
            // Without a current indicator, on a BASE engine and when indexes are not used for
            // reading, the target is first sorted into the cross reference set, which then becomes
            // the digest step's input.
            if (currentIndColumn == null) {
                if ( sTargetEngine.equalsIgnoreCase("BASE") && !isUseIndexIfReadingSasds() ) {
                    codeSegment.addCommentLine("Sort target table")
                    		   .addSourceCode( "proc sort data = ").addSourceCode( targetDSName );
					if ( sTargetReadOnlyOptions.length() > 0 ) {
					    codeSegment.addSourceCode("\n").addSourceCode(sTargetReadOnlyOptions).addSourceCode("\n");
					}
                    codeSegment.indent().addSourceCode( "\nout = " ).addSourceCode( sXrefDSName ).addSourceCode( ";\n" )
                          	   .addSourceCode( "by ").addSourceCode( sByBusKey ).addSourceCode( " " );
                    codeSegment.addSourceCode( extraByColumnName ).addSourceCode( ";\n" )
                    		   .unIndent().addSourceCode( "run;\n\n" ).genRCSetCall( "&syserr" );

                    sourceTableForMD5DataStep = sXrefDSName;
                }
            } else {
                // With a current indicator in the same BASE case, no presort runs, so BY
                // processing is switched off and the output is sorted afterward.
                if ( sTargetEngine.equalsIgnoreCase("BASE") && !isUseIndexIfReadingSasds() )
            		useByStmtProcessing = false;                    
            }
            
            String keyList = "";
            if ( primaryKeyList != null && primaryKeyList.size() > 0)
            	keyList = codeSegment.makeColumnList(primaryKeyList, "   ", codeSegment.isQuoting());

            boolean bGenType1Digest = false;
			// A type 1 digest is generated only when the type 1 digest value string is non-empty.
			if ( digestValuesType1.equals( "" ) || digestValuesType1.length() <= 0 ) 
				bGenType1Digest = false;            	
			else
				bGenType1Digest = true;               

            genDigestValue( digestValues, sourceTableForMD5DataStep, sXrefDSName, keyList, busKeyList, 
            	currentIndColumn, versNumColumn, getFromDateColumn(), getToDateColumn(), true, 
				codeSegment, bGenType1Digest, digestValuesType1, useByStmtProcessing );

            //if by group processing is not available then prior sort is not implemented and sort needs to be performed 
            // on md5 output file to prepare for next transform               
            if ( !useByStmtProcessing ) 
            {
            	// Runs only when BY processing was off, sorting the digest output by business key
            	// for the next transform.
            	codeSegment.addCommentLine("Sort temporary cross reference table")
                       		.addSourceCode("proc sort data = ").addSourceCode(sXrefDSName)
                       		.indent().addSourceCode(";\n")
                       		.addSourceCode("by ").addSourceCode(sByBusKey).addSourceCode(";\n")                       		
                       		.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
            }
   
            return sXrefDSName;            
        }

		// Non-digest path: with a current indicator, only rows whose indicator equals 1 are
		// copied.
		if (currentIndColumn != null) {
			codeSegment.addSourceCode("data ").addSourceCode( sXrefDSName ).addSourceCode( ";\n" ).indent()
					   .addSourceCode("set ").addSourceCode( targetDSName );
			if ( sTargetReadOnlyOptions.length() > 0 ) {
				codeSegment.addSourceCode("\n").addSourceCode( sTargetReadOnlyOptions ).addSourceCode( "\n" );
			}
			codeSegment.addSourceCode(";\n").addSourceCode("where ").addSourceCode( currentIndColumn.getColumnName(codeSegment) )
					   .addSourceCode( " eq 1;\n" ).unIndent().addSourceCode( "run;\n\n" );
		}
		else {
			// Here the engine match is case sensitive. The sort writes the target into the cross
			// reference set, ordered by business key and then by version number, or by the to-date
			// when no version column exists.
			if ( sTargetEngine.equals("BASE")&& !isUseIndexIfReadingSasds() ) {
				codeSegment.addCommentLine("Sort target table").addSourceCode( "proc sort data = ").addSourceCode(targetDSName);
				if ( sTargetReadOnlyOptions.length() > 0 ) {
					codeSegment.addSourceCode("\n").addSourceCode(sTargetReadOnlyOptions).addSourceCode("\n");
				}
				codeSegment.indent().addSourceCode("\nout = ").addSourceCode(sXrefDSName).addSourceCode(";\n")
						   .addSourceCode("by ").addSourceCode(sByBusKey).addSourceCode(" ");
				
				String savedColumnName = ""; 
				if ( versNumColumn != null )
					savedColumnName = versNumColumn.getColumnName( codeSegment );
				else if (m_toDateColumn != null)
					savedColumnName = getToDateColumn().getColumnName( codeSegment );
			   
				codeSegment.addSourceCode( savedColumnName ).addSourceCode( ";\n" )
						   .unIndent().addSourceCode( "run;\n\n" ).genRCSetCall( "&syserr" );
			}
		
			// Takes the last business key column, so busKeyList must not be empty. Its last. flag
			// marks the final row of each key group.
			IColumn lastBKColumn = (IColumn)busKeyList.get(busKeyList.size() -1 );
			
			String keyList = "";
			if (primaryKeyList != null && primaryKeyList.size() > 0)
				keyList = codeSegment.makeColumnList(primaryKeyList, "   ", codeSegment.isQuoting());
			
			codeSegment.addCommentLine("Get the last key variable in each set of keys").addSourceCode( "data ").addSourceCode( sXrefDSName ).addSourceCode("; \n")
				   .indent();
			   
			// Reads the sorted copy on BASE when indexes are not used for reading; otherwise it
			// reads the target with its read options.
			if ( sTargetEngine.equals("BASE") && !isUseIndexIfReadingSasds()) {
				codeSegment.addSourceCode("set ").addSourceCode(sXrefDSName);
			}
			else {
				codeSegment.addSourceCode("set ").addSourceCode( targetDSName );
				if ( sTargetReadOnlyOptions.length() > 0 ) {
					codeSegment.addSourceCode("\n").addSourceCode( sTargetReadOnlyOptions ).addSourceCode( "\n" );
				}
			}
			
			// KEEP holds the primary keys, the business keys, the from-date unless the key is
			// retained, and the to-date.
			codeSegment.addSourceCode("(KEEP = ").addSourceCode( keyList );
			codeSegment.addSourceCode(" ").addSourceCode( sByBusKey ).addSourceCode("\n");
			if (m_fromDateColumn != null) {
				String fromDateName = getFromDateColumn().getColumnName( codeSegment );
				if (!isRetainedKey)
					codeSegment.addSourceCode(" ").addSourceCode( fromDateName ).addSourceCode( "\n" );
			}
			if (m_toDateColumn != null) {
				String toDateName = getToDateColumn().getColumnName( codeSegment );
				codeSegment.addSourceCode( toDateName );
			}
			codeSegment.addSourceCode(");\n");

			// Adding the to-date to BY orders the rows in each key group by it, so the kept last
			// row has the greatest to-date. Example: for one key with to-dates 100 and 200, the
			// row with 200 is kept.
			codeSegment.addSourceCode("by ").addSourceCode( sByBusKey );
			if (m_toDateColumn != null)
				codeSegment.addSourceCode(" ").addSourceCode( getToDateColumn().getColumnName(codeSegment) );
			codeSegment.addSourceCode(";\n");

			// With name quoting, the flag is written as a SAS name literal such as "last.KEY"n,
			// built from the unquoted column name.
			if (!codeSegment.isQuoting())
				codeSegment.addSourceCode("if last.").addSourceCode( lastBKColumn.getColumnName(codeSegment) ).addSourceCode(";\n");
			else
				codeSegment.addSourceCode( "if \"last." ).addSourceCode( lastBKColumn.getColumnName(false) ).addSourceCode( "\"n;\n" ); 

			codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall( "&syserr" );
		}
	
	return sXrefDSName;
	}

}
