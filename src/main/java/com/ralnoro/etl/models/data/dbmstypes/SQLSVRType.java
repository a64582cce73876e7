package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * SQL Server DBMS type. Index key columns are joined with commas in one add-key command instead of
 * one command per key, and DBMS temporary tables are supported.
 */
public class SQLSVRType extends BaseDBMSType
{
	private static final String GLOBAL_TEMP_TABLE_PREFIX = "##";
	
	public SQLSVRType()
	{
		setAddKeyDelimiter(",");
		setRepeatAddKeyCommand(false);
		setIndexNameLength("100");
		setDBMSTempSupport(true);
	}

	public int getDBMSTypeID() 
	{
		return SQLSVR_DBMS_TYPE;
	}

	public String getDBMSTypeName() 
	{
		return "SQL Server";
	}

	/**
	 * Get the SAS code for querying indexes for a given DBMS table.
	 * 
	 * @param segment
	 *                   The code segment to add the code to
	 * @param table
	 *                   The table
	 * @return The SAS code
	 * @throws CodegenException
	 */
	public ICodeSegment queryIndexes(ICodeSegment segment, IPhysicalTable table)
			throws CodegenException, BadLibraryDefinitionException
	{
        String dbmsTable = table.getFullNameQuotedAsNeeded(segment.getCurrentServer(), false, false);
        String tableName = DBMSNamesUtil.getTableNamePart(dbmsTable);
        String ownerName;

        if ((tableName == null) || (tableName.length() == 0))
        {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
        }

        // Only a dot after the first character splits off an owner, and the split is at the first
        // dot. "dbo.ORDERS" gives owner dbo and table "ORDERS" (the catalog query adds the quotes);
        // ".ORDERS" is kept whole with an empty owner.
        if (tableName.indexOf('.') > 0)
        {
	        ownerName = tableName.substring(0, tableName.indexOf('.')).replace("\"", "");
	        tableName = tableName.substring(tableName.indexOf('.') + 1);
        }
        else
        {
        	ownerName = "";
        }
        
		// The three inner indent() calls are matched by three unIndent() calls, and the last
		// unIndent() matches the first indent(). The segment's indentation ends where it started.
		segment.indent()
		.addSourceCode("from \n")
		.addSourceCode("( \n").indent()
		.addSourceCode("select distinct trim(index_name) as idxname, \n")
		.addSourceCode("       trim(table_name) as tabname \n").indent()
		.addSourceCode("from connection to " + getNickName(segment, table) + "\n").indent()
		.addSourceCode("(DBMS::Indexes (\"\", \"" + ownerName.trim() + "\", \"" + tableName.trim() + "\"))\n").unIndent().unIndent().unIndent()
		.addSourceCode(");\n").unIndent();

		return segment;
	}

	/**
	 * Gets the additional dbmsconnect options.
	 * 
	 * @param iLib
	 *                   Database library model.
	 * @return Returns a string of the additional dbmsconnect options for this
	 *               dbms type.
	 */
	public String getAdditionalConnectionOptions(ILibrary iLib,
			String strWrapper) throws MdException, RemoteException
	{
		String strProps = "";
		return strProps;
	}

	@Override
	public String getDBMSTableName(ILibrary library, String dbmsTableName, boolean isWriting) 
	{ 
		// Only tables being written to a DBMS temp library get the "##" global temp prefix; reads
		// use the name as given. For example, "STAGE" becomes "##STAGE".
		if (library.isDBMSTemp(library) && isWriting)
		{
			dbmsTableName = GLOBAL_TEMP_TABLE_PREFIX + dbmsTableName;
		}
		return dbmsTableName;
	}
	
	/**
	 * For single index drop use:
	 * drop index table.index
	 */
	@Override
	public ICodeSegment dropSingleIndex(ICodeSegment segment, IPhysicalTable table)
	{
        // The macro variables etls_indexTable and etls_indexName must be set before this code
        // runs. Each value is trimmed and double-quoted.
        return segment.addSourceCode("drop index \"%trim(%bquote(&etls_indexTable))\".\"%trim(%bquote(&etls_indexName))\"\n");
	}

	@Override
	public PhysicalTablePromptModelCollection getTableOptionCollection(
			IModel model, IObject object) throws IOException,
			ParserConfigurationException, SAXException,
			FileNotFoundException, RemoteException, MdException,
			ServerConnectionException, ServiceException 
	{
		PhysicalTablePromptModel optionsModel = new PhysicalTablePromptModel(model, object);
		optionsModel.setPromptGroup(optionsModel.createPromptGroup(getClass().getResource("res/Options_SQLServerTable_Template.xml")));
		optionsModel.setUsePropertySet(false);
		optionsModel.setSetRole("");
		
		// The base collection is built after this class's own model, and the SQL Server options
		// model is appended after the base models. All values are saved as strings.
		PhysicalTablePromptModelCollection optionsCollection = super.getTableOptionCollection(model, object);
		optionsCollection.addModel(optionsModel, "table_options_sql", RB.getStringResource("SQLSERVERType.Options.title.txt"));
		optionsCollection.setSaveValuesAsStrings(true);
		return optionsCollection;
	}
}
