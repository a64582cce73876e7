package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

/**
 * This class contains most of the specific code generation behavioral specifics for the Microsoft SQL Server data bases DRIVERS. 
 */
public class SQLSVRType extends BaseDBMSType 
{
    /** Constructor */
    public SQLSVRType() 
    {
    	// All keys go in one command, separated by commas.
    	setAddKeyDelimiter( "," );
    	setRepeatAddKeyCommand( false );
    	setIndexNameLength("100");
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
	 * @return codeSegment() with the source code appended (and a reference to the ICodeSegment)
	 */
	public ICodeSegment queryIndexes( ICodeSegment codeSegment, IPhysicalTable table ) throws CodegenException, BadLibraryDefinitionException {
		
		String tableName = 
			DBMSNamesUtil.getTableNamePart(
		            table.getFullNameQuotedAsNeeded( 
		               codeSegment.getCurrentServer(), false, false));
	         // A name with no table part cannot be queried, so code generation stops here.
	         if ( tableName == null || tableName.length() == 0 )
	             throw new CodegenException( RB.getStringResource( "BaseDBMSType.NoTableReference.msg.txt" ), table );
		
		String user = "";
		
		// split a qualified name into the user and the table name
		if ( tableName.indexOf('.') > 0 )
		{
			// Only a dot after the first character splits the name. For example, "dbo.SALES" gives
			// the owner dbo and the table SALES, while an unqualified name leaves the
			// owner empty.
			user =  tableName.substring( 0, tableName.indexOf( '.' ) );
			tableName = tableName.substring( tableName.indexOf( '.' ) + 1 );
		}
		
		// The four indents are matched by four unIndents, so the caller's indentation is unchanged
		// afterwards. The text starts with "from", so it continues a select begun by the caller.
		codeSegment
			.indent()		
			.addSourceCode( "from \n")
			.addSourceCode( "( \n")
			.indent()
				.addSourceCode( "select distinct trim(index_name) as idxname, \n")
				.addSourceCode( "       trim(table_name) as tabname \n")
				.indent()
					.addSourceCode( "from connection to " +getNickName( codeSegment, table ) +"\n")
					.indent()
						.addSourceCode( "(DBMS::Indexes (\"\", \""+user.trim() +"\", \""+tableName.trim() +"\"))\n")
			.unIndent()
			.unIndent()
			.unIndent()
		.addSourceCode( ");\n" )
		.unIndent();
	
		return codeSegment;
	}
	
	/** dropSingleIndex
	 * This method will drop a single index stored in the macro variables
	 * @param codeSegment ICodeSegment
	 * @param table IPhysicalTable
	 * @return codeSegment() with the source code appended (and a reference to the ICodeSegment)
	 */
	public ICodeSegment dropSingleIndex( ICodeSegment codeSegment, IPhysicalTable table ) {
		// Both names come from the macro variables etls_indexTable and etls_indexName, which must
		// be set before this statement runs. %bquote masks special characters and %trim strips
		// trailing blanks.
		return codeSegment
			.addSourceCode("drop index \"%trim(%bquote(&etls_indexTable))\".\"%trim(%bquote(&etls_indexName))\"\n");
	}
}
