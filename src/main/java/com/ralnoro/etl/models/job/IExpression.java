/*
 * Declares a persistable expression that renders itself as text for a server or appends itself to
 * an ICodeSegment. It also reports the columns, tables and source objects it refers to, and swaps
 * a column, or a table's columns, in place. IBooleanExpression holds two of these as operands and
 * repeats several of these methods with the same parameters and exceptions.
 */
package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;

/**
 * An expression of a model (text, operand, case statement ...).
 */
public interface IExpression extends IPersistableObject
{
    String getExpressionType();

    String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    void replaceColumn(IColumn oldColumn, IColumn newColumn);

    void setUseSQLSyntax(boolean useSQLSyntax);

    boolean containsRememberedColumn(IColumn column);

    boolean containsColumn(IColumn column);

    boolean containsTable(ITable table);

    /**
     * Takes Object like equals but is a separate method, so implementing it leaves equals and
     * hashCode untouched.
     */
    boolean contentEquals(Object obj);

    IObject[] getSources();

    ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean usePassthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    void replaceTableColumns(ITable oldTable, ITable newTable);

    /**
     * Overload of getText without the passthru flag of the three-argument form, declaring the same
     * six checked exceptions.
     */
    String getText(IServer currentServer, boolean quotes) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;
}
