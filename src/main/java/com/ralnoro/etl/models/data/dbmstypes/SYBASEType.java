package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * This class contains most of the specific code generation behavioral specifics for the Sybase databases. 
 */
public class SYBASEType extends BaseDBMSType 
{
	
	/** Constructor */
	public SYBASEType() 
	{
		// This keyword is placed in generated index statements for clustered indexes.
		setClusterWord("CLUSTERED");
	}
	
	/**
	 * queryIndexes
	 * This method creates the SQL Select Statement (in-line view) to query the DBMS for the actual list of indexes
	 * on an existing table.
	 *  
	 * @param codeSegment ICodeSegment
	 * @param table IPhysicalTable
	 * @exception CodegenException
     * @exception BadLibraryDefinitionException
	 * @return ICodeSegment codeSegment() with the source code appended (and a reference to the ICodeSegment)
	 */
	public ICodeSegment queryIndexes( ICodeSegment codeSegment, IPhysicalTable table ) 
		throws CodegenException, BadLibraryDefinitionException {
		
		String tableName = table.getFullNameQuotedAsNeeded( codeSegment, m_passthru );
		  String user = "";
			
		if (tableName == null || tableName.length() == 0) {
	         throw new CodegenException( RB.getStringResource( "BaseDBMSType.NoTableReference.msg.txt" ), table );
		}
		
		// Unlike SQL Server, only the owner is taken from the qualified name. The table argument
		// becomes the SAS table name instead of the text after the dot.
		if ( tableName.indexOf('.') > 0 ) {
			user =  "\"" +tableName.substring( 0, tableName.indexOf( '.' ) ) +"\"";
			tableName = table.getSASTableName();
		}

		codeSegment
			.indent()		
			.addSourceCode( "from \n")
			.addSourceCode( "( \n")
			.indent()
				.addSourceCode( "select distinct compress ('\"' || table_name || '\".' || index_name) as idxname, \n")
				.addSourceCode( "       table_name as tabname, \n")
				// Maps the digits in the last 10 characters of the index name to 9; names ending in 10 digits
				// are treated as system generated and filtered out by the having clause
				.addSourceCode( "       translate(substr(left(reverse(index_name)),1,10),'9999999999','1234567890') as systemAdded \n")
				.indent()
					.addSourceCode( "from connection to " +getNickName( codeSegment, table ) +"\n")
					.indent()
						.addSourceCode( "(DBMS::Indexes (\"\", \""+user.trim() +"\", \""+tableName.trim() +"\"))\n")
			.unIndent()
			.unIndent()
			.unIndent()
		.addSourceCode( " ) having systemAdded ne '9999999999';\n" )
		.unIndent();
	
		return codeSegment;
	}

	/** 
	* dropSingleIndex
	* This method will drop a single index stored in the macro variables.
	*
	* @param codeSegment ICodeSegment
	* @param table IPhysicalTable
	* @return codeSegment() with the source code appended (and a reference to the ICodeSegment)
	*/
	public ICodeSegment dropSingleIndex( ICodeSegment codeSegment, IPhysicalTable table ) 
	{
		// Only the index name is emitted, so any table qualifier must already be part of
		// etls_indexName.
		return codeSegment
			.addSourceCode("drop index %bquote(&etls_indexName) \n");
	}


	/**
	 * Get the index name from the index object in the table, always as a passthru name.
	 * If the name is quoted with tick marks ('), the ticks are changed to double quotes.
	 * @param codeSegment Current position in the generated code.
	 * @param index Index object 
	 * @param passthru Ignored; the name is always created as a passthru name
	 * @returns String Index name
	 */
	public String getIndexName( ICodeSegment codeSegment, IIndex index, boolean passthru ) throws CodegenException
	{
	   // call super to create index name
		passthru = true;
		// The name is always built as a passthru name, whatever the caller passed.
		String indexName = super.getIndexName(codeSegment, index, passthru);
		
		// make sure there are no single quotes in resulting name 
		if (indexName.startsWith("'")) {
			indexName = indexName.replaceAll("'","\"");
		}
		return indexName;
	}
	/**
	 * Generate code to do a TRUNCATE TABLE operation.
	 * @param codeSegment Calling code segment to add the code to.
	 * @param table Table associated with the Delete statement.
	 */
	public ICodeSegment genDeleteAll( ICodeSegment codeSegment, IPhysicalTable table ) 
		throws CodegenException, BadLibraryDefinitionException
	{
		String tableName = table.getFullNameQuotedAsNeeded( codeSegment, true );
		// Only the table part of the passthru name is used, so no owner qualifier is generated.
		String subsetTableName = DBMSNamesUtil.getTableNamePart(tableName);
		if (subsetTableName == null || subsetTableName.length() == 0) {
			 throw new CodegenException( RB.getStringResource( "SYBASEType.NoTableReference.msg.txt" ), table );
		}

		codeSegment     
			.addSourceCode("truncate table " +subsetTableName +"\n");
       
		return codeSegment;
	}
	
	/**
	 * Generate code to do a DELETE operation.
	 * @param codeSegment Calling code segment to add the code to.
	 * @param table Table associated with the Delete statement.
	 */
	public ICodeSegment genDeleteAll2( ICodeSegment codeSegment, IPhysicalTable table ) 
		throws CodegenException, BadLibraryDefinitionException
	{
		String tableName = table.getFullNameQuotedAsNeeded( codeSegment, true );
		// As in genDeleteAll, an empty table part fails before any code is emitted.
		String subsetTableName = DBMSNamesUtil.getTableNamePart(tableName);
		if (subsetTableName == null || subsetTableName.length() == 0) {
			 throw new CodegenException( RB.getStringResource( "SYBASEType.NoTableReference.msg.txt" ), table );
		}
		
		codeSegment     
			.addSourceCode("delete from " +subsetTableName +"\n");
	
		return codeSegment;
	}
	
	/**
	 * Get the table name qualified with the unquoted schema name (schema.table).
	 */
	public String getTableNameCustomizedForDBMS (
			ICodeSegment codeSegment
			, IPhysicalTable table
			, String tableName
			) throws CodegenException, BadLibraryDefinitionException
	{
		// The schema is requested unquoted. For example, schema dbo and table SALES give
		// "dbo.SALES".
		String unQuotedSchemaPlusTableName = 
		table.getDBMSType().getSchemaName(codeSegment.getCurrentServer(), table, false)
		+ "."
		+
		DBMSNamesUtil.getTableNamePart(
				table.getFullNameQuotedAsNeeded(
						codeSegment, true));
		if(unQuotedSchemaPlusTableName == null || unQuotedSchemaPlusTableName.length() == 0)
		{
			throw new CodegenException(
					RB.getStringResource( "SYBASEType.NoTableReference.msg.txt" ), 
					table 
					);
		}
				
		return unQuotedSchemaPlusTableName;
	}
	
	/** 
	 * Options used for SQL insert statements.
	 * @return the insert options 
	 */
	public String getSQLInsertOptions()
	{
	  // UNDO_POLICY=NONE stops PROC SQL from rolling back inserted rows when an insert fails.
	  return "undo_policy = none";
	}
    	
    /**
     * Determine if the QUOTED_IDENTIFIER option needs to be added and return either
     * an empty string or the option with its value.
     * @param iLib The library in context for the generation process.
     * @param dbmsOptions The options string for the library.
     * @return the option/value string used in generation code.
     */
    public String getAdditionalConnectionOptions(ILibrary iLib, String dbmsOptions) throws MdException, RemoteException {
        String retString = "";
        // The check ignores case and matches anywhere in the options string. An option written
        // there explicitly always takes precedence over the library properties.
        if(dbmsOptions != null && dbmsOptions.toUpperCase().indexOf(QUOTED_OPTION) > -1){
        	// the option is already in the options string so no need to process any additional options
        	return retString;
        }
        // otherwise the value is taken from the library options
        List lProps = iLib.getOptionsList();
        // The loop does not stop at the first match, so the last qualifying property wins. A
        // property counts only if it is value-only, has a non-empty value, and is
        // QUOTED_IDENTIFIER set to YES in any case. For example, with "=" as the delimiter the
        // result is " QUOTED_IDENTIFIER=YES".
        for (int i = 0; i < lProps.size(); i++) {
	        String option = "";
	        String optValue = "";
	        IProperty iProp = (IProperty) lProps.get(i);
	        if (iProp.getUseValueOnly()) {
	        	optValue = iProp.getDefaultValue();
	        	if(optValue != null && optValue.length() != 0){
		        	option = iProp.getPropertyName();
	        		if(option.equalsIgnoreCase(QUOTED_OPTION)){
	        			// only add the option when the value is set to yes
	        			if("YES".equalsIgnoreCase(optValue)){
	        				retString = " " + option + iProp.getDelimiter() + optValue;
	        			}
	        		}
	        	}
	        }
        }
        return retString;
    }
	
    /**
     * This must stay upper case because the options string is upper-cased before the search.
     */
    private static final String QUOTED_OPTION = "QUOTED_IDENTIFIER"; 
}
