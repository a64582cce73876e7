/*
 * Models the WHERE clause of an SQL delete transform, which holds either boolean expressions or
 * user-written code. Code generation and getText choose their content the same way: with user code
 * off and at least one expression, each expression is emitted in order; with user code on, that
 * code is emitted instead; otherwise nothing is emitted. Child expressions are
 * SQLDeleteWhereExpression objects, and those loaded from OMR are reused from the model by FQID.
 * setTransformModel pushes the transform into any query operand that lacks one.
 */
package com.ralnoro.wadmin.transforms.sql.delete.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public class SQLDeleteWhere extends AbstractBooleanExpressionContainer {

    /**
     * Serves both as the transform role written to OMR and as the default name.
     */
    public static final String SQLDELETE_WHERES_ROLE = "SQLDeleteWhere";
    
	public SQLDeleteWhere(String sID, IModel model) {
		super(sID, model);
		// SQL syntax is on for this container from construction.
		setUseSQLSyntax(true);
	}

	public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException {
	    // Unchanged objects skip the save, so neither the base data nor the role is rewritten.
	    if (!isChanged())
	        return;
	    
	    super.saveToOMR(omr);
	    
		// The role is set after the base save, on the ClassifierMap that the adapter returns for
		// this object.
		ClassifierMap mdoSelect = (ClassifierMap)omr.acquireOMRObject(this);
		mdoSelect.setTransformRole(getRole());
	}
	
	public String getDefaultName() {
	    return SQLDELETE_WHERES_ROLE;
	}
	
	public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean passthru) 
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {

	    // All output goes into a child segment created for this container, and that segment is
	    // returned.
	    ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);
	    
		String desc = getDescription();
		// An empty description adds no comment line.
		if (desc.length() > 0)
			codeSegment.addCommentLine(desc);

		// The keyword is always written and the body indented until unIndent below, so with no
		// expressions and no user code the segment holds only "where".
		codeSegment.addSourceCode("where\n").indent(); //$NON-NLS-1$
		
		// when the where contains expressions
		IBooleanExpression[] expressions = getBooleanExpressions();
		boolean userWritten = isUsingUserWrittenCode();
		if ((!userWritten) && (expressions != null) && (expressions.length > 0)) {
			for (int i = 0; i < expressions.length; i++) {
				IBooleanExpression expr = expressions[i];
				expr.getGeneratedCode(codeSegment, passthru);
				// Each expression's code is followed by a newline, and this loop adds no
				// connective between expressions.
				codeSegment.addSourceCode("\n"); //$NON-NLS-1$
			}
		} else
        if (userWritten) {
         String code = getUserWrittenCode().getCode();
         // Null or empty user code emits nothing after the keyword.
         if (code != null && code.length() > 0)
             codeSegment.addSourceCode(code).addSourceCode("\n");
        }
        
		codeSegment.unIndent();
		return codeSegment;
	}
	
	public String getRole() {
		return SQLDELETE_WHERES_ROLE;
	}
	
    public String getText(IServer currentServer, boolean quotes) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
		// Delegates with passthru set to false.
		return getText(currentServer, quotes, false);
    }
    
    public String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {

		// Chooses its content the same way as getGeneratedCode, but adds no keyword, newline or
		// separator, so two expressions rendering "a = 1" and "b = 2" give "a = 1b = 2".
		StringBuffer text = new StringBuffer();
		
		IBooleanExpression[] expressions = getBooleanExpressions();
		boolean userWritten = isUsingUserWrittenCode();
		if ((!userWritten) && (expressions != null) && (expressions.length > 0)) {
			for (int i = 0; i < expressions.length; i++) {
				IBooleanExpression expr = expressions[i];
				String code = expr.getText(currentServer, quotes, passthru);
				if (code != null && code.length() > 0)
					text.append(code);
			}
		} else
        if (userWritten) {
            try {
		        String code = getUserWrittenCode().getCode();
		        if (code != null && code.length() > 0)
		            text.append(code);
            } catch(ServerException exc) {
    			// A ServerException from the user code is logged and then rethrown.
    			ModelLogger.getDefaultLogger().error("ServerException",exc);
    			throw exc;
            }
        }

    	return text.toString();
	}

    public IBooleanExpression createNewBooleanExpression() {
        // The new expression's ID is derived by the model from this container's ID.
        return new SQLDeleteWhereExpression(getModel().createIDForNewObject(getID()), getModel(), this);
    }
    
    public IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException, RemoteException {

        String sID = mdo.getFQID();
        // An expression already registered under the FQID is returned without reloading, so the
        // same metadata yields one object.
        IBooleanExpression object = (IBooleanExpression)getModel().getObject(sID);
        if (object != null)
            return object;
        
        object = new SQLDeleteWhereExpression(sID, getModel(), this);
        object.loadFromOMR(omr);
        return object;
    }

	public void setTransformModel(ISQLTransform transformModel) {
		// Sync IQuery with the Transform
		// -------------------------------
		IBooleanExpression[] expressions = getBooleanExpressions();
		// Query operands on either side get this transform only when they have none, and an
		// existing transform model is kept.
		for (int i = 0; i < expressions.length; i++) {
			IBooleanExpression expression = expressions[i];
			if (expression.getLeftOperand() instanceof IQuery) {
				if (((IQuery)expression.getLeftOperand()).getTransformModel() == null)
					((IQuery)expression.getLeftOperand()).setTransformModel(transformModel);
			}
			if (expression.getRightOperand() instanceof IQuery) {
				if (((IQuery)expression.getRightOperand()).getTransformModel() == null)
					((IQuery)expression.getRightOperand()).setTransformModel(transformModel);
			}
		}
	}
}
