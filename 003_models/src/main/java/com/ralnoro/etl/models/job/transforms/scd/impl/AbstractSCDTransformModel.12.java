package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared code generation for SCD loaders that stage matched, new, closed and type 1 rows in
 * temporary tables before the target is updated.
 */
public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel {
	private IColumn m_fromDateColumn;
	private IColumn m_toDateColumn;

	/**
	 * Writes SAS code that creates an empty DBMS copy of the target's columns and appends either
	 * the matched rows (work.etls_match) or the new rows (work.etls_newrcds) to it.
	 */
	protected void genDBMSTempMatchOrNewRecordsTable(String sWorkTableName, boolean isMatchTable, ILibrary uploadLibrary,
			ICodeSegment codeSegment) throws MdException, RemoteException, CodegenException,
			BadLibraryDefinitionException {
		// The table name is quoted before it is joined to the libref, so the quotes cover only the
		// member name.
		if (codeSegment.isQuoting()) {
			sWorkTableName = DBMSNamesUtil
					.getQuotedString(sWorkTableName, false);
		}
		// The first data target must be a physical table, otherwise the cast fails.
		IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];

		IColumn[] lCols = targetTable.getColumns();
		StringBuffer sbAllColumns = new StringBuffer();
		StringBuffer sbIsNullColumns = new StringBuffer();
		sbIsNullColumns.append(" (DBNULL=(");
		boolean hasNullColumns = false;

		boolean bGenerateFormatsInformats = true;
		bGenerateFormatsInformats = isFormatGenerationEnabled();

		for (int i = 0; i < lCols.length; i++) {
			IColumn column = lCols[i];
			boolean isNull = column.isNullable();
			// Only columns that reject nulls are listed, each as "name = NO" inside the DBNULL
			// option, so the DBMS table keeps the target's NOT NULL rules.
			if (!isNull) {
				hasNullColumns = true;
				String columnName = column
						.getColumnName(codeSegment, false);
				sbIsNullColumns.append(columnName).append(" = NO \n    ");
			}
			sbAllColumns
					.append("   ")
					.append(column.getAttribStatement(codeSegment
							.isQuoting(), true, bGenerateFormatsInformats,
							bGenerateFormatsInformats, true));
		}

		sbIsNullColumns.append("))");

		StringBuffer sbDBMSTemp = new StringBuffer();
		// A missing upload library falls back to the etlstmp libref.
		if (uploadLibrary == null) {
			sbDBMSTemp.append("etlstmp");
		} else {
			sbDBMSTemp.append(uploadLibrary.getLibref());
		}
		sbDBMSTemp.append(".").append(sWorkTableName);
		String workTable = "";
		if (isMatchTable) {
			workTable = "work.etls_match";
			// The whole step runs only when the macro count of matched rows is above zero; the %do
			// opened here is closed by the %end after the append.
			codeSegment.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n").indent();
		} else {
			workTable = "work.etls_newrcds";
			codeSegment.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n").indent();
		}

		List delWorkTableList = new ArrayList();
		String dbmsTempTable = sbDBMSTemp.toString();
		delWorkTableList.add(dbmsTempTable);
		// The old table is deleted first so the data step rebuilds it with the current column
		// layout instead of appending to stale rows.
		codeSegment.addCommentLine("Delete the work table").genTableDelete(delWorkTableList);

		codeSegment.addSourceCode("data ").addSourceCode(sbDBMSTemp);
		// The DBNULL option is written only when at least one column was listed, so an empty
		// "DBNULL=(" list never reaches the generated code.
		if (hasNullColumns) {
			codeSegment.addSourceCode(sbIsNullColumns);
		}
		// The attrib statements followed by stop create the table with the target's column layout
		// but no rows; proc append then fills it.
		codeSegment.addSourceCode(";\n").indent().addSourceCode(
				sbAllColumns).addSourceCode("stop;\n").unIndent()
				.addSourceCode("run;\n\n").genRCSetCall("&syserr");

		codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode(
				"proc append base = ").addSourceCode(sbDBMSTemp).addSourceCode(
				"\n");

		if (uploadLibrary != null && isUseBulkload()) {
			codeSegment.addSourceCode("(").addSourceCode("BULKLOAD=YES");
			if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType) {
				codeSegment.addSourceCode(" ").addSourceCode(
						"BL_METHOD=CLILOAD");
			}
			codeSegment.addSourceCode(")\n");
		}

		// FORCE lets proc append run even when the work table's columns differ from the base
		// table's.
		codeSegment.indent().addSourceCode("data = ").addSourceCode(workTable)
				.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n")
				.genRCSetCall("&syserr", true).unIndent().addSourceCode("%end;\n\n");
	}

	/**
	 * Writes code that loads the rows to close from work.etls_close into a temporary table named
	 * sWorkCloseTableName.
	 */
	protected void genDBMSTempCloseTable(String sWorkCloseTableName, List lBusKeyColumns, ILibrary uploadLibrary,
			boolean bHasGeneratedKey, boolean bIsRetainedKey, ICodeSegment codeSegment) throws RemoteException,
			MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException,
			ServerException {
		// With an upload library, a work table is built from the key columns and moved into that
		// library. Without one, a SAS data step builds the table in etlstmp.
		if (uploadLibrary != null) {
			IWorkTable table = createTempUpdateWorklTable("ETLS_CLOSE",
					lBusKeyColumns, bHasGeneratedKey, bIsRetainedKey,
					new ArrayList());
			boolean usePassThru = isSQLPassThruEnabled(uploadLibrary);
			boolean useTempLibrary = useTempLibrary(codeSegment);

			IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
			IDBMSType targetTableDBMSType = target.getDBMSType();
			String tempTableName = getTempTableName(usePassThru,
					useTempLibrary, targetTableDBMSType, sWorkCloseTableName);
			target.getFullNameQuotedAsNeeded(codeSegment);
			List bulkloadOptions = new ArrayList();
			// Bulk loading is requested only through the upload library; DB2 targets also get
			// BL_METHOD=CLILOAD.
			if (isUseBulkload()) {
				bulkloadOptions.add("BULKLOAD=YES");
				if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType) {
					bulkloadOptions.add("BL_METHOD=CLILOAD");
				}
			}
			table.moveTableToLibrary(codeSegment, uploadLibrary, true, bulkloadOptions, target.isCaseSensitive(),
					target.isSpecialCharacters(), sWorkCloseTableName, useTempLibrary, usePassThru, tempTableName);

			// The moved work table is registered so that it is removed later with the other
			// temporary objects.
			addToDeletedObjects(table);
		} else {
			if (codeSegment.isQuoting()) {
				sWorkCloseTableName = DBMSNamesUtil
						.getQuotedString(sWorkCloseTableName, false);
			}
			String tempGenKey = "";
			String tempCloseDate = "";
			String tempFromDate = "";
			String tempLoadTime = "";
			if (codeSegment.isQuoting()) {
				tempGenKey = DBMSNamesUtil.getQuotedString(
						"ETLS_KEY", false);
				tempCloseDate = DBMSNamesUtil
						.getQuotedString("ETLS_CLSDATE", false);
				tempFromDate = DBMSNamesUtil
						.getQuotedString("ETLS_FROMDATE", false);
				tempLoadTime = DBMSNamesUtil
						.getQuotedString("ETLS_LOADTIME", false);
			} else {
				tempGenKey = "ETLS_KEY";
				tempCloseDate = "ETLS_CLSDATE";
				tempFromDate = "ETLS_FROMDATE";
				tempLoadTime = "ETLS_LOADTIME";
			}

			String wrkClose = "etlstmp." + sWorkCloseTableName;

			StringBuffer sbTempLoadTime = new StringBuffer();
			if (getLoadTimeColumn() != null) {
				sbTempLoadTime.append("attrib ").append(tempLoadTime)
						.append(" length=8");
				String sLoadtimeFormat = getLoadTimeColumn()
						.getFormat();
				// getFormat and getInformat must return non-null values; an empty string leaves
				// out the format or informat clause.
				if (sLoadtimeFormat.length() > 0) {
					sbTempLoadTime.append(" format = ").append(
							sLoadtimeFormat);
				}
				String sLoadtimeInformat = getLoadTimeColumn()
						.getInformat();
				if (sLoadtimeInformat.length() > 0) {
					sbTempLoadTime.append(" informat = ").append(
							sLoadtimeInformat);
				}
				sbTempLoadTime.append(";\n");
			}

			StringBuffer sbTempCloseDate = new StringBuffer();
			// This buffer holds only the format, informat and closing semicolon; the "attrib
			// ETLS_CLSDATE length=8" prefix is added where it is written out, and only when a
			// to-date column exists.
			if (m_toDateColumn != null) {
				String sToDateFormat = m_toDateColumn.getFormat();
				if (sToDateFormat.length() > 0) {
					sbTempCloseDate.append(" format = ").append(
							sToDateFormat);
				}
				String sToDateInformat = m_toDateColumn.getInformat();
				if (sToDateInformat.length() > 0) {
					sbTempCloseDate.append(" informat = ").append(
							sToDateInformat);
				}
			}
			sbTempCloseDate.append(";\n");

			StringBuffer sbTempFromDate = new StringBuffer();
			// The from-date attrib is built only when changes are tracked by dates; otherwise the
			// buffer stays empty and writing it adds nothing.
			if ((m_fromDateColumn != null) && isTrackChangesByDates()) {
				sbTempFromDate.append("attrib ").append(tempFromDate);
				sbTempFromDate.append(" length=8");
				String sFromDateFormat = m_fromDateColumn.getFormat();
				if (sFromDateFormat.length() > 0) {
					sbTempFromDate.append(" format = ").append(
							sFromDateFormat);
				}
				String sFromDateInformat = m_fromDateColumn
						.getInformat();
				if (sFromDateInformat.length() > 0) {
					sbTempFromDate.append(" informat = ").append(
							sFromDateInformat);
				}
				sbTempFromDate.append(";\n");
			}

			// Runs only when the macro count of rows to close is above zero.
			codeSegment
					.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n").indent();
			codeSegment.addSourceCode("data ").addSourceCode(wrkClose)
					.addSourceCode(";\n").indent();
			// With a generated key, the table holds the 8-byte numeric ETLS_KEY, plus the from
			// date only for a retained key. Without one, it holds every business key column
			// followed by the from date.
			if (bHasGeneratedKey) {
				codeSegment.addSourceCode("attrib ").addSourceCode(
						tempGenKey).addSourceCode(" length=8;\n");
				if (bIsRetainedKey) {
					codeSegment.addSourceCode(sbTempFromDate);
				}
			} else {
				boolean bGenerateFormatsInformats = true;
				bGenerateFormatsInformats = isFormatGenerationEnabled();

				for (int i = 0; i < lBusKeyColumns.size(); i++) {
					IColumn keyColumn = (IColumn) lBusKeyColumns.get(i);
					codeSegment.addSourceCode(keyColumn
							.getAttribStatement(codeSegment.isQuoting(), true,
									bGenerateFormatsInformats, bGenerateFormatsInformats, true));
				}
				codeSegment.addSourceCode(sbTempFromDate);
			}

			if (m_toDateColumn != null) {
				codeSegment.addSourceCode("attrib ").addSourceCode(
						tempCloseDate).addSourceCode(" length=8")
						.addSourceCode(sbTempCloseDate);
			}
			codeSegment.addSourceCode(sbTempLoadTime);

			codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode(
					"run;\n\n").genRCSetCall("&syserr");

			codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode(
					"proc append base = ").addSourceCode(wrkClose)
					.addSourceCode("\n").indent()
					.addSourceCode("data = ").addSourceCode("work.etls_close")
					.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n")
					.genRCSetCall("&syserr", true).unIndent()
					.addSourceCode("%end;\n\n");
		}
	}

	/**
	 * Writes code that loads the type 1 update rows from work.etls_type1 into a temporary table,
	 * with the key columns, optional from date, type 1 columns and optional load time.
	 */
	protected void genDBMSTempType1Table(String sWorkType1TableName, List lBusKeyColumns, ILibrary uploadLibrary,
			boolean bHasGeneratedKey, boolean bIsRetainedKey, List lType1Columns, ICodeSegment codeSegment)
			throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
			CodegenException, ServerException {
		boolean bGenerateFormatsInformats = true;
		bGenerateFormatsInformats = isFormatGenerationEnabled();

		if (uploadLibrary != null) {
			IWorkTable table = createTempUpdateWorklTable("ETLS_TYPE1",
					lBusKeyColumns, bHasGeneratedKey, bIsRetainedKey,
					lType1Columns);
			boolean usePassThru = isSQLPassThruEnabled(uploadLibrary);
			boolean useTempLibrary = useTempLibrary(codeSegment);
			IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];
			IDBMSType targetTableDBMSType = target.getDBMSType();
			String tempTableName = getTempTableName(usePassThru,
					useTempLibrary, targetTableDBMSType, sWorkType1TableName);
			List bulkloadOptions = new ArrayList();
			if (isUseBulkload()) {
				bulkloadOptions.add("BULKLOAD=YES");
				if (uploadLibrary.getDBMSType() instanceof DB2UNXPCType) {
					bulkloadOptions.add("BL_METHOD=CLILOAD");
				}
			}

			table.moveTableToLibrary(codeSegment, uploadLibrary, true, bulkloadOptions, target.isCaseSensitive(),
					target.isSpecialCharacters(), sWorkType1TableName, useTempLibrary, usePassThru, tempTableName);
			addToDeletedObjects(table);
		} else {
			if (codeSegment.isQuoting()) {
				sWorkType1TableName = DBMSNamesUtil
						.getQuotedString(sWorkType1TableName, false);
			}

			String tempGenKey = "";
			String tempFromDate = "";
			String tempLoadTime = "";
			if (codeSegment.isQuoting()) {
				tempGenKey = DBMSNamesUtil.getQuotedString(
						"ETLS_KEY", false);
				tempFromDate = DBMSNamesUtil
						.getQuotedString("ETLS_FROMDATE", false);
				tempLoadTime = DBMSNamesUtil
						.getQuotedString("ETLS_LOADTIME", false);
			} else {
				tempGenKey = "ETLS_KEY";
				tempFromDate = "ETLS_FROMDATE";
				tempLoadTime = "ETLS_LOADTIME";
			}
			String wrkType1 = "";
			if (uploadLibrary == null) {
				wrkType1 = "etlstmp." + sWorkType1TableName;
			} else {
				wrkType1 = uploadLibrary.getLibref() + "."
						+ sWorkType1TableName;
			}

			StringBuffer sbTempLoadTime = new StringBuffer();
			if (getLoadTimeColumn() != null) {
				sbTempLoadTime.append("attrib ").append(tempLoadTime)
						.append(" length=8");
				String sLoadtimeFormat = getLoadTimeColumn()
						.getFormat();
				if (sLoadtimeFormat.length() > 0) {
					sbTempLoadTime.append(" format = ").append(
							sLoadtimeFormat);
				}
				String sLoadtimeInformat = getLoadTimeColumn()
						.getInformat();
				if (sLoadtimeInformat.length() > 0) {
					sbTempLoadTime.append(" informat = ").append(
							sLoadtimeInformat);
				}
				sbTempLoadTime.append(";\n");
			}

			StringBuffer sbTempFromDate = new StringBuffer();
			if ((m_fromDateColumn != null) && isTrackChangesByDates()) {
				sbTempFromDate.append("attrib ").append(tempFromDate);
				sbTempFromDate.append(" length=8");
				String sFromDateFormat = m_fromDateColumn.getFormat();
				if (sFromDateFormat.length() > 0) {
					sbTempFromDate.append(" format = ").append(
							sFromDateFormat);
				}
				String sFromDateInformat = m_fromDateColumn
						.getInformat();
				if (sFromDateInformat.length() > 0) {
					sbTempFromDate.append(" informat = ").append(
							sFromDateInformat);
				}
				sbTempFromDate.append(";\n");
			}

			// Runs only when the macro count of type 1 rows is above zero.
			codeSegment.addSourceCode(
					"%if &etls_type1cnt gt 0 %then\n%do;\n\n").indent();
			codeSegment.addSourceCode("data ").addSourceCode(wrkType1)
					.addSourceCode(";\n").indent();
			if (bHasGeneratedKey) {
				codeSegment.addSourceCode("attrib ").addSourceCode(
						tempGenKey).addSourceCode(" length=8;\n");
				if (bIsRetainedKey) {
					codeSegment.addSourceCode(sbTempFromDate);
				}
			} else {
				for (int i = 0; i < lBusKeyColumns.size(); i++) {
					IColumn keyColumn = (IColumn) lBusKeyColumns.get(i);
					codeSegment.addSourceCode(keyColumn
							.getAttribStatement(codeSegment.isQuoting(), true,
									bGenerateFormatsInformats, bGenerateFormatsInformats, true));
				}
				codeSegment.addSourceCode(sbTempFromDate);
			}
			// Type 1 columns come after the key and from-date columns, so their attrib statements
			// fix their order in the table.
			for (int index = 0; index < lType1Columns.size(); index++) {
				IColumn column = (IColumn) lType1Columns.get(index);
				codeSegment.addSourceCode(column
						.getAttribStatement(codeSegment.isQuoting(), true, bGenerateFormatsInformats,
								bGenerateFormatsInformats, true));
			}
			codeSegment.addSourceCode(sbTempLoadTime);

			codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode(
					"run;\n\n").genRCSetCall("&syserr");

			codeSegment.addSectionComment("Append the records into the temporary table").addSourceCode(
					"proc append base = ").addSourceCode(wrkType1)
					.addSourceCode("\n").indent()
					.addSourceCode("data = ").addSourceCode("work.etls_type1")
					.addSourceCode(" force;\n").unIndent().addSourceCode("run;\n\n")
					.genRCSetCall("&syserr", true).unIndent()
					.addSourceCode("%end;\n\n");
		}
	}
}
