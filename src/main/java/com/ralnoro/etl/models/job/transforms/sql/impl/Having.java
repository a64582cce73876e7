/*
 * Represents a SQL HAVING clause whose conditions come from the boolean-expression container base
 * class. Code generation opens a child segment and adds the description as a comment line. It then
 * writes "having" and emits the base class's conditions one indent level deeper. Saving tags the
 * ClassifierMap with the Having transform role.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IHaving;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.Map;

public class Having extends AbstractSQLBooleanExpressionContainer
    implements IHaving {

    public Having(String sID, IModel model) {
        super(sID, model);
    }

    protected String getDefaultName() {
        return "Having";
    }

    public ClauseType getClauseType() {
        return ClauseType.HAVING;
    }

    public String getRole() {
        return "Having";
    }
    
	public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean passthru)  throws CodegenException,
		com.ralnoro.metadata.remote.MdException, RemoteException, BadServerDefinitionException,
		BadLibraryDefinitionException, ServerException{
		
		//create child code segment for having
		ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);
		
		// write description as code comment
		String desc = getDescription();
		// An empty description adds no comment line.
		if (desc.length() > 0) {
			codeSegment.addCommentLine(desc);
		}	
		
		// add as part of parent code segment
		codeSegment.addSourceCode("having\n");
		codeSegment.indent();
		
		// The conditions are generated between indent and unIndent, so they sit one level below
		// the having keyword. unIndent is applied to the segment the base method returns.
		super.getGeneratedCode(codeSegment, passthru).unIndent();
		
		return codeSegment;

	}

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // Skips the save when unchanged. Otherwise, after the base save, it sets the Having role
        // on the ClassifierMap acquired for this object.
        if (!isChanged()) {return;}

        super.saveToOMR(omr);

        ClassifierMap mdoCM = (ClassifierMap)omr.acquireOMRObject(this);
        mdoCM.setTransformRole("Having");
        setChanged(false);
    }
    
    public Map getOMRCheckOutTemplateMap() {
        return null;
    }
    
    public Map getOMRCopyTemplateMap() {
        return null;
    }
    
    
    public Map getOMRExportTemplateMap() {
        return null;
    }
}
