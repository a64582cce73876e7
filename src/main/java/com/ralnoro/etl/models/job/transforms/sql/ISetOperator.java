package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;

/**
 * A set operator (UNION, EXCEPT ...) between two queries.
 */
public interface ISetOperator extends IPersistableObject
{
    IQuery getFirstQuery();

    IQuery getSecondQuery();

    void setFirstQuery(IQuery query);

    void setSecondQuery(IQuery query);

    ISourceTable getFirstQueryTable();

    ISourceTable getSecondQueryTable();

    void setOwner(ISQLSetOperatorsTransform owner);

    boolean hasParenthesis();

    /** The code of the set operator and its queries (the first query only for the first operator of a chain). */
    ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean bPassThru, boolean bFirstSetOperator,
        boolean bNextHasParenthesis, boolean bOnlyOne) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
}
