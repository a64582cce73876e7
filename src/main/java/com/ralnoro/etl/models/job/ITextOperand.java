/*
 * Describes an operand of a boolean condition that holds an ITextExpression, reached through
 * getTextExpression and setTextExpression. It offers the same text, column and table operations as
 * that expression, so a condition can hold free text next to its other operands.
 */
package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;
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
 * An operand of a boolean expression given as text.
 */
public interface ITextOperand extends IExpression
{
    /**
     * The held expression; the operand's text methods take the same parameters and throw the same
     * exceptions as those of ITextExpression.
     */
    ITextExpression getTextExpression();

    void setTextExpression(ITextExpression expression);

    void setUseSQLSyntax(boolean useSQLSyntax);

    void replaceColumn(IColumn oldColumn, IColumn newColumn);

    boolean containsColumn(IColumn column);

    boolean containsTable(ITable table);

    boolean contentEquals(Object obj);

    boolean containsRememberedColumn(IColumn column);

    void replaceTableColumns(ITable oldTable, ITable newTable);

    String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    /**
     * As in ITextExpression.setText, the objects are the columns and tables the text may name.
     */
    void setText(String text, IObject[] objects);

    String getText(IServer currentServer, boolean quotes) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    IObject[] getSources();
}
