package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.Workspace;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shared DBMS temporary-table code generation for SCD loaders: the libname, the connect statement,
 * and the temporary match, new, close and type 1 tables.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform
		implements ISCDTransformModel 
{
	
	/**
	 * May be null. Close and type 1 table generation then omits the from-date declaration.
	 */
	private IColumn m_fromDateColumn;
	/**
	 * May be null. The close table then gets no ETLS_CLSDATE column.
	 */
	private IColumn m_toDateColumn;

	
	/**
	 * Writes a libname statement for the target's library under the libref etlstmp with
	 * DBMSTEMP=YES. For DB2 engines the schema is switched to SESSION.
	 */
	protected ICodeSegment genDBMSTempTableLibname(IPhysicalTable targetTable, 
			ICodeSegment codeSegment) throws RemoteException, MdException,
			BadServerDefinitionException, BadLibraryDefinitionException, 
			CodegenException, ServerException 
	{

		ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		
		MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
		MdObjectStore store = factory.createObjectStore(null, "AbstractSCDTransform: Store");
		try {

			String engine = library.getEngine();
			SASLibrary sasLibrary = addTempProperties(factory, store, library);
			
			// get the libref and the libname statement
			String libRef = library.getLibref();
			String code = getLibnameStatement(sasLibrary);
			
			// For DB2, replace the table's schema with the SESSION schema
			if (engine.startsWith("DB2") ) {
				String schemaName = targetTable.getDBMSType().getSchemaName(codeSegment.getCurrentServer(), targetTable, false);
				String schemaOld = "SCHEMA=" + schemaName;
				String schemaNew = "SCHEMA=SESSION";
				code = code.replaceAll(schemaOld, schemaNew);
			}
			
	    	// Assemble libname statement
	    	codeSegment.addCommentLine("Generate the temporary table libname statement");	    	
	    	// Only the libref that follows the libname keyword is renamed to etlstmp, so any later
	    	// text equal to the libref stays as it is.
	    	code = code.replaceFirst(	"(?i)(\\blibname\\s+)" + Pattern.quote(libRef) + "\\b", "$1etlstmp");
	    	// Every semicolon gets the option, so "libname x db2 ...;" becomes "libname x db2 ...
	    	// DBMSTEMP=YES;". Any semicolon inside an option value would receive it as well.
	    	code = code.replaceAll(		";", " DBMSTEMP=YES;");
	    	codeSegment.addSourceCode(code + "\n");

		}
		finally {
			// The store owns every metadata object built in addTempProperties. The SASLibrary must
			// be used before this point, which is why the libname text is produced inside the try.
			store.dispose();
		}
		
		return codeSegment;
	}
	
	
	/**
	 * Creates a SASLibrary instance based on the metadata of this ILibrary 
	 * and attaches the properties CONNECTION and (for INFORMIX) CONNECTION_GROUP
	 * to its connection, unless the library already has them.
	 */
	private SASLibrary addTempProperties(MdFactory factory, MdObjectStore store, 
			ILibrary library) throws MdException, RemoteException 
	{
		String connPropName 	= "CONNECTION";
		String connGrpPropName 	= "CONNECTION_GROUP";

		// Check if "connection" properties are already set
		List existingProps = library.getOptionsList();
		boolean hasConnection = false;
		boolean hasConnectionGroup = false;
		for (int i = 0; i < existingProps.size(); i++) {
			IProperty prop = (IProperty) existingProps.get(i);
			// The match ignores case, so an existing "connection" option suppresses the generated
			// one and the libname does not get a duplicate.
			if (connPropName.equalsIgnoreCase(prop.getPropertyName())) {
				hasConnection = true;
			}
			if (connGrpPropName.equalsIgnoreCase(prop.getPropertyName())) {
				hasConnectionGroup = true;
			}
		}
		
		// Create a SASLibrary instance based on the metadata of this ILibrary
		ISASClientConnection connection = library.getLibraryConnection();
		String engine = library.getEngine();
		SASLibrary sasLibrary = (SASLibrary) factory.createComplexMetadataObject(
				store, library.getName(), library.getOMRType(), library.getID());
		sasLibrary = (SASLibrary) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(
				sasLibrary, null, null, "", 8);
		
		// Create a ClientConnection representing the connection used by SASLibrary
		SASClientConnection sasConnection = (SASClientConnection) factory.createComplexMetadataObject(
				store, connection.getName(), connection.getOMRType(), connection.getID());
		sasConnection = (SASClientConnection) Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(
				sasConnection, null, null, "", 8);
		// The new Property and PropertyType objects are created with the connection's repository
		// ID, so they land in the same repository as the connection they are attached to.
		String fqid = sasConnection.getRepositoryID();

		// Add CONNECTION property to the connection (need to create a PropertyType first)
		if (!hasConnection) {
			Property connProp = (Property) Workspace.getMdFactory().createComplexMetadataObject(store, "Type of connection", "Property", fqid);
			PropertyType propType = (PropertyType) Workspace.getMdFactory().createComplexMetadataObject(store, "Srring", "PropertyType", fqid);
			propType.setSQLType(java.sql.Types.VARCHAR);
			connProp.setOwningType(propType);
			connProp.setPropertyName(connPropName);
			connProp.setDelimiter("=");
			// DBMSTEMP tables in SAS/ACCESS need a shared global connection; without
			// CONNECTION=GLOBAL, the temporary table would be gone before the next step reads it.
			connProp.setDefaultValue("GLOBAL");
			connProp.setSQLType(java.sql.Types.VARCHAR);
			connProp.setAssociatedObject(sasConnection);
		}

		// Add CONNECTION_GROUP property to the connection in case of INFORMIX
		if ("INFORMIX".equalsIgnoreCase(engine) && !hasConnectionGroup) {
			Property connGrpProp = (Property) Workspace.getMdFactory().createComplexMetadataObject(
					store, "Connection group name", "Property", fqid);
			PropertyType propGrpType = (PropertyType) Workspace.getMdFactory().createComplexMetadataObject(
					store, "Srring", "PropertyType", fqid);
			propGrpType.setSQLType(java.sql.Types.VARCHAR);
			connGrpProp.setOwningType(propGrpType);
			connGrpProp.setPropertyName(connGrpPropName);
			connGrpProp.setDelimiter("=");
			// For INFORMIX the connection group keeps the same session across steps, so the
			// temporary tables stay visible.
			connGrpProp.setDefaultValue("ETLSGRP");
			connGrpProp.setAssociatedObject(sasConnection);
		}
		
		return sasLibrary;
	}
	
	
	/**
	 * Emits "connect to <engine> ( <options> );" for pass-through, built from the same temporary
	 * CONNECTION properties as the libname. The pass-through session therefore uses the same
	 * connection settings. If both option strings are empty, the parentheses stay empty.
	 */
	protected ICodeSegment genConnectStatement(ICodeSegment codeSegment, IPhysicalTable targetTable) 
			throws RemoteException, MdException, BadServerDefinitionException, 
			BadLibraryDefinitionException, CodegenException, ServerException 
	{

		ILibrary library = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
		MdFactory factory = Workspace.getWorkspace().getMdObjectFactory();
		MdObjectStore store = factory.createObjectStore(null, "AbstractSCDTransform: Store");
		try {
			SASLibrary sasLibrary = addTempProperties(factory, store, library);
			String connectStmt = LibraryUtil.getConnectionOptions(sasLibrary);
			String additional = library.getDBMSType().getAdditionalConnectionOptions(library, connectStmt);
				
			StringBuffer code = new StringBuffer();
			// Null or empty option strings are skipped, so no blank option lines are emitted.
			if (connectStmt != null && connectStmt.length() > 0) {
				code.append(connectStmt + "\n");
			}
			if (additional != null && additional.length() > 0) {
				code.append(additional + "\n");
			}
			
			// generate the connect statement with the assembled options
			if (code != null) {
				codeSegment.addSourceCode("connect to " + library.getEngine() + "\n")
					.addSourceCode("( \n").indent();
				codeSegment.addSourceCode(code);
				codeSegment.unIndent().addSourceCode("); \n\n");
			}
			
		}
		finally {
			store.dispose();
		}
		
		return codeSegment;
	}
	
	
    private String getLibnameStatement(SASLibrary mdoLibrary) 
    		throws RemoteException, MdException 
    {
    	return LibraryUtil.getAccessPath(mdoLibrary);
    }
    
    
	/**
	 * Generates code for write all records into a temporary table
	 * (:= to etls_match or etls_newrcds).
	 */
	protected void genDBMSTempMatchOrNewRecordsTable(String sWorkTableName, 
			boolean isMatchTable, ILibrary uploadLibrary, 
			ICodeSegment codeSegment) throws MdException, RemoteException 
	{
		
		// If the dbms driver was invoked from an sql pass-through facility, quote table names
		if ( codeSegment.isQuoting() ) {
			sWorkTableName = DBMSNamesUtil.getQuotedString(sWorkTableName, false);
		}

		// Get work table name and its columns
		IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
		IColumn[] lCols = targetTable.getColumns();
		StringBuffer sbAllColumns = new StringBuffer();
		StringBuffer sbIsNullColumns = new StringBuffer();
			
		// Caluclate works table and columns
		// step 1) Find out the column attributes and types
		sbIsNullColumns.append(" (DBNULL=("); 
		boolean hasNullColumns = false;
		for (int i = 0; i < lCols.length; i++) {
			
		    IColumn column = lCols[i];
			boolean isNull = column.isNullable();
			
			// Write DBNULL=(a=NO b=NO) statement
			if (!isNull) {
				hasNullColumns = true;
			    String columnName = column.getColumnName(codeSegment, false);
				sbIsNullColumns.append(columnName + " = NO \n    ");
			}
			
		    // Write Column attribute statements
		    sbAllColumns.append("   " + column.getAttribStatement(codeSegment.isQuoting(), true, true, true, true));
		}
		
		sbIsNullColumns.append("))");  // end of DBNULL statement

		// step 2) Determine which library to use (temp lib or bulkload lib)
    	StringBuffer sbDBMSTemp = new StringBuffer();
    	// Without an upload library the table goes to the etlstmp libref. That libref is defined
    	// by genDBMSTempTableLibname, which has to be generated earlier in the program.
    	if (uploadLibrary == null) {
			sbDBMSTemp.append("etlstmp");
    	}
    	else {
    		sbDBMSTemp.append(uploadLibrary.getLibref());
    	}
    	sbDBMSTemp.append(".").append(sWorkTableName);
		String workTable = "";
		
		// step 3) Create data step
		// Write skeleton for then data step
		if (isMatchTable) {
			workTable = "work.etls_match";
			// The whole create-and-append block is wrapped in a macro %if on the row count, so no
			// DBMS table is touched when there are no rows.
			codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
		}
		else {
			workTable = "work.etls_newrcds";
			codeSegment.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n").indent();
		}
		codeSegment.addSourceCode("data ").addSourceCode(sbDBMSTemp);
		
		// Write `DBNULL=(a=NO b=NO)` statement
		if (hasNullColumns)	codeSegment.addSourceCode(sbIsNullColumns);
		
		// The attrib statements followed by stop create an empty table with the target's column
		// attributes. PROC APPEND then fills it from the work table.
		codeSegment.addSourceCode(";\n").indent().addSourceCode(sbAllColumns).addSourceCode("stop;\n")
			.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

		// Insert data from etls_match or etls_newrcds into new data table
		codeSegment.addSectionComment("Append the records into the temporary table")
			.addSourceCode("proc append base = ").addSourceCode(sbDBMSTemp).addSourceCode("\n");
		
		// Add options to proc append step
		if (uploadLibrary != null && isUseBulkload()) {
				codeSegment.addSourceCode("(").addSourceCode("BULKLOAD=YES");
				if(uploadLibrary.getDBMSType() instanceof DB2UNXPCType) 
					codeSegment.addSourceCode(" ").addSourceCode("BL_METHOD=CLILOAD");
				codeSegment.addSourceCode(")\n");
		}
		
		// FORCE lets the append go ahead even when the work table's columns differ from the base
		// table.
		codeSegment.indent().addSourceCode("data = ").addSourceCode(workTable)
			.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n")
			.genRCSetCall("&syserr", true).unIndent().addSourceCode("%end;\n\n");
        
	}
	
	
	/*
	* Generates the data step for creating the temporary dbms table for closing records
	*/
	protected void genDBMSTempCloseTable(String sWorkCloseTableName, List lBusKeyColumns, 
			ILibrary uploadLibrary, boolean bHasGeneratedKey, boolean bIsRetainedKey, 
			ICodeSegment codeSegment) throws RemoteException, MdException, 
			BadLibraryDefinitionException, BadServerDefinitionException,
			CodegenException, ServerException 
	{

		// With an upload library, the ETLS_CLOSE work table is moved into that library. Otherwise
		// an empty etlstmp table is declared and appended in generated code.
		if (uploadLibrary != null) {
			IWorkTable table = createTempUpdateWorklTable("ETLS_CLOSE", lBusKeyColumns,  
					bHasGeneratedKey, bIsRetainedKey, new ArrayList<IColumn>());
			
			IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
			List bulkloadOptions = new ArrayList();
			
			if (isUseBulkload()) {
				bulkloadOptions.add("BULKLOAD=YES");
				if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType) 
					bulkloadOptions.add("BL_METHOD=CLILOAD");
			}
			
			table.moveTableToLibrary(codeSegment, uploadLibrary, true, bulkloadOptions,  
					target.isCaseSensitive(), target.isSpecialCharacters(), sWorkCloseTableName);
			
			addToDeletedObjects(table);
		}
		else {
			
			// if the dbms driver was invoked from an sql pass-through facility, quote table names
			if ( codeSegment.isQuoting() ) {
				sWorkCloseTableName = DBMSNamesUtil.getQuotedString(sWorkCloseTableName, false);
			}
			
			// Initialize several variables
			String tempGenKey = "";
			String tempCloseDate = "";
			String tempFromDate = "";
			String tempLoadTime = "";
			// When pass-through quoting is on, the helper column names are quoted the same way as
			// the table names.
			if ( codeSegment.isQuoting() ) {
				tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", false);
				tempCloseDate = DBMSNamesUtil.getQuotedString("ETLS_CLSDATE", false);
				tempFromDate = DBMSNamesUtil.getQuotedString("ETLS_FROMDATE", false);
				tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", false);
			}
			else {
				tempGenKey = "ETLS_KEY";
				tempCloseDate = "ETLS_CLSDATE";
				tempFromDate = "ETLS_FROMDATE";
				tempLoadTime = "ETLS_LOADTIME";				
			}
			String wrkClose = "etlstmp." + sWorkCloseTableName;
			
			StringBuffer sbTempLoadTime = new StringBuffer();
			// With no load-time column, this buffer stays empty and nothing is written for it.
			if (getLoadTimeColumn() != null) {
				
				// Create attribute statement for load time (same attributes as the load time column)
				sbTempLoadTime.append("attrib ").append(tempLoadTime).append(" length=8");
				String sLoadtimeFormat = getLoadTimeColumn().getFormat();
				if (sLoadtimeFormat.length() > 0) {
					sbTempLoadTime.append(" format = ").append(sLoadtimeFormat);
				}
				String sLoadtimeInformat = getLoadTimeColumn().getInformat();
				if (sLoadtimeInformat.length() > 0) {
					sbTempLoadTime.append(" informat = ").append(sLoadtimeInformat);
				}
				sbTempLoadTime.append(";\n");
			}
			
			StringBuffer sbTempCloseDate = new StringBuffer();
			
			// get attributes for the close date statement (same attributes as the to-date column)
			if (m_toDateColumn != null) {
				String sToDateFormat = m_toDateColumn.getFormat();
				if (sToDateFormat.length() > 0) {
					sbTempCloseDate.append(" format = ").append(sToDateFormat);
				}
				String sToDateInformat = m_toDateColumn.getInformat();
				if (sToDateInformat.length() > 0) {
					sbTempCloseDate.append(" informat = ").append(sToDateInformat);
				}
			}
			// The terminating semicolon is always appended, because it ends the attrib statement
			// for the close date even when the to-date column has no format or informat.
			sbTempCloseDate.append(";\n");
			
			StringBuffer sbTempFromDate = new StringBuffer();
			// The from-date attrib is built only when changes are tracked by dates and a from-date
			// column exists. Otherwise an empty buffer is written.
			if (m_fromDateColumn != null && isTrackChangesByDates()) {

				// Create attribute statement for etls_fromdate (same attributes as the from-date column)
				sbTempFromDate.append("attrib ").append(tempFromDate);
				sbTempFromDate.append(" length=8");
				String sFromDateFormat = m_fromDateColumn.getFormat();
				if (sFromDateFormat.length() > 0) {
					sbTempFromDate.append(" format = ").append(sFromDateFormat);
				}
				String sFromDateInformat = m_fromDateColumn.getInformat();
				if (sFromDateInformat.length() > 0) {
					sbTempFromDate.append(" informat = ").append(sFromDateInformat);
				}
				sbTempFromDate.append(";\n");
			}
			
			// Write header for temporary dbms table statement
			codeSegment.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();
			codeSegment.addSourceCode("data ").addSourceCode(wrkClose).addSourceCode(";\n").indent();
			
			// Create variable declarations
			if (bHasGeneratedKey) {
				codeSegment.addSourceCode("attrib ").addSourceCode(tempGenKey).addSourceCode(" length=8;\n");
				if (bIsRetainedKey) {
					codeSegment.addSourceCode(sbTempFromDate);					
				}
			}  
			else {
				for (int i = 0; i < lBusKeyColumns.size(); i++) {
					IColumn keyColumn = (IColumn) lBusKeyColumns.get(i);
					codeSegment.addSourceCode(keyColumn.getAttribStatement(codeSegment.isQuoting(), true, true, true, true));
				}
				codeSegment.addSourceCode(sbTempFromDate);
			}
			if (m_toDateColumn != null) {
				// insert the close date only if a to-date column is available
				codeSegment.addSourceCode("attrib ").addSourceCode(tempCloseDate)
					.addSourceCode(" length=8").addSourceCode(sbTempCloseDate);
			}
			codeSegment.addSourceCode(sbTempLoadTime);
			
			// Terminate data step
			codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
	            
			// Insert data from etls_close into new data table
			codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode("proc append base = ")
				.addSourceCode(wrkClose).addSourceCode("\n").indent().addSourceCode("data = ").addSourceCode("work.etls_close")
				.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr", true).unIndent().addSourceCode("%end;\n\n");
            
		}
			
	}

	
	/*
	 * Generate code for creating a temporary dbms table for type1 records (type = 1)
	 */
	protected void genDBMSTempType1Table(String sWorkType1TableName, List lBusKeyColumns, 
			ILibrary uploadLibrary, boolean bHasGeneratedKey, boolean bIsRetainedKey, 
			List lType1Columns, ICodeSegment codeSegment) 
			throws RemoteException, MdException, BadLibraryDefinitionException,
			BadServerDefinitionException, CodegenException, ServerException 
	{

		if (uploadLibrary != null) {
			IWorkTable table = createTempUpdateWorklTable("ETLS_TYPE1", lBusKeyColumns, 
					bHasGeneratedKey, bIsRetainedKey, lType1Columns);
			IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
			List bulkloadOptions = new ArrayList();
			if (isUseBulkload()) {
				bulkloadOptions.add("BULKLOAD=YES");
				if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType){
					bulkloadOptions.add("BL_METHOD=CLILOAD");
				}
			}
			table.moveTableToLibrary(codeSegment, uploadLibrary, true, bulkloadOptions,  
					target.isCaseSensitive(), 
					target.isSpecialCharacters(), sWorkType1TableName);
			addToDeletedObjects(table);
		}
		else {

			// If the dbms driver was invoked from an sql pass-through facility, quote table names
			if ( codeSegment.isQuoting() ) {
				sWorkType1TableName = DBMSNamesUtil.getQuotedString(sWorkType1TableName, false);
			}
				
			// Initialize several variables
			String tempGenKey = "";
			String tempFromDate = "";
			String tempLoadTime = "";
			if ( codeSegment.isQuoting() ) {
				tempGenKey = DBMSNamesUtil.getQuotedString("ETLS_KEY", false);
				tempFromDate = DBMSNamesUtil.getQuotedString("ETLS_FROMDATE", false);
				tempLoadTime = DBMSNamesUtil.getQuotedString("ETLS_LOADTIME", false);
			}
			else {
				tempGenKey = "ETLS_KEY";
				tempFromDate = "ETLS_FROMDATE";
				tempLoadTime = "ETLS_LOADTIME";				
			}
			
			String wrkType1 = "";
			if (uploadLibrary == null) {
				wrkType1 = "etlstmp." + sWorkType1TableName;
			}
			else {
				wrkType1 = uploadLibrary.getLibref() + "." + sWorkType1TableName;
			}
			
			StringBuffer sbTempLoadTime = new StringBuffer();
			if (getLoadTimeColumn() != null) {
				
				// Create attribute statement for load time (same attributes as the load time column)
				sbTempLoadTime.append("attrib ").append(tempLoadTime).append(" length=8");
				String sLoadtimeFormat = getLoadTimeColumn().getFormat();
				if (sLoadtimeFormat.length() > 0) {
					sbTempLoadTime.append(" format = ").append(sLoadtimeFormat);
				}
				String sLoadtimeInformat = getLoadTimeColumn().getInformat();
				if (sLoadtimeInformat.length() > 0) {
					sbTempLoadTime.append(" informat = ").append(sLoadtimeInformat);
				}
				sbTempLoadTime.append(";\n");
			}
			
			StringBuffer sbTempFromDate = new StringBuffer();
			if (m_fromDateColumn != null && isTrackChangesByDates()) {
				
				// Create attribute statement for etls_fromdate (same attributes as the from-date column)
				sbTempFromDate.append("attrib ").append(tempFromDate);
				sbTempFromDate.append(" length=8");
				String sFromDateFormat = m_fromDateColumn.getFormat();
				if (sFromDateFormat.length() > 0) {
					sbTempFromDate.append(" format = ").append(sFromDateFormat);
				}
				String sFromDateInformat = m_fromDateColumn.getInformat();
				if (sFromDateInformat.length() > 0) {
					sbTempFromDate.append(" informat = ").append(sFromDateInformat);
				}
				sbTempFromDate.append(";\n");
			}
			
			// Write header for temporary dbms table statement
			codeSegment.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();
			codeSegment.addSourceCode("data ").addSourceCode(wrkType1).addSourceCode(";\n").indent();

			
			// Create variable declarations
			if (bHasGeneratedKey) {
				codeSegment.addSourceCode("attrib ").addSourceCode(tempGenKey).addSourceCode(" length=8;\n");
				if (bIsRetainedKey) {
					codeSegment.addSourceCode(sbTempFromDate);
				}
			} 
			else {
				for (int i = 0; i < lBusKeyColumns.size(); i++) {
					IColumn keyColumn = (IColumn) lBusKeyColumns.get(i);
					codeSegment.addSourceCode(keyColumn.getAttribStatement(codeSegment.isQuoting(), true, true, true, true));
				}
				codeSegment.addSourceCode(sbTempFromDate);
			}

			// Type 1 columns come after the key and from-date declarations, so they follow the
			// keys in the table's column order.
			for (int index = 0; index < lType1Columns.size(); index++) {
				IColumn column = (IColumn) lType1Columns.get(index);
				codeSegment.addSourceCode(column.getAttribStatement(codeSegment.isQuoting(), true, true, true, true));
			}
			
			// Create attribute statement for etls_loadtime
			codeSegment.addSourceCode(sbTempLoadTime);
			
			// Terminate data step
			codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
	            
			// Insert data from etls_type1 into new data table
			codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode("proc append base = ")
				.addSourceCode(wrkType1).addSourceCode("\n").indent().addSourceCode("data = ").addSourceCode("work.etls_type1")
				.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr", true).unIndent().addSourceCode("%end;\n\n");
            
		}
		
	}

}
