/*
 * Generates the data step that splits incoming source rows against a cross-reference table for a
 * type 2 history load, followed by its sort and row-count steps. The source and cross-reference
 * tables are merged by the business keys. Matched rows whose digest differs get a new key and go
 * to work.etls_match, and unmatched source rows get a new key and version and go to
 * work.etls_newrcds. When the m_mlType1Columns field holds entries, matched rows with an unchanged
 * type 2 digest but a changed type 1 digest go to work.etls_type1. That table is then sorted to
 * one row per ETLS_KEY and counted alongside the other two.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The only member shown here emits the merge step and reads the inherited load time and version
 * columns through getLoadTimeColumn() and getVersionColumn().
 */
public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel
  {
  /**
   * Type 1 column entries; a non-null, non-empty list switches on every type 1 branch below: the
   * third output table, the type 1 digest rename, the key rename, the type 1 comparison, the sort
   * and the count.
   */
  private List m_mlType1Columns;

  /**
   * Generates the data step that merges the source table with the
   * cross-reference table, numbering versions of changed and new records.
   *
   * @param busKeyColumns - the business key columns
   * @param versionColumn - the version number column, may be null
   * @param ldTimeColumn - the load time column, may be null
   * @param generatedKeyColumn - the generated key column
   * @param chgRcdExp - the key expression for changed records
   * @param newRcdExp - the key expression for new records
   * @param needsQuotes - true if column names are to be quoted
   * @param sourceDSName - the source data set name
   * @param xrefDSName - the cross-reference data set name
   * @param saveToLibRef - the library to save to
   * @param codeSegment - the code segment to write to
   * @exception RemoteException
   * @exception MdException
   */
  protected void genVersNumDataMergeStep(
          List busKeyColumns,
          IColumn versionColumn,
          IColumn ldTimeColumn,
          IColumn generatedKeyColumn,
          String chgRcdExp,
          String newRcdExp,
          boolean needsQuotes,
          String sourceDSName,
          String xrefDSName,
          String saveToLibRef,
          ICodeSegment codeSegment
          ) throws MdException, RemoteException
    {
    // busKeyColumns must be non-empty or get(size() - 1) throws; the merge is by all keys, so
    // first./last. of the last key marks the edges of each full key combination.
    IColumn lastBusKeyColumn = (IColumn)busKeyColumns.get(busKeyColumns.size() - 1);

    String lastBusKey = lastBusKeyColumn.getColumnName(codeSegment);
    String strBusKeyColumns  = codeSegment.makeColumnList(busKeyColumns, " ", needsQuotes);
    // Stays empty when there is no load time column, and the later length() > 0 checks use that to
    // skip every load time assignment.
    String ldTimeName = "";
    if (ldTimeColumn != null)  ldTimeName = ldTimeColumn.getColumnName(codeSegment);
    String generatedKeyName = generatedKeyColumn.getColumnName(codeSegment);
    // Written as a name literal, "DIGEST_VALUE"n, when quoting, and as a bare name otherwise.
    StringBuffer digestValueName = new StringBuffer();
    if (needsQuotes)
      digestValueName.append("\"").append("DIGEST_VALUE").append("\"n");
    else
      digestValueName.append("DIGEST_VALUE");

    // Work variables of the step, dropped from both output tables so only real columns leave it.
    List dropList = new ArrayList();
    dropList.add("ETLS_STGDIGEST");
    dropList.add("DIGEST_VALUE");
    dropList.add("NewMaxKey");
    dropList.add("ETLS_NEWVERS");
    
    // Produces "NewMaxKey &etls_maxkey ETLS_NEWVERS", so the key counter starts from the macro
    // value and, with the version, carries over from one row to the next.
    StringBuffer retainClause = new StringBuffer();
    retainClause.append("NewMaxKey");
    retainClause.append(" &").append("etls_maxkey").append(" ");
    retainClause.append("ETLS_NEWVERS");
    
    // Columns kept in the type 1 work table
    List lKeepType1 = new ArrayList();
    lKeepType1.add("ETLS_KEY");
    if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
      {
      lKeepType1.addAll(m_mlType1Columns);
      dropList.add("ETLS_KEY");
      dropList.add("ETLS_TYPE1DIGEST");
      dropList.add("DIGEST_VALUE_TYPE1");
      }
    // This test uses the model's load time column, not the ldTimeColumn argument.
    if (this.getLoadTimeColumn() != null && m_mlType1Columns != null && m_mlType1Columns.size() > 0)
      {
      lKeepType1.add("ETLS_LOADTIME");
      dropList.add("ETLS_LOADTIME");
      }
      
    String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ",   codeSegment.isQuoting());
    String dropClause = codeSegment.makeColumnList(dropList, "            ",  needsQuotes);
    
    // Both output tables get the same drop list; the type 1 table, when added, gets a keep list
    // instead.
    codeSegment
      .addCommentLine("Data merge the cross-reference and source tables")
      .addSourceCode("data ")
      .addSourceCode("work.etls_newrcds")
      .addSourceCode(" (drop = ")
      .addSourceCode(dropClause)
      .addSourceCode(")\n")
      .indent()
      .addSourceCode("work.etls_match")
      .addSourceCode(" (drop = ")
      .addSourceCode(dropClause)
      .addSourceCode(")\n");
    if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
      {  
      codeSegment
        .addSourceCode("work.etls_type1")
        .addSourceCode("\n")
        .indent()
        .addSourceCode(" (keep = ")
        .addSourceCode(sKeepType1Clause)
        .addSourceCode(")\n")
        .unIndent();
      }
    // Renaming the source digest to ETLS_STGDIGEST keeps both values after the merge, since
    // same-named variables would otherwise be overwritten: DIGEST_VALUE then holds the
    // cross-reference digest and ETLS_STGDIGEST the source digest.
    codeSegment
      .addSourceCode(";\n")
        .addSourceCode("retain ")
            .addSourceCode(retainClause)
          .addSourceCode(";\n\n")
      .addSourceCode("merge ")
      .addSourceCode(sourceDSName)
      .addSourceCode("(in=inSort ")
      .addSourceCode("rename=(")
      .addSourceCode(digestValueName)
      .addSourceCode(" = ")
      .addSourceCode("ETLS_STGDIGEST");
      if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
        {
        codeSegment
          .addSourceCode(" ")
          .addSourceCode("DIGEST_VALUE_TYPE1")
          .addSourceCode(" = ")
          .addSourceCode("ETLS_TYPE1DIGEST");
        }
      codeSegment
        .addSourceCode("))\n")
        .indent()
          .addSourceCode(xrefDSName)
          .addSourceCode(" (in=inXref ");
    // The existing generated key from the cross-reference is carried as ETLS_KEY, which the type 1
    // table keeps and sorts on.
    if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
      codeSegment.addSourceCode("rename=(")
                 .addSourceCode(generatedKeyName)
                 .addSourceCode(" = ")
                 .addSourceCode("ETLS_KEY")
                 .addSourceCode(")\n");
                 
    // A match-merge by these columns needs both inputs ordered by the same business keys.
    codeSegment.addSourceCode(");\n")
        .unIndent()
      .addSourceCode("by ")
      .addSourceCode(strBusKeyColumns)
      .addSourceCode(";\n\n");


    // Both default to datetime20. when the column carries no format or informat; only the informat
    // is used in the generated code.
    String ldTimeFormat = ""; 
    String ldTimeInformat= ""; 
    if (ldTimeColumn != null)
      {
      ldTimeFormat = ldTimeColumn.getFormat();
      if (ldTimeFormat.length() < 1) ldTimeFormat = "datetime20.";
      ldTimeInformat = ldTimeColumn.getInformat();
      if (ldTimeInformat.length() < 1) ldTimeInformat = "datetime20.";
      }

    codeSegment
        .addCommentLine("Process changes made to existing records")
        .addSourceCode("if inSort and inXref then\n")
        .addSourceCode("do;\n\n")
        .indent();
    // At the first row of each key group the retained ETLS_NEWVERS is seeded from the
    // cross-reference version.
    if (versionColumn != null)
      {
      // With quoting, the first. prefix goes inside the name literal around the unquoted column
      // name, e.g. "first.Cust Id"n.
      if (codeSegment.isQuoting())
        codeSegment .addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
      else
        codeSegment .addSourceCode("if first.").addSourceCode(lastBusKey);

      codeSegment
          .addSourceCode(" then\n")
          .indent()
          .addSourceCode("ETLS_NEWVERS")
          .addSourceCode(" = ")
          .addSourceCode(versionColumn.getColumnName(codeSegment))
          .addSourceCode(";\n\n")
          .unIndent();
      }
    // A new history row is written only when the source digest differs from the cross-reference
    // digest.
    codeSegment
          .addSourceCode("if ")
          .addSourceCode("ETLS_STGDIGEST")
          .addSourceCode(" NE ")
          .addSourceCode(digestValueName)
          .addSourceCode(" then\ndo;\n\n")
          .indent();
    // The load time comes from the &etls_loadtime macro value, read through the informat chosen
    // above.
    if (ldTimeName.length() > 0)
      codeSegment
        .addSourceCode(ldTimeName)
        .addSourceCode(" = input(\"&etls_loadtime\", ")
        .addSourceCode(ldTimeInformat)
        .addSourceCode(");\n\n");

    // chgRcdExp advances the retained NewMaxKey, so each changed row takes the next key in turn
    // and the counter keeps rising across rows.
    codeSegment
          .addSourceCode("NewMaxKey")
          .addSourceCode(" = ")
          .addSourceCode(chgRcdExp)
          .addSourceCode(";\n")
          .addSourceCode(generatedKeyName)
          .addSourceCode(" = ")
          .addSourceCode("NewMaxKey")
          .addSourceCode(";\n\n")
          .addCommentLine("Overwrite the values to compare new records with from cross-reference ")
          .addCommentLine("variable values to the new current values from source")
          .addSourceCode(digestValueName)
          .addSourceCode(" = ")
          .addSourceCode("ETLS_STGDIGEST")
          .addSourceCode(";\n");
    if (versionColumn != null)
      {
      genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
      }
    codeSegment
          .addSourceCode("output ")
          .addSourceCode("work.etls_match")
          .addSourceCode(";\n\n")
        .unIndent()
        .addSourceCode("end;\n\n");
        
    // Runs for matched rows whose type 2 digest is unchanged; among rows with a changed type 1
    // digest, only the last row of each key group is written, then unIndent(2) closes both nested
    // levels before the else block ends.
    if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
      {  
      codeSegment
        .addSourceCode("else do;\n\n")
        .indent()
        .addCommentLine("Output to the type 1 work table if there are type 1 column changes")
        .addSourceCode("if ")
        .addSourceCode("ETLS_TYPE1DIGEST")
        .addSourceCode(" NE ")
        .addSourceCode("DIGEST_VALUE_TYPE1")
        .addSourceCode(" then\n")
        .indent();
      if (codeSegment.isQuoting())
        codeSegment .addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
      else
        codeSegment .addSourceCode("if last.").addSourceCode(lastBusKey);
      
      codeSegment
        .addSourceCode(" then\ndo;\n")
        .indent();
      
      if (ldTimeName.length() > 0)
        codeSegment
          .addSourceCode("ETLS_LOADTIME")
          .addSourceCode(" = input(\"&etls_loadtime\", ")
          .addSourceCode(ldTimeInformat)
          .addSourceCode(");\n");
       
      codeSegment
        .addSourceCode("output ")
        .addSourceCode("work.etls_type1")
        .addSourceCode(";\n")
        .unIndent()
        .addSourceCode("end;\n\n")
        .unIndent(2)
        .addSourceCode("end; ")
        .addCommentLine("End of no changes in type 2 columns")
        .addSourceCode("\n");
      }
    // Unmatched source rows are new records; newRcdExp gives their key from the same retained
    // counter.
    codeSegment
        .unIndent()
        .addSourceCode("end;")
        .addCommentLine("End of inSort and inXref")
        .addSourceCode("\n\n")
        .addCommentLine("Process new records")
        .addSourceCode("else if inSort and not inXref then \n")
        .addSourceCode("do;\n\n")
          .indent()
          .addSourceCode("NewMaxKey")
          .addSourceCode(" = ")
          .addSourceCode(newRcdExp)
          .addSourceCode(";\n")
          .addSourceCode(generatedKeyName)
          .addSourceCode(" = ")
          .addSourceCode("NewMaxKey")
          .addSourceCode(";\n\n");

    // A new key group starts its version at 0 before the increment code; unlike the matched
    // branch, this call is made unconditionally and uses getVersionColumn() rather than the
    // versionColumn argument.
    if (codeSegment.isQuoting())
        codeSegment .addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
    else
        codeSegment .addSourceCode("if first.").addSourceCode(lastBusKey);

    codeSegment
          .addSourceCode(" then \n")
          .indent()
          .addSourceCode("ETLS_NEWVERS")
          .addSourceCode(" = 0;\n")
          .unIndent();
    genVersionIncrement(getVersionColumn(), lastBusKeyColumn, lastBusKey, codeSegment);


    if (ldTimeName.length() > 0)
      codeSegment
          .addSourceCode(ldTimeName)
          .addSourceCode(" = input(\"&etls_loadtime\", ")
          .addSourceCode(ldTimeInformat)
          .addSourceCode(");\n\n");

    // After run, the step return code from &syserr is recorded through genRCSetCall, as after
    // every later step.
    codeSegment
          .addSourceCode("output ")
          .addSourceCode("work.etls_newrcds")
          .addSourceCode(";\n\n")
        .unIndent()
        .addSourceCode("end;\n\n")
      .unIndent()
      .addSourceCode("run;\n\n")
      .genRCSetCall("&syserr");

    // nodupkey leaves one row per ETLS_KEY in the type 1 table.
    if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
      {
      codeSegment
        .addCommentLine("Sort the output from the data merge step")
        .addSourceCode("proc sort data=")
        .addSourceCode("work.etls_type1")
        .addSourceCode(" nodupkey;\n")
        .indent()
        .addSourceCode("by ")
        .addSourceCode("ETLS_KEY")
        .addSourceCode(";\n")
        .unIndent()
        .addSourceCode("run;\n")
        .genRCSetCall("&syserr");
      }
    // Gets the type 1 list as it stands, which may be null or empty.
    genSaveWorkTableToPermanentLibref(m_mlType1Columns, codeSegment, true);

    // Stores the row counts of the match and new record tables in the etls_matchcnt and
    // etls_newcnt macro variables, and of the type 1 table in etls_type1cnt when that table
    // exists.
    codeSegment
        .addCommentLine("Save record counts into macros")
        .genGetNumRows("work.etls_match", null, "etls_matchcnt", true).genRCSetCall("&syserr")
        .genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true).genRCSetCall("&syserr");
    if (m_mlType1Columns != null && m_mlType1Columns.size() > 0)
      {
      codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true).genRCSetCall("&syserr");
      }
    }
  }
