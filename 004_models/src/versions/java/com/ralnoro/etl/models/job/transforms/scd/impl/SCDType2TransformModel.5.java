package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class SCDType2TransformModel extends AbstractSCDTransformModel implements ISCDType2TransformModel {
    private List m_mlDigestColumns;

    private List m_mlType1Columns;

    private IColumn m_generatedKeyColumn;

    private IColumn m_versionColumn;

    private IColumn m_currentIndicatorColumn;

    public String createDigestParameter(ICodeSegment codeSegment) throws MdException, RemoteException {
        // The first data target is treated as the target table, so at least one target must exist.
        // The digest column list must be non-null, because its size is read directly.
        IPhysicalTable table = (IPhysicalTable) this.getDataTargets()[0];
        List lColumns = new ArrayList();
        // Use the selected digest columns if there are any, otherwise use all
        // columns from the table
        if (m_mlDigestColumns.size() != 0) {
            lColumns.addAll(m_mlDigestColumns);
        } else {
            // Extract the collection of columns from the target table
            IColumn[] aColumns = table.getColumns();
            // With no selected digest columns, every column of the target table starts in the
            // list. The removals below then take out key, date, tracking, type 1 and load time
            // columns.
            for (int i = 0; i < aColumns.length; i++)
                lColumns.add(aColumns[i]);
        }
        // Column removal is oriented around "catching" any columns that should
        // not be used
        // in the digest.
        // Remove the Generated key column when indicated
        if (m_generatedKeyColumn != null)
            lColumns.remove(m_generatedKeyColumn);
        // Strip out miscellaneous columns
        // Remove the from date column when indicated
        if (getFromDateColumn() != null)
            lColumns.remove(getFromDateColumn());
        // Remove the to date column when indicated
        if (getToDateColumn() != null)
            lColumns.remove(getToDateColumn());
        // Remove the version column when indicated
        if (m_versionColumn != null && isTrackChangesByVersionNumber()) {
            // The version and current indicator columns are excluded only when changes are
            // actually tracked that way. Otherwise they stay in the digest if present.
            lColumns.remove(m_versionColumn);
        }
        // Remove the current indicator column when indicated
        if (m_currentIndicatorColumn != null && isTrackChangesByCurrentIndicator()) {
            lColumns.remove(m_currentIndicatorColumn);
        }
        // Remove the columns comprising business key
        lColumns.removeAll(getBusinessKeyColumnsList());
        // Remove any columns considered as type 1
        if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
            lColumns.removeAll(m_mlType1Columns);
        }
        if (getLoadTimeColumn() != null) {
            lColumns.remove(getLoadTimeColumn());
        }
        StringBuffer sbDigest = new StringBuffer();
        int maxLineLength = 60;
        int nSize = lColumns.size();
        for (int i = 0; i < nSize; i++) {
            IColumn col = (IColumn) lColumns.get(i);
            String colName = col.getColumnName(codeSegment);
            // The limit grows by 60 after each break and is compared against the whole buffer, not
            // the current line, so roughly 60 characters fit between breaks. Sixteen approximates
            // the TRIM/LEFT wrapper text. With a buffer of 50 and a 10-character name, 50 + 10 +
            // 16 = 76 > 60, so a break is added and the next limit is 120.
            if (sbDigest.length() + colName.length() + 16 > maxLineLength) {
                sbDigest.append("\n      ");
                maxLineLength += 60;
            }
            if (sbDigest.length() == 0) {
                // Values are concatenated with no separator between them. An empty column list
                // returns an empty string.
                sbDigest.append("TRIM(LEFT(").append(colName).append(")) ");
            } else {
                sbDigest.append("|| TRIM(LEFT(").append(colName).append(")) ");
            }
        }
        return sbDigest.toString();
    }

    /**
     * Creates a delimited list of columns to be used for the digest value that
     * is created..
     * 
     * @param lColumns
     *            - list of columns
     * @param sColumnAlias
     *            - prefix for column names
     * @param codeSegment
     *            - code segment for the code that is being appended.
     * @return string that has been generated.
     * @throws MdException
     * @throws RemoteException
     */
    public String createDigestType1(List lColumns, String sColumnAlias, ICodeSegment codeSegment)
            throws MdException, RemoteException {
        StringBuffer sbDigest = new StringBuffer();
        // Line length is just being used as an approximation to break up the
        // lines within the
        // generated code.
        int maxLineLength = 60; // This value is the number of columns widths
                                // expected in the code
                                // before a new line is started.
        int nSize = lColumns.size();
        for (int i = 0; i < nSize; i++) {
            IColumn col = (IColumn) lColumns.get(i);
            String colName = col.getColumnName(codeSegment);
            // A non-empty alias is prefixed as alias.column. A null or empty alias leaves the name
            // bare.
            if (sColumnAlias != null && sColumnAlias.length() > 0) {
                colName = new StringBuffer().append(sColumnAlias).append(".").append(colName).toString();
            }
            if (sbDigest.length() + colName.length() + 16 > maxLineLength) {
                sbDigest.append("\n      ");
                maxLineLength += 60;
            }
            int colType = col.getType();
            // Numeric columns are converted to text before trimming
            if (colType == 1) {
                if (sbDigest.length() == 0)
                    sbDigest.append("TRIM(LEFT(PUT(").append(colName).append(",best32.))) ");
                else
                    sbDigest.append("|| ' ' || TRIM(LEFT(PUT(").append(colName).append(",best32.))) ");
                continue;
            }
            if (sbDigest.length() == 0)
                sbDigest.append("TRIM(LEFT(").append(colName).append(")) ");
            else
                sbDigest.append("|| ' ' || TRIM(LEFT(").append(colName).append(")) ");
        }
        return sbDigest.toString();
    }

    /**
     * This routine creates the series of steps needed to run the current
     * indicator logic when the user has defined a current indicator column.
     * 
     * @param busKeyColumns
     *            - the list of "busines key" columns.
     * @param currIndColumn
     *            - the IColumn for the generated current indicator column that
     *            has been specified in the configuration.
     * @param versionColumn
     *            - IColumn for the generated version column that has been
     *            configured.
     * @param ldTimeColumn
     *            - this is the IColumn object for the column used to save off
     *            when the data is loaded into the table.
     * @param generatedKeyColumn
     *            - if the load table uses a generated key this is the column
     *            that the key will be loaded into.
     * @param chgRcdExp
     *            - the "generatedKey" expression that will be used to generate
     *            new keys for changed records when the process loads.
     * @param newRcdExp
     *            - the "generatedKey" expression that is used for creating
     *            keys for new records that are loaded.
     * @param needsQuotes
     *            - this value indicates that columns that are being output
     *            should be processed as quoted values.
     * @param sourceDSName
     *            - this identifies the data set name that will be used for the
     *            source data for comparing values in the cross reference table
     *            vs the data that has been staged into the staging tables of
     *            the process.
     * @param xrefDSName
     *            - this is the name of the "temporary" table that is used to
     *            reference the current values of the production data to be
     *            compared against the data that has been staged to the staging
     *            tables of the process
     * @param codeSegment
     *            - the code segment of the step being built.
     * @throws MdException
     * @throws RemoteException
     */
    protected void genCurrIndDataMergeStep(List busKeyColumns, IColumn currIndColumn, IColumn versionColumn, IColumn ldTimeColumn,
            IColumn generatedKeyColumn, String chgRcdExp, String newRcdExp, boolean needsQuotes, String sourceDSName, String xrefDSName,
            ICodeSegment codeSegment) throws MdException, RemoteException {
        // ///////////////////////////////////////////////////////////////////
        // Section to build out data merge setup
        // ///////////////////////////////////////////////////////////////////
        String currIndName = currIndColumn.getColumnName(codeSegment);
        // The business key list must not be empty. Its last column drives the first./last. flags,
        // which in a BY group mark the first and last row of each full business key value.
        IColumn lastBusKeyColumn = (IColumn) busKeyColumns.get(busKeyColumns.size() - 1);
        String lastBusKey = lastBusKeyColumn.getColumnName(codeSegment);
        String strBusKeyColumns = codeSegment.makeColumnList(busKeyColumns, " ", needsQuotes);
        String ldTimeName = "";
        if (ldTimeColumn != null)
            ldTimeName = ldTimeColumn.getColumnName(codeSegment);
        // The generated key column is required; a null column fails here.
        String generatedKeyName = generatedKeyColumn.getColumnName(codeSegment);
        StringBuffer digestValueName = new StringBuffer();
        if (needsQuotes) {
            // When quoting, DIGEST_VALUE is written as a SAS name literal.
            digestValueName.append("\"").append("DIGEST_VALUE").append("\"n");
        } else {
            digestValueName.append("DIGEST_VALUE");
        }
        // Column collections to be used during the various process phases.
        List dropList = new ArrayList();
        // NewMaxKey starts from the &etls_maxkey macro value and is retained across iterations, so
        // each new key expression can build on the last key handed out. ETLS_NEWVERS is retained
        // the same way, carrying the version from row to row within a key group.
        StringBuffer retainClause = new StringBuffer();
        retainClause.append("NewMaxKey").append(" &etls_maxkey");
        // Add the columns to the collection to be kept for the type 1 table
        List lKeepType1 = new ArrayList();
        lKeepType1.add("ETLS_KEY");
        if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
            // Add these columns to the expected retention points of the table.
            lKeepType1.addAll(m_mlType1Columns);
            // Columns that do not need to be in the type 1 table
            dropList.add("ETLS_TYPE1DIGEST");
            dropList.add("DIGEST_VALUE_TYPE1");
        }
        dropList.add("ETLS_STGDIGEST");
        dropList.add("DIGEST_VALUE");
        dropList.add("NewMaxKey");
        // Work variables are dropped from etls_newrcds and etls_match. etls_close keeps only
        // ETLS_KEY, plus ETLS_LOADTIME when a load time column exists.
        dropList.add("ETLS_KEY");
        // If the version column is defined, it goes into the drop list
        if (versionColumn != null) {
            dropList.add("ETLS_NEWVERS");
            retainClause.append(" ").append("ETLS_NEWVERS");
        }
        List keepList = new ArrayList();
        keepList.add("ETLS_KEY");
        if (ldTimeColumn != null) {
            dropList.add("ETLS_LOADTIME");
            keepList.add("ETLS_LOADTIME");
            lKeepType1.add("ETLS_LOADTIME");
        }
        String dropClause = codeSegment.makeColumnList(dropList, "            ", needsQuotes);
        String keepClause = codeSegment.makeColumnList(keepList, "            ", needsQuotes);
        String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());
        // ///////////////////////////////////////////////////////////////////
        // Section for code gen...
        // ///////////////////////////////////////////////////////////////////
        // New records go to the new records table, changed records to the
        // match table, and old records to be closed to the close table
        codeSegment.addCommentLine("Data merge the cross-reference and source tables").addSourceCode("data ")
                .addSourceCode("work.etls_newrcds").addSourceCode(" (drop = ").addSourceCode(dropClause)
                .addSourceCode(")\n").indent().addSourceCode("work.etls_match").addSourceCode(" (drop = ")
                .addSourceCode(dropClause).addSourceCode(")\n").addSourceCode("work.etls_close").addSourceCode(" (keep = ")
                .addSourceCode(keepClause).addSourceCode(")\n");
        if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
            // The etls_type1 output table, its digest rename, its output branch, its sort and its
            // row count are all guarded by the same test, so they appear or vanish together.
            codeSegment.addSourceCode("work.etls_type1").addSourceCode("\n")
                        .indent().addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n").unIndent();
        }
        codeSegment.addSourceCode(";\n\n").addSourceCode("retain ").addSourceCode(retainClause).addSourceCode(";\n\n");
        // Source and cross-reference tables are merged BY the business key, so both must already
        // be sorted by it. The staged DIGEST_VALUE is renamed to ETLS_STGDIGEST, and the
        // cross-reference generated key is renamed to ETLS_KEY. Without the renames, the
        // same-named variables from the second table would overwrite the first, and the digest
        // comparison and the key of the row being closed would both be lost.
        codeSegment.addSourceCode("merge ").addSourceCode(sourceDSName).addSourceCode("(in=inSort ")
                .addSourceCode("rename=(").addSourceCode(digestValueName).addSourceCode(" = ")
                .addSourceCode("ETLS_STGDIGEST");
        if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
            codeSegment.addSourceCode(" ").addSourceCode("DIGEST_VALUE_TYPE1").addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");
        }
        codeSegment.addSourceCode("))\n").indent().addSourceCode(xrefDSName).addSourceCode(" (in=inXref ")
                .addSourceCode("rename=(").addSourceCode(generatedKeyName).addSourceCode(" = ")
                .addSourceCode("ETLS_KEY").addSourceCode("\n")
                .addSourceCode("));\n").unIndent().addSourceCode("by ").addSourceCode(strBusKeyColumns).addSourceCode(";\n\n");
        String ldTimeFormat = "";
        String ldTimeInformat = "";
        if (ldTimeColumn != null) {
            codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_LOADTIME").addSourceCode(" length=8");
            ldTimeFormat = ldTimeColumn.getFormat();
            // An empty format or informat falls back to datetime20. The informat chosen here is
            // the one later used to read &etls_loadtime into the load time columns.
            if (ldTimeFormat.length() < 1)
                ldTimeFormat = "datetime20.";
            codeSegment.addSourceCode(" format = ").addSourceCode(ldTimeFormat);
            // Set if needed
            ldTimeInformat = ldTimeColumn.getInformat();
            if (ldTimeInformat.length() < 1)
                ldTimeInformat = "datetime20.";
            codeSegment.addSourceCode(" informat = ").addSourceCode(ldTimeInformat).addSourceCode(";\n\n");
        }
        // Process changes to existing records
        codeSegment.addCommentLine("Process changes made to existing records")
                         .addSourceCode("if inSort and inXref then\n")
                         .addSourceCode("do;\n\n").indent();
        // Increment the version if the version column is defined
        if (versionColumn != null) {
            if (codeSegment.isQuoting())
                codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false))
                .addSourceCode("\"n");
            else
                codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
            // At the start of each key group, the working version is seeded from the version
            // stored in the cross-reference row.
            codeSegment.addSourceCode(" then\n").indent()
            .addSourceCode("ETLS_NEWVERS").addSourceCode(" = ").addSourceCode(versionColumn.getColumnName(codeSegment)).addSourceCode(";\n\n")
            .unIndent();
        }
        // If running with current indicator column...
        codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST").addSourceCode(" NE ").addSourceCode(digestValueName).addSourceCode(" then\ndo;\n\n")
                         .indent();
        if (needsQuotes)
            codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
        else
            codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
        codeSegment.addSourceCode(" then \n")
                         .indent().addSourceCode(currIndName).addSourceCode(" = 1;\n").unIndent().addSourceCode("else\n ").indent()
                         .addSourceCode(currIndName).addSourceCode(" = 0;\n\n").unIndent();
        if (ldTimeName.length() > 0) {
            codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode(ldTimeInformat)
                             .addSourceCode(");\n").addSourceCode("ETLS_LOADTIME")
                             .addSourceCode(" = input(\"&etls_loadtime\", ")
                             .addSourceCode(ldTimeInformat).addSourceCode(");\n\n");
        }
        codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n")
                         .addSourceCode("NewMaxKey")
                         .addSourceCode(" = ").addSourceCode(chgRcdExp).addSourceCode(";\n").addSourceCode(generatedKeyName)
                         .addSourceCode(" = ").addSourceCode("NewMaxKey")
                         .addSourceCode(";\n\n");
        // The stored digest takes the staged value, so the new row carries the digest it was built
        // from.
        codeSegment.addCommentLine("Update the cross-reference variables to the new current values").addSourceCode(digestValueName)
                         .addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST").addSourceCode(";\n");
        if (versionColumn != null) {
            genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
        }
        codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n");
        codeSegment.unIndent().addSourceCode("end;\n");
        // Output matching records with type 1 changes to the type 1 table
        if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
            // This branch runs only when the type 2 digest is unchanged. A differing type 1 digest
            // sends just the last row of the key group to etls_type1. unIndent(2) closes both the
            // inner if and the do block.
            codeSegment.addSourceCode("else do;\n\n").indent().addCommentLine("Output to the type 1 work table");
            codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode("DIGEST_VALUE_TYPE1")
                                .addSourceCode(" then\n").indent();
            if (codeSegment.isQuoting())
                codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false))
                .addSourceCode("\"n");
            else
                codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
            codeSegment.addSourceCode(" then\n" + "do;\n").indent();
            if (ldTimeName.length() > 0) {
                // Convert the load time macro value with the column's informat
                codeSegment.addSourceCode("ETLS_LOADTIME").addSourceCode(" = input(\"&etls_loadtime\", ")
                                .addSourceCode(ldTimeInformat).addSourceCode(");\n");
            }
            codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n")
                            .unIndent().addSourceCode("end;\n\n").unIndent(2)
                            .addSourceCode("end; ").addCommentLine("End of no changes in type 2 columns")
                            .addSourceCode("\n");
        }
        codeSegment.unIndent().addSourceCode("end; ").addCommentLine("End of inSort and inXref").addSourceCode("\n\n");
        // Add in records to the output table
        codeSegment.addCommentLine("Process new records").addSourceCode("else if inSort and not inXref then \n")
                         .addSourceCode("do;\n\n").indent().addSourceCode("NewMaxKey")
                         .addSourceCode(" = ").addSourceCode(newRcdExp).addSourceCode(";\n").addSourceCode(generatedKeyName).addSourceCode(" = ").addSourceCode("NewMaxKey")
                         .addSourceCode(";\n\n");
        if (versionColumn != null) {
            if (codeSegment.isQuoting())
                codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
                codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
            codeSegment.addSourceCode(" then \n").indent()
                             .addSourceCode("ETLS_NEWVERS").addSourceCode(" = 0;\n").unIndent();
            genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
        }
        if (codeSegment.isQuoting())
            codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
        else
            codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
        codeSegment.addSourceCode(" then \n")
                         .indent().addSourceCode(currIndName).addSourceCode(" = 1;\n").unIndent().addSourceCode("else\n").indent()
                         .addSourceCode(currIndName).addSourceCode(" = 0;\n\n").unIndent();
        if (ldTimeName.length() > 0) {
            codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode(ldTimeInformat)
                            .addSourceCode(");\n\n");
        }
        codeSegment.addSourceCode("output ").addSourceCode("work.etls_newrcds").addSourceCode(";\n\n").unIndent()
                         .addSourceCode("end;\n\n");
        // Cross-reference rows that are absent from the source are written to etls_close with the
        // current indicator cleared.
        if (isCloseRecsNotInSource())
        {
            // If the records in the xref table no longer exist in the source, then
            // they need to be updated so that the current indicator is reset.
            codeSegment.addCommentLine("Close out any records that are in the xref table but not in the source.")
                             .addSourceCode("else if inXref and not inSort then\n").indent().addSourceCode("do;\n\n").indent().addSourceCode(currIndName)
                             .addSourceCode(" = 0;\n\n");
            if (ldTimeName.length() > 0) {
                codeSegment.addSourceCode(ldTimeName).addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode(ldTimeInformat)
                                .addSourceCode(");\n").addSourceCode("ETLS_LOADTIME")
                                .addSourceCode(" = input(\"&etls_loadtime\", ").addSourceCode(ldTimeInformat)
                                .addSourceCode(");\n\n");
            }
            codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n").unIndent()
                             .addSourceCode("end;\n\n");
        }
        // finish up the Data Step
        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
        // In a merge, the cross-reference values repeat across every source row of a key group, so
        // one existing ETLS_KEY can be written to etls_close several times. NODUPKEY keeps a
        // single row per key.
        codeSegment.addCommentLine("Sort the output from the data merge step").addSourceCode("proc sort data=").addSourceCode("work.etls_close")
                         .addSourceCode(" nodupkey;\n").indent().addSourceCode("by ").addSourceCode("ETLS_KEY")
                         .addSourceCode(";\n").unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
        if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
            codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_type1").addSourceCode(" nodupkey;\n")
                                .indent().addSourceCode("by ").addSourceCode("ETLS_KEY").addSourceCode(";\n").unIndent()
                                .addSourceCode("run;\n").genRCSetCall("&syserr");
        }
        genSaveWorkTableToPermanentLibref(m_mlType1Columns, codeSegment);
        // capture the record counts for the processing of the data
        codeSegment.addCommentLine("Save record counts into macros").genGetNumRows("work.etls_close", null, "etls_updatecnt", true)
                         .genRCSetCall("&syserr").genGetNumRows("work.etls_match", null, "etls_matchcnt", true).genRCSetCall("&syserr")
                         .genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true).genRCSetCall("&syserr");
        if (m_mlType1Columns != null && m_mlType1Columns.size() > 0) {
            codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true).genRCSetCall("&syserr");
        }
    }

}
