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

/**
 * Oracle builds directly on BaseDBMSType. The constructor sets the Oracle-specific naming,
 * aliasing, tablespace and droppable-constraint rules.
 */
public class ORACLEType extends BaseDBMSType
{
  public ORACLEType()
  {
    // One letter per constraint type, P, U and R, the same set that queryConstraints filters on.
    setConstraintTypesDroppable("PUR");
    // Oracle stores unquoted identifiers in upper case, so unquoted table names are upcased before
    // the tables are accessed.
    setUnquotedTableNameAction(UNQUOTED_ACTION_UPCASE);
    // A single space instead of AS, because Oracle rejects AS before a table alias. A space rather
    // than an empty string still keeps the name and alias apart.
    setTableAliasKeyword(" ");
    setTablespaceSupport(true);
  }

  public int getDBMSTypeID()
  {
    return ORACLE_DBMS_TYPE;
  }

  public String getDBMSTypeName()
  {
    return ORACLE_DBMS_TYPE_NAME;
  }


  /**
   * Generate code to query index information used for the computed insert
   * datalines code.
   *
   * @param codeSegment Current code segment
   * @param table Table being loaded
   * @return The same code segment where the the code to query index information
   *  has been added.
   * @throws CodegenException When there is a problem generating the code
   */
  public ICodeSegment queryIndexes(ICodeSegment codeSegment,IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
  {
    // Only the bare table part is kept, because user_indexes.table_name holds the name without a
    // schema and the view lists only the connected user's objects.
    String tableName =
        DBMSNamesUtil.getTableNamePart(
        table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), true, false, ""));
    // A missing name aborts generation rather than emitting a WHERE clause that would match
    // nothing.
    if (tableName == null || tableName.length() == 0) {
      throw new CodegenException(RB.getStringResource(
          "BaseDBMSType.NoTableReference.msg.txt"),table);
    }

    final String space = " ";
      // Continues a SELECT the caller has already opened: it starts with a comma and adds one more
      // column before the FROM. The indents opened here (four in all, the first on this line) are
      // all closed further down.
      codeSegment.indent()
               .addSourceCode("       ,tablespaceName length=100\n")
                 .addSourceCode("from connection to " + getNickName(codeSegment, table) + "\n")
                 .addSourceCode("( \n").indent()
                 .addSourceCode(
          "select index_name as idxname , \n")
                 .addSourceCode(
          "       table_name as tabName,  \n")
                 .addSourceCode(
         "       tablespace_name as tablespaceName \n").indent()
                 .addSourceCode(
          "from user_indexes \n")
                 .indent();

             // Doubles single quotes for the SQL literal; for example ab'c becomes 'ab''c'.
             tableName = tableName.replaceAll("'", "''");
             // Three unIndents before the closing ");" and one after it undo the four indents
             // above, leaving the segment at its entry level.
             codeSegment.addSourceCode("where table_name = '" + tableName + "' \n")
              .addSourceCode("      and generated = 'N' \n")  //exclude system generated indexes
               .unIndent().unIndent().unIndent()
               .addSourceCode(");" + space + "\n").unIndent();
    return codeSegment;
  }

  //Oracle has its own syntax
  public ICodeSegment dropSingleConstraint(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
  {
    // The constraint name comes from the macro variable etls_constName, which must already be set
    // when the generated statement runs.
    genExecuteBegin(codeSegment, table, "");
    codeSegment.addSourceCode(new StringBuffer("alter table ").append(table.getFullNameQuotedAsNeeded(codeSegment,true)).append(" drop constraint &etls_constName ").append("\n").toString());
    genExecuteEnd(codeSegment, table, "");
    return codeSegment;
  }

  /**
   * Generate code to query constraint information used for the computed insert
   * datalines code.
   *
   * @param codeSegment Current code segment
   * @param table Table being loaded
   * @return The same code segment where the the code to query constraint
   *  information has been added.
   * @throws CodegenException When there is a problem generating the code
   */
  public ICodeSegment queryConstraints(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
  {
    String tableName =
        DBMSNamesUtil.getTableNamePart(
        table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), true, false, ""));
    if (tableName == null || tableName.length() == 0) {
      throw new CodegenException(RB.getStringResource(
          "BaseDBMSType.NoTableReference.msg.txt"),table);
    }

    final String space = " ";
    // Like queryIndexes, this continues a SELECT begun by the caller and leaves the indent level
    // as it found it: four indents here, four unIndents below.
    codeSegment.indent();         //third "level", with one of each of following

             codeSegment.addSourceCode("from connection to " + getNickName(codeSegment, table) + "\n")
                 .addSourceCode("( \n").indent() //fourth "level"
                 .addSourceCode(
          "select constraint_name as constName, constraint_type as constType \n")
                 .indent()  //fifth "level"
                 .addSourceCode(
          "from user_constraints \n")
                 .indent();          //sixth "level"

             // Doubles single quotes for the SQL literal, as in queryIndexes.
             tableName = tableName.replaceAll("'", "''");
             // Descending type order gives U, then R, then P. Foreign keys therefore come before
             // the primary keys they reference, so they can be dropped first.
             codeSegment.addSourceCode("where table_name = '" + tableName + "'")
              .addSourceCode(" and constraint_type IN ('P','U','R') ")
              .addSourceCode(" \n")
               .unIndent().unIndent().unIndent() //three to be removed,
          .addSourceCode(") order by consttype desc; /* sort R(eferential) before P(rimary) */" + space + "\n").unIndent();
    return codeSegment;
  }



   /*
    * Deletes all rows of the table with a truncate table statement.
   */
  public ICodeSegment genDeleteAll(ICodeSegment codeSegment,IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
  {

  //truncate table <table name>
   String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);
   // Oracle TRUNCATE is DDL: it commits implicitly and cannot be rolled back. genDeleteAll2 is the
   // DELETE-based alternative.
   if (tableName != null && tableName.length() != 0)
   {
      codeSegment.addSourceCode("truncate table " + tableName + "\n");
   }
   else
   {
     throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),table);
   }
   return codeSegment;
 }


  /**
   * A row-by-row DELETE, which stays inside the transaction, unlike the TRUNCATE in genDeleteAll.
   * A null or empty name throws the same exception.
   */
  public ICodeSegment genDeleteAll2(ICodeSegment codeSegment,IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
   {

   //delete from table name
    String tableName = table.getFullNameQuotedAsNeeded(codeSegment, true);
    if (tableName != null && tableName.length() != 0)
    {
     codeSegment.addSourceCode("delete from " + tableName + "\n");
    }
    else
    {
      throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),table);
    }
    return codeSegment;
  }


  /**
   * Builds the Oracle option model, fetches the base collection and adds the Oracle model to it,
   * so both sets of options appear.
   */
  public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model,IObject table) throws IOException,
      ParserConfigurationException, SAXException, FileNotFoundException,
      RemoteException, MdException, ServerConnectionException,
      ServiceException {
    PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model, table);
    optionModel.setPromptGroup(optionModel.createPromptGroup(getClass()
        .getResource("res/Options_OracleTable_Template.xml")));
    optionModel.setUsePropertySet(false);
    optionModel.setSetRole("");

    PhysicalTablePromptModelCollection collection = super.getTableOptionCollection(
        model, table);

    collection.addModel(
        optionModel, "table_options_oracle",
        RB.getStringResource("ORACLEType.Options.title.txt"));

    // Applies to the whole collection, including the models from the base class, not just the
    // Oracle one.
    collection.setSaveValuesAsStrings(true);

    return collection;
  }



} // ORACLEType class
