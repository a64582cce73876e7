/*
 * SPDS type with pass-through turned on and constraints off. Its truncate-style load writes a
 * section comment and a %put note, then removes all rows through the parent's removeAllRows with
 * the extra table options. It creates indexes right away only when neither the before-load nor the
 * after-load option is set.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

import java.util.List;

/*  SAS-SPDS type for versions before 4.3: pass-through is supported, constraints are not.
 */
public class SASSPDSPRE43Type extends SASSPDSType
{
	public SASSPDSPRE43Type()
	{
		super();
		this.setPassThroughSupport(true);
		this.setConstraintSupport(false);
	}
	
	//Removes all rows from the table, then creates indexes unless they are created before or after the load
    public ICodeSegment loadWithTruncate(
            final ICodeSegment codeSegment, final IPhysicalTable table, 
            List matchColumnList, boolean unmappedEqMissingInUpdate, List unmappedColumnList, 
            final String additionalTableOptions, 
            final boolean inParallel, final Integer parallelgroup,
            final boolean createIndexesPriorToLoad, final boolean createIndexesAfterLoad,
             List indexList)
	throws CodegenException, BadLibraryDefinitionException, RemoteException, MdException, BadServerDefinitionException, ServerException
	{
        codeSegment.addSectionComment(
            RB.getStringResource("SASSPDSType.TruncateRemove.msg.notrans"));
        codeSegment.genPercentPutStatement(
            RB.getStringResource(
            "SASSPDSType.TruncateRemove.note.sasmacro.notrans"))
            .addSourceCode("\n");
       super.removeAllRows(codeSegment, table, additionalTableOptions);
       
		// Indexes are built here only when neither flag is set. For example, false and false give
		// createIndexesLater false, so indexes are created now, while either flag true means this
		// method creates none.
		boolean createIndexesLater = createIndexesPriorToLoad  || createIndexesAfterLoad;
		if (!createIndexesLater)
		{
			// The flag passed is the same OR, so on this path it is always false.
			super.createIndexes(
                codeSegment, inParallel, parallelgroup, indexList, 
                createIndexesPriorToLoad || createIndexesAfterLoad, table);
		}
		return codeSegment;
	}
	
	
}
