package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This object represents the code generation behaviour of a SAS SPD Server table.
 */
public class SASSPDSType extends SASType 
{
	/** Constructor */
	public SASSPDSType() 
	{
		// Initialize underlying BaseDBMSType object.
		// See BaseDBMSType for description of each property

		setTruncateSupport( true );
		// Passthru support is also forced on by getPassThroughSupport below.
		setPassThroughSupport( true );
		setPassthruUsedForDropIndexes( false );
		setConstraintSupport( false );
	}

	/**
	 * Generates a PROC APPEND into the target table with UNIQUESAVE=REP, so that
	 * appended rows with duplicate unique keys replace the existing rows.
	 * 
	 * @param codeSegment The code segment to generate the code in.
	 * @param table The target table.
	 * @param genJobStatus Job status flag.
	 * @param tableOptions Additional table options added to the base table.
	 * @exception CodegenException
	 * @exception BadLibraryDefinitionException
	 * @returns codeSegement
	 */
	public ICodeSegment loadWithUpsert( ICodeSegment codeSegment, IPhysicalTable table, boolean genJobStatus, String tableOptions ) 
		throws CodegenException, BadLibraryDefinitionException
	{
		codeSegment.addSectionComment( RB.getStringResource( "SASSPDSType.Update.msg.notrans" ) )
			.genPercentPutStatement( RB.getStringResource( "SASSPDSType.Update.note.sasmacro.notrans" ) )
			.addSourceCode( "\n" );
		
		String tableName = table.getFullNameQuotedAsNeeded( codeSegment );
		StringBuffer gen_opts = new StringBuffer();
		// UNIQUESAVE=REP comes first, then the table's own options, then the caller's options,
		// separated by blanks.
		gen_opts.append( " UNIQUESAVE=REP " );
		gen_opts.append( table.getTableOptions() );
		gen_opts.append( " " );
		gen_opts.append( tableOptions );
		
		// The generated step reads the macro variables etls_lastTable and etls_tableOptions, which
		// must already be set. FORCE lets PROC APPEND run even when the data set's variables
		// differ from the base table's.
		codeSegment.addSourceCode( "proc append base = " )
			.addSourceCode( tableName )
			.addSourceCode( " (" )
			.addSourceCode( gen_opts.toString() )
			.addSourceCode( " )" )
			.addSourceCode( " \n" )
			.addSourceCode( "            data = &etls_lastTable (&etls_tableOptions) force; \n" )
			.addSourceCode( "run; \n\n" )
			.genRCSetCall( "&syserr" );
		
		return codeSegment;
	}

	/** 
	 * Generates the beginning of a passthru select statement from the connection, if the table has a
	 * non-empty passthru nickname.
	 * 
	 * @param codeSegment The code segment to generate the connect source code statement in.
	 * @param table The table that refers to the pass thru engine in the from clause.
	 * @exception CodegenException
	 * @returns codeSegement
	 */
	public ICodeSegment genBeginSelectAllFromConnect( ICodeSegment codeSegment, IPhysicalTable table ) 
		throws CodegenException
	{
		String nickName = getNickName( codeSegment, table );
		// A null nickname is an error. An empty nickname means no passthru wrapper, so the segment
		// is returned unchanged.
		if( nickName == null )
		{
			throw new CodegenException( RB.getStringResource( "BaseDBMSType.NoLibraryEngine.msg.txt" ),  table );
		}
		else if(nickName.length()>0)
		{
			codeSegment.addSourceCode( "select * from connection to " )
			.addSourceCode(nickName)
			.addSourceCode("\n(\n")
			.indent();
		}
		return codeSegment;
	}
	
	/**
		 * Generates the beginning of a passthru select statement from the connection with the given
		 * column list, if the table has a non-empty passthru nickname.
		 * 
		 * @param codeSegment The code segment to generate the connect source code statement in.
		 * @param table The table that refers to the pass thru engine in the from clause.
		 * @param columnCode The column list of the select statement.
		 * @exception CodegenException
		 * @returns codeSegement
		 */
		public ICodeSegment genBeginSelectAllFromConnect( ICodeSegment codeSegment, IPhysicalTable table, StringBuffer columnCode ) 
			throws CodegenException
		{
			// The column list is indented on its own lines, and the indent is undone before
			// "from". The final indent is left open for genEndSelectAllFromConnect.
			String nickName = getNickName( codeSegment, table );
			if( nickName == null )
			{
				throw new CodegenException( RB.getStringResource( "BaseDBMSType.NoLibraryEngine.msg.txt" ),  table );
			}
			else if(nickName.length()>0)
			{
				codeSegment.addSourceCode( "select\n" )
				.indent()
				.addSourceCode(columnCode)
				.unIndent()
				.addSourceCode("\nfrom connection to ")
				.addSourceCode(nickName)
				.addSourceCode("\n(\n")
				.indent();
			}
			return codeSegment;
		}
	
	/** 
	 * Generates the end of a passthru select statement from the connection, if the table has a
	 * non-empty passthru nickname.
	 * 
	 * @param codeSegment The code segment to generate the connect source code statement in.
	 * @param table The table that refers to the pass thru engine in the from clause.
	 * @exception CodegenException
	 * @returns codeSegement
	 */
	public ICodeSegment genEndSelectAllFromConnect( ICodeSegment codeSegment, IPhysicalTable table ) 
		throws CodegenException
	{
		String nickName = getNickName( codeSegment, table );
		if( nickName == null )
		{
			throw new CodegenException( RB.getStringResource( "BaseDBMSType.NoLibraryEngine.msg.txt" ),  table );
		}
		else if(nickName.length()>0)
		{	codeSegment.addSourceCode( "\n);\n" )
			.unIndent()
			.addSourceCode("\n")
			.genRCSetCall( "&sqlrc" );
		}
		return codeSegment;
	}
	
	/**
	 * Generates a statement to disconnect.
	 * 
	 * @param codeSegment The code segment to build the disconnect statement in.
	 * @param table Table specific disconnect used with pass thru capabilities.
	 * @exception CodegenException
	 * @returns codeSegement
	 */
	public ICodeSegment genDisconnect( ICodeSegment codeSegment, IPhysicalTable table ) throws CodegenException
	{
		String nickName = getNickName( codeSegment, table );
		if( nickName == null )
		{
			throw new CodegenException( RB.getStringResource( "BaseDBMSType.NoLibraryEngine.msg.txt" ),  table );
		}
		else if(nickName.length()>0)
		{
			codeSegment.addSourceCode( "disconnect from " +nickName+"; \n" );
		}
			
		return codeSegment;
	}

	/**
	 * This method generates the specific SQL connect statement code for the specific table being processed.
	 * 
	 * @param code The source code to build the connect statement in.
	 * @param table The table that refers to an pass thru engine in the from clause.
	 * @exception MdException
	 * @exception RemoteException
	 * @exception CodegenException
     * @exception BadLibraryDefinitionException
	 * @returns strbuf StringBuffer with appended source code for connect.
	 */
	public StringBuffer getConnect( ICodeSegment code, IPhysicalTable table )
	throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException
	{
		// The library is resolved for the current server, and that library overload builds the
		// connect statement.
		return getConnect(code, table.getCodeGenLibrary(code.getCurrentServer()));
	}
	/**
	 * Generate code for EXECUTE statement including the opening parenthesis.
	 * @param  codeSegment The code segment to build the SQL statement in at the nested location.
	 * @param  table The table currently being used in the generation process.
	 * @param  indent String value with n blanks for indentation.
	 */
	public ICodeSegment genExecuteBegin( ICodeSegment codeSegment, IPhysicalTable table, String indent ) 
	{
		// The indent stays open here, and genExecuteEnd undoes it.
		codeSegment.addSourceCode( getExecuteBegin( indent ).toString() ).indent();
		return codeSegment;
	}
	
	/**
	 * Routine to create the begining of the EXECUTE statement.
	 *
	 * @param indent String indent buffer
	 */
	public StringBuffer getExecuteBegin( String indent )
	{
		StringBuffer code = new StringBuffer();
		// With an indent of three blanks this produces "   execute \n   ( \n".
		code.append( indent +  "execute \n" )
		   .append( indent +  "( \n" );
		
		return code;
	}
	
	/**
	 * Generate code for terminating EXECUTE statement with the passthru nickname,
	 * followed by a call setting the return code from &sqlrc.
	 * @param codeSegment The code segment to build the SQL statement in at the nested location.
	 * @param table The table currently being used in the generation process.
	 * @param indent String value with n blanks for indentation. 
	 * @throws CodegenException
	 */
	public ICodeSegment genExecuteEnd( ICodeSegment codeSegment, IPhysicalTable table, String indent ) throws CodegenException
	{
		// The nickname is checked before unIndent, so a missing engine fails without emitting any
		// code.
		if(getNickName( codeSegment, table ) == null){
			throw new CodegenException( RB.getStringResource( "BaseDBMSType.NoLibraryEngine.msg.txt" ),  table );
		}
		codeSegment.unIndent()
			.addSourceCode(  
				indent + ") by " + getNickName( codeSegment, table )
				+"; \n\n" );
		codeSegment.genRCSetCall( "&sqlrc" );
	
		return codeSegment;
	}

	
	/**
	 * Method loadWithTruncate.
	 * 
	 * Generates a PROC SPDO TRUNCATE statement for the target table in its library.
     * 
	 * @param codeSegment Code segment to generate code into.
	 * @param table Table associated with the target table reference being processed
	 * @param matchColumnList List specified for matching/key columns
	 * @param unmappedEqMissingInUpdate If true, then update procedure should set unmapped missing, otherwise set not replace to false.
	 * @param unmappedColumnList List of unmapped columns.
	 * @param additionalTableOptions Additional table options
	 * @param inParallel Parallel processing used
	 * @param parallelgroup Size of each group in the parallel processing
     * @param createIndexesPriorToLoad Indicates that indexes are to be created prior to the load command.
     * @param createIndexesAfterLoad Indicates that indexes command are to be created after the load command.
	 * @param indexList The list associated to drop or recreate indexes
	 * 
	 * @return ICodeSegment
	 */
	public ICodeSegment loadWithTruncate
	(
		ICodeSegment codeSegment
	,	IPhysicalTable table 
	,	List matchColumnList 
	,	boolean unmappedEqMissingInUpdate
	,	List unmappedColumnList 
	,	String additionalTableOptions 
	,	boolean inParallel 
	,	Integer parallelgroup
    ,   boolean createIndexesPriorToLoad
    ,   boolean createIndexesAfterLoad
	,	List indexList 
	)
		
	throws CodegenException, BadLibraryDefinitionException
	{
		// get the libref and the table name to truncate
		String libname = table.getCodeGenLibrary(codeSegment.getCurrentServer()).getLibref();
		// The name is taken without the libref because PROC SPDO receives the library in its lib=
		// option.
		String tableName = table.getTableName(codeSegment.isQuoting(), false);
		
		codeSegment.addSectionComment( RB.getStringResource( 
			"SASSPDSType.Truncate.msg.notrans" ) )
			.genPercentPutStatement(
				RB.getStringResource( 
					"SASSPDSType.Truncate.note.sasmacro.notrans"))
			.addSourceCode
			( 
				"\n"
			);
		
		 codeSegment.addSourceCode("proc spdo lib=");
		 codeSegment.addSourceCode(libname + ";\n");
		 codeSegment.addSourceCode("   truncate " +tableName );
		 codeSegment.addSourceCode( ";\n");
		 codeSegment.addSourceCode( "quit;\n" );
		 codeSegment.genRCSetCall( "&syserr" );
		
		// Return the result.
		return codeSegment;
	}

	/**
	 * createIndexes
	 * This method will create indexes on the table
	 * 
	 * @param codeSegment CodeSegment
	 * @param inParallel boolean
	 * @param parallelgroup Integer
	 * @param indexList List
	 * @param createIndexesSelected boolean
	 * @param table IPhysicalTable
	 * @exception CodegenException
     * @exception BadLibraryDefinitionException
	 */
	public void createIndexes (
			ICodeSegment codeSegment 
		,	boolean inParallel 
		,	Integer parallelgroup
		,	List indexList
		,	boolean createIndexesSelected
		,	IPhysicalTable table
		) 
		throws CodegenException, BadLibraryDefinitionException
	{
		// An empty list generates nothing at all, not even the section comment.
		if ( indexList.size() <= 0 )
			return;
		
		if (inParallel) {
			codeSegment.addSectionComment( RB.getStringResource("SASSPDSType.CreateParallelIndex.msg.notrans"));
		} else {
			codeSegment.addSectionComment( RB.getStringResource("BaseDBMSType.CreateIndex.msg.notrans"));
		}
		
		if (createIndexesSelected) {
			codeSegment.addCommentLine( 
					RB.getStringResource(
						"SASSPDSType.RecreateIndex.msg.notrans"
					) 
				).addSourceCode("\n");
		}
		
        if (inParallel) {
            codeSegment.genPercentPutStatement(
                    RB.getStringResource(
                        "SASSPDSType.CreateParallelIndex.note.sasmacro.notrans"));
        } else {
            codeSegment.genPercentPutStatement(
                    RB.getStringResource(
                        "BaseDBMSType.CreateIndex.note.sasmacro.notrans"));
        }
		String libname = table.getCodeGenLibrary(codeSegment.getCurrentServer()).getLibref();
		String tableName = table.getTableName(codeSegment.isQuoting(), false);
		String modifyLine ="";
		
		// ASYNCINDEX=YES lets the indexes named in one modify statement be built in parallel. The
		// same line is reused when a new group starts.
		if (inParallel)
			modifyLine = "modify " +tableName +" (asyncindex=YES); \n";
		else
			modifyLine = "modify " +tableName +" ; \n";
		
		// initialize sorted index build
		codeSegment
			.addSourceCode("proc datasets lib = " +libname +" nolist; \n")
			.addSourceCode(modifyLine);
		
		int multipleCounter = 0;
		boolean groupTogether = false;
			
		// initialize count - if size = 0, group together, no need to loop
		if (parallelgroup.intValue() == 0) {
			groupTogether = true;
		}
		
		// With parallel builds and a nonzero parallelgroup, a new modify statement starts after
		// every parallelgroup indexes. For example, 5 indexes with parallelgroup 2 give modify,
		// idx1, idx2, modify, idx3, idx4, modify, idx5. Without parallel builds, or with
		// parallelgroup 0, all indexes share the first modify statement.
		for(int i=0;i<indexList.size();i++) {
			if (inParallel && !groupTogether) {
				if (multipleCounter == parallelgroup.intValue()) {
					codeSegment.addSourceCode(modifyLine);
					multipleCounter = 0;
				}
				multipleCounter = multipleCounter + 1;
			}
			
			IIndex i_index = (IIndex)indexList.get( i );
			String indexName = getIndexName( codeSegment, i_index, false );
			List lColumns = i_index.getColumnsList();

			// See if the index list must be rebuilt
			if ( lColumns.size() == 1 )
			{
                // Determined as simple index if the index name matches a column name.
				Object obj = lColumns.get( 0 );
				String columnName = "";
                if(obj instanceof String)
                {
                    columnName = (String)obj;
                }
                else if(obj instanceof IColumn)
                {
                    IColumn column=(IColumn)obj;
                    columnName = column.getColumnName( codeSegment );
                }
                
				// Check if index is simple match and if not that it is a problem
				// otherwise add statement for simple index
				if ( ! columnName.equals(indexName) ) {
					throw new CodegenException( 
						RB.getStringResource( 
							"BaseDBMSType.IndexNoMatch.msg.txt" )
						, i_index );
				} else {
					codeSegment.addSourceCode("   index create " + indexName+ " ");
				}
			} else {
				// There must be 2 or more key columns if this is a composite index, there can not be zero columns on an index
				if ( lColumns.size() > 0 ) {
					codeSegment.addSourceCode("   index create " + indexName + " = ");
					String indexColumns = codeSegment.makeColumnList(lColumns, false, "                ", false, " ", "", codeSegment.isQuoting(), "", false);
					codeSegment.addSourceCode("(" + indexColumns + ")");
				} else {
					throw new CodegenException( 
						RB.getStringResource( 
							"BaseDBMSType.NoColumnsOnIndex.msg.txt" )
						, i_index );
				}
			}

			// The options always begin with a blank, so any non-empty option set passes the length
			// check. For example, a unique index gets "/ unique ;".
			StringBuffer opts = new StringBuffer("");
		    if ( i_index.isUnique() )
		    	opts.append(" unique ");
			if ( i_index.isNoMissingValues() )
				opts.append(" nomiss ");
		    // Add the options to the index creation code.
		    if ( opts.length() > 1 )
		    	codeSegment.addSourceCode( "/"+opts.toString() );
			codeSegment.addSourceCode( ";\n" );			
		} // END FOR		

		// flush buffer to statement
		codeSegment.addSourceCode("quit; \n\n"); 
		// PROC DATASETS reports its status in &syserr, not &sqlrc.
		codeSegment.genRCSetCall( "&syserr" );
	}
		
	/**
	 * Generates code to remove all rows from the specified
	 * table. A DATA step recreates the table with the same
	 * column attributes and stops before writing any rows.
	 * @param code The code segment to build the SQL statement in at the nested location.
	 * @param table The table currently being used in the generation process.
	 * @param additionalTableOptions Additional table options for the recreated table.
	 * @throws CodegenException
	 */
	public ICodeSegment removeAllRows( ICodeSegment code, IPhysicalTable table, String additionalTableOptions ) 
		throws CodegenException, BadLibraryDefinitionException
	{
     
	  StringBuffer gen_opts = new StringBuffer();;

	  // Generate the label statement.
      String label = getDataTableLabel( table );
	  if( label.length() > 0 )
	  {
	  	 gen_opts.append
	  	 ( 
	  		CodeSegment.getLabelStatement( label )
	  	 ).append("\n         ");
	  }
	  
	  gen_opts.append(table.getTableOptions());
	  gen_opts.append(" ");
	  gen_opts.append(additionalTableOptions);
	  
      StringBuffer table_options = new StringBuffer();;
      // gen_opts always holds at least the single blank separator, so a length of 1 means there is
      // no label and no options. In that case no empty parentheses are generated.
      if( gen_opts.length() > 1 )
      {
          table_options.append( "(" );
          table_options.append( gen_opts );
          table_options.append( ")" );
      }
	  
	  code.addSourceCode( "data " )
		  .addSourceCode( table.getFullNameQuotedAsNeeded( code ))
		  .addSourceCode( " " )	
		  .addSourceCode( table_options.toString() )	
		  .addSourceCode( ";\n" )
		  .indent();
	  
	  super.genscols(code, table);

	  // column type 0 is character, 1 is numeric
	  if ( table.containsColumnOfType(0)) {
		  code.addSourceCode( "array _char{*} _character_;\n" );
	  }
	  if ( table.containsColumnOfType(1)) {
		  code.addSourceCode( "array _num{*} _numeric_;\n" );
	  }
		   
	  // STOP ends the step before the implicit output, so the table is recreated with its columns
	  // but no rows.
	  code.addSourceCode( "stop;\n" ).unIndent().addSourceCode( "run;\n\n" );
	  code.genRCSetCall( "&syserr" );

	  return code;
	}
	
    /**
     * @see com.ralnoro.etl.models.data.dbmstypes.SASType#getSchemaName(IServer, IPhysicalTable, boolean)
     */
    public String getSchemaName( IServer currentServer, IPhysicalTable table, boolean quotes)
	throws BadLibraryDefinitionException
    {
		// A table without a code-generation library gets an empty schema name. Otherwise the
		// schema name is the trimmed libref.
		ILibrary iLib = table.getCodeGenLibrary(currentServer);
		String schemaName = "";
		if(iLib != null){
			schemaName = iLib.getLibref().trim();
		}
		return schemaName;
    }	

    /**
     * This method constructs the table options model for SAS SPDS table types.
     *
     * @param model The base model in the model widget. 
     * @return IPromptModelCollection Collection of IPromptModel object(s).
     * @exception IOException
     * @exception ParserConfigurationException
     * @exception SAXException
     * @exception ServerConnectionException
     * @exception ServiceException
     * @exception RemoteException
     * @exception FileNotFoundException
     * @exception MdException
     * @exception ServerConnectionException
     * @exception ServiceException
     */
	public com.ralnoro.etl.models.prompts.IPromptModelCollection getTableOptionCollection( IModel model, IPhysicalTable table )
				throws IOException, 
					   ParserConfigurationException, 
					   SAXException,
					   FileNotFoundException, 
					   RemoteException, 
					   MdException, 
					   ServerConnectionException, 
					   ServiceException
	{
		// Construct the SPDS table options prompt model.
	    BasePromptModel optionModel = new BasePromptModel( model, table );
		// Class.getResource with a relative path resolves against the package of the runtime
		// class. A subclass therefore looks for the template in its own package.
		optionModel.setPromptGroup(
			  optionModel.createPromptGroup( 
			  this.getClass().getResource( 
				 "res/Options_SPDSTable_Template.xml" )));
		optionModel.setUsePropertySet( true );
		optionModel.setSetRole( "MACROOPTIONS" );
			
		// Get the generic table options collection for SAS data tables.
	    IPromptModelCollection collection = super.getTableOptionCollection( model, table );

	    // prepend the SPDS options model before the other options.
	    collection.insertModel
	    ( 
	    		0,
	    		optionModel, 
	    		"table_options_spds",
	    		RB.getStringResource( "SASSPDSType.Options.title.txt" )
	    );
	    	
	    // Return the result.
	    return collection;
	}
	
	/**
	 * This always reports passthru support, whatever was passed to setPassThroughSupport.
	 */
	public boolean getPassThroughSupport() {
		return true;
	}
	
}
