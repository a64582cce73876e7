package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import java.util.List;

public abstract class AbstractSCDTransformModel 
extends AbstractLoaderTransform
	implements
		ISCDTransformModel {

    private String m_sTempTableLibref;
    

    /**
     * Generate the SAS source code for a version column increment.
     * @param versionColumn version column object
     * @param lastBusKeyColumn last business key column object
     * @param lastBusKey last business key column name
     * @param codeSegment code segment
     */
    protected void genVersionIncrement(IColumn versionColumn, IColumn lastBusKeyColumn, String lastBusKey, ICodeSegment codeSegment) {
        if (versionColumn != null) {
            String sVersionColumnName = versionColumn.getColumnName(codeSegment);

            // start with zero and add one
            codeSegment.addSourceCode(sVersionColumnName)
                .addSourceCode(" = sum(")
                .addSourceCode("ETLS_NEWVERS")
                .addSourceCode(",1)")
                .addSourceCode(";\n")
                .addSourceCode("ETLS_NEWVERS")
                .addSourceCode(" = ")
                .addSourceCode(sVersionColumnName)
                .addSourceCode(";\n");

            // have to reset the version if it is the last BK rec
            if (codeSegment.isQuoting()) {
                codeSegment.addSourceCode("if \"last.")
                    .addSourceCode(lastBusKeyColumn.getColumnName(false))
                    .addSourceCode("\"n");
            } else {
                codeSegment.addSourceCode("if last.")
                    .addSourceCode(lastBusKey);
            }

            codeSegment.addSourceCode(" then ")
                .addSourceCode("\n")
                .indent()
                .addSourceCode("ETLS_NEWVERS")
                .addSourceCode(" = 0")
                .addSourceCode(";\n\n")
                .unIndent();
        }
    }

    /**
     * Generate the SAS source code to save working tables to a permanent libref-style location.
     * @param lType1Columns type 1 columns already updated via the simple method
     * @param codeSegment code segment
     */
    protected void genSaveWorkTableToPermanentLibref(List lType1Columns, ICodeSegment codeSegment) {
        genSaveWorkTableToPermanentLibref(lType1Columns, codeSegment, false);
    }

    /**
     * Generate the SAS source code to save working tables to a permanent libref-style location.
     * @param lType1Columns type 1 columns already updated via the simple method
     * @param codeSegment code segment
     * @param bTrackChangesByVersionOnly true to skip saving the closed records table
     */
    protected void genSaveWorkTableToPermanentLibref(List lType1Columns, ICodeSegment codeSegment, boolean bTrackChangesByVersionOnly) {
        if (m_sTempTableLibref.length() > 0) {

            // make a copy of all the insert and update records to a permanent library location/libref
            String saveClose = m_sTempTableLibref + "." + "ETLS_CLOSE";
            String saveMatch = m_sTempTableLibref + "." + "ETLS_MATCH";
            String saveNew = m_sTempTableLibref + "." + "ETLS_NEWRCDS";
            String saveType1 = m_sTempTableLibref + "." + "ETLS_TYPE1";

            codeSegment
                .addCommentLine("Save the insert and update work tables to a permanent location")
                .addSourceCode("%if (%sysfunc(libref(")
                .addSourceCode(m_sTempTableLibref.trim())
                .addSourceCode(")) = 0)")
                .addSourceCode(" %then")
                .addSourceCode("\n")
                .addSourceCode("%do;")
                .addSourceCode("\n");

            // If not tracking changes by version only, keep a version of the table of closed records also,
            // otherwise just keep a copy of the matched and new records.
            if (!bTrackChangesByVersionOnly) {
                codeSegment
                    .indent()
                    .genTableDelete(saveClose)
                    .addSourceCode("data ")
                    .addSourceCode(saveClose)
                    .addSourceCode(";\n")
                    .indent()
                        .addSourceCode("set ")
                        .addSourceCode("work.etls_close")
                        .addSourceCode(";\n")
                    .unIndent()
                    .addSourceCode("run;")
                    .addSourceCode("\n")
                    .genRCSetCall("&syserr");
            }

            codeSegment
                .genTableDelete(saveMatch)
                .addSourceCode("data ")
                .addSourceCode(saveMatch)
                .addSourceCode(";\n")
                .indent()
                    .addSourceCode("set ")
                    .addSourceCode("work.etls_match")
                    .addSourceCode(";\n")
                .unIndent()
                .addSourceCode("run;")
                .addSourceCode("\n")
                .genRCSetCall("&syserr")
                .genTableDelete(saveNew)
                .addSourceCode("data ")
                .addSourceCode(saveNew)
                .addSourceCode(";\n")
                .indent()
                    .addSourceCode("set ")
                    .addSourceCode("work.etls_newrcds")
                    .addSourceCode(";\n")
                .unIndent()
                .addSourceCode("run;")
                .addSourceCode("\n")
                .genRCSetCall("&syserr");

            // if type 1 columns exist keep them too
            if (lType1Columns != null && lType1Columns.size() > 0) {
                codeSegment
                    .genTableDelete(saveType1)
                    .addSourceCode("data ")
                    .addSourceCode(saveType1)
                    .addSourceCode(";\n")
                    .indent()
                        .addSourceCode("set ")
                        .addSourceCode("work.etls_type1")
                        .addSourceCode(";\n")
                    .unIndent()
                    .addSourceCode("run;")
                    .addSourceCode("\n")
                    .genRCSetCall("&syserr");
            }

            codeSegment
                .unIndent()
                .addSourceCode("%end;")
                .addSourceCode("\n")
                .addSourceCode("%else %do;")
                .addSourceCode("\n")
                .indent()
                    .genPercentPutStatement("Libref to save the insert and update temporary datasets does not exist", "WARNING%QUOTE(:)")
                .unIndent()
                .addSourceCode("%end;")
                .addSourceCode("\n")
                .addSourceCode("\n");
        }
    }

    /**
     * Generate the SAS source code to check the update table stats and jump to the label
     * when there are no new or updated records.
     * @param exitLabel label to exit to
     * @param isDates is the tracking method by dates
     * @param isCurrentInd is the tracking method by current ind flag
     * @param isVersion is the tracking method by version
     * @param hasType1Columns type 1 columns exist for the simple update method
     * @param codeSegment code segment
     */
    protected void genCheckUpdateTableStats(String exitLabel, boolean isDates, boolean isCurrentInd, boolean isVersion, boolean hasType1Columns, ICodeSegment codeSegment) {
        codeSegment
            .addCommentLine("Check to see if the update counts are greater than zero")
            .addSourceCode("%if ");

        // check the update count if using dates or current ind flag method
        if (isDates || isCurrentInd) {
            codeSegment.addSourceCode("&etls_updatecnt le 0 and ");
        }

        codeSegment.addSourceCode("&etls_matchcnt le 0 and &etls_newcnt le 0 ");

        if (hasType1Columns) {
            codeSegment.addSourceCode("and &etls_type1cnt le 0\n");
        } else {
            codeSegment.addSourceCode("\n");
        }

        codeSegment.indent()
            .addSourceCode("%then %goto ")
            .addSourceCode(exitLabel)
            .addSourceCode(";")
            .addSourceCode("\n\n")
            .unIndent();
    }

}
