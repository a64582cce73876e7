/*
 * Teradata type variant with upsert support switched off and no commit statement generated.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;

public class ODBCTERADATAType extends TERADATAType
{
	public ODBCTERADATAType()
	{
		super();
		this.setUpsertSupport(false);
	}
	
	/* No commit statement is generated for this type. */
	@Override
    public ICodeSegment genExecuteCommit(final ICodeSegment codeSegment, final IPhysicalTable table, final String inParallelAndConnectionOption) {
	    // Returns the segment untouched, so nothing is added where a commit would go, while call
	    // chaining still works.
	    return codeSegment;
    }
}
