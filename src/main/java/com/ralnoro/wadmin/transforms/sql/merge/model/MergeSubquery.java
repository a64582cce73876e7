package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.impl.Subquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * Special implementation of a Subquery object to allow us to notify transform
 * when a control data source has been added or changed
 */
public class MergeSubquery extends Subquery
{
    /**
     * Role name reported for merge subqueries.
     */
    public static final String MERGE_SUBQUERY_ROLE = "Subquery";

    /**
     * Constructor for a new Subquery object.
     * @param sID the fully qualified id for the subquery
     * @param model the model that owns this subquery
     */
    public MergeSubquery(String sID, IModel model)
    {
        super(sID, model);
        // Turns on model events for the control data source, so the transform is notified when
        // that source is added or changed.
        setControlDataSourceModelEvents(true);
    }

    /**
     * Generates the parenthesized subquery code, followed by its alias if it has one.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean isPassThru) throws CodegenException,
            MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
        // Output shape: an opening parenthesis and newline, the indented query, a closing
        // parenthesis, then the alias keyword and alias when there is one.
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);

        // get some code for the query
        codeSegment.addSourceCode("(\n").indent();
        super.getGeneratedQuery(codeSegment, isPassThru);
        codeSegment.unIndent().addSourceCode(")");

        // if we are linked to something, create the linkage
        if (isAliased())
        {
            String alias = getAliasName();
            // An aliased subquery whose alias name is null or empty gets no alias text.
            if (alias != null && alias.length() > 0)
                codeSegment.addSourceCode(getParentQuery().getTransformModel().getDBMSType().getTableAliasKeyword(isPassThru)).addSourceCode(alias);
        }

        return codeSegment;
    }

}
