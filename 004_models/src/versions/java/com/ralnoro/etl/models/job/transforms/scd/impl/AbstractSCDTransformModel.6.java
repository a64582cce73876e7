/*
 * Generates SAS source text for slowly changing dimension loads by appending to the ICodeSegment
 * it is given: version numbering inside a data step, macro code that copies work tables to a
 * permanent libref, and a macro test that jumps to an exit label when there is nothing to update.
 * Each method pairs every indent with an unIndent, so the segment's indentation ends where it
 * started. The m_sTempTableLibref field decides whether the save code is emitted at all.
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import java.util.List;

public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements
		ISCDTransformModel {

	/**
	 * Libref for the saved work tables. An empty value suppresses the save block, and it must be
	 * non-null before genSaveWorkTableToPermanentLibref runs, since that method calls length() on
	 * it.
	 */
	private java.lang.String m_sTempTableLibref;

	/**
	 * Since sum() skips missing values, a missing or zeroed ETLS_NEWVERS gives version 1, and a
	 * business key group of three rows gets 1, 2, 3. At the last row of the key group,
	 * ETLS_NEWVERS is reset to 0 so the next key restarts at 1.
	 */
	protected void genVersionIncrement(IColumn versionColumn,
			IColumn lastBusKeyColumn, java.lang.String lastBusKey,
			ICodeSegment codeSegment) {
		if (versionColumn != null) {
			String sVersionColumnName = versionColumn
					.getColumnName(codeSegment);
			codeSegment.addSourceCode(sVersionColumnName).addSourceCode(
					" = sum(").addSourceCode("ETLS_NEWVERS").addSourceCode(",1);\n");

			codeSegment.addSourceCode("ETLS_NEWVERS").addSourceCode(" = ")
					.addSourceCode(sVersionColumnName)
					.addSourceCode(";\n");

			// With quoting on, the group flag is written as a name literal built from
			// lastBusKeyColumn, so that column must be non-null. Otherwise, the caller's
			// lastBusKey text is used.
			if (codeSegment.isQuoting()) {
				codeSegment.addSourceCode("if \"last.").addSourceCode(
						lastBusKeyColumn.getColumnName(false)).addSourceCode(
						"\"n");
			} else {
				codeSegment.addSourceCode("if last.").addSourceCode(lastBusKey);
			}

			codeSegment.addSourceCode(" then \n").indent().addSourceCode(
					"ETLS_NEWVERS").addSourceCode(" = 0;\n\n").unIndent();
		}
	}

	/**
	 * Passes false, so the close table is saved as well.
	 */
	protected void genSaveWorkTableToPermanentLibref(java.util.List lType1Columns,
			ICodeSegment codeSegment) {
		genSaveWorkTableToPermanentLibref(
				lType1Columns, codeSegment, false);
	}

	/**
	 * Each table is deleted, recreated from its work copy and followed by a return code set from
	 * &syserr. The whole block runs only if libref() returns 0; otherwise it writes a warning.
	 */
	protected void genSaveWorkTableToPermanentLibref(java.util.List lType1Columns,
			ICodeSegment codeSegment, boolean bTrackChangesByVersionOnly) {
		String saveClose;
		String saveMatch;
		String saveNew;
		String saveType1;

		if (m_sTempTableLibref.length() > 0) {
			saveClose = new StringBuffer().append(m_sTempTableLibref).append(".")
					.append("ETLS_CLOSE").toString();
			saveMatch = new StringBuffer().append(m_sTempTableLibref).append(".")
					.append("ETLS_MATCH").toString();
			saveNew = new StringBuffer().append(m_sTempTableLibref).append(".")
					.append("ETLS_NEWRCDS").toString();
			saveType1 = new StringBuffer().append(m_sTempTableLibref)
					.append(".").append("ETLS_TYPE1").toString();

			codeSegment.addCommentLine(
					"Save the insert and update work tables to a permanent location").addSourceCode(
					"%if (%sysfunc(libref(").addSourceCode(
					m_sTempTableLibref.trim()).addSourceCode(")) = 0) %then\n%do;\n");

			codeSegment.indent();

			// Version-only tracking has no close table to save.
			if (!bTrackChangesByVersionOnly) {
				codeSegment.genTableDelete(saveClose).addSourceCode(
						"data ").addSourceCode(saveClose).addSourceCode(";\n")
						.indent().addSourceCode("set ")
						.addSourceCode("work.etls_close").addSourceCode(";\n")
						.unIndent().addSourceCode("run;\n").genRCSetCall(
								"&syserr");
			}

			codeSegment.genTableDelete(saveMatch).addSourceCode("data ")
					.addSourceCode(saveMatch).addSourceCode(";\n").indent()
					.addSourceCode("set ").addSourceCode("work.etls_match")
					.addSourceCode(";\n").unIndent().addSourceCode("run;\n")
					.genRCSetCall("&syserr").genTableDelete(saveNew)
					.addSourceCode("data ").addSourceCode(saveNew).addSourceCode(
							";\n").indent().addSourceCode("set ")
					.addSourceCode("work.etls_newrcds").addSourceCode(";\n").unIndent()
					.addSourceCode("run;\n").genRCSetCall("&syserr");

			// A null or empty column list skips the type 1 table.
			if ((lType1Columns != null) && (lType1Columns.size() > 0)) {
				codeSegment.genTableDelete(saveType1).addSourceCode("data ")
						.addSourceCode(saveType1).addSourceCode(";\n").indent()
						.addSourceCode("set ").addSourceCode("work.etls_type1")
						.addSourceCode(";\n").unIndent().addSourceCode(
								"run;\n").genRCSetCall("&syserr");
			}

			codeSegment.unIndent().addSourceCode("%end;\n").addSourceCode(
					"%else %do;\n").indent().genPercentPutStatement(
					"Libref to save the insert and update temporary datasets does not exist",
					"WARNING%QUOTE(:)").unIndent().addSourceCode("%end;\n\n");
		}
	}

	/**
	 * With isDates true and hasType1Columns true, the result is "%if &etls_updatecnt le 0 and
	 * &etls_matchcnt le 0 and &etls_newcnt le 0 and &etls_type1cnt le 0", followed by "%then
	 * %goto" and the label.
	 */
	protected void genCheckUpdateTableStats(java.lang.String exitLabel,
			boolean isDates, boolean isCurrentInd, boolean isVersion,
			boolean hasType1Columns, ICodeSegment codeSegment) {
		codeSegment.addCommentLine(
				"Check to see if the update counts are greater than zero")
				.addSourceCode("%if ");

		if ((isDates) || (isCurrentInd)) {
			codeSegment.addSourceCode("&etls_updatecnt le 0 and ");
		}

		codeSegment.addSourceCode(
				"&etls_matchcnt le 0 and &etls_newcnt le 0 ");

		if (hasType1Columns) {
			codeSegment.addSourceCode("and &etls_type1cnt le 0\n");
		} else {
			codeSegment.addSourceCode("\n");
		}

		codeSegment.indent().addSourceCode("%then %goto ").addSourceCode(
				exitLabel).addSourceCode(";\n\n").unIndent();
	}
}
