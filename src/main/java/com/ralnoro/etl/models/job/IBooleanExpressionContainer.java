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
import java.util.List;

public interface IBooleanExpressionContainer
extends IPersistableObject, IUserWritten{

	/**
	 * Change names this container uses for expression and user-written updates, all prefixed
	 * "Object:".
	 */
	String BOOLEAN_EXPRESSION_ADDED="Object:BooleanExpressionAdded";
	String BOOLEAN_EXPRESSION_REMOVED="Object:BooleanExpressionRemoved";
	String BOOLEAN_EXPRESSION_CHANGED="Object:BooleanExpressionChanged";
	String USER_WRITTEN_INDICATOR_CHANGED="Object:UserWrittenIndicatorChanged";
	String USER_WRITTEN_CODE_CHANGED = "Object:UserWrittenCodeChanged";
	/**
	 * Operator text as it appears in expressions. The compound forms are a connective followed by
	 * "not", such as "and not".
	 */
	String LOGICALAND="and";
	String LOGICALOR="or";
	String LOGICALNOT="not";
	String LOGICALANDNOT="and not";
	String LOGICALORNOT="or not";
	/**
	 * Property name that goes with setAnyLogicalOperatorFirst and isAnyLogicalOperatorFirst.
	 */
	String PROPERTY_NAME_IS_ANY_LOGICAL_OPERATOR_FIRST = "IS_ANY_LOGICAL_OPERATOR_FIRST";

	public IBooleanExpression[] getBooleanExpressions();

	public List getBooleanExpressionsList();

	/**
	 * Positions are returned as Integer objects, so the result is an array of boxed values.
	 */
	public Integer[] getIncompleteExpressionPositions();

	/** The source tables of the subqueries in the expressions. */
	public List getSubquerySourceTables();

	public void addBooleanExpression(IBooleanExpression expression);

	/**
	 * Puts the expression at the given index. The one-argument form takes no index.
	 */
	public void addBooleanExpression(int index, IBooleanExpression expression);

	public void removeBooleanExpression(IBooleanExpression objExpression);

	public int indexOfExpression(IBooleanExpression expression);
	
	/**
	 * Pairs with indexOfExpression for membership tests on the same expression list.
	 */
	public boolean containsExpression(IBooleanExpression expression);

	public int size();

	public void autoCorrectFirstExpressionsLogicalOperator();

	/** 
	 * Set the user written code on this object.
	 * Note: this method doesn't check for empty expressions, etc.  It will simply
	 * set the userwritten code on the object regardless of the given parameters.  This 
	 * method does support undo, and will fire an update event.
	 * @param code
	 */
	public void setUserWrittenExpression(String code);

	public String getRole();

	public IBooleanExpression createNewBooleanExpression();
	public boolean containsRememberedColumn(IColumn column);
	public void replaceTableColumns(ITable table, ITable newTable);
	public void replaceColumn(IColumn oldColumn, IColumn newColumn);

	public String getText(IServer server, boolean bJobServer)
		throws  CodegenException,
		MdException,
		RemoteException,
		BadServerDefinitionException,
		BadLibraryDefinitionException,
		ServerException;

	/*
	 * The later version of this function accepts a boolean to decide whether WHERE in front
	 * of the SQL expression should be added or not.
	 */
	public String getText(IServer server, boolean bJobServer, boolean bNeedWhereAdded)
		throws  CodegenException,
		MdException,
		RemoteException,
		BadServerDefinitionException,
		BadLibraryDefinitionException,
		ServerException;

	/**
	 * The segment passed in is given back as an ICodeSegment. bTransformFPs is passed through to
	 * the generation.
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment oCS, boolean bTransformFPs)
		throws CodegenException,
		MdException,
		RemoteException,
		BadServerDefinitionException,
		BadLibraryDefinitionException,
		ServerException;

	public void setUseSQLSyntax(boolean flag);
	public boolean isUseSQLSyntax();
	public void setAnyLogicalOperatorFirst(boolean flag);
	public boolean isAnyLogicalOperatorFirst();
}
