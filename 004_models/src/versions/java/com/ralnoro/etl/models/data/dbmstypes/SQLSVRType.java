/*
 * Describes SQL Server as a database type for SAS code generation. The constructor overrides key
 * and index settings, queryIndexes writes a pass-through query that lists a table's indexes,
 * dropSingleIndex writes a drop statement whose names come from macro variables at run time, and
 * getTableOptionCollection adds a SQL Server option page to the base pages.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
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

public class SQLSVRType extends BaseDBMSType {

	public SQLSVRType()
	{
		super();

		// These setters run after super(), so they replace whatever the base constructor set: a
		// comma key delimiter, no repeated add-key command, and an index name length given as the
		// string "100".
		setAddKeyDelimiter(",");

		setRepeatAddKeyCommand(false);
		setIndexNameLength("100");
	}


	public int getDBMSTypeID() { return 10; }

	public String getDBMSTypeName() { return "SQL Server"; }

	public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table)
	  throws CodegenException
	       , BadLibraryDefinitionException
	{
		String tableName = DBMSNamesUtil.getTableNamePart(table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), false, false));

		// A null or empty table part throws before any code is written, so the segment is left
		// unchanged.
		if (tableName == null || tableName.length() == 0)
			throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);

		// split an "owner.table" name into the owner and the table part
		String user = "";
		// The name splits at the first dot only when the dot is not the first character. For
		// example, dbo.Sales gives user dbo and table Sales; the catalog query adds the quotes.
		if (tableName.indexOf('.')>0) {
			// Double quotes are stripped from the owner only, so for "dbo".Sales the owner becomes
			// dbo and the table part keeps any quoting it had.
			user = tableName.substring(0, tableName.indexOf('.')).replace("\"", "");
			tableName = tableName.substring(tableName.indexOf('.') + 1);
		}
		// The fragment starts at "from (", so the caller must already have written the select
		// list. The four indents are matched by four unIndents, which leaves the indent level as
		// it was. The catalog call gets an empty first argument, then the trimmed owner and table.
		codeSegment.indent().addSourceCode("from \n").addSourceCode("( \n").indent().addSourceCode("select distinct trim(index_name) as idxname, \n").addSourceCode("       trim(table_name) as tabname \n").indent().addSourceCode(String.valueOf(String.valueOf((new StringBuffer("from connection to ")).append(getNickName(codeSegment, table)).append("\n")))).indent().addSourceCode(String.valueOf(String.valueOf((new StringBuffer("(DBMS::Indexes (\"\", \"")).append(user.trim()).append("\", \"").append(tableName.trim()).append("\"))\n")))).unIndent().unIndent().unIndent().addSourceCode(");\n").unIndent();
		return codeSegment;
	}

	public ICodeSegment dropSingleIndex(ICodeSegment codeSegment, IPhysicalTable table)
	{
		return codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexTable))\".\"%trim(%bquote(&etls_indexName))\"\n");
	}

	public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model, IObject table)
		throws IOException
		     , ParserConfigurationException
		     , SAXException
		     , FileNotFoundException
		     , RemoteException
		     , MdException
		     , ServerConnectionException
		     , ServiceException
	{
		PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model, table);
		// The template is looked up relative to this class's package, and the model uses no
		// property set and an empty role.
		optionModel.setPromptGroup(optionModel.createPromptGroup(getClass().getResource("res/Options_SQLServerTable_Template.xml")));
		optionModel.setUsePropertySet(false);
		optionModel.setSetRole("");

		PhysicalTablePromptModelCollection collection = super.getTableOptionCollection(model, table);

		// The SQL Server page goes after the base pages, and every value is saved as a string.
		collection.addModel(optionModel, "table_options_sql", RB.getStringResource("SQLSERVERType.Options.title.txt"));
		collection.setSaveValuesAsStrings(true);
		return collection;
	}
}
