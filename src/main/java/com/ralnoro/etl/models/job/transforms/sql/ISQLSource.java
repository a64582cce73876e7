/*
 * Describes anything a query can draw rows from, such as a table, a join or a subquery, placed
 * under a parent clause. It reports the source tables, joins, subqueries and input tables beneath
 * it, tracks open ports, and writes its own code into a code segment.
 */
package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A source of a query (a table, a join, a subquery).
 */
public interface ISQLSource extends IPersistableObject
{
    ISourceTable[] getSQLSourceTables();

    List getAllJoins();

    void setParent(IClause clause);

    IClause getParent();

    ISQLSource[] getObjectsWithOpenPorts();

    boolean hasOpenPorts();

    List getPortDescriptions();

    /**
     * Appends this source's code to the given segment and returns a segment. The passthru flag
     * selects code for a pass-through query.
     */
    ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    ITable[] getInputTables();

    boolean containsRememberedColumn(IColumn column);

    void replaceColumn(IColumn oldColumn, IColumn newColumn);

    boolean hasImplicitJoin();

    ISubquery[] getSQLSourceSubqueries();

    boolean isChanged();

    /**
     * Saving and deleting go through the repository and can fail with MdException or
     * RemoteException.
     */
    void saveToOMR(OMRAdapter omr) throws MdException, RemoteException;

    void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException;
}
