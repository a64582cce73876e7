package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds an ordered list of boolean expressions that can be overridden by user-written code. It
 * persists as a ClassifierMap whose FeatureMaps follow the list order.
 */
public abstract class AbstractBooleanExpressionContainer extends AbstractPersistableObject
        implements IBooleanExpressionContainer {

    /**
     * Fires the added and removed events on membership changes and holds only IBooleanExpression
     * elements.
     */
    private ModelList m_lBooleanExpressions =
            new ModelList(this, new String[] {
                    "Object:BooleanExpressionAdded",
                    "Object:BooleanExpressionRemoved" },
                    0, IBooleanExpression.class);

    /**
     * Rebuilt by isComplete and then read and reset by getReasonsIncomplete. Call isComplete
     * first, or the invalid-expression reason is not reported.
     */
    private List m_lIncompleteBooleanExpressionPositions;

    // used to contain arbitrary user written code.
    private IUserWrittenCodeContainer m_userWrittenContainer;

    private boolean m_bUseSQLSyntax;

    private boolean m_bAnyLogicalOperatorFirst;

    public AbstractBooleanExpressionContainer(String sID, IModel model) {
        super(sID, model);

        // create a helper object that encapsulates user written
        // constraint code.
        m_userWrittenContainer =
                model.getObjectFactory().createUserWrittenHelper(this);
        // Ties the helper to this object's metadata type and ID so its saved code attaches to this
        // container.
        m_userWrittenContainer.setContainerOMRType(getOMRType());
        m_userWrittenContainer.setContainerId(sID);
        m_userWrittenContainer
                .setActiveEventName("Object:UserWrittenIndicatorChanged");
        m_userWrittenContainer
                .setCodeChangeEventName("Object:UserWrittenCodeChanged");
        m_userWrittenContainer
                .setActiveFlagLocation(2);

        // Starts empty, so getIncompleteExpressionPositions returns no positions until isComplete
        // runs.
        m_lIncompleteBooleanExpressionPositions = new ArrayList();

        m_bUseSQLSyntax = false;
        m_bAnyLogicalOperatorFirst = false;
    }

    public List getBooleanExpressionsList() {
        return m_lBooleanExpressions;
    }

    public IBooleanExpression[] getBooleanExpressions() {
        return (IBooleanExpression[]) m_lBooleanExpressions.toArray(new IBooleanExpression[m_lBooleanExpressions
                .size()]);
    }

    public ISubquery[] getSubqueries() {
        List lSubqueries = getSubqueryList();
        return (ISubquery[]) lSubqueries.toArray(new ISubquery[lSubqueries
                .size()]);
    }

    /**
     * Get the subquery operands of the expressions as a list.
     */
    public List getSubqueryList() {
        List lSubqueries = new ArrayList();
        IBooleanExpression[] alExpression = getBooleanExpressions();
        // size() counts the same list the array was copied from, so the index always stays within
        // the array.
        for (int i = 0; i < size(); i++) {
            IBooleanExpression expression = alExpression[i];
            IExpression leftOperand = expression.getLeftOperand();
            if (leftOperand != null) {
                if (leftOperand.getExpressionType()
                        .equalsIgnoreCase(
                                "SubQueryOperand")) {
                    lSubqueries.add(leftOperand);
                }
            }
            IExpression rightOperand = expression.getRightOperand();
            if (rightOperand != null) {
                if (rightOperand.getExpressionType()
                        .equalsIgnoreCase(
                                "SubQueryOperand")) {
                    lSubqueries.add(rightOperand);
                }
            }
        }
        return lSubqueries;
    }

    public List getSubquerySourceTables() {
        List tables = new ArrayList();
        ISubquery[] subqueries = getSubqueries();
        for (int i = 0; i < subqueries.length; i++) {
            ISubquery subquery = subqueries[i];
            tables.addAll(subquery.getAllSourceTables());
        }
        return tables;
    }

    public void removeTableFromSubqueries(ITable table) {
        ISubquery[] subqueries = getSubqueries();
        for (int i = 0; i < subqueries.length; i++) {
            ISubquery query = subqueries[i];
            ISourceTable[] sources = query.findInAllQuerySourceTables(table);
            for (int t = 0; t < sources.length; t++) {
                query.removeQuerySourceTable(sources[t]);
            }
        }
    }

    public void setTransformModel(ISQLTransform transformModel) {
        IBooleanExpression[] expressions = getBooleanExpressions();
        for (int index = 0; index < expressions.length; index++) {
            IBooleanExpression expression = expressions[index];
            // Only queries without a transform model are given this one. A query that already has
            // one keeps it.
            if (expression.getLeftOperand() instanceof IQuery
                    && ((IQuery) expression.getLeftOperand())
                            .getTransformModel() == null) {

                ((IQuery) expression.getLeftOperand())
                        .setTransformModel(transformModel);
            }
            if (expression.getRightOperand() instanceof IQuery
                    && ((IQuery) expression.getRightOperand())
                            .getTransformModel() == null) {
                ((IQuery) expression.getRightOperand())
                        .setTransformModel(transformModel);
            }

        }
    }

    public Integer[] getIncompleteExpressionPositions() {
        if (m_lIncompleteBooleanExpressionPositions == null) {
            return new Integer[0];
        } else {
            return (Integer[]) m_lIncompleteBooleanExpressionPositions
                    .toArray(new Integer[m_lIncompleteBooleanExpressionPositions
                            .size()]);
        }

    }

    public boolean isUseSQLSyntax() {
        return m_bUseSQLSyntax;
    }

    /**
     * Returns early when the value is unchanged, which avoids walking every expression.
     * Expressions added later get the flag in addBooleanExpression, and loaded ones get it in
     * loadFromOMR.
     */
    public void setUseSQLSyntax(boolean b) {
        if (m_bUseSQLSyntax == b) {
            return;
        } else {
            m_bUseSQLSyntax = b;
            updateSQLSyntax();
        }
    }

    private void updateSQLSyntax() {
        IBooleanExpression[] expressions = getBooleanExpressions();
        boolean bUseSQLSyntax = isUseSQLSyntax();

        for (int index = 0; index < expressions.length; index++) {
            expressions[index].setUseSQLSyntax(bUseSQLSyntax);
        }

    }

    /**
     * Sets the field and marks the object changed when the value differs; no event is fired.
     */
    public void setAnyLogicalOperatorFirst(boolean b) {
        if (m_bAnyLogicalOperatorFirst != b) {
            m_bAnyLogicalOperatorFirst = b;
            setChanged(true);
        }
    }

    public boolean isAnyLogicalOperatorFirst() {
        return m_bAnyLogicalOperatorFirst;
    }

    public void notify(NotifyEvent ev) {
        IObject object = (IObject) ev.getSource();
        int iType = ev.getType();

        // Events of type 1 coming from an expression are re-fired as BooleanExpressionChanged with
        // the same source. All other events go to the superclass.
        if (object instanceof IBooleanExpression
                && iType == 1) {
            // just rename the event and drop it back into the _model_change_
            // event stream...
            fireModelChangedEvent("Object:BooleanExpressionChanged", ev.getSource());
        } else {
            super.notify(ev);
        }
    }

    // **********************************************
    // 
    // the following methods have to do with raw user // written code if the
    // user wants to write code instead of just // adding columns to the join
    // and choosing output // columns from them.
    // 
    // **********************************************
    /**
     * returns the container / manager for the user written code (if any). A
     * container will always be returned; it might not be valid.
     */
    public IUserWrittenCodeContainer getUserWrittenCode() {
        return m_userWrittenContainer;
    }

    /**
     * returns true if the user written expression is active. This means that
     * the user written expression overrides any column, expressions, and their
     * relationships.
     */
    public boolean isUsingUserWrittenCode() {
        return m_userWrittenContainer.isActive();
    }

    /**
     * sets the user written expression. This string will be pushed into the
     * associated ActiveExpression and the expression will also be flagged as
     * active so the expression will override the generated code.
     */
    public void setUserWrittenExpression(String sExpression) {
        m_userWrittenContainer.setUserWrittenCode(sExpression);
    }

    public void setUserWrittenCode(ICodeSource newCode) {
        m_userWrittenContainer.setUserWrittenSourceCode(newCode);
    }

    /**
     * sets the flag to denote that the user written expression overrides any
     * column, expressions, and relationships.
     */
    public void setUseUserWrittenCode(boolean bUseUserWrittenCode) {
        // Grouping makes the flag switch and the seeded code undo as a single step. The finally
        // block closes the group even on a runtime exception.
        startCompoundUndoable();
        try {
            m_userWrittenContainer.setIsActive(bUseUserWrittenCode);
            // This should force the creation of the ActiveExpression
            // since the object may not in a complete state
            // we are going to ignore possible exceptions from the call
            // to getText() since the complete SQL is not needed here.
            // if the user happens to fill in the information that the
            // join wants then we will be trapping an error
            if (bUseUserWrittenCode) {
                // Seeds the user-written code from the currently generated text. Checked failures
                // are only logged, so the flag stays switched on and the code keeps whatever the
                // container already held.
                try {
                    m_userWrittenContainer
                            .setUserWrittenCode(getText(null, false, false));
                } catch (RemoteException e) {
                    ModelLogger.getDefaultLogger().error("Exception", e);
                } catch (CodegenException e) {
                    ModelLogger.getDefaultLogger().error("Exception", e);
                } catch (MdException e) {
                    ModelLogger.getDefaultLogger().error("Exception", e);
                } catch (BadServerDefinitionException e) {
                    ModelLogger.getDefaultLogger().error("Exception", e);
                } catch (BadLibraryDefinitionException e) {
                    ModelLogger.getDefaultLogger().error("Exception", e);
                } catch (ServerException e) {
                    ModelLogger.getDefaultLogger().error("Exception", e);
                }
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Any changed expression or user-written code counts as a change here, which is what lets
     * saveToOMR proceed.
     */
    public boolean isChanged() {
        return super.isChanged() || hasBooleanExpressionChanged()
                || m_userWrittenContainer.isChanged();
    }

    private boolean hasBooleanExpressionChanged() {
        for (int index = 0; index < m_lBooleanExpressions.size(); index++) {
            IBooleanExpression expression =
                    (IBooleanExpression) m_lBooleanExpressions.get(index);
            if (expression.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Active user-written code decides the result on its own. Otherwise the list must be non-empty
     * and every position valid. For example, with ["and" A, "" B] and any-first off, position 0 is
     * recorded and false is returned. With any-first on and A and B complete, the result is true.
     */
    public boolean isComplete() {
        if (isUsingUserWrittenCode()
                && !m_userWrittenContainer.isComplete()) {
            return false;
        } else if (!isUsingUserWrittenCode()) {

            // Make sure there are items in the list
            if (m_lBooleanExpressions.size() == 0) {
                // This return comes before the positions list is rebuilt, so the list still holds
                // whatever an earlier call left.
                return false;
            } else {
                // All the boolean expressions must be complete,
                // otherwise the code cannot be generated.
                // The first expression may only carry a "not" logical
                // operator unless any logical operator is allowed first.
                m_lIncompleteBooleanExpressionPositions = new ArrayList();
                for (int iObject = 0; iObject < m_lBooleanExpressions.size(); iObject++) {
                    IBooleanExpression expression =
                            (IBooleanExpression) m_lBooleanExpressions
                                    .get(iObject);
                    if (iObject == 0) {
                        // Consider the first one
                        String logicalOperator =
                                expression.getLogicalOperator();
                        // The first operator must be empty, "not", or anything at all when
                        // any-first is set. A null operator here throws NullPointerException.
                        if (!logicalOperator.equalsIgnoreCase("")) //$NON-NLS-1$
                        {
                            if (!(logicalOperator.equalsIgnoreCase("not") || //$NON-NLS-1$
                                    m_bAnyLogicalOperatorFirst)
                                    || !expression.isComplete()) {
                                m_lIncompleteBooleanExpressionPositions
                                        .add(new Integer(iObject));
                            }
                        } else {
                            if (!expression.isComplete()) {
                                m_lIncompleteBooleanExpressionPositions
                                        .add(new Integer(iObject));
                            }
                        }
                    } else {
                        if (!expression.isComplete()) {
                            m_lIncompleteBooleanExpressionPositions
                                    .add(new Integer(iObject));
                        }
                    }
                }

                if (m_lIncompleteBooleanExpressionPositions.size() > 0) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Reports the invalid-expression reason only from positions gathered by a prior isComplete.
     * After that it resets the list, so getIncompleteExpressionPositions then returns nothing.
     */
    public List getReasonsIncomplete() {
        List reasons = super.getReasonsIncomplete();

        if (isUsingUserWrittenCode()
                && !m_userWrittenContainer.isComplete()) {
            reasons.addAll(m_userWrittenContainer.getReasonsIncomplete());
        } else if (!isUsingUserWrittenCode()) {
            // Make sure there are items in the list
            if (m_lBooleanExpressions.size() == 0) {
                reasons
                        .add(RB
                                .getStringResource("AbstractBooleanExpressionContainer.ReasonsIncomplete.MissingExpr.txt"));
            }
            if (!m_lIncompleteBooleanExpressionPositions.isEmpty()) {
                reasons
                        .add(RB
                                .getStringResource("AbstractBooleanExpressionContainer.ReasonsIncomplete.InvalidExpr.txt"));
            }
            m_lIncompleteBooleanExpressionPositions = new ArrayList();
            for (int iObject = 0; iObject < m_lBooleanExpressions.size(); iObject++) {
                IBooleanExpression expression =
                        (IBooleanExpression) m_lBooleanExpressions
                                .get(iObject);
                // Every expression's own reasons are collected, complete or not.
                reasons.addAll(expression.getReasonsIncomplete());
            }
        }
        return reasons;
    }

    public IBooleanExpression createNewBooleanExpression() {
        return getModel().getObjectFactory()
                .createNewBooleanExpression(getID());
    }

    public boolean containsRememberedColumn(IColumn column) {
        IBooleanExpression[] aExpressions = getBooleanExpressions();
        for (int index = 0; index < aExpressions.length; index++) {
            boolean bContainsColumn =
                    aExpressions[index].containsRememberedColumn(column);
            if (bContainsColumn) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces all of the IColumnOperands that contain oldTable with new Table
     * columns.
     * 
     * @param oldTable
     *                table we'd like to replace
     * @param newTable
     *                table we'd like to replace with
     */
    public void replaceTableColumns(ITable oldTable, ITable newTable) {
        // Columns are matched by exact, case-sensitive getColumnName(true). Unmatched columns, or
        // all columns when newTable is null, are replaced with null. A null oldTable throws
        // NullPointerException.
        startCompoundUndoable();
        try {
            IColumn[] oldColumns = oldTable.getColumns();
            IColumn[] newColumns = null;
            if (newTable != null) {
                newColumns = newTable.getColumns();
            }
            for (int i = 0; i < oldColumns.length; i++) {
                boolean isFound = false;
                IColumn oldColumn = oldColumns[i];
                IColumn newColumn = null;
                if (newColumns != null) {
                    for (int j = 0; j < newColumns.length; j++) {
                        newColumn = newColumns[j];
                        if (newColumn.getColumnName(true).equals(
                                oldColumn.getColumnName(true))) {
                            isFound = true;
                            replaceColumn(oldColumn, newColumn);
                            break;
                        }
                    }
                    if (!isFound) {
                        replaceColumn(oldColumn, null);
                    }
                } else {
                    // newColumn is always null on this path, because newTable was null.
                    replaceColumn(oldColumn, newColumn);
                }
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Replaces all of the IColumnOperands that contain oldColumn with
     * newColumn.
     * 
     * @param oldColumn
     *                column we'd like to replace
     * @param newColumn
     *                column we'd like to replace with
     */
    public void replaceColumn(IColumn oldColumn, IColumn newColumn) {
        startCompoundUndoable();
        try {
            IBooleanExpression[] aExpressions = getBooleanExpressions();
            for (int index = 0; index < aExpressions.length; index++) {
                aExpressions[index].replaceColumn(oldColumn, newColumn);
            }
        } finally {
            endCompoundUndoable();
        }
    }

    // **********************************************
    // 
    // The following methods represent implementation // of methods for
    // supporting persistence (loading and // saving by model object. These
    // methods are // implemented by abstract classes and generally // shouldn't
    // need to be implemented by concrete // classes.
    // 
    // **********************************************
    public String getOMRType() {
        return "ClassifierMap"; //$NON-NLS-1$
    }

    public void saveToOMR(OMRAdapter omr) throws MdException,
            RemoteException {
        // Unchanged objects, including every child, are not written at all.
        if (!isChanged()) {
            return;
        }
        super.saveToOMR(omr);
        ClassifierMap mdo = (ClassifierMap) omr.acquireOMRObject(this);

        // The user-written code is saved against the same ClassifierMap and role that the load
        // uses.
        m_userWrittenContainer.setContainer(mdo);
        m_userWrittenContainer.setContainerRole(getRole());
        m_userWrittenContainer.saveToOMR(omr);

        List lFeatureMaps = mdo.getFeatureMaps(false);
        // The association is cleared and then rebuilt, so removed expressions drop out and the
        // stored order matches the list order.
        lFeatureMaps.clear();
        for (int i = 0; i < m_lBooleanExpressions.size(); i++) {
            IBooleanExpression expr =
                    (IBooleanExpression) m_lBooleanExpressions.get(i);
            // Each expression is saved before its FeatureMap is acquired, so the map added
            // reflects the current state.
            expr.saveToOMR(omr);
            FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(expr);
            lFeatureMaps.add(mdoFM);
        }

        // This key must match the one read in loadFromOMR.
        saveBooleanOptionToOMR(omr, "IS_ANY_LOGICAL_OPERATOR_FIRST",
                m_bAnyLogicalOperatorFirst);

        setChanged(false);
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException,
            RemoteException {
        super.loadFromOMR(omr);
        // Clearing first keeps a reload from duplicating expressions.
        m_lBooleanExpressions.clear();

        ClassifierMap mdo = (ClassifierMap) omr.acquireOMRObject(this);
        m_userWrittenContainer.setContainer(mdo);
        m_userWrittenContainer.setContainerRole(getRole());
        m_userWrittenContainer.loadFromOMR(omr);
        List lFeatureMaps = mdo.getFeatureMaps();
        for (int i = 0; i < lFeatureMaps.size(); i++) {
            FeatureMap mdoFM = (FeatureMap) lFeatureMaps.get(i);
            IBooleanExpression expr = createBooleanExpression(omr, mdoFM);
            expr.addNotifyListener(this);
            m_lBooleanExpressions.add(expr);
        }
        // Applied after the list is filled, so loaded expressions follow this container's current
        // syntax flag.
        updateSQLSyntax();

        // Defaults to false when the option was never saved.
        setAnyLogicalOperatorFirst(loadBooleanOptionFromOMR(omr,
                "IS_ANY_LOGICAL_OPERATOR_FIRST", false));

        setChanged(false);
    }

    /**
     * Reuses an object the model already holds for this FQID. Such an object is returned without
     * being reloaded, and only new ones are loaded from metadata.
     */
    protected IBooleanExpression createBooleanExpression(OMRAdapter omr,
            FeatureMap mdo) throws MdException, RemoteException {
        String sID = mdo.getFQID();
        IBooleanExpression object =
                (IBooleanExpression) getModel().getObject(sID);
        if (object != null) {
            return object;
        }
        object = getModel().getObjectFactory().createBooleanExpression(sID);
        object.loadFromOMR(omr);
        return object;
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException,
            RemoteException {
        // A new object has nothing stored, so there is nothing to delete.
        if (isNew()) {
            return;
        }
        // Children and user-written code are deleted before this object itself.
        IBooleanExpression[] alExpressions = getBooleanExpressions();
        for (int i = 0; i < alExpressions.length; i++) {
            alExpressions[i].deleteFromOMR(omr);
        }

        m_userWrittenContainer.deleteFromOMR(omr);

        super.deleteFromOMR(omr);
    }

    public void updateIDs(Map mapIDs) {
        super.updateIDs(mapIDs);

        for (int index = 0; index < m_lBooleanExpressions.size(); index++) {
            ((IBooleanExpression) m_lBooleanExpressions.get(index))
                    .updateIDs(mapIDs);
        }

        m_userWrittenContainer.updateIds(mapIDs);
    }

    // override this method to bring in any extra AssociationClasses that the
    // subclasses might have.
    public Map getOMRLoadTemplateMap() {
        // setup a map for what associations to load.
        Map map = super.getOMRLoadTemplateMap();

        // Requires the superclass map to already contain an entry for this type; otherwise this
        // throws NullPointerException. FeatureMaps is needed by loadFromOMR and SourceCode by the
        // user-written code.
        List lAssociations = (List) map.get(getOMRType());
        lAssociations.add("FeatureMaps");
        lAssociations.add("SourceCode");
        map.put(getOMRType(), lAssociations);

        return map;
    }

    // **********************************************
    // 
    // The following methods represent implementation // of the accessor
    // methods for the join object. // These methods are presumed to fire
    // ModelChangedEvents // as part of an undoable event.
    // 
    // **********************************************
    /**
     * Append an expression to the end of this container.
     */
    public void addBooleanExpression(IBooleanExpression expression) {
        addBooleanExpression(m_lBooleanExpressions.size(), expression);
    }

    /**
     * Insert a new expression within the container.
     */
    public void addBooleanExpression(int index, IBooleanExpression expression) {
        // The listener is registered and the syntax aligned before insertion, so the expression is
        // fully set up once it appears in the list. The index must be between 0 and size().
        expression.addNotifyListener(this);
        expression.setUseSQLSyntax(isUseSQLSyntax());
        m_lBooleanExpressions.add(index, expression);
    }

    public void removeBooleanExpression(IBooleanExpression expression) {
        // Detaching the listener stops further change events from a removed expression.
        expression.removeNotifyListener(this);
        m_lBooleanExpressions.remove(expression);
    }

    public int indexOfExpression(IBooleanExpression expression) {
        return m_lBooleanExpressions.indexOf(expression);
    }

    public boolean containsExpression(IBooleanExpression expression) {
        return m_lBooleanExpressions.contains(expression);
    }

    public int size() {
        return m_lBooleanExpressions.size();
    }

    /**
     * autoCorrectFirstExpressionsLogicalOperator. The method to correct the
     * first expression's logical operator to be 'not' (for 'and not' or
     * 'or not') or empty otherwise.
     */
    public void autoCorrectFirstExpressionsLogicalOperator() {
        // "and not" and "or not" become "not". Every other value becomes empty, including an
        // existing "not", for example "or" → "" and "not" → "". The any-first flag is ignored
        // here.
        if (!m_lBooleanExpressions.isEmpty()) {
            IBooleanExpression expr =
                    (IBooleanExpression) m_lBooleanExpressions.get(0);
            String sLogicalOperator = expr.getLogicalOperator();
            if (sLogicalOperator.equalsIgnoreCase("and not") || //$NON-NLS-1$
                    sLogicalOperator.equalsIgnoreCase("or not")) //$NON-NLS-1$
            {
                expr.setLogicalOperator("not"); //$NON-NLS-1$
            } else {
                expr.setLogicalOperator(""); //$NON-NLS-1$
            }
        }
    }

}
