package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.SASFormat;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Base model for slowly changing dimension transforms, with code
 * generation helpers for digest values, to-date expressions, date
 * fixing, generated key lookups and old macro variable checks.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform
    implements ISCDTransformModel
{

    // The options written on the proc sql statement
    private String m_sSQLOptions;

    // SCD to date column
    private IColumn m_toDateColumn;

    /**
     * Generates a data step that appends the MD5 digest value to the
     * dataset.
     * 
     * @param digestValues - the list of columns used to generate the
     *            digest value
     * @param inputTableDSName - input to this data step
     * @param outputTableDSName - the output of the data step
     * @param codeSegment - the container of all the code
     * @param genType1Digest - generate the type 1 calculated column
     * @param digestValuesType1 - for the type 1 column to know which
     *            columns
     */
    protected void genDigestValue(
        String digestValues,
        String inputTableDSName,
        String outputTableDSName,
        ICodeSegment codeSegment,
        boolean genType1Digest,
        String digestValuesType1)
    {

        codeSegment
            .addCommentLine(
                "Generate the MD5 value and append it to the dataset").addSourceCode(
                "data ").addSourceCode(outputTableDSName).addSourceCode(
                "(drop=etls_str etls_md5 ");

        // etls_str_type1 only exists when the type 1 digest is generated, so it is dropped only
        // then.
        if (genType1Digest)
            codeSegment.addSourceCode(" etls_str_type1 ");

        codeSegment.addSourceCode(");\n").indent().addSourceCode("set ")
            .addSourceCode(inputTableDSName).addSourceCode(";\n").addSourceCode(
                "length etls_md5 $16.;\n").addSourceCode(
                "length DIGEST_VALUE $32.;\n");

        if (genType1Digest)
            codeSegment.addSourceCode("length DIGEST_VALUE_TYPE1 $32.;\n");

        // digestValues must be a SAS character concatenation expression. It is wrapped in double
        // quotes before hashing.
        codeSegment.addSourceCode("etls_str = '\"' ||").addSourceCode(
            digestValues).addSourceCode("|| '\"';\n").addSourceCode(
            "etls_md5 = MD5(etls_str);\n").addSourceCode(
            "DIGEST_VALUE=put(etls_md5, hex32.);\n");

        if (genType1Digest)
            codeSegment
                .addSourceCode("etls_str_type1 = '\"' ||").addSourceCode(
                    digestValuesType1).addSourceCode("|| '\"';\n").addSourceCode(
                    "etls_md5 = MD5(etls_str_type1);\n").addSourceCode(
                    "DIGEST_VALUE_TYPE1 =put(etls_md5, $hex32.);\n");

        // The step's &syserr is recorded as the return code.
        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");
    }

    /**
     * Generates the SAS code that sets the end date macro variable,
     * as a date or a datetime depending on the to date column's format.
     * 
     * @param codeSegment
     */
    protected void genToDateExpression(ICodeSegment codeSegment)
    {

        boolean bUseDateTime = true;
        // m_toDateColumn must be set before this is called.
        String sFormat = m_toDateColumn.getFormat();
        SASFormat sasFormat = null;

        if (sFormat != null && sFormat.length() > 0)
        {
            sasFormat = SASFormat.getInstance(sFormat);
        }

        // Datetime is the default. A missing, empty or unrecognized format keeps it, and only a
        // recognized date format switches to dates.
        if (sasFormat != null && sasFormat.isDateFormat())
            bUseDateTime = false;

        codeSegment
            .addCommentLine("Generate the to date expression").addSourceCode(
                "data _null_;\n").addSourceCode("   format todate");

        if (bUseDateTime)
            codeSegment.addSourceCode(" DATETIME20.");
        else
            codeSegment.addSourceCode(" DATE9.");

        codeSegment
            .addSourceCode(";\n")
            .addSourceCode(
                "   makedate = intnx('year', DATE(), 2000, 'sameday');\n");

        if (bUseDateTime)
            codeSegment.addSourceCode("   todate = DHMS(makedate,0,0,0);\n");
        else
            codeSegment.addSourceCode("  todate = makedate;\n");

        codeSegment
            .addSourceCode("   call symput(\"").addSourceCode("etls_enddate")
            .addSourceCode("\", todate);\n").addSourceCode("run;\n\n")
            .genRCSetCall("&syserr");
    }

    /**
     * Sorts the source table and sets beginning dates and closes out
     * history records for each business key.
     * 
     * @param codeSegment
     * @param fromDateName
     * @param toDateName
     * @param busKeyCols
     * @param formatDateOption
     * @param bMultiUpdatesPerDay
     * @throws MdException
     * @throws RemoteException
     */
    protected static void genDateFixerUpperCode(
        ICodeSegment codeSegment,
        String fromDateName,
        String toDateName,
        List busKeyCols,
        String formatDateOption,
        boolean bMultiUpdatesPerDay) throws MdException, RemoteException
    {

        // Sorting by business key then from date is required both by the BY statement and by the
        // look-ahead, which assumes the next observation is the next later row of the same key.
        String byBusKeyListCode =
            codeSegment.makeColumnList(busKeyCols, "   ",
                codeSegment.isQuoting());

        // The BY groups end at a change in the last business key, so first. and last. are tested
        // on it. An empty busKeyCols throws IndexOutOfBoundsException here.
        IColumn lastBusKey = (IColumn)busKeyCols.get(busKeyCols.size() - 1);
        String lkbn = lastBusKey.getColumnName(false);

        codeSegment
            .addCommentLine(
                "Sort the source table by business key and beginning/from date columns.")
            .addSourceCode("proc sort data=").addSourceCode("work.etls_source")
            .addSourceCode(";\n").indent().addSourceCode("by ").addSourceCode(
                byBusKeyListCode).addSourceCode(" ").addSourceCode(fromDateName)
            .addSourceCode(";\n").unIndent().addSourceCode("run;\n\n")
            .genRCSetCall("&syserr");

        codeSegment.addSectionComment(
            "Set beginning dates and close out any history records ")
            .addSourceCode("data ").addSourceCode("work.etls_source")
            .addSourceCode(" (drop = ");

        // etls_sameday is only created when multiple updates per day are disallowed, so it is only
        // dropped then.
        if (!bMultiUpdatesPerDay)
            codeSegment.addSourceCode("etls_sameday ");

        codeSegment.addSourceCode("etls_cnt etls_closedate);\n\n").indent()
            .addSourceCode("set ").addSourceCode("work.etls_source")
            .addSourceCode(";\n").addSourceCode("by ").addSourceCode(
                byBusKeyListCode).addSourceCode(";\n\n");

        // formatDateOption must be non-null. Only "DATE" triggers conversion of date values to
        // midnight datetimes.
        if (formatDateOption.equals("DATE"))
        {
            codeSegment.addCommentLine(
                "Convert the dates to datetimes if input dates are not null")
                .addSourceCode("if ").addSourceCode(fromDateName).addSourceCode(
                    " ne . then\n").indent().addSourceCode(fromDateName)
                .addSourceCode(" = ").addSourceCode("DHMS(").addSourceCode(
                    fromDateName).addSourceCode(",0,0,0);\n").unIndent()
                .addSourceCode("if ").addSourceCode(toDateName).addSourceCode(
                    " ne . then\n").indent().addSourceCode(toDateName)
                .addSourceCode(" = ").addSourceCode("DHMS(").addSourceCode(
                    toDateName).addSourceCode(",0,0,0);\n\n").unIndent();
        }

        codeSegment.addCommentLine("Set beginning dates if null").addSourceCode(
            "if ").addSourceCode(fromDateName).addSourceCode(" eq . then\n")
            .indent().addSourceCode(fromDateName).addSourceCode(" = &")
            .addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();

        // With quoting, the BY flag is written as a name literal so quoted column names still
        // work.
        if (codeSegment.isQuoting())
            codeSegment.addSourceCode("if \"first.").addSourceCode(
                lastBusKey.getColumnName(false)).addSourceCode("\"n then\n");
        else
            codeSegment.addSourceCode("if first.").addSourceCode(lkbn)
                .addSourceCode(" then\n");

        // The sum statement retains etls_cnt across rows. It is reset at the first row of each
        // key, so it gives the 0-based position within the key.
        codeSegment
            .indent()
            .addSourceCode("etls_cnt = 0;\n")
            .unIndent()
            .addSourceCode("else\n")
            .indent()
            .addSourceCode("etls_cnt + 1;\n\n")
            .unIndent()
            .addCommentLine(
                "Close out any history records if they exist");

        if (codeSegment.isQuoting())
            codeSegment.addSourceCode("if not \"last.").addSourceCode(
                lastBusKey.getColumnName(false)).addSourceCode("\"n then\n");
        else
            codeSegment.addSourceCode("if not last.").addSourceCode(lkbn)
                .addSourceCode(" then\n");

        // Look-ahead read: point= fetches the next row of the same business key (it exists because
        // this is not the last row), keeping only its from date, renamed to etls_closedate so the
        // current row's values are not overwritten. The next row's from date becomes this row's
        // close date.
        codeSegment.addSourceCode("do;\n\n").indent().addSourceCode(
            "obsnum = _n_ + 1;\n").addSourceCode("set ").addSourceCode(
            "work.etls_source").addSourceCode("(keep = ").addSourceCode(
            fromDateName).addSourceCode("\n").indent().indent().indent()
            .addSourceCode("rename = (").addSourceCode(fromDateName)
            .addSourceCode(" = etls_closedate))\npoint = obsnum;\n\n")
            .unIndent().unIndent().unIndent();

        if (formatDateOption.equals("DATE"))
        {
            // The point= read sees the next row's stored value, so it needs the same
            // date-to-datetime conversion as the current row before the comparisons below.
            codeSegment.addSourceCode("if etls_closedate ne . then\n").indent()
                .addSourceCode("etls_closedate = DHMS(etls_closedate,0,0,0);\n\n")
                .unIndent();
        }

        // A null next from date is replaced by &etls_begdate, the same value the from-date default
        // above gives that row, so the two stay in step.
        codeSegment.addSourceCode("if etls_closedate eq . then\n").indent()
            .addSourceCode("etls_closedate = &").addSourceCode(
                "etls_begdate").addSourceCode(";\n\n").unIndent();

        if (bMultiUpdatesPerDay == false)
        {
            // Same-day rows get distinct datetimes. For three rows of one key all with from date
            // T, etls_cnt is 0, 1 and 2. The close dates become T+1 and T+2 and the to dates T and
            // T+1, while the fix at the end shifts the from dates to T, T+1 and T+2. This test and
            // the one below must compare the unshifted from date.
            codeSegment.addSourceCode("if ").addSourceCode(fromDateName)
                .addSourceCode(" eq etls_closedate then\n").indent()
                .addSourceCode("etls_closedate = etls_closedate + (etls_cnt + 1);\n\n")
                .unIndent();
        }

        // An existing to date is kept. A null one ends one unit before the next row begins.
        codeSegment.addSourceCode("if ").addSourceCode(toDateName).addSourceCode(
            " eq . then\n").indent().addSourceCode(toDateName).addSourceCode(
            " = etls_closedate - 1;\n\n").unIndent().unIndent().addSourceCode(
            "end;\n\n");

        if (bMultiUpdatesPerDay == false)
        {
            codeSegment
                .addCommentLine("Fix the beginning dates if needed")
                .addSourceCode("etls_sameday = lag1(")
                .addSourceCode(fromDateName).addSourceCode(");\n");

            if (codeSegment.isQuoting())
                codeSegment.addSourceCode("if not \"first.").addSourceCode(
                    lastBusKey.getColumnName(false)).addSourceCode("\"n");
            else
                codeSegment.addSourceCode("if not first.").addSourceCode(lkbn);

            codeSegment.addSourceCode(" and etls_sameday eq ").addSourceCode(
                fromDateName).addSourceCode(" then\n").indent().addSourceCode(
                fromDateName).addSourceCode(" = ").addSourceCode(fromDateName)
                .addSourceCode(" + etls_cnt;\n\n").unIndent();
        }

        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall(
            "&syserr");
    }

    /*
     * 
     * Using proc sql generate max key value
     */
    protected void genGeneratedKeyMaxKey(
        IColumn maxKeyCol,
        ITextExpression maxKeyWhereClause,
        boolean bRetrievesNextAvailable,
        ICodeSegment codeSegment)
        throws CodegenException,
        MdException,
        RemoteException,
        BadServerDefinitionException,
        BadLibraryDefinitionException,
        ServerException
    {

        IPhysicalTable maxKeyTable = (IPhysicalTable)maxKeyCol.getTable();

        String sMaxKeyReadOptions = maxKeyTable.getReadTableOptions(true);

        // etls_maxkey starts at -1 and keeps that value if the select does not assign it. An empty
        // table makes max() missing, which is written as "." and reset to 0 below.
        codeSegment
            .addCommentLine(
                "Calculate the max generated key value and hold the value in the macro variable &etls_maxkey")
            .addSourceCode("%let ").addSourceCode("etls_maxkey").addSourceCode(
                " = -1;\n\n").addSourceCode("proc sql noprint;\n").indent()
            .addSourceCode("select compress(put(max(").addSourceCode(
                maxKeyCol.getColumnName(codeSegment)).addSourceCode("), best32.))\n")
            .indent().addSourceCode("into :").addSourceCode("etls_maxkey")
            .addSourceCode("\n").indent().addSourceCode(" from ").addSourceCode(
                maxKeyTable.getFullNameQuotedAsNeeded(codeSegment));

        // Read options are written only when present, after the table name.
        if (sMaxKeyReadOptions.length() > 0)
        {
            codeSegment.addSourceCode("\n").addSourceCode(sMaxKeyReadOptions)
                .addSourceCode("\n");
        }

        if (maxKeyWhereClause != null)
        {
            String maxKeyWhereText =
                maxKeyWhereClause.getText(
                    codeSegment.getCurrentServer(),
                    codeSegment.isQuoting());

            if (maxKeyWhereText.length() > 0)
            {
                codeSegment.addSourceCode("\nwhere ").addSourceCode(
                    maxKeyWhereText);
            }
        }

        codeSegment
            .addSourceCode(";\n")
            .unIndent()
            .unIndent()
            .addSourceCode("quit;\n\n");

        codeSegment
            .addCommentLine(
                "If \"etls_maxkey\" does not have a value, then set it to zero.")
            .addSourceCode("%if (&").addSourceCode("etls_maxkey").addSourceCode(
                " eq .)\n").indent().addSourceCode("%then %let ").addSourceCode(
                "etls_maxkey").addSourceCode(" = 0;\n\n").unIndent();

        // Tables that hold the next available key are lowered by one. A stored 101 gives a maximum
        // of 100, and an empty table gives -1.
        if (bRetrievesNextAvailable)
        {
            codeSegment
                .addCommentLine(
                    "The key value returned is the next key to be used, subtract 1 to get the maximum key value")
                .addSourceCode("%let ").addSourceCode("etls_maxkey")
                .addSourceCode(" = %eval(&").addSourceCode("etls_maxkey")
                .addSourceCode(" - 1);\n\n");
        }

        // Closes the last of the three indents opened in the select; the other two close before
        // quit.
        codeSegment.unIndent();
    }

    /*
     * 
     * Count the key values used and increment the max key
     * column in the max key table by the number used.
     */
    protected void genUpdateMaxKeyLookupTable(
        List busKeyCols,
        IColumn maxKeyCol,
        ITextExpression maxKeyWhereClause,
        IColumn fromDateCol,
        String xreftableName,
        boolean bCurrentDefLooksUp,
        boolean calcFromDigestValue, /* not used now */
        String digestValuesName, /* not used now */
        boolean separateToInLoad,
        String inputDatasetName,
        ICodeSegment codeSegment)
        throws BadServerDefinitionException,
        CodegenException,
        MdException,
        RemoteException,
        BadLibraryDefinitionException,
        ServerException
    {

        String bkFullNames =
            codeSegment.makeColumnList(
                busKeyCols,
                false,
                "   ",
                false,
                ", ",
                "A",
                codeSegment.isQuoting(),
                "   ",
                false);

        String xreftableSPUFCode =
            makeAnEqualJoinWhereClause(busKeyCols, false, "   ", "A", "B", codeSegment, false);
        
        String xrefWhereClauseCode =
            makeAnEqualJoinWhereClause(busKeyCols, false, "   ", "A", "", codeSegment);

            // Retained keys are counted once per distinct business key that is not already in the
            // cross-reference table.
            if (bCurrentDefLooksUp)
            {
                codeSegment
                    .addCommentLine("Determine the number of retained keys being used")
                    .addSourceCode("proc sql noprint;\n").indent().addSourceCode(
                        "select compress(put(count(*), best32.))\n").indent()
                    .addSourceCode("into :etls_numberused ").addSourceCode("\n")
                    .addSourceCode("from ").addSourceCode("\n").indent().addSourceCode(
                        "(select distinct ").addSourceCode(bkFullNames)
                    .addSourceCode("\n").indent().addSourceCode("from ").addSourceCode(inputDatasetName)
                    .addSourceCode(" as A\n").addSourceCode("where not exists \n")
                    .indent().addSourceCode("(select ").addSourceCode(bkFullNames)
                    .indent().addSourceCode("\nfrom ").addSourceCode(xreftableName)
                    .addSourceCode("\n ").addSourceCode(xrefWhereClauseCode).addSourceCode(
                        "));\n").unIndent().unIndent().unIndent().unIndent().unIndent()
                    .unIndent().addSourceCode("quit;\n\n").genRCSetCall("&sqlrc");
            }
            else
            {
                // The left join counts input rows with no cross-reference match, where
                // B.DIGEST_VALUE is missing, plus rows whose digest changed. Each such row uses a
                // new surrogate key.
                codeSegment
                    .addCommentLine("Determine the number of surrogate keys being used")
                    .addSourceCode("proc sql noprint;\n").indent().addSourceCode(
                        "select compress(put(count(*), best32.))\n").indent().addSourceCode(
                        "into :etls_numberused").addSourceCode("\n")
                    .addSourceCode("from ").addSourceCode(inputDatasetName)
                    .addSourceCode(" as A left join ").addSourceCode(
                        xreftableName).addSourceCode(" as B\n").addSourceCode("on ")
                    .addSourceCode(xreftableSPUFCode).addSourceCode(
                        "where A.DIGEST_VALUE ne B.DIGEST_VALUE");

                // With date tracking, only rows newer than their cross-reference row are counted.
                if (fromDateCol != null && isTrackChangesByDates())
                {

                    String fromDateName =
                        fromDateCol.getColumnName(codeSegment, false);
                    codeSegment.addSourceCode("\n")
                        .indent()
                        .addSourceCode(" and A.")
                        .addSourceCode(fromDateName)
                        .addSourceCode(" > B.")
                        .addSourceCode(fromDateName)
                        .unIndent();
                }

                codeSegment.addSourceCode(";\n") // end where clause
                    .unIndent().unIndent().addSourceCode("quit;\n\n").genRCSetCall(
                        "&sqlrc");
            }

        // The key table is only updated when some keys were used. This also skips the step when
        // the count is 0.
        codeSegment.addCommentLine(
            "Update the generated key lookup table with number used")
            .addSourceCode("%if &etls_numberused gt 0 %then\n").addSourceCode(
                "%do;\n").indent().addSourceCode("proc sql ").addSourceCode(
                m_sSQLOptions).addSourceCode(";\n");

        IPhysicalTable maxKeyTable = (IPhysicalTable)maxKeyCol.getTable();

        // In pass-through mode the update runs inside a DBMS execute block. So the table name is
        // rendered for the DBMS, SAS write options are left out, and the closing semicolon comes
        // from genExecuteEnd rather than from the statement below.
        if (separateToInLoad)
        { // passthru mode
            genConnectStatement(codeSegment, maxKeyTable);
            maxKeyTable.getDBMSType().genExecuteBegin(
                codeSegment,
                maxKeyTable,
                "");
        }

        String maxKeyColName =
            maxKeyCol.getColumnName(codeSegment.isQuoting(), separateToInLoad);

        codeSegment
            .indent()
            .addSourceCode("update ")
            .addSourceCode(
                maxKeyTable.getFullNameQuotedAsNeeded(
                    codeSegment,
                    separateToInLoad))
            .addSourceCode("\n")
            .indent();

        String sMaxKeyWriteOptions = maxKeyTable.getWriteTableOptions(true, "");

        if (!separateToInLoad && sMaxKeyWriteOptions.length() > 0)
            codeSegment.addSourceCode(sMaxKeyWriteOptions).addSourceCode("\n");

        codeSegment.addSourceCode("set ").addSourceCode(maxKeyColName).addSourceCode(" = ").addSourceCode(
            maxKeyColName).addSourceCode(" + &etls_numberused\n");

        // getText is only used here to test for an empty clause. The clause itself is written by
        // getGeneratedCode for the current mode.
        if (maxKeyWhereClause != null
            && !"".equals(maxKeyWhereClause.getText(null, codeSegment.isQuoting())))
        {
            codeSegment.addSourceCode("where ");
            maxKeyWhereClause.getGeneratedCode(codeSegment, separateToInLoad);
        }

        if (separateToInLoad)
        {
            maxKeyTable.getDBMSType().genExecuteEnd(codeSegment, maxKeyTable, "");
            maxKeyTable.getDBMSType().genDisconnect(codeSegment, maxKeyTable);
        }
        else
        {
            codeSegment.addSourceCode(";\n");
        }

        codeSegment.unIndent().unIndent().addSourceCode("quit;\n\n").genRCSetCall(
            "&sqlrc").unIndent().addSourceCode("%end;\n\n");
    }

    /**
     * Code generated by older SCD transforms stored the generated key
     * in a different macro variable. This code, when placed before
     * any other macro variable references, will check for the
     * old macro variable and set the new macro variable from it.
     * 
     * @param codeSegment
     */
    protected void genCheckForOldMaxKeyMacroUsed(ICodeSegment codeSegment)
    {

        codeSegment
            .addCommentLine(
                "Check to see if the old macro variable was used and set to new macro variable")
            .addSourceCode("%if &maxkey ne %str() %then\n").indent()
            .addSourceCode("%if &maxKey > 0 %then\n").indent().addSourceCode(
                "%let ").addSourceCode("etls_maxkey").addSourceCode(
                " = &maxkey;\n\n").unIndent().unIndent();
    }

}
