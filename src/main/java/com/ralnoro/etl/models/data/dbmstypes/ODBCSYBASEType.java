/*
 * Drops a table by emitting a SAS macro, etls_deleteTable, that tests whether the table exists,
 * runs a PROC SQL drop only when it does, records the SQL return code, and is called right after
 * it is defined; SQL insert options are always empty.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

public class ODBCSYBASEType extends SYBASEType {
	/**
     * This generates the SQL code that will remove the specified table from the
     * DBMS. If setExistMacro is true, the macro variable etls_tableExist
     * is set to 0 after the drop.
     */
	public ICodeSegment drop(
		final ICodeSegment codeSegment,
		final IPhysicalTable table,
		final boolean setExistMacro)
		throws CodegenException, BadLibraryDefinitionException
	{
		final String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
		if (tableName == null || tableName.length() == 0)
		{
			throw new CodegenException(
				RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"),
				table);
		}
		// The existence test, the drop and the optional reset are all generated inside this macro,
		// which is closed and invoked at the end of the method.
		codeSegment.addSourceCode("%macro etls_deleteTable;\n")
			.indent();
		String tableExistCheck = "etls_sybaseExist";
		table.genTableExist(codeSegment, tableExistCheck);
		// genTableExist is handed the name etls_sybaseExist, and the generated %if reads that
		// macro variable; a value of zero skips the drop.
		codeSegment.addSourceCode("%if (&"+tableExistCheck+" ne 0) %then\n")
			.addSourceCode("%do;\n").indent()						
	        .addSectionComment(RB.getStringResource("BaseDBMSType.DropTable.msg.notrans"))
	        .genPercentPutStatement(RB.getStringResource(
                "BaseDBMSType.DropTable.note.sasmacro.notrans"))
	        .addSourceCode("proc sql; \n")
            .indent()
            .addSourceCode("drop table ")
            .addSourceCode(tableName)
            .addSourceCode("; \n")
			.unIndent()
			.addSourceCode("quit; \n\n");
		codeSegment.genRCSetCall("&sqlrc",false)
			.unIndent()
			.addSourceCode("%end;\n");	
		// The reset is emitted after %end, so etls_tableExist becomes 0 whether or not the drop
		// ran.
		if (setExistMacro)
		{
			codeSegment.addSourceCode("%let etls_tableExist = 0;\n");
		}
		codeSegment.unIndent()
			.addSourceCode("%mend etls_deleteTable;\n")
			.addSourceCode("%etls_deleteTable;\n\n");
		
		return codeSegment;
	}
	
    /**
     * No SQL insert options are used for this type.
     */
	public String getSQLInsertOptions() {
		return "";
	}
}
