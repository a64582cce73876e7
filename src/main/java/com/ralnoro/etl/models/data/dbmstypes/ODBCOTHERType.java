/*
 * Generic ODBC database type: it reports the generic id, the name "Other" and the ODBC connection
 * type, and it writes SAS SQL text into a code segment. dropSingleIndex emits a drop index
 * statement driven by macro variables. queryIndexes emits a FROM clause that lists a table's
 * indexes through the ODBC SQLStatistics catalog call over a pass-through connection. The
 * table-options methods add an ODBC template page to the collection the superclass builds. Name
 * quoting in both generators follows cs.isQuoting().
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

public class ODBCOTHERType extends BaseDBMSType 
{
    @Override
    public int getDBMSTypeID() {
        return GENERIC_DBMS_TYPE;
    }

    @Override
    public String getDBMSTypeName() { 
        return GENERIC_DBMS_TYPE_NAME;
    }

    @Override
    public String getConnectionType() {
        return ODBC_CONNECTION_TYPE;
    }

    @Override
    public ICodeSegment dropSingleIndex(ICodeSegment cs,  IPhysicalTable tab) throws CodegenException, BadLibraryDefinitionException 
    {
       // drops the index named by the etls_indexName and etls_indexTable macro variables
       boolean quotingNeeded = cs.isQuoting();

       if(quotingNeeded) {
          // %bquote masks special characters in the macro values and %trim drops trailing blanks
          // inside the double quotes; with etls_indexName=IX1 and etls_indexTable=T, SAS runs drop
          // index "IX1" on "T".
          cs.addSourceCode("drop index " + "\"%trim(%bquote(&etls_indexName))\"" + " on " + "\"%trim(%bquote(&etls_indexTable))\" \n" );
       } else {
          cs.addSourceCode("drop index &etls_indexName on &etls_indexTable \n");
       }
       return cs;
    }

    @Override
    public ICodeSegment queryIndexes(ICodeSegment cs,  IPhysicalTable idx) throws CodegenException, BadLibraryDefinitionException 
    {
        // Use the ODBC SQLStatistics function to query the indexes of the table
      String tableName = idx.getFullNameQuotedAsNeeded(cs.getCurrentServer(), cs.isQuoting(), true, false, "");
      // The SAS table name is split at its first dot: "dbo.orders" gives the database argument
      // "dbo" in quotes and the table "orders". With no dot, or a dot in first position, the
      // database argument stays empty and the whole name is used as the table.
      String schemaDotTable = idx.getSASTableName();
      String dbNameQuoted = "";
      String tableNameQuoted = schemaDotTable;
      if(schemaDotTable != null && schemaDotTable.indexOf('.') > 0) {
          dbNameQuoted = "\"" + schemaDotTable.substring(0,schemaDotTable.indexOf('.')) +"\"";
          tableNameQuoted =  schemaDotTable.substring(schemaDotTable.indexOf('.') + 1) ;
      }

      // Only a FROM clause over a subquery is written, so the caller's select list must already
      // come before it; the four indents here are matched by the four unIndents below.
      cs.indent().addSourceCode("from \n");
      cs.addSourceCode("( \n").indent();
         cs.addSourceCode("select distinct index_name as idxname, \n");
         // tabname is a constant text column holding the quoted full name, so every row also says
         // which table it came from.
         cs.addSourceCode("      \"" + tableName + "\" as tabname \n").indent();
         cs.addSourceCode("from connection to " + getNickName(cs,idx) + "\n").indent();
         cs.addSourceCode("(ODBC::SQLStatistics( \"\", " + dbNameQuoted + ", \"" + tableNameQuoted + "\")) \n");
         // SQLStatistics returns a TYPE 0 row for table statistics besides the rows for index
         // columns; dropping it and selecting distinct names leaves one row per index.
         cs.addSourceCode("where type ne 0 \n").unIndent().unIndent().unIndent();
      cs.addSourceCode("); \n").unIndent();

      return cs;
    }

	// Generate the table options model for ODBC physical tables.
	// Returns a new PhysicalTablePromptModel with template values set for an ODBC physical table.
	protected PhysicalTablePromptModel createODBCTableOptionModel(IModel model, IObject table) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException {
		PhysicalTablePromptModel tableOptionsModel = new PhysicalTablePromptModel(model, table);
		// getClass() resolves the template relative to the runtime class's package, so a subclass
		// in another package would look for res/Options_ODBCTable_Template.xml beside itself.
		tableOptionsModel.setPromptGroup(tableOptionsModel.createPromptGroup(getClass().getResource("res/Options_ODBCTable_Template.xml")));
		tableOptionsModel.setUsePropertySet(false);
		tableOptionsModel.setSetRole(""); // No validation
		return tableOptionsModel;
	}

    // Add additional options models to the collection.
    @Override
    public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model, IObject table) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException {    	
    	// The ODBC page goes in after the superclass entries, and the whole collection is then set
    	// to save its values as strings.
    	PhysicalTablePromptModelCollection tableOptionCollection = super.getTableOptionCollection(model, table);
    	addODBCModel(tableOptionCollection, model, table);
    	tableOptionCollection.setSaveValuesAsStrings(true); // Store values as strings
    	return tableOptionCollection;    	
    }

    /**
     * Add the odbc table options model to the collection.
     */
    protected void addODBCModel(PhysicalTablePromptModelCollection tableOptionCollection, IModel model, IObject table) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException {
        // Registered under the key table_options_odbc with a title taken from the resource bundle.
        tableOptionCollection.addModel(createODBCTableOptionModel(model, table), "table_options_odbc", RB.getStringResource("ODBCType.Options.title.txt"));
    }

}
