/*
 * Declares a persistable boolean condition made of two IExpression operands, two operator strings
 * and open and closed parenthesis counts. Text comes either as a string for a given server through
 * getText or appended to an ICodeSegment through getGeneratedCode. Both take a passthru flag and
 * declare the same six checked exceptions as the matching IExpression methods.
 */
package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;

/**
 * A boolean expression: left operand, operator, right operand.
 */
public interface IBooleanExpression extends IPersistableObject
{
    IExpression getRightOperand();

    IExpression getLeftOperand();

    String getLogicalOperator();

    void setOperator(String sOperator);

    String getOperator();

    /**
     * Takes an ICodeSegment and returns one, so the result can be used for further calls on a
     * segment.
     */
    ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    void setUseSQLSyntax(boolean useSQLSyntax);

    String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    void setLeftOperand(IExpression operand);

    void setRightOperand(IExpression operand);

    /**
     * The grouping is held as two plain int counts. Nothing in these signatures bounds them.
     */
    int getOpenParenthesisCount();

    int getClosedParenthesisCount();

    void setLogicalOperator(String sLogicalOperator);

    boolean containsRememberedColumn(IColumn column);

    void setOpenParenthesisCount(int iCount);

    void setClosedParenthesisCount(int iCount);

    void replaceColumn(IColumn oldColumn, IColumn newColumn);

    boolean containsColumn(IColumn column);
}
