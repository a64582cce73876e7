package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.SASFormat;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for SCD loader transforms, generating the SAS merge step that sorts source rows against the
 * cross-reference into new, match, close and type 1 work tables.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform
    implements ISCDTransformModel
{
    /**
     * When true, the merge step also closes cross-reference records that have no matching source
     * row.
     */
    private boolean         m_bCloseRecsNotInSource;

    private IColumn         m_fromDateColumn;
    private IColumn         m_toDateColumn;

    /**
     * Generates the data step that merges the source and cross-reference tables
     * into the new, match, close and type 1 work tables, followed by the sorts
     * and record counts of those tables.
     */
    protected void genDateDataMergeStep(List lBusKeyColumns,
                                        IColumn currentIndColumn,
                                        IColumn versionColumn,
                                        boolean bIsRetainedKey,
                                        boolean bIsUniqueRetainedKey,
                                        IColumn generatedKeyColumn,
                                        String sChgRcdExpr,
                                        String sNewRcdExpr,
                                        boolean bHasDigest,
                                        String sSourceDSName,
                                        String sXrefDSName,
                                        List lType1Columns,
                                        ICodeSegment codeSegment,
                                        String currentIndicatorYesValue,
                                        String currentIndicatorNoValue)
        throws MdException, RemoteException
    {
        // The from-date and to-date columns must be set before this runs, since both are
        // dereferenced without a check.
        String sFromDate = m_fromDateColumn.getColumnName(codeSegment);
        String sToDate = m_toDateColumn.getColumnName(codeSegment);

        // lBusKeyColumns must hold at least one column, since get(0) throws on an empty list.
        IColumn firstBusKeyColumn = (IColumn)lBusKeyColumns.get(0);
        String firstBusKey = firstBusKeyColumn.getColumnName(codeSegment);
        IColumn lastBusKeyColumn = (IColumn)lBusKeyColumns.get(lBusKeyColumns.size()-1);
        String lastBusKey = lastBusKeyColumn.getColumnName(codeSegment);

        // The BY statement needs both inputs sorted by these space-separated columns.
        String strBusKeyColumns = codeSegment.makeColumnList(lBusKeyColumns, " ", codeSegment.isQuoting());

        String sLoadTimeColumnName="";
        if (getLoadTimeColumn() != null)
        	sLoadTimeColumnName = getLoadTimeColumn().getColumnName(codeSegment);
        
        String sGeneratedKeyColumnName = "";

        boolean hasGeneratedKey = false;
        if (generatedKeyColumn != null)
        {
            hasGeneratedKey = true;
            sGeneratedKeyColumnName = generatedKeyColumn.getColumnName(codeSegment);
        }

        // With quoting on, the digest name is written as the name literal "DIGEST_VALUE"n.
        final String SAS_DIGEST = "DIGEST_VALUE";
        StringBuffer sbDigestValue = new StringBuffer();
        
        if (codeSegment.isQuoting())
        	sbDigestValue.append("\"").append(SAS_DIGEST).append("\"n");
        else
        	sbDigestValue.append(SAS_DIGEST);
        
        final String DIGEST_TYPE1 = "DIGEST_VALUE_TYPE1";

        // dropList applies to the new and match tables, keepList to the close table and lKeepType1
        // to the type 1 table. Working variables are dropped from the tables that feed the target
        // and kept only where the close and type 1 steps need them.
        List dropList = new ArrayList();
        List keepList = new ArrayList();
        List lKeepType1 = new ArrayList();

        StringBuffer retainClause = new StringBuffer();
        if (bHasDigest)
        {
            dropList.add("ETLS_STGDIGEST");
            dropList.add(SAS_DIGEST);
        }
        if (hasGeneratedKey)
        {
            // NewMaxKey starts at &etls_maxkey and is retained across rows, so each key expression
            // builds on the last key handed out. ETLS_NEWVERS is retained the same way so the
            // version count carries within a key group.
            retainClause.append("NewMaxKey").append(" &etls_maxkey");
            dropList.add("NewMaxKey");
            dropList.add("ETLS_KEY");
            dropList.add("ETLS_FROMDATE");
            keepList.add("ETLS_KEY");
            lKeepType1.add("ETLS_KEY");
            // A retained key can be shared by several versions, so the close rows also carry
            // ETLS_FROMDATE to tell them apart.
            if (bIsRetainedKey)
            {
                keepList.add("ETLS_FROMDATE");
                keepList.add("ETLS_CLSDATE");
                dropList.add("ETLS_FROMDATE");
                lKeepType1.add("ETLS_FROMDATE");
            }
            else
            {
                keepList.add("ETLS_CLSDATE");
            }
        }
        else
        {
            // Without a generated key the business key columns themselves identify close and type
            // 1 rows.
            keepList.addAll(lBusKeyColumns);
            lKeepType1.addAll(lBusKeyColumns);
            dropList.add("ETLS_FROMDATE");
            keepList.add("ETLS_FROMDATE");
            lKeepType1.add("ETLS_FROMDATE");
            keepList.add("ETLS_CLSDATE");
        }

        dropList.add("ETLS_CLSDATE");
        if (bHasDigest)
        {
            dropList.add("ETLS_TODATE");
        }

        if (getLoadTimeColumn() != null)
        {
        	dropList.add("ETLS_LOADTIME");
        	keepList.add("ETLS_LOADTIME");
        	lKeepType1.add("ETLS_LOADTIME");
        }
        
        if (versionColumn != null)
        {
            dropList.add("ETLS_NEWVERS");
            retainClause.append(" ").append("ETLS_NEWVERS");
        }

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            lKeepType1.addAll(lType1Columns);
            dropList.add("ETLS_TYPE1DIGEST");
            dropList.add(DIGEST_TYPE1);
        }

        // recordClosed only exists in the generated step under this condition. The same test
        // guards its declaration further down.
        if ((isMultiUpdatesPerDayAllowed()) 
        		&& (!getTransformRole().equalsIgnoreCase("KeyEffDateLoader")))
        {
            dropList.add("recordClosed");
        }

        String dropClause = codeSegment.makeColumnList(dropList, "            ", codeSegment.isQuoting());
        String keepClause = codeSegment.makeColumnList(keepList, "            ", codeSegment.isQuoting());
        String sKeepType1Clause = codeSegment.makeColumnList(lKeepType1, "           ", codeSegment.isQuoting());

        // One DATA step writes every work table, each with its own drop or keep option.
        codeSegment.addCommentLine("Data merge the cross-reference and source tables")
            .addSourceCode("data ").addSourceCode("work.etls_newrcds").addSourceCode("\n")
            .indent().indent().addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n").unIndent()
            .addSourceCode("work.etls_match").addSourceCode("\n")
            .indent().addSourceCode(" (drop = ").addSourceCode(dropClause).addSourceCode(")\n").unIndent()
            .addSourceCode("work.etls_close").addSourceCode("\n")
            .indent().addSourceCode(" (keep = ").addSourceCode(keepClause).addSourceCode(")\n").unIndent();

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            codeSegment.addSourceCode("work.etls_type1").addSourceCode("\n")
            .indent().addSourceCode(" (keep = ").addSourceCode(sKeepType1Clause).addSourceCode(")\n").unIndent();
        }

        // Ends the DATA statement after the last output table.
        codeSegment.addSourceCode(";\n");

        if (retainClause.length() > 0)
        {
            codeSegment.addSourceCode("retain ").addSourceCode(retainClause).addSourceCode(";\n\n");
        }

        // The source digest is renamed to ETLS_STGDIGEST and the cross-reference key, from date
        // and to date get ETLS_ names. The cross-reference is the later data set in the merge, so
        // without these renames its values would overwrite the source values of the same names.
        codeSegment.addSourceCode("merge ").addSourceCode(sSourceDSName).addSourceCode("(in=inSort ");

        if (bHasDigest)
        {
            codeSegment.addSourceCode("rename=(").addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST");
            if (lType1Columns != null && lType1Columns.size() > 0)
            {
                codeSegment.addSourceCode(" ").addSourceCode(DIGEST_TYPE1).addSourceCode(" = ").addSourceCode("ETLS_TYPE1DIGEST");
            }
            codeSegment.addSourceCode("))\n");
        }
        else
        {
            codeSegment.addSourceCode(")\n");
        }

        codeSegment.indent().addSourceCode(sXrefDSName).addSourceCode(" (in=inXref ").addSourceCode("rename=(\n");

        if (hasGeneratedKey)
        {
            codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode("\n");
        }

        // ETLS_TODATE exists only when there is a digest, which is why the drop list adds it only
        // in that case.
        codeSegment.indent().indent().addSourceCode(sFromDate).addSourceCode(" = ").addSourceCode("ETLS_FROMDATE").addSourceCode("\n");
        if (bHasDigest)
            codeSegment.addSourceCode(sToDate).addSourceCode(" = ").addSourceCode("ETLS_TODATE");
        codeSegment.addSourceCode("));\n").unIndent().unIndent().unIndent()
            .addSourceCode("by " + strBusKeyColumns + ";\n\n");

        // The close date takes the target end date's format and informat so it reads like that
        // column.
        codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_CLSDATE").addSourceCode(" length=8");

        String sToDateFormat = m_toDateColumn.getFormat();
        if (sToDateFormat.length() > 0)
        {
            codeSegment.addSourceCode(" format = ").addSourceCode(sToDateFormat);
        }

        String sToDateInformat = m_toDateColumn.getInformat();
        if (sToDateInformat.length() > 0)
        {
            codeSegment.addSourceCode(" informat = ").addSourceCode(sToDateInformat);
        }
        codeSegment.addSourceCode(";\n");
        
        String sLoadTimeColumnFormat = "";
        String sLoadTimeColumnInformat = "";

        if (getLoadTimeColumn() != null)
        {
        	codeSegment.addSourceCode(";\n");
        	codeSegment.addSourceCode("attrib ").addSourceCode("ETLS_LOADTIME").addSourceCode(" length=8");
        	sLoadTimeColumnFormat = getLoadTimeColumn().getFormat();
        	// Missing formats default to datetime20., which is also the informat used to read
        	// &etls_loadtime.
        	if (sLoadTimeColumnFormat.length() < 1)
        	{
        		sLoadTimeColumnFormat = "datetime20.";
        	}
        	
            codeSegment.addSourceCode(" format = ").addSourceCode(sLoadTimeColumnFormat);

            sLoadTimeColumnInformat = getLoadTimeColumn().getInformat();
            if (sLoadTimeColumnInformat.length() < 1)
            {
            	sLoadTimeColumnInformat = "datetime20.";
            }
            codeSegment.addSourceCode(" informat = ").addSourceCode(sLoadTimeColumnInformat).addSourceCode(";\n");
        }
        codeSegment.addSourceCode("\n");

        // The first./last. flags of the last BY column change whenever any business key column
        // changes, so they mark the start and end of a whole key group. recordClosed and the
        // current indicator rely on that.
        if ((isMultiUpdatesPerDayAllowed())
        		&& (!getTransformRole().equalsIgnoreCase("KeyEffDateLoader")))
        {
            codeSegment.addCommentLine("For each new business key, initialize the record closed to false.")
            .addSourceCode("retain recordClosed;\n");
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
            codeSegment.addSourceCode(" then\n")
		            .indent()
		            .addSourceCode(" recordClosed = 0;\n\n")
		            .unIndent();
        }
        
        codeSegment.addCommentLine("Process changes made to existing records").addSourceCode("if inSort and inXref then\n")
            .addSourceCode("do;\n\n").indent();

        // At the first row of a key group the version counter is seeded from the merged row's
        // version column.
        if (versionColumn != null)
        {
        	 if (codeSegment.isQuoting())
             	codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
             else
             	codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
             codeSegment.addSourceCode(" then\n").indent().addSourceCode("ETLS_NEWVERS").addSourceCode(" = ").addSourceCode(versionColumn.getColumnName(codeSegment)).addSourceCode(";\n\n").unIndent();
        }

        // Only the last row of a key group gets the yes value, so each business key ends with
        // exactly one current row.
        if (currentIndColumn != null)
        {
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
           
            String sCurrIndColumnName = currentIndColumn.getColumnName(codeSegment);
            codeSegment.addSourceCode(" then");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorYesValue + ";");
            codeSegment.newLine();
            codeSegment.unIndent();
            codeSegment.addSourceCode("else");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorNoValue + ";");
            codeSegment.newLine(2);
            codeSegment.unIndent();
        }


        if (bHasDigest)
        {
            codeSegment.addSourceCode("if ").addSourceCode("ETLS_STGDIGEST").addSourceCode(" NE ").addSourceCode(sbDigestValue).addSourceCode(" then\ndo;\n\n")
                .indent();

            // A missing source begin date defaults to &etls_begdate before any date comparison.
            codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();


            codeSegment.addCommentLine("Ignore history records, only accept changes where the cross reference beginning date is less than the source beginning date")
                .addSourceCode("if ").addSourceCode("ETLS_FROMDATE");
            
            // With multiple updates per day a change on the same begin date is still accepted, so
            // it uses "<=". Otherwise only strictly later source dates replace the cross-reference
            // row.
            if (isMultiUpdatesPerDayAllowed())
            	codeSegment.addSourceCode(" <= ");
            else
            	codeSegment.addSourceCode(" < ");
            
            codeSegment.addSourceCode(sFromDate).addSourceCode(" then\ndo;\n\n")
                .indent();

            codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();

            if (sLoadTimeColumnName.length() > 0) {
                codeSegment.addSourceCode(sLoadTimeColumnName)
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");\n");
                codeSegment.addSourceCode("ETLS_LOADTIME")
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");\n\n");
              }


            // A cross-reference row is closed only while it is still open (to date =
            // &etls_enddate) or its end runs past the new from date. The close date is the day
            // before the source from date, for example xref from 10 and source from 15 gives 14.
            // When both from dates are equal, which only the "<=" test lets through, the close
            // date is the xref from date, so it never falls before the row's own start.
            codeSegment.addCommentLine("Save off the close date")
                .addSourceCode("if ").addSourceCode("ETLS_TODATE").addSourceCode(" = &").addSourceCode("etls_enddate")
                .addSourceCode(" or ").addSourceCode("ETLS_TODATE").addSourceCode(" > ").addSourceCode(sFromDate).addSourceCode(" then\ndo;\n\n")
                .indent()
                .addSourceCode("if ").addSourceCode("ETLS_FROMDATE").addSourceCode(" < ").addSourceCode(sFromDate).addSourceCode(" then\n")
                .indent().addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1;\n").unIndent()
                .addSourceCode("else ").addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n\n");

            //with multiple updates per day, only close out once per business key
            if (isMultiUpdatesPerDayAllowed())
            {
            	// recordClosed is retained and reset at first. of the key, so with several changes
            	// in one key group only the first one writes a close row.
            	codeSegment.addSourceCode("if recordClosed = 0 then\ndo;\n\n")
            			.indent()
			            .addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n")
			            .addSourceCode("recordClosed = 1;\n\n").unIndent()
			            .addSourceCode("end;\n\n");
            }
            else
            {
            	codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n");
            }

            codeSegment.unIndent().addSourceCode("end;\n\n");

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(";\n\n");
                }
                else
                {
                    codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sChgRcdExpr).addSourceCode(";\n")
                        .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
                }
            }

            // When one source key group has several rows and the cross-reference has fewer, the
            // merge does not reread the cross-reference row, so its values carry over to the later
            // source rows. These assignments make the next source row in the group compare its
            // digest and dates against this row rather than the original cross-reference row.
            codeSegment.addCommentLine("Overwrite the values to compare new records with from cross-reference ")
                .addCommentLine("variable values to the new current values from source")
                .addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST").addSourceCode(";\n")
                .addSourceCode("ETLS_FROMDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(";\n")
                .addSourceCode("ETLS_TODATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n\n");

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n\n")
                .unIndent().addSourceCode("end;\n\n").unIndent().addSourceCode("end;").addCommentLine(" End of digest values not equal ").addSourceCode("\n\n")
                .addSourceCode("else do;\n\n").indent()
                .addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . then\ndo;\n\n").indent()
                .addCommentLine("If the cross-reference end date is greater then the source end date then close out the target record with the source end date");

            // The digests are equal but the source carries an earlier end date. The last row of
            // the key group closes the target with that source end date.
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
            codeSegment.addSourceCode(" then\n").indent()
            	.addSourceCode("if ").addSourceCode("ETLS_TODATE").addSourceCode(" gt ").addSourceCode(sToDate).addSourceCode(" then\ndo;\n\n")
                .indent().addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n");

            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode("ETLS_LOADTIME")
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n\n");
            }
            
            // The source begin date is after both cross-reference dates, so the closed record
            // starts a new version, written to the match table.
            codeSegment.addSourceCode("output ").addSourceCode("work.etls_close").addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n")
                .unIndent().unIndent()
                .addSourceCode("end;\n\n")
                .addCommentLine("If the source beginning date is greater then both the cross-reference beginning and end date, then reactivate the closed out record")
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" gt ").addSourceCode("ETLS_FROMDATE").addSourceCode(" and\n")
                .indent().addSourceCode(sFromDate).addSourceCode(" gt ").addSourceCode("ETLS_TODATE").addSourceCode(" then\n")
                .unIndent().addSourceCode("do;\n\n")
                .indent();

            codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();

            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode(sLoadTimeColumnName)
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n");
            }

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("ETLS_KEY").addSourceCode(";\n\n");
                }
                else
                {
                    codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sChgRcdExpr).addSourceCode(";\n")
                        .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
                }
            }

            codeSegment.addCommentLine("Update the cross-reference varaibles to the new current values")
                .addSourceCode(sbDigestValue).addSourceCode(" = ").addSourceCode("ETLS_STGDIGEST").addSourceCode(";\n")
                .addSourceCode("ETLS_FROMDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(";\n")
                .addSourceCode("ETLS_TODATE").addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(";\n\n");

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n\n")
                .unIndent().addSourceCode("end;\n\n").unIndent();

            // The type 2 digest matched but the type 1 digest differs. Only the last row of the
            // key group goes to the type 1 table.
            if (lType1Columns != null && lType1Columns.size() > 0)
            {
                codeSegment.indent().addSourceCode("else do;\n\n").indent()
                    .addCommentLine("Output to the type 1 work table if there are type 1 column changes");

                codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode(DIGEST_TYPE1)
                    .addSourceCode(" then\n").indent();

                if (codeSegment.isQuoting())
                	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
                else
                	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
                	codeSegment.addSourceCode(" then\ndo;\n")
	                	.indent();
                
                if (sLoadTimeColumnName.length() > 0) {
	                codeSegment.addSourceCode("ETLS_LOADTIME")
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");\n");
                }
                
                codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n")
                    .unIndent().addSourceCode("end;\n\n").unIndent(2).addSourceCode("end;\n\n ").unIndent();
            }

            codeSegment.addSourceCode("end;  ").addCommentLine("End of digest values are equal").addSourceCode("\n")
                .unIndent().addSourceCode("end;  ").addCommentLine("End of inSort and inXref").addSourceCode("\n");
        }
        else
        {
            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode(sLoadTimeColumnName)
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n");
	            
	            codeSegment.addSourceCode("ETLS_LOADTIME")
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n\n");
            }

            codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n")
                .indent().addSourceCode(sFromDate).addSourceCode(" = &").addSourceCode("etls_begdate").addSourceCode(";\n\n").unIndent();

            // Without a digest, changes are found from the dates alone. A cross-reference start
            // after the source end date marks a history row.
            codeSegment.addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . then \n").addSourceCode("do;\n\n").indent()
                .addSourceCode("if ").addSourceCode("ETLS_FROMDATE").addSourceCode(" gt ").addSourceCode(sToDate).addSourceCode(" then /* history record */\n")
                .addSourceCode("do;\n\n").indent();

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne . then \n").addSourceCode("do;\n\n").indent()
                .addSourceCode("output ETLS_MATCH;\n\n").unIndent().addSourceCode("end;\n\n")

                .addSourceCode("else do;\n\n").indent().addSourceCode(sFromDate).addSourceCode(" = ").addSourceCode(sToDate).addSourceCode(" - 1;\n")
                .addSourceCode("output ETLS_MATCH;\n\n").unIndent().addSourceCode("end;\n\n").unIndent()

                .addSourceCode("end;\n\n")
                .addSourceCode("else do; /* check if close out */\n\n").indent()
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then \n").indent().addSourceCode(sFromDate).addSourceCode(" = &")
                .addSourceCode("etls_begdate").addSourceCode(";\n").unIndent()
                .addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1; \n")
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne ").addSourceCode("ETLS_FROMDATE").addSourceCode(" then\n")
                .addSourceCode("do; /* close out */\n\n").indent();

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ETLS_MATCH;\n").addSourceCode("output ETLS_CLOSE;\n\n").unIndent()
                .addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n")

                .addSourceCode("/* end date is missing */\n")
                .addSourceCode("else if ").addSourceCode(sFromDate).addSourceCode(" ne . then\ndo;\n\n").indent()
                .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne ").addSourceCode("ETLS_FROMDATE").addSourceCode(" then\n")
                .addSourceCode("do; /* different beg dates so close out */\n\n").indent()
                .addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n")
                .addSourceCode("ETLS_CLSDATE").addSourceCode(" = ").addSourceCode(sFromDate).addSourceCode(" - 1; \n\n");

            if (versionColumn != null)
            {
                genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_match").addSourceCode(";\n").addSourceCode("output ").addSourceCode("work.etls_close")
                .addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n").unIndent();

            if (lType1Columns != null && lType1Columns.size() > 0)
            {
                codeSegment.addSourceCode("else do;\n\n").indent()
                    .addCommentLine("Output to the type 1 work table if there are type 1 column changes");

                codeSegment.addSourceCode("if ").addSourceCode("ETLS_TYPE1DIGEST").addSourceCode(" NE ").addSourceCode(DIGEST_TYPE1)
                    .addSourceCode(" then\n").indent();
                
                if (codeSegment.isQuoting())
                	codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
                else
                	codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
                
                codeSegment.addSourceCode(" then\ndo;\n").indent();

                if (sLoadTimeColumnName.length() > 0) {
	                codeSegment.addSourceCode("ETLS_LOADTIME")
	                .addSourceCode(" = input(\"&etls_loadtime\", ")
	                .addSourceCode("datetime20.").addSourceCode(");");
                }
                
                codeSegment.addSourceCode("output ").addSourceCode("work.etls_type1").addSourceCode(";\n").unIndent()
                    .addSourceCode("end;\n\n").unIndent(2).addSourceCode("end; ").addSourceCode("\n").unIndent();
            }

            codeSegment.addSourceCode("end;\n\n").unIndent().addSourceCode("end;\n\n");
        }

        // Keys found only in the source are new records.
        codeSegment.addCommentLine("Process new records").addSourceCode("else if inSort and not inXref then \n").addSourceCode("do;\n\n").indent();
        if (hasGeneratedKey)
        {
            if (bIsRetainedKey)
            {
                // A unique retained key draws a new key when any business key column starts a new
                // group. Otherwise only first. of the first column is tested, so rows that share
                // the first column's value get the same generated key.
                if (bIsUniqueRetainedKey)
                {
                	//for unique business key, test first. of every business key column
                	codeSegment.addSourceCode("if ");
                	int maxLength = 70;
                	int line = 3;
                	int lastColumn = lBusKeyColumns.size()-1;
                	for (int i = 0; i < lBusKeyColumns.size(); i++)
                	{
                		IColumn col = (IColumn)lBusKeyColumns.get(i);
                		String name = col.getColumnName(codeSegment);
                		int length = name.length()+1;
                		
                		if (codeSegment.isQuoting())
                		{
                			codeSegment.addSourceCode("\"first.").addSourceCode(col.getColumnName(false)).addSourceCode("\"n ");
                			length = 8;
                		}
                		else
                		{
                			codeSegment.addSourceCode("first.").addSourceCode(name).addSourceCode(" ");
                			length = 6;
                		}
                		
                		line = length;
                		
                		if (i != lastColumn)
                		{
                			codeSegment.addSourceCode(" or ");
                			line = 4;
                		}
                		
                		if (line > maxLength)
                		{
                			codeSegment.addSourceCode("\n   ");
                			line = 3;
                		}
                	}
                }
                else
                {
                	if (codeSegment.isQuoting())
                		codeSegment.addSourceCode("if \"first.").addSourceCode(firstBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
                	else
                		codeSegment.addSourceCode("if first.").addSourceCode(firstBusKey);
                }
                	
                codeSegment.addSourceCode(" then\n").indent()
                    .addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sNewRcdExpr).addSourceCode(";\n\n").unIndent()
                    .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
            }
            else
            {
                codeSegment.addSourceCode("NewMaxKey").addSourceCode(" = ").addSourceCode(sNewRcdExpr).addSourceCode(";\n\n")
                    .addSourceCode(sGeneratedKeyColumnName).addSourceCode(" = ").addSourceCode("NewMaxKey").addSourceCode(";\n\n");
            }
        }


        if (currentIndColumn != null)
        {
        	if (codeSegment.isQuoting())
        		codeSegment.addSourceCode("if \"last.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
        	else
        		codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
        	
        	String sCurrIndColumnName = currentIndColumn.getColumnName(codeSegment);
            codeSegment.addSourceCode(" then");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorYesValue + ";");
            codeSegment.newLine();
            codeSegment.unIndent();
            codeSegment.addSourceCode("else");
            codeSegment.newLine();
            codeSegment.indent();
            codeSegment.addSourceCode(sCurrIndColumnName).addSourceCode(" = " + currentIndicatorNoValue + ";");
            codeSegment.newLine(2);
            codeSegment.unIndent();
        }


        // A new business key starts its version count at zero before the increment.
        if (versionColumn != null)
        {
            if (codeSegment.isQuoting())
            	codeSegment.addSourceCode("if \"first.").addSourceCode(lastBusKeyColumn.getColumnName(false)).addSourceCode("\"n");
            else
            	codeSegment.addSourceCode("if first.").addSourceCode(lastBusKey);
           
            codeSegment.addSourceCode(" then \n").indent()
                .addSourceCode("ETLS_NEWVERS").addSourceCode(" = 0;\n")
                .unIndent();
            genVersionIncrement(versionColumn, lastBusKeyColumn, lastBusKey, codeSegment);

        }

        // Missing begin and end dates on new records default to &etls_begdate and &etls_enddate.
        codeSegment.addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" eq . then\n").indent().addSourceCode(sFromDate).addSourceCode(" = &")
            .addSourceCode("etls_begdate").addSourceCode(";\n").unIndent().addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" eq . then \n")
            .indent().addSourceCode(sToDate).addSourceCode(" = &").addSourceCode("etls_enddate").addSourceCode(";\n\n").unIndent();


        if (sLoadTimeColumnName.length() > 0) {
	        codeSegment.addSourceCode(sLoadTimeColumnName)
	        .addSourceCode(" = input(\"&etls_loadtime\", ")
	        .addSourceCode("datetime20.").addSourceCode(");\n\n");
        }
        
        codeSegment.addSourceCode("output ").addSourceCode("work.etls_newrcds").addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n");

        // Records missing from the source are closed "now". DATE() is used when the to-date format
        // is a date format, and DATETIME() otherwise, including when no format is set.
        if (m_bCloseRecsNotInSource)
        {
            codeSegment.addCommentLine("Close out any records that are in the xref table but not in the source.")
                .addSourceCode("else if inXref and not inSort then\n").indent()
                .addSourceCode("do;\n\n").indent()
                .addSourceCode("ETLS_CLSDATE").addSourceCode(" = ");

            String sFormat = m_toDateColumn.getFormat();
            String sDateExpression = "DATETIME()";
            SASFormat sasFormat = null;
            if (sFormat != null && sFormat.length() > 0)
                sasFormat = SASFormat.getInstance(sFormat);

            if (sasFormat != null && sasFormat.isDateFormat())
                sDateExpression = "DATE()";

            codeSegment.addSourceCode(sDateExpression).addSourceCode(";\n\n");
            
            if (sLoadTimeColumnName.length() > 0) {
	            codeSegment.addSourceCode(sLoadTimeColumnName)
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n");
	            
	            codeSegment.addSourceCode("ETLS_LOADTIME")
	            .addSourceCode(" = input(\"&etls_loadtime\", ")
	            .addSourceCode("datetime20.").addSourceCode(");\n\n");
            }

            codeSegment.addSourceCode("output ").addSourceCode("work.etls_close")
                .addSourceCode(";\n\n").unIndent().addSourceCode("end;\n\n");
        }
        // &syserr from each step is passed to the return-code call so a failed step is recorded.
        codeSegment.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

        // nodupkey drops rows that repeat all BY values. With a retained key that means the same
        // key and the same from date. With a non-retained key it leaves one row per ETLS_KEY.
        codeSegment.addCommentLine("Sort the output from the data merge step").addSourceCode("proc sort data=")
            .addSourceCode("work.etls_close")
            .addSourceCode(" nodupkey;\n").indent()
            .addSourceCode("by ");

        if (hasGeneratedKey)
        {
            if (bIsRetainedKey)
            {
                codeSegment.addSourceCode("ETLS_KEY").addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
            }
            else
            {
                codeSegment.addSourceCode("ETLS_KEY").addSourceCode(";\n");
            }
        }
        else
        {
            codeSegment.addSourceCode(strBusKeyColumns).addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
        }

        codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_type1").addSourceCode(" nodupkey;\n")
                .indent()
                .addSourceCode("by ");

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode("ETLS_KEY").addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
                }
                else
                {
                    codeSegment.addSourceCode("ETLS_KEY").addSourceCode(";\n");
                }
            }
            else
            {
                codeSegment.addSourceCode(strBusKeyColumns).addSourceCode(" descending ").addSourceCode("ETLS_FROMDATE").addSourceCode(";\n");
            }
            codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
        }

        // The match table is sorted only for a retained key or when there is no generated key.
        if (bIsRetainedKey || !hasGeneratedKey)
        {
            codeSegment.addSourceCode("proc sort data=").addSourceCode("work.etls_match").addSourceCode(" nodupkey").addSourceCode(";\n")
                .indent()
                .addSourceCode("by ");

            if (hasGeneratedKey)
            {
                if (bIsRetainedKey)
                {
                    codeSegment.addSourceCode(sGeneratedKeyColumnName).addSourceCode(" descending ").addSourceCode(sFromDate).addSourceCode(";\n");
                }
            }
            else
            {
                codeSegment.addSourceCode(strBusKeyColumns).addSourceCode(" descending ").addSourceCode(sFromDate).addSourceCode(";\n");
            }
            codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
        }

        genSaveWorkTableToPermanentLibref(lType1Columns, codeSegment);

        // Row counts go into macro variables, with the close table's count becoming
        // etls_updatecnt.
        codeSegment.addCommentLine("Save record counts into macros")
            .genGetNumRows("work.etls_close", null, "etls_updatecnt", true).genRCSetCall("&syserr")
            .genGetNumRows("work.etls_match", null, "etls_matchcnt", true).genRCSetCall("&syserr")
            .genGetNumRows("work.etls_newrcds", null, "etls_newcnt", true).genRCSetCall("&syserr");

        if (lType1Columns != null && lType1Columns.size() > 0)
        {
            codeSegment.genGetNumRows("work.etls_type1", null, "etls_type1cnt", true).genRCSetCall("&syserr");
        }
    }

}
