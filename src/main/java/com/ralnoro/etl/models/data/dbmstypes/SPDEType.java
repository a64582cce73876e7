/*
 * Generates index and delete code for a SAS table type whose constraints are switched off. Index
 * creation picks one SAS procedure for the whole batch: proc sql with create index statements, or
 * proc datasets with a modify block per index when any index is asynchronous or excludes missing
 * values. Either way the procedure closes with quit followed by return-code calls. Table deletion
 * is written only when isDeleteTableSupported is true.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

public class SPDEType extends SASType {

  /**
   * User property key; an index counts as asynchronous only when this property equals exactly
   * "Yes".
   */
  public static final String ASYNC_INDEX = "ASYNCINDEX"; 

  public SPDEType() {
    // Constraint support is switched off when the object is built, and createConstraints below
    // returns the segment untouched.
    this.setConstraintSupport(false);
  }

  // Constraints are not supported, so nothing is generated
  @Override
  public ICodeSegment createConstraints(ICodeSegment cs, IPhysicalTable tab) throws CodegenException {
    return cs;
  }


  /**
   * Generate a proc datasets or proc sql call to create indexes
   */
  @Override
  public ICodeSegment createIndexes2(ICodeSegment cs, IPhysicalTable tab, List cL, String altTableName) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
    // Don't do anything for views -- generate nothing
    if (tab.isView()) {
      return cs;
    }
    // If no indexes were sent in, use the indexes to create for the table
    if (cL == null) {
      cL = getIndexesToCreate(tab);
    }

    // Only continue if indexes were found
    if (!cL.isEmpty()) {

      // Comment
      cs.addSectionComment(RB.getStringResource("BaseDBMSType.CreateIndex.msg.notrans"));
      cs.genPercentPutStatement(RB.getStringResource("BaseDBMSType.CreateIndex.note.sasmacro.notrans"));

      String tabname = "";
      String modifyTableOptions = "";
      // An alternate table name replaces the table's own name, and in that case the table's read
      // options are not added to modify.
      if (altTableName != null && altTableName.length() > 0) {
        tabname = altTableName;
      }
      else {
        tabname = tab.getFullNameQuotedAsNeeded(cs);
        modifyTableOptions = tab.getReadTableOptions(false);
      }

      // ln supplies lib= and ds the modify target in the proc datasets branch; the proc sql branch
      // uses the whole tabname instead.
      String ln = DBMSNamesUtil.getLibrefPart(tabname);
      String ds = DBMSNamesUtil.getTableNamePart(tabname);

      // Prepare the option variables
      String modifyCallOptions = "";

      // proc datasets is needed if any index is asynchronous or excludes missing values
      boolean uSQL = true;
      // uSQL is decided once for the whole list: a single index with ASYNCINDEX "Yes" or with no
      // missing values sends every index through proc datasets.
      for (int z = 0; z < cL.size(); z++) {
        IIndex ind = (IIndex) cL.get(z);
        if ("Yes".equals(ind.getUserProperty(ASYNC_INDEX)) || ind.isNoMissingValues()) {
          uSQL = false;
          break;
        }
      }

      if (!uSQL) {
        cs.addSourceCode("proc datasets lib = " + ln + " nolist; \n").indent();
      }
      else {
        cs.addSourceCode("proc sql; \n").indent();
      }

      // Loop through the indexes and create one by one
      for (int z = 0; z < cL.size(); z++) {

        // Retrieve the next index
        modifyCallOptions = modifyTableOptions;
        IIndex i = (IIndex) cL.get(z);
        // Build the modify options
        if ("Yes".equals(i.getUserProperty(ASYNC_INDEX))) {
          // With table options x=1 this gives "x=1 asyncindex = yes", wrapped below as "(x=1
          // asyncindex = yes)"; with no table options it becomes "( asyncindex = yes)".
          modifyCallOptions = modifyTableOptions + " asyncindex = yes";
        }

        if (modifyCallOptions.length() > 0) {
          modifyCallOptions = "(" + modifyCallOptions + ")";
        }

        // Build the create indexes call
        if(!uSQL) {
          cs.addSourceCode("modify " + ds + modifyCallOptions + "; \n").indent();
          createSingleIndex(cs, tab, i);
        }
        else {
          // The SQL branch does not use modifyCallOptions, so async and table options reach only
          // the proc datasets form.
          createSingleIndexSQL(cs, i, tabname);
        }

        if(!uSQL) {
          cs.unIndent();
          cs.addSourceCode("run; \n");
        }
      }
      // One quit ends either procedure; the &syserr call always follows it, and &sqlrc is recorded
      // as well only after proc sql.
      cs.unIndent().addSourceCode("quit; \n\n").genRCSetCall("&syserr");
      if(uSQL) {
        cs.genRCSetCall("&sqlrc");
      }
    }
    return cs;
  }


  public ICodeSegment createSingleIndexSQL(ICodeSegment cs, IPhysicalTable pTab, IIndex index) throws CodegenException, BadLibraryDefinitionException {
    // Public form that uses the table's quoted full name as the target.
    return createSingleIndexSQL(cs, index, pTab.getFullNameQuotedAsNeeded(cs));
  }

  private ICodeSegment createSingleIndexSQL(ICodeSegment cs, IIndex index, String tableName) throws CodegenException, BadLibraryDefinitionException {

    String indexName = getIndexName(cs, index, false);

    List idxColList = index.getColumnsList();
    // A unique index on columns a and b of lib.t yields "create unique index <name> on lib.t (a,
    // b);" with the name from getIndexName; an index with no columns throws CodegenException and
    // writes nothing.
    if (idxColList.size() > 0) {
      cs.addSourceCode("create ");
      if (index.isUnique()) {
        cs.addSourceCode("unique ");
      }
      cs.addSourceCode("index " + indexName + " on ");
      cs.addSourceCode(tableName + " ");

      // Create a comma separated string with the columns
      String colList = cs.makeColumnList(idxColList, false, "                ", false, ", ", "", cs.isQuoting(), "", false);
      cs.addSourceCode( "(" + colList + ")");
      cs.addSourceCode(";\n");
    }
    else {
      throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnsOnIndex.msg.txt"), null);
    }

    return cs;
  }

  @Override
  public ICodeSegment genTableDelete(ICodeSegment cs, boolean isView, String tempTableName, String passwordOptions) throws BadLibraryDefinitionException, 
  CodegenException, RemoteException, ServerException, MdException, BadServerDefinitionException
  {
    // Nothing is written unless deletion is supported; the boolean, named isView here, is passed
    // on as the view flag of genSQLTableDelete.
    if(isDeleteTableSupported()) {
      cs.genSQLTableDelete(tempTableName, passwordOptions, isView);
    }
    return cs;
  }

}
