/*
 * Generates the where clause of a merge transform. The output is either user-written code or each
 * boolean expression on its own line, preceded by the description as a comment. Expressions are
 * created as SQLMergeWhereExpression objects tied to the merge transform, which is given in the
 * constructor or replaced through setTransform.
 */
package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;
import com.ralnoro.wadmin.transforms.sql.update.model.SQLUpdateWhere;

import java.rmi.RemoteException;

/**
 * A merge into expression
 *
 */
public class SQLMergeWhere extends SQLUpdateWhere 
{
    public static final String SQL_MERGE_WHERE_ROLE = "SQLMergeWhere";
    private SQLMergeTransformModel m_merge;	// link back to parent

    /**
     * Constructor
     * @param sid  the object id
     */
    public SQLMergeWhere(String sid, IModel model, SQLMergeTransformModel merge)
    {
        super(sid, model);
        m_merge = merge;
    }

    public void setTransform(SQLMergeTransformModel merge)
    {
    	m_merge = merge;
    }

    /**
     * Generates the code for this clause from its expressions or its user written code.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);

        // Create a comment
        String desc = getDescription();
        // An empty description adds no comment line.
        if (desc.length() > 0)
            codeSegment.addCommentLine(desc);

        // Create the expression
        IBooleanExpression[] expressions = getBooleanExpressions();
        boolean userWritten = isUsingUserWrittenCode();

        // User written code is used when set, otherwise the expressions
        if (userWritten || expressions == null || expressions.length <= 0)
        {
            if (userWritten)
            {
                String code = getUserWrittenCode().getCode();
                // Null or empty user code adds nothing. Otherwise the trailing newline keeps the
                // following generated code on its own line.
                if (code != null && code.length() > 0)
                    codeSegment.addSourceCode(code).addSourceCode("\n");	// ensure we leave with a newline
            }
        }
        else
        {
            // Each expression writes into the same segment, followed by a newline, so two
            // expressions give two lines. Only the newline separates them; no connective is added
            // here.
            for (int i = 0; i < expressions.length; ++i)
            {
                IBooleanExpression expr = expressions[i];
                expr.getGeneratedCode(codeSegment, passthru);
                codeSegment.addSourceCode("\n");
            }
        }
        return codeSegment;
    }

    /**
     * Create a new expression.
     */
    public IBooleanExpression createNewBooleanExpression()
    {
    	// The ID is derived from this clause's ID. The SQL syntax flag is not copied here because
    	// the expression's constructor turns it on itself.
    	return new SQLMergeWhereExpression(getModel().createIDForNewObject(getID()), getModel(), this, m_merge);
    }

    public IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException, RemoteException
    {
        String sID = mdo.getFQID();
        // An object already registered in the model under this metadata ID is returned as is, so
        // reloading never duplicates it. Only new expressions load from the OMR.
        IBooleanExpression object = (IBooleanExpression) getModel().getObject(sID);
        if (object != null)
        {
            return object;
        }
        object = new SQLMergeWhereExpression(sID, getModel(), this, m_merge);
        object.loadFromOMR(omr);
        return object;
    }

    public String getDefaultName()
    {
        return SQL_MERGE_WHERE_ROLE;
    }

    /**
     * Role and default name share the same constant.
     */
    public String getRole()
    {
        return SQL_MERGE_WHERE_ROLE;
    }

}
