/*
 * Describes one WHEN ... THEN branch of a CASE statement as two text operands. It can search those
 * operands for columns and tables, replace them, check itself, and render itself as code text for
 * a given server.
 */
package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;

/**
 * A WHEN ... THEN branch of a CASE statement.
 */
public interface ICaseExpression extends IPersistableObject
{
    ITextOperand getWhenOperand();

    ITextOperand getThenOperand();

    void setWhenOperand(ITextOperand operand);

    void setThenOperand(ITextOperand operand);

    boolean containsColumn(IColumn column);

    boolean containsTable(ITable table);

    boolean contentEquals(IObject obj);

    /**
     * True when the branch still remembers the column after it was replaced with null, so that
     * replaceColumn(null, column) can put it back.
     */
    boolean containsRememberedColumn(IColumn column);

    void replaceTableColumns(ITable oldTable, ITable newTable);

    void replaceColumn(IColumn oldColumn, IColumn newColumn);

    boolean validateExpression();

    /**
     * Rendering can fail on code generation, repository, server or library definition errors, and
     * each one surfaces as its own checked exception.
     */
    String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
}
