/*
 * Base for SQL clauses built from boolean expressions, such as WHERE and HAVING. It turns on SQL
 * syntax at construction, finds subquery and CASE operands by scanning the left and right operand
 * of each expression, and emits text or code either from the expressions in order or from
 * user-written code. A parent IQuery, given through setParentQuery, creates new subqueries and
 * supplies the transform model used for quoting and pass-through checks; createNewSubquery and the
 * save path rely on it being set. Adding or removing an SQL source rebinds or unbinds that table's
 * columns in every expression, and saveToOMR attaches found case statements and subqueries to the
 * parent Select's TransformationSources.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Select;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class provides the base functionality for SQL code generation of
 * boolean expression clauses such as WHERE and HAVING.
 */
public abstract class AbstractSQLBooleanExpressionContainer extends
        AbstractBooleanExpressionContainer implements
        ISQLBooleanExpressionContainer
{
    /**
     * Null until setParentQuery; isQuotingNeeded and isPassThru treat null as false, while
     * createNewSubquery dereferences it directly.
     */
    private IQuery m_query;

    /**
     * Contructor.
     * 
     * @param sID
     * @param model
     */
    public AbstractSQLBooleanExpressionContainer(String sID, IModel model)
    {
        super(sID, model);
        // Every instance generates SQL syntax by default.
        setUseSQLSyntax(true);
    }

    /**
     * Linkage between notify and fire methods of ISQLQuery children. Event
     * types 31 and 32 are passed on to this container's listeners.
     */
    public void notify(NotifyEvent ev)
    {
        // Both subquery events are re-fired from this container so its own listeners see them, and
        // the event is still handed to the base class afterwards.
        if (ev.getType() == BooleanExpression.SUBQUERY_ADDED_TO_EXPRESSION)
        {
            fireNotifyEvent(BooleanExpression.SUBQUERY_ADDED_TO_EXPRESSION);
        }
        if (ev.getType() == BooleanExpression.SUBQUERY_REMOVED_FROM_EXPRESSION)
        {
            fireNotifyEvent(BooleanExpression.SUBQUERY_REMOVED_FROM_EXPRESSION);
        }
        super.notify(ev);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer#getSubqueries()
     */
    public ISubquery[] getSubqueries()
    {
        // The array keeps the scan order of getSubqueryList.
        List lSubqueries = getSubqueryList();
        return (ISubquery[]) lSubqueries.toArray(new ISubquery[lSubqueries
                .size()]);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer#getSubqueryList()
     */
    public List getSubqueryList()
    {
        List lSubqueries = new ArrayList();
        IBooleanExpression[] alExpression = getBooleanExpressions();

        // Bounded by size() while indexing the array from getBooleanExpressions, so the two must
        // agree. Left is checked before right, so for expressions [A, B] where A's right and B's
        // left are subqueries, the list is [A.right, B.left]; an expression with subqueries on
        // both sides contributes two entries.
        for (int i = 0; i < size(); i++)
        {
            IBooleanExpression expression = alExpression[i];

            IExpression leftOperand = expression.getLeftOperand();
            if (leftOperand != null
                    && leftOperand.getExpressionType().equalsIgnoreCase(
                            "SubQueryOperand"))
            {
                lSubqueries.add(leftOperand);
            }

            IExpression rightOperand = (IExpression) expression
                    .getRightOperand();
            if (rightOperand != null
                    && rightOperand.getExpressionType().equalsIgnoreCase(
                            "SubQueryOperand"))
            {
                lSubqueries.add(rightOperand);
            }
        }

        return lSubqueries;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer#createNewSubquery()
     */
    public ISubquery createNewSubquery()
    {
        // Subqueries are created by the parent query, which must be set first.
        return m_query.createNewSubquery();
    }

    /**
     * Method removeBooleanExpression.
     * 
     * @param expression
     */
    public void removeBooleanExpression(IBooleanExpression expression)
    {
        // After removal, each side holding an ISubquery fires a changed event and a notify event.
        // This check uses instanceof rather than the expression-type string used by
        // getSubqueryList, and a two-sided expression fires twice.
        super.removeBooleanExpression(expression);

        IExpression rightOperand = (IExpression) expression.getRightOperand();
        IExpression leftOperand = expression.getLeftOperand();
        if (rightOperand != null && rightOperand instanceof ISubquery)
        {
            fireModelChangedEvent(
                    "BooleanExpression.SubqueryRemoved",
                    rightOperand);
            fireNotifyEvent(BooleanExpression.SUBQUERY_REMOVED_FROM_EXPRESSION);
        }
        if (leftOperand != null && leftOperand instanceof ISubquery)
        {
            fireModelChangedEvent(
                    "BooleanExpression.SubqueryRemoved",
                    leftOperand);
            fireNotifyEvent(BooleanExpression.SUBQUERY_REMOVED_FROM_EXPRESSION);
        }
    }

    /**
     * Method removeSubqueryFromExpression.
     * 
     * @param subquery
     */
    public void removeSubqueryFromExpression(ISubquery subquery)
    {
        // Stops at the first expression holding this exact instance, checking the right operand
        // before the left. Only that one side is cleared, so other occurrences remain. The
        // subquery's source tables are then removed from last to first, re-fetching the array each
        // time; with three tables, indexes 2, 1, 0 are removed.
        IBooleanExpression[] aExpressions = getBooleanExpressions();
        for (int index = 0; index < aExpressions.length; index++)
        {
            IBooleanExpression expression = aExpressions[index];
            IExpression rightOperand = (IExpression) expression
                    .getRightOperand();
            IExpression leftOperand = expression.getLeftOperand();
            if (rightOperand != null && rightOperand == subquery)
            {
                expression.setRightOperand(null);
                for (int index2 = subquery.getQuerySourceTableCount() - 1; index2 > -1; index2--)
                {
                    subquery.removeQuerySourceTable(subquery
                            .getQuerySourceTables()[index2]);
                }
                break;
            }
            else if (leftOperand != null && leftOperand == subquery)
            {
                expression.setLeftOperand(null);
                for (int index2 = subquery.getQuerySourceTableCount() - 1; index2 > -1; index2--)
                {
                    subquery.removeQuerySourceTable(subquery
                            .getQuerySourceTables()[index2]);
                }
                break;
            }
        }
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISubqueryContainer#getCaseStatements()
     */
    public ICaseStatement[] getCaseStatements()
    {
        // Same scan order as getCaseStatementList.
        List lCases = getCaseStatementList();
        return (ICaseStatement[]) lCases.toArray(new ICaseStatement[lCases
                .size()]);
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISubqueryContainer#getCaseStatementList()
     */
    public List getCaseStatementList()
    {
        List lCases = new ArrayList();
        IBooleanExpression[] alExpression = getBooleanExpressions();

        // Same left-then-right scan as getSubqueryList, matching "CaseOperand" case-insensitively.
        for (int i = 0; i < size(); i++)
        {
            IBooleanExpression expression = alExpression[i];

            IExpression leftOperand = expression.getLeftOperand();
            if (leftOperand != null
                    && leftOperand.getExpressionType().equalsIgnoreCase(
                            "CaseOperand"))
            {
                lCases.add(leftOperand);
            }

            IExpression rightOperand = (IExpression) expression
                    .getRightOperand();
            if (rightOperand != null
                    && rightOperand.getExpressionType().equalsIgnoreCase(
                            "CaseOperand"))
            {
                lCases.add(rightOperand);
            }
        }

        return lCases;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.common.IWhere#removeSQLSource(ISQLSource)
     */
    public void removeSQLSource(ISQLSource source)
    {
        // A null source or one that is neither a subquery nor a source table is ignored. A
        // subquery is resolved to its alias table, and a source table is used directly as the
        // table.
        if (source == null) { return; }

        ITable table = null;
        if (source instanceof ISubquery)
        {
            table = ((ISubquery) source).getAliasTable();
        }
        else if (source instanceof ISourceTable)
        {
            table = (ITable) source;
        }
        else
        {
            return;
        }

        // Every column of the table found in an expression is replaced with null, unbinding it.
        // addSQLSource reverses this by replacing null with the column when the expression reports
        // it as remembered.
        for (int i = size() - 1; i >= 0; i--)
        {
            IBooleanExpression expression = (IBooleanExpression) getBooleanExpressionsList()
                    .get(i);
            IColumn[] aCols = table.getColumns();
            for (int index = 0; index < aCols.length; index++)
            {
                if (expression.containsColumn(aCols[index]))
                {
                    expression.replaceColumn(aCols[index], null);
                }
            }
        }
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.common.IWhere#addSQLSource(ISQLSource)
     */
    public void addSQLSource(ISQLSource source)
    {
        // Same source-to-table resolution as removeSQLSource.
        if (source == null) { return; }

        ITable table = null;
        if (source instanceof ISubquery)
        {
            table = ((ISubquery) source).getAliasTable();
        }
        else if (source instanceof ISourceTable)
        {
            table = (ITable) source;
        }
        else
        {
            return;
        }

        for (int i = size() - 1; i >= 0; i--)
        {
            IBooleanExpression expression = (IBooleanExpression) getBooleanExpressionsList()
                    .get(i);
            IColumn[] aCols = table.getColumns();
            for (int index = 0; index < aCols.length; index++)
            {
                // Only columns the expression reports as remembered are rebound, via
                // replaceColumn(null, column).
                if (expression.containsRememberedColumn(aCols[index]))
                {
                    expression.replaceColumn(null, aCols[index]);
                }
            }
        }
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer#setParentQuery(IQuery)
     */
    public void setParentQuery(IQuery query)
    {
        m_query = query;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer#getParentQuery()
     */
    public IQuery getParentQuery()
    {
        return m_query;
    }

    /**
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#isQuotingNeeded()
     */
    public boolean isQuotingNeeded()
    {
        // Defaults to false when there is no parent query or transform model; otherwise the
        // transform model decides.
        boolean quote = false;
        if (m_query != null && m_query.getTransformModel() != null)
        {
            quote = m_query.getTransformModel().isQuotingNeeded();
        }
        return quote;
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.sas.etl.models.job.impl.AbstractBooleanExpressionContainer#
     * createNewBooleanExpression()
     */
    public IBooleanExpression createNewBooleanExpression()
    {
        // New expressions are SQL boolean expressions keyed by this container's ID and owned by
        // this container.
        return getModel().getObjectFactory().createNewSQLBooleanExpression(
                getID(), this);
    }

    /**
     * @see com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer#createBooleanExpression(com.ralnoro.etl.models.impl.OMRAdapter,
     *      com.ralnoro.metadata.remote.FeatureMap)
     */
    public IBooleanExpression createBooleanExpression(OMRAdapter omr,
            FeatureMap mdo) throws MdException, RemoteException
    {
        IBooleanExpression object;
        String sID = mdo.getFQID();
        // The model is checked by fully qualified ID first, so an expression already loaded
        // through another path is returned as is and only unseen ones are created and loaded from
        // the repository.
        object = (IBooleanExpression) getModel().getObject(sID);
        if (object != null)
        {
            // object was previously created - return it.
            return object;
        }

        // object was not previously created
        object = getModel().getObjectFactory().createSQLBooleanExpression(sID,
                this);
        object.loadFromOMR(omr);
        return object;
    }

    /**
     * True if the parent query's transform is pass-through.
     */
    public boolean isPassThru()
    {
        // False unless a parent query with a transform model says otherwise.
        boolean passthru = false;
        IQuery query = getParentQuery();
        if (query != null && query.getTransformModel() != null)
        {
            passthru = query.getTransformModel().isPassThru();
        }
        return passthru;
    }

    /**
     * @see com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer#getText(com.ralnoro.etl.models.other.IServer,
     *      boolean)
     */
    public String getText(IServer currentServer, boolean quotingNeeded)
            throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            ServerException
    {
        // The two-argument form always passes false for patchForARMDeficiency.
        return getText(currentServer, quotingNeeded, false);
    }

    /**
     * @see com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer#getText(com.ralnoro.etl.models.other.IServer,
     *      boolean, boolean)
     */
    public String getText(IServer currentServer, boolean quotingNeeded,
            boolean patchForARMDeficiency) throws CodegenException,
            MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException
    {
        StringBuffer text = new StringBuffer();
        IBooleanExpression[] expressions = getBooleanExpressions();
        // User-written code replaces the expressions entirely. Generated pieces are joined with no
        // separator and null or empty ones are skipped, so expressions yielding "a=1" and "" give
        // "a=1". With no expressions and no user code, the result is an empty string.
        boolean userWritten = isUsingUserWrittenCode();
        if (!userWritten && expressions != null && expressions.length > 0)
        {
            for (int i = 0; i < expressions.length; i++)
            {
                IBooleanExpression expr = expressions[i];
                String code = expr.getText(currentServer, quotingNeeded,
                        patchForARMDeficiency);
                if (code != null && code.length() > 0)
                {
                    text.append(code);
                }
            }
        }
        else if (userWritten)
        {
            // A ServerException while reading user-written code is logged and then rethrown.
            // getGeneratedCode lets the same exception propagate.
            try
            {
                // Empty or null user code yields an empty string; a ServerException raised while
                // reading it is logged and then rethrown to the caller.
                String code = getUserWrittenCode().getCode();
                if (code != null && code.length() > 0)
                {
                    text.append(code);
                }
            }
            catch (ServerException exc)
            {
                ModelLogger.getDefaultLogger().error("ServerException", exc);
                throw exc;
            }
        }
        return text.toString();
    }

    /**
     * @see com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer#getGeneratedCode(com.ralnoro.etl.models.job.ICodeSegment,
     *      boolean)
     */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment,
            boolean patchForARMDeficiency) throws CodegenException, MdException,
            RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException
    {
        // Unlike getText, each expression is followed by a newline even when it adds nothing; two
        // expressions give code, "\n", code, "\n". User code gets one trailing newline and only
        // when non-empty. The segment passed in is returned.
        IBooleanExpression[] expressions = getBooleanExpressions();
        boolean userWritten = isUsingUserWrittenCode();
        if (!userWritten && expressions != null && expressions.length > 0)
        {
            for (int i = 0; i < expressions.length; i++)
            {
                IBooleanExpression expr = expressions[i];
                expr.getGeneratedCode(codeSegment, patchForARMDeficiency);
                codeSegment.addSourceCode("\n");
            }
        }
        else if (userWritten)
        {
            String code = getUserWrittenCode().getCode();
            if (code != null && code.length() > 0)
            {
                codeSegment.addSourceCode(code).addSourceCode("\n");
            }
        }
        return codeSegment;
    }

    /**
     * @see com.ralnoro.etl.models.job.IBooleanExpressionContainer#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException
    {
        // Unchanged containers write nothing; the base class saves before the transformation
        // sources are linked.
        if (!isChanged()) return;
        super.saveToOMR(omr);
        // get owning select metadata object and add objects to
        // TransformationSources
        IQuery parent = getParentQuery();
        // Without a parent query only the base save happens and no transformation sources are
        // added.
        if (parent != null)
        {
            // Each case statement's and subquery's repository object is appended to the parent
            // query's Select TransformationSources list.
            Select mdoSelect = (Select) omr
                    .acquireOMRObject(getParentQuery());
            AssociationList lTransSources = mdoSelect
                    .getTransformationSources(false);

            ICaseStatement[] aCases = getCaseStatements();
            for (int iCase = 0; iCase < aCases.length; iCase++)
            {
                ICaseStatement oCase = aCases[iCase];
                lTransSources.add(omr.acquireOMRObject(oCase));
            }

            ISubquery[] aSubqueries = getSubqueries();
            for (int iSub = 0; iSub < aSubqueries.length; iSub++)
            {
                ISubquery oSub = aSubqueries[iSub];
                lTransSources.add(omr.acquireOMRObject(oSub));
            }
        }

        // Cleared only after the sources were linked.
        setChanged(false);
    }

    /**
     * {@inheritDoc}
     */
    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        // Adds "TransformationSources" to the association list keyed by this object's OMR type;
        // the base map must already contain that key.
        List lAssociations = (List) map.get(getOMRType());
        lAssociations.add("TransformationSources");
        map.put(getOMRType(), lAssociations);
        return map;
    }

    /**
     * @see com.ralnoro.etl.models.IPersistableObject#updateIDs(Map)
     */
    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        // Subqueries and case statements found in the operands remap their own IDs after the base
        // class has remapped its own.
        List lSubqueries = getSubqueryList();
        for (int index = 0; index < lSubqueries.size(); index++)
        {
            ((ISubquery) lSubqueries.get(index)).updateIDs(mapIDs);
        }
        List lCaseStats = getCaseStatementList();
        for (int index = 0; index < lCaseStats.size(); index++)
        {
            ((ICaseStatement) lCaseStats.get(index)).updateIDs(mapIDs);
        }
    }

}
