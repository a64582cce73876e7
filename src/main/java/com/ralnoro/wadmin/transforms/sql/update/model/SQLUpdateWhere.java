/*
 * Holds the conditions of an SQL update's WHERE clause as boolean expressions and renders them
 * either as generated code or as plain text. Each rendering picks between the built expressions
 * and the user-written code through isUsingUserWrittenCode, and user code wins when it is on.
 * Expressions are SQLUpdateWhereExpression instances: new ones get an id derived from this
 * container, and loaded ones are reused from the model by FQID before being read from the OMR.
 * saveToOMR tags the stored ClassifierMap with the SQLUpdateWhere role, and setTransformModel
 * hands the transform to any query operands that have none.
 */
package com.ralnoro.wadmin.transforms.sql.update.model;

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

/**
 * Encapsulates the WHERE portion of an SQL Update transform composed of
 * IBooleanExpressions.
 */
public class SQLUpdateWhere extends AbstractBooleanExpressionContainer {

	/**
	 * Role in metadata describing an SQLUpdateWhere, an enclosing
	 * ClassifierMap with transformRole="SQLUpdateWhere".
	 */
	public static final String SQLUPDATE_WHERES_ROLE = "SQLUpdateWhere";

	/**
	 * Constructs an instance of this object with the supplied qualified id.
	 * 
	 * @param sID the qualified id string of this object
	 * @param model the IModel in which this object will reside
	 */
	public SQLUpdateWhere(String sID, IModel model) {
		super(sID, model);
	}

	/**
	 * Does nothing when the object is unchanged. Otherwise the base save runs first, and then the
	 * ClassifierMap that acquireOMRObject returns for this object gets its transformRole set to
	 * getRole().
	 */
	public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException {
		if (!isChanged())
			return;

		super.saveToOMR(omr);
		ClassifierMap mdoSelect = (ClassifierMap) omr
				.acquireOMRObject(this);
		mdoSelect.setTransformRole(getRole());
	}

	public String getDefaultName() {
		return SQLUPDATE_WHERES_ROLE;
	}
	
	/**
	 * Writes into a new child segment of parentSegment rather than into parentSegment itself. A
	 * non-empty description goes in as a comment line ahead of the code.
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment parentSegment,
			boolean passthru) throws CodegenException, MdException,
			RemoteException, BadServerDefinitionException,
			BadLibraryDefinitionException, com.ralnoro.etl.models.ServerException {
		ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);

		String desc = getDescription();
		if (desc.length() > 0) {
			codeSegment.addCommentLine(desc);
		}
		// The keyword and the indent are written in every case, so with no expressions and no user
		// code the segment holds only "where" and a newline.
		codeSegment.addSourceCode("where\n").indent();
		IBooleanExpression[] expressions = getBooleanExpressions();
		boolean userWritten = isUsingUserWrittenCode();
		// Each expression writes itself into the segment and is followed by a newline, so two
		// conditions come out one per line. This loop adds no AND or OR between them, so any
		// joining text must come from the expressions themselves.
		if (!userWritten && expressions != null && expressions.length > 0) {
			for (int i = 0; i < expressions.length; i++) {
				IBooleanExpression expr = expressions[i];
				expr.getGeneratedCode(codeSegment, passthru);
				codeSegment.addSourceCode("\n");
			}
		} else if (userWritten) {
			// The user-written code is copied verbatim with a trailing newline, and an empty or
			// null string adds nothing.
			String code = getUserWrittenCode()
					.getCode();
			if (code != null && code.length() > 0)
				codeSegment.addSourceCode(code).addSourceCode("\n");
		}
		// Undoes the indent applied after the keyword, so the segment ends at the indentation
		// level it started with.
		codeSegment.unIndent();
		return codeSegment;
	}

	public String getRole() {
	    return SQLUPDATE_WHERES_ROLE;
	}
	
	public String getText(IServer currentServer,
			boolean quotes) throws com.ralnoro.etl.models.job.impl.CodegenException,
			com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException,
			com.ralnoro.etl.models.other.BadServerDefinitionException,
			com.ralnoro.etl.models.data.BadLibraryDefinitionException,
			ServerException {
		// The two-argument form always renders with passthru off.
		return getText(currentServer, quotes, false);
	}

	public String getText(IServer currentServer,
			boolean quotes, boolean passthru)
			throws com.ralnoro.etl.models.job.impl.CodegenException,
			com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException,
			com.ralnoro.etl.models.other.BadServerDefinitionException,
			com.ralnoro.etl.models.data.BadLibraryDefinitionException,
			ServerException {
		// Unlike getGeneratedCode, this adds no "where" keyword and no separators. Expressions
		// giving "a=1" and "b=2" yield "a=1b=2", and null or empty texts are skipped.
		StringBuffer text = new StringBuffer();

		IBooleanExpression[] expressions = getBooleanExpressions();
		boolean userWritten = isUsingUserWrittenCode();
		if (!userWritten && expressions != null && expressions.length > 0) {
			for (int i = 0; i < expressions.length; i++) {
				IBooleanExpression expr = expressions[i];
				String code = expr.getText(currentServer, quotes, passthru);
				if (code != null && code.length() > 0) {
					text.append(code);
				}
			}
		} else if (userWritten) {
			// A ServerException while reading user code is logged and swallowed, so the caller
			// gets the text gathered so far (empty here) instead of an error.
			try {
				String code = getUserWrittenCode()
						.getCode();
				if (code != null && code.length() > 0)
					text.append(code);
			} catch (com.ralnoro.etl.models.ServerException exc) {
				ModelLogger.getDefaultLogger().error("ServerException", exc);
			}
		}
		return text.toString();
	}

    public IBooleanExpression createNewBooleanExpression()
    {
        // The new expression's id comes from this container's id through createIDForNewObject, and
        // it inherits this container's SQL-syntax setting.
        IBooleanExpression exp = new SQLUpdateWhereExpression(getModel().createIDForNewObject(getID()), this.getModel(), this);
        exp.setUseSQLSyntax(isUseSQLSyntax());
        return exp;
    }

    public IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException, RemoteException {
    	String sID = mdo.getFQID();
    	// If the model already holds an object for this FQID it is returned as is, so one metadata
    	// object maps to one instance. Only otherwise is a new expression built and loaded from
    	// omr.
    	IBooleanExpression object = (IBooleanExpression)getModel().getObject(sID);
        if (object != null)
            return object;
        
        object = new SQLUpdateWhereExpression(sID, getModel(), this);
        object.loadFromOMR(omr);
        return object;
    }
    
    /**
     * Walks every expression and gives each IQuery operand, left or right, this transform model,
     * but only where none is set yet. Operands that already have one and operands that are not
     * IQuery are left alone.
     */
    public void setTransformModel(ISQLTransform transformModel)
    {
        IBooleanExpression[] expressions = getBooleanExpressions();
        for (int i = 0; i < expressions.length; i++)
        {
        	IBooleanExpression expression = expressions[i];
            
            // Make sure IQuery operands have the same transform model as the 
            // current transform
            //
            if (expression.getLeftOperand() instanceof IQuery)
            {
                if (((IQuery)expression.getLeftOperand()).getTransformModel() == null)
                {
                    ((IQuery)expression.getLeftOperand()).setTransformModel(transformModel);
                }
            }
            if (expression.getRightOperand() instanceof IQuery)
            {
                if (((IQuery)expression.getRightOperand()).getTransformModel() == null)
                {
                    ((IQuery)expression.getRightOperand()).setTransformModel(transformModel);
                }
            }
        }
    }
}
