/*
 * Represents the WHERE clause of an SQL transform. Code generation adds a nested segment to the
 * caller's segment, holding a "where" keyword block around the boolean expression code produced by
 * the superclass. Saving writes the clause to the repository with the transform role "Where", and
 * is skipped when nothing has changed.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.Map;

public class Where extends AbstractSQLBooleanExpressionContainer implements IWhere
{
    public Where(String sID, IModel model)
    {
        super(sID, model);
    }

    protected String getDefaultName()
    {
        return "Where";
    }

    public ClauseType getClauseType()
    {
        return ClauseType.WHERE;
    }

    public String getRole()
    {
        return "Where";
    }

    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean passthru)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);

        String desc = getDescription();
        // The description becomes a comment line only when it is non-empty.
        if(desc.length() > 0)
        {
            codeSegment.addCommentLine(desc);
        }
        codeSegment.addSourceCode("where\n").indent();

        // shared implementation in super class
        super.getGeneratedCode(codeSegment, passthru).unIndent();

        // Undoes the indent added after the "where" keyword, so the parent's later segments are
        // not left indented.
        codeSegment.unIndent();

        return codeSegment;
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Returning early means no repository object is fetched or written for an unchanged
        // clause.
        if(!isChanged())
        {
            return;   // nothing to do.
        }

        super.saveToOMR(omr);
        
        ClassifierMap mdoCM = (ClassifierMap)omr.acquireOMRObject(this);
        mdoCM.setTransformRole("Where");

        // The change flag is cleared only after the role is written, so an exception thrown
        // earlier leaves the clause marked as changed.
        setChanged(false);
    }

    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }

    public Map getOMRCopyTemplateMap()
    {
        return null;
    }

    public Map getOMRExportTemplateMap()
    {
        return null;
    }

}
