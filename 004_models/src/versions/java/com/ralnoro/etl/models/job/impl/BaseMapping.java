package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Text;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base implementation of IMapping.
 *
 * @see IMapping
 */
public class BaseMapping extends AbstractPersistableObject implements IMapping {
    // instance members
    private List /*IColumn*/ m_lSources = new ArrayList();
    private List /*IColumn*/ m_lTargets = new ArrayList();
    private String m_sType = "ONETOONE";
    private IExpression m_expression;
    private boolean m_bExpressionAllowed = true;
    private boolean m_bAutoType = false;
    /**
     * True only inside replaceSourceColumn and replaceTargetColumn, or while their undo or redo is
     * running.
     */
    private boolean m_bReplacing;
    /* Set by subclasses while loading when the loaded state had to be adjusted;
     * after load the mapping's changed status is set to this value.
     */
    protected boolean m_bChangedDuringLoad = false;
    // ---------- Instantiators ----------

    /**
     * Creates a new instance of BaseMapping.
     */
    public BaseMapping(String sID, IModel model) {
        super(sID, model);
    }

    // ---------- Feature support ----------

    /**
     * Returns all the sources of this mapping.
     *
     * @return The sources of this mapping.
     */
    @Override
    public IColumn[] getSources() {
        return (IColumn[]) m_lSources.toArray(new IColumn[m_lSources.size()]);
    }

    /**
     * Returns the count of sources in this mapping.
     *
     * @return The count of sources in this mapping.
     */
    @Override
    public int getSourceCount() {
        return m_lSources.size();
    }

    @Override
    public void clearSources() {
        // The sources are copied to an array first because removeSource shrinks m_lSources while
        // this loop runs.
        IColumn[] sources = getSources();
        startCompoundUndoable();
        try {
            for (int i = 0; i < sources.length; i++) {
                removeSource(sources[i]);
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Adds a source to this mapping.
     *
     * @param column The source column.
     */
    @Override
    public void addSource(IColumn column) {
        addSource(m_lSources.size(), column);
    }

    /**
     * Adds a source to this mapping.
     *
     * @param iSource The index at which to add the source.
     * @param column  The source column to add.
     */
    public void addSource(int iSource, IColumn column) {
        // The compound edit groups the add with any edits recorded by the expression, so one undo
        // reverses them together.
        startCompoundUndoable();
        try {
            // Duplicates are not rejected. The same column can be added twice and is then
            // registered as a listener twice.
            m_lSources.add(iSource, column);
            column.addNotifyListener(this);
            fireModelChangedEvent("Mapping:SourceColumnAdded", column);
            if (isUndoSupported()) {
                undoableEditHappened(new AddSourceUndoable(iSource, column));
            }
            if (getExpression() != null) {
                // A null old column tells the expression that a new source column was added.
                getExpression().replaceColumn(null, column);
            }
            if (isAutoType()) {
                updateType();
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Removes a source from this mapping.
     *
     * @param column The source column to remove.
     */
    @Override
    public void removeSource(IColumn column) {
        // Only the first occurrence is removed. Its index is kept so that undo reinserts the
        // column at the same position.
        if (!m_lSources.contains(column)) {
            // nothing to do for a column that is not a source
            return;
        }
        int iSource = m_lSources.indexOf(column);
        m_lSources.remove(iSource);
        column.removeNotifyListener(this);
        fireModelChangedEvent("Mapping:SourceColumnRemoved", column);
        if (isUndoSupported()) {
            undoableEditHappened(new RemoveSourceUndoable(iSource, column));
        }
        if (getExpression() != null) {
            getExpression().replaceColumn(column, null);
        }
        if (isAutoType()) {
            updateType();
        }
    }

    /**
     * Tests whether this mapping contains the given column in its list of sources.
     *
     * @param column The column to test.
     * @return True if the given column is in the list of sources of this mapping, else false.
     */
    @Override
    public boolean containsInSources(IColumn column) {
        return m_lSources.contains(column);
    }

    /**
     * Returns the index of the given column in this mapping's sources.
     *
     * @param column The column to search for.
     * @return The index of the given column in this mapping's sources, or -1 if not found.
     */
    @Override
    public int indexInSources(IColumn column) {
        return m_lSources.indexOf(column);
    }

    /**
     * Returns all the targets of this mapping.
     *
     * @return The targets of this mapping.
     */
    @Override
    public IColumn[] getTargets() {
        return (IColumn[]) m_lTargets.toArray(new IColumn[m_lTargets.size()]);
    }

    @Override
    public void clearTargets() {
        // The targets are copied to an array first because removeTarget shrinks m_lTargets while
        // this loop runs.
        IColumn[] targets = getTargets();
        startCompoundUndoable();
        try {
            for (int i = 0; i < targets.length; i++) {
                removeTarget(targets[i]);
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Returns the count of targets in this mapping.
     *
     * @return The count of targets in this mapping.
     */
    @Override
    public int getTargetCount() {
        return m_lTargets.size();
    }

    /**
     * Adds a target to this mapping.
     *
     * @param column The target column.
     */
    @Override
    public void addTarget(IColumn column) {
        addTarget(m_lTargets.size(), column);
    }

    /**
     * Adds a target to this mapping.
     *
     * @param iTarget The index at which to add the target.
     * @param column  The target column to add.
     */
    public void addTarget(int iTarget, IColumn column) {
        // do the work
        m_lTargets.add(iTarget, column);
        column.addNotifyListener(this);
        fireModelChangedEvent("Mapping:TargetColumnAdded", column);
        if (isUndoSupported()) {
            undoableEditHappened(new AddTargetUndoable(iTarget, column));
        }
        if (isAutoType()) {
            updateType();
        }
    }

    /**
     * Replaces a target column with another column.
     */
    @Override
    public void replaceTargetColumn(IColumn oldColumn, IColumn newColumn) {
        startCompoundUndoable();
        try {
            // While this flag is set, updateType returns early, so the type is not recomputed on
            // intermediate states. Removing the only target, for example, leaves 1 source and 0
            // targets; isExpressionNeeded would then be true and the mapping would briefly turn
            // DERIVED.
            m_bReplacing = true;
            try {
                // The two SetReplacingUndoable edits bracket the remove and add inside the
                // compound edit. Undo runs the last edit first, setting the flag true, then
                // reverses the add and remove, and finally the first edit sets it false. Redo runs
                // them in the opposite order with the opposite values.
                if (isUndoSupported()) {
                    undoableEditHappened(new SetReplacingUndoable(false));
                }
                // Here the target is removed and re-added first, so removeTarget hands the
                // expression (oldColumn, null) before the (oldColumn, newColumn) call below.
                removeTarget(oldColumn);
                addTarget(newColumn);
                if (getExpression() != null) {
                    getExpression().replaceColumn(oldColumn, newColumn);
                }
                if (isUndoSupported()) {
                    undoableEditHappened(new SetReplacingUndoable(true));
                }
            } finally {
                m_bReplacing = false;
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Replaces a source column with another column.
     */
    @Override
    public void replaceSourceColumn(IColumn oldColumn, IColumn newColumn) {
        startCompoundUndoable();
        try {
            m_bReplacing = true;
            try {
                if (isUndoSupported()) {
                    undoableEditHappened(new SetReplacingUndoable(false));
                }
                // The expression is updated before removeSource. Otherwise removeSource would
                // first hand the expression (oldColumn, null) for the same column.
                if (getExpression() != null) {
                    getExpression().replaceColumn(oldColumn, newColumn);
                }
                removeSource(oldColumn);
                addSource(newColumn);
                if (isUndoSupported()) {
                    undoableEditHappened(new SetReplacingUndoable(true));
                }
            } finally {
                m_bReplacing = false;
            }
        } finally {
            endCompoundUndoable();
        }
    }

    /**
     * Tests whether this mapping is currently replacing a column.
     *
     * @return True if the mapping is currently replacing a column, else false.
     */
    @Override
    public boolean isReplacing() {
        return m_bReplacing;
    }

    /**
     * Removes a target from this mapping.
     *
     * @param column The target column to remove.
     */
    @Override
    public void removeTarget(IColumn column) {
        if (!m_lTargets.contains(column)) {
            // nothing to do for a column that is not a target
            return;
        }

        // The index is captured before removal so that undo can reinsert the target at its
        // original place.
        int iTarget = m_lTargets.indexOf(column);

        m_lTargets.remove(iTarget);
        column.removeNotifyListener(this);
        fireModelChangedEvent("Mapping:TargetColumnRemoved", column);
        if (isUndoSupported()) {
            undoableEditHappened(new RemoveTargetUndoable(iTarget, column));
        }
        if (getExpression() != null) {
            getExpression().replaceColumn(column, null);
        }
        if (isAutoType()) {
            updateType();
        }
    }

    /**
     * Handles notifications from the mapped columns and from the expression. Notifications from the
     * expression are forwarded to this mapping's listeners.
     */
    @Override
    public void notify(NotifyEvent ev) {
        Object source = ev.getSource();
        if (source instanceof IColumn) {
            IColumn column = (IColumn) ev.getSource();
            // type 0: the column went away, so drop it from the mapping
            if (ev.getType() == 0) {
                // Targets are checked first. A column that is both a target and a source is
                // removed only from the targets here.
                if (containsInTargets(column)) {
                    removeTarget(column);
                } else if (containsInSources(column)) {
                    removeSource(column);
                }
            } else {
                String sType = ev.getModelEvent().getType();
                if (sType == "Object:NameChanged") {
                    // Only a rename of the first target renames the mapping.
                    if (m_lTargets.indexOf(column) == 0) {
                        setName(column.getName());
                    }
                } else if (sType == "Column:TypeChanged" ||
                        sType == "Column:LengthChanged") {
                    // update type
                    if (isAutoType()) {
                        updateType();
                    }
                    fireModelChangedEvent("Mapping:MappingChanged", column);
                }
            }
        } else if (ev.getSource() == getExpression()) {
            // Expression events are re-sent with this mapping as their source, so listeners on the
            // mapping see them.
            fireNotifyEvent(new NotifyEvent(this
                    , 1, ev.getModelEvent()));
        }
        // Always called, whatever the branch above did.
        super.notify(ev);
    }

    /**
     * Updates the mapping's type based on the current source set and target set.
     */
    protected void updateType() {
        // do not bother if we're replacing some column
        if (isReplacing()) {
            return;
        }

        // An expression always forces DERIVED. Without one, DERIVED is chosen only when an
        // expression is needed and allowed. For example, two sources with expressions disallowed
        // give ONETOONE.
        if (m_expression != null) {
            setTypeImpl("DERIVED");
        } else if (isExpressionNeeded() && isExpressionAllowed()) {
            setTypeImpl("DERIVED");
        } else {
            setTypeImpl("ONETOONE");
        }
    }

    /**
     * Tests whether this mapping has one column as source and one column as target.
     *
     * @return True if the mapping has one column as source and one column as target, else false.
     */
    protected boolean isSourceAndTargetComplete() {
        return (m_lSources.size() == 1) && (m_lTargets.size() == 1);
    }

    /**
     * Tests whether this mapping needs an expression in order to transform the data between the sources and targets. An
     * expression is needed in the following scenarios: <ul> <li>The mapping does not have exactly one source and one
     * target</li> <li>The source and target column do not have the same type</li> </ul>
     *
     * @return True if an expression is needed in order to transform the data between the sources and targets, else
     *         false.
     */
    protected boolean isExpressionNeeded() {
        // we can't know if an expression is needed if the mapping is not
        // completely set up with one source and one target
        if (!isSourceAndTargetComplete()) {
            return true;
        }
        IColumn source = (IColumn) m_lSources.get(0);
        IColumn target = (IColumn) m_lTargets.get(0);
        return source.getType() != target.getType();
    }

    // ---------- Query support ----------

    /**
     * Tests whether the given column is contained in this mapping's target columns.
     *
     * @param column The column to test for.
     * @return True if the given column is contained in this mapping's target columns, else false.
     */
    @Override
    public boolean containsInTargets(IColumn column) {
        return m_lTargets.contains(column);
    }

    /**
     * Returns the index of the given column is this mapping's target columns list.
     *
     * @param column The column to test for.
     * @return The index of the given column is this mapping's target columns list, or -1 if not in the list.
     */
    @Override
    public int indexInTargets(IColumn column) {
        return m_lTargets.indexOf(column);
    }

    /**
     * Causes the mapping to dynamically update the type based on the current source set and target set.
     */
    @Override
    public void setAutoType(boolean bAutoType) {
        m_bAutoType = bAutoType;
        if (bAutoType) {
            // go ahead and set it now
            boolean bChanged = isChanged();
            try {
                updateType();
            } finally {
                setChanged(bChanged);
            }
        }
    }

    /**
     * Tests whether mapping's type is automatically based on the current source set and target set.
     *
     * @return True if mapping's type is automatically based on the current source set and target set, else false.
     */
    @Override
    public boolean isAutoType() {
        return m_bAutoType;
    }

    /**
     * Sets the type of this mapping.
     *
     * @param sType The new type of this mapping.
     */
    @Override
    public void setType(String sType) {
        // Checks run in this order: null, DERIVED not allowed, autotype, unchanged. An unchanged
        // type records no undo edit.
        if (sType == null) {
            throw new NullPointerException("Mapping type must not be null");
        }
        if ("DERIVED".equals(sType) && !m_bExpressionAllowed) {
            throw new IllegalArgumentException("Mapping type can not be DERIVED in mappings that don't allow expressions");
        }
        if (isAutoType()) {
            throw new UnsupportedOperationException("Mapping type can not be set on an autotype mapping");
        }
        if (m_sType.equals(sType)) {
            return;
        }
        if (isUndoSupported()) {
            undoableEditHappened(new SetTypeUndoable(m_sType, sType));
        }
        setTypeImpl(sType);
    }

    /**
     * Sets the mapping's type - no undoable support here!
     *
     * @param sType the new type for this mapping
     */
    protected void setTypeImpl(String sType) {
        if (m_sType.equals(sType)) {
            return;
        }
        m_sType = sType;
        fireModelChangedEvent("Mapping:TypeChanged", null);
    }

    /**
     * Returns the type of this mapping.
     *
     * @return The type, as a string constant such as ONETOONE or DERIVED.
     */
    @Override
    public String getType() {
        return m_sType;
    }

    @Override
    public boolean isOrdinary() {
        return ("ONETOONE".equals(m_sType) ||
                "DERIVED".equals(m_sType));
    }

    @Override
    public boolean isSpecial() {
        return !isOrdinary();
    }

    /**
     * Expression support. Setting an expression to null is the same as having a 1to1 mapping.
     *
     * @param expression The expression to set.
     */
    @Override
    public void setExpression(IExpression expression) {
        // Setting the same expression again, or null when there is none, does nothing and records
        // no undo edit.
        if (m_expression == null) {
            if (expression == null) {
                return;
            }
        } else if (m_expression.equals(expression)) {
            return;
        }

        if (expression != null && !m_bExpressionAllowed) {
            throw new java.lang.IllegalArgumentException("Expression can not be set on a mapping that does not allow expressions");
        }
        if (isUndoSupported()) {
            undoableEditHappened(new SetExpressionUndoable(m_expression, expression));
        }
        // The replaced expression is queued for deletion. The new one is taken off that queue, so
        // undo can set the old expression back without it being deleted.
        if (m_expression != null) {
            addToDeletedObjects(m_expression);
            m_expression.removeNotifyListener(this);
        }
        if (expression != null) {
            removeFromDeletedObjects(expression);
            expression.addNotifyListener(this);
        }
        m_expression = expression;
        fireModelChangedEvent("Mapping:ExpressionChanged", expression);
        // update the type
        if (isAutoType()) {
            updateType();
        }
    }

    /**
     * Returns this mapping's expression.
     *
     * @return This mapping's expression.
     */
    @Override
    public IExpression getExpression() {
        return m_expression;
    }

    /**
     * Creates a new ITextExpression that is associated with this mapping. Presentation helper method, suitable to
     * associate with action events.
     */
    @Override
    public IExpression createNewExpression() {
        return getModel().getObjectFactory().createNewTextExpression(getID());
    }

    /**
     * Sets whether to allow expressions on this mapping.
     *
     * @param bAllowed true if this mapping allows an expression, else false.
     */
    @Override
    public void setExpressionAllowed(boolean bAllowed) {
        m_bExpressionAllowed = bAllowed;
    }

    /**
     * Returns whether to allow expressions on this mapping.
     *
     * @return true if this mapping allows an expression, else false.
     */
    @Override
    public boolean isExpressionAllowed() {
        return m_bExpressionAllowed;
    }

    /**
     * Tests for completeness.
     *
     * @see com.ralnoro.etl.models.IObject#isComplete()
     */
    @Override
    public boolean isComplete() {
        if ("ONETOONE".equals(m_sType)) {
            return isSourceAndTargetComplete();
        } else if ("DERIVED".equals(m_sType)) {
            // DERIVED needs exactly 1 target, plus either a complete expression or, without one,
            // exactly 1 source.
            return (m_lTargets.size() == 1) &&
                    (((m_expression == null) && isSourceAndTargetComplete()) ||
                            ((m_expression != null) && m_expression.isComplete()));
        } else // must be a special mapping
        {
            // Special mapping types are judged only by their expression; source and target counts
            // are not checked.
            return (m_expression == null) || m_expression.isComplete();
        }
    }

    @Override
    public List getReasonsIncomplete() {
        List lReasons = super.getReasonsIncomplete();

        // target count
        if (m_lTargets.size() == 0 && isOrdinary()) {
            lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.MissingTarget.txt"));
        }
        if ("ONETOONE".equals(m_sType)) {
            if (m_lTargets.size() > 1) {
                lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.TooManyTargets.txt"));
            }
            if (m_lSources.size() == 0) {
                lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.OneToOne.MissingSource.txt"));
            }
            if (m_lSources.size() > 1) {
                lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.OneToOne.TooManySources.txt"));
            }
        } else if ("DERIVED".equals(m_sType)) {
            // we want at most one target here
            if (m_lTargets.size() > 1) {
                lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.TooManyTargets.txt"));
            }
            // without an expression, we need exactly one source and one target
            if (m_expression == null) {
                if (!isSourceAndTargetComplete()) {
                    lReasons.add(RB.getStringResource("BaseMapping.ReasonIncomplete.Derived.NoExpression.txt"));
                }
            } else {
                // we've got an expression, let's get incomplete reasons
                lReasons.addAll(m_expression.getReasonsIncomplete());
            }
        }
        return lReasons;
    }

    public String getWarning() {
        // For ONETOONE, a type mismatch takes precedence over a length problem. The length warning
        // appears only when the source length exceeds the target length, e.g. 20 into 8.
        if ("ONETOONE".equals(m_sType)) {
            if (m_lSources.size() == 1 && m_lTargets.size() == 1) {
                IColumn colSource = (IColumn) m_lSources.get(0);
                IColumn colTarget = (IColumn) m_lTargets.get(0);
                if (colSource.getType() != colTarget.getType()) {
                    return MessageFormat.format(
                            RB.getStringResource("BaseMapping.Warning.OneToOne.TypeMismatch.txt"),
                            colSource.getName(), colTarget.getName());
                } else if (colSource.getLength() > colTarget.getLength()) {
                    return MessageFormat.format(
                            RB.getStringResource("BaseMapping.Warning.OneToOne.TargetTooShort.txt"),
                            colSource.getName(), colTarget.getName());
                }
            }
        } else if ("DERIVED".equals(m_sType)) { // DERIVED
            // first, lets look for things that would potentially prevent
            // the warnings from functioning.

            if (m_expression == null) {
                if (m_lSources.size() == 1 && m_lTargets.size() == 1) {
                    IColumn colSource = (IColumn) m_lSources.get(0);
                    IColumn colTarget = (IColumn) m_lTargets.get(0);
                    if (colSource.getType() != colTarget.getType()) {
                        return MessageFormat.format(
                                RB.getStringResource("BaseMapping.Warning.Derived.TypeMismatch.txt"),
                                colSource.getName(), colTarget.getName());
                    } else if (colSource.getLength() > colTarget.getLength()) {
                        return MessageFormat.format(
                                RB.getStringResource("BaseMapping.Warning.Derived.TargetTooShort.txt"),
                                colSource.getName(), colTarget.getName());
                    }
                }
                return RB.getStringResource("BaseMapping.Warning.Derived.NoExpression.txt");
            } else {
                // Only a single warning is returned. Incomplete reasons from the expression come
                // first, then the expression's own warnings, then a check of which columns are
                // referenced.
                if (!m_expression.isComplete()) {
                    List lReasonsInc = m_expression.getReasonsIncomplete();
                    if (!lReasonsInc.isEmpty()) {
                        // the first incomplete reason serves as the warning
                        return (String) lReasonsInc.get(0);
                    }
                }
                // get warnings from the expression
                List warnings = m_expression.getWarnings();
                if (!warnings.isEmpty()) {
                    return (String) warnings.get(0);
                }
                // Only IColumn objects among the expression's sources take part in this
                // comparison.
                IObject[] aExpressionColumns = m_expression.getSources();
                List lExpressionColumns = new ArrayList(aExpressionColumns.length);
                for (int iExpressionColumn = 0; iExpressionColumn < aExpressionColumns.length; iExpressionColumn++) {
                    if (aExpressionColumns[iExpressionColumn] instanceof IColumn) {
                        lExpressionColumns.add(aExpressionColumns[iExpressionColumn]);
                    }
                }
                IColumn[] aMappingColumns = getSources();
                // The two lists are matched as multisets. Each mapping source consumes one
                // matching occurrence. For example, with sources {A, B} and expression columns
                // {A}, B is unmatched. With sources {A} and expression columns {A, A}, one A is
                // left over. Both cases give the mismatch warning.
                for (int iMappingColumn = 0; iMappingColumn < aMappingColumns.length; iMappingColumn++) {
                    if (!lExpressionColumns.contains(aMappingColumns[iMappingColumn])) {
                        return RB.getStringResource("BaseMapping.Warning.Derived.ExpressionColumnsMismatch.txt");
                    } else {
                        // remove the column from the list of expression
                        // columns, such that we know at the end what columns
                        // got left unmatched
                        lExpressionColumns.remove(aMappingColumns[iMappingColumn]);
                    }
                }
                // what columns got left unmatched?
                if (!lExpressionColumns.isEmpty()) {
                    return RB.getStringResource("BaseMapping.Warning.Derived.ExpressionColumnsMismatch.txt");
                }
            }
        }
        return null;
    }

    /**
     * Cascades to the expression.
     *
     * @see com.ralnoro.etl.models.IObject#hasWarnings()
     */
    @Override
    public boolean hasWarnings() {
        if (super.hasWarnings()) {
            return true;
        }
        String warning = getWarning();
        // An empty warning string counts as no warning, both here and in getWarnings.
        return warning != null && warning.length() > 0;
    }

    /**
     * Cascades to the expression.
     *
     * @see com.ralnoro.etl.models.IObject#getWarnings()
     */
    @Override
    public List getWarnings() {
        List warnings = super.getWarnings();
        String warning = getWarning();
        if (warning != null && warning.length() > 0) {
            warnings.add(warning);
        }
        return warnings;
    }

    @Override
    public boolean isDead() {
        // Special mappings are never dead. Ordinary ones are dead with no targets, or with no
        // sources and no expression.
        if (isOrdinary()) {
            if (getTargetCount() == 0) {
                return true;
            }
            // dead - if no sources and no expressions
            if ((getSourceCount() == 0) && (getExpression() == null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cascades the test to the expression.
     *
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#isChanged()
     */
    @Override
    public boolean isChanged() {
        // Cascading to the expression means saveToOMR also runs when only the expression changed.
        if (super.isChanged()) {
            return true;
        }
        if (m_expression != null) {
            return m_expression.isChanged();
        }
        return false;
    }

    // ---------- Persistence support ----------

    @Override
    public void saveXMLToStream(OutputStream strm) throws IOException {
    }

    @Override
    public void loadXMLFromStream(InputStream strm) throws IOException {
    }

    /**
     * Saves the state of this object to the repository.
     */
    @Override
    public void saveToOMR(OMRAdapter omr)
            throws MdException, RemoteException {
        // Nothing is written for an unchanged mapping, expression included.
        if (!isChanged()) {
            return;
        }
        super.saveToOMR(omr);
        FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(this);
        mdoFM.setTransformRole(getType());
        // Save sources/targets
        saveSourcesToOMR(omr, mdoFM);
        saveTargetsToOMR(omr, mdoFM);
        if (m_expression != null) {
            // An expression whose type is DERIVED must be an ITextExpression here, or the cast
            // fails.
            if ("DERIVED".equalsIgnoreCase(m_expression.getExpressionType())) {
                ((ITextExpression) m_expression).setExpressionAnchor(mdoFM);
                m_expression.saveToOMR(omr);
            } else {
                // The expression may have been previously saved to OMR, so we clear that up
                List lTransTargets = mdoFM.getTransformationTargets(false);
                // After clear and add, the only transformation target is the current expression.
                lTransTargets.clear();

                m_expression.saveToOMR(omr);
                lTransTargets.add(omr.acquireOMRObject(m_expression));
            }
        }
    }

    /**
     * Writes the source features back to the OMR
     */
    protected void saveSourcesToOMR(OMRAdapter omr, FeatureMap mdoFM)
            throws MdException, RemoteException {
        // The repository lists are cleared and rewritten, so their order matches m_lSources and
        // m_lTargets.
        List lSources = mdoFM.getFeatureSources(false);
        lSources.clear();
        for (int iSource = 0; iSource < m_lSources.size(); iSource++) {
            lSources.add(omr.acquireOMRObject((IColumn) m_lSources.get(iSource)));
        }
    }

    /**
     * Writes the target features back to the OMR
     */
    protected void saveTargetsToOMR(OMRAdapter omr, FeatureMap mdoFM)
            throws MdException, RemoteException {
        List lTargets = mdoFM.getFeatureTargets(false);
        lTargets.clear();
        for (int iTarget = 0; iTarget < m_lTargets.size(); iTarget++) {
            lTargets.add(omr.acquireOMRObject((IColumn) m_lTargets.get(iTarget)));
        }
    }

    /**
     * Loads the state of this object from the repository.
     */
    @Override
    public void loadFromOMR(OMRAdapter omr)
            throws MdException, RemoteException {
        super.loadFromOMR(omr);
        // the changed status after load is whatever was recorded while loading
        m_bChangedDuringLoad = false;

        FeatureMap mdoFM = (FeatureMap) omr.acquireOMRObject(this);
        // The type is loaded first, so the addSource and addTarget calls below see the loaded type
        // when autotype recomputes it.
        loadTypeFromOMR(mdoFM);
        m_lSources.clear();
        loadSourcesFromOMR(omr, mdoFM);
        m_lTargets.clear();
        loadTargetsFromOMR(omr, mdoFM);
        loadExpressionFromOMR(omr, mdoFM);

        // set the changed status, if there is a need for it
        setChanged(m_bChangedDuringLoad);
    }

    /**
     * Loads the type from OMR.
     */
    protected void loadTypeFromOMR(FeatureMap mdoFM)
            throws RemoteException {
        // this has to be done before sources and targets are loaded
        setTypeImpl(mdoFM.getTransformRole());
    }

    /**
     * Loads the sources from OMR into the sources list.
     */
    protected void loadSourcesFromOMR(OMRAdapter omr, FeatureMap mdoFM)
            throws RemoteException, MdException {
        List lSources = mdoFM.getFeatureSources();
        for (int iSource = 0; iSource < lSources.size(); iSource++) {
            addSource((IColumn) omr.acquireObject((Column) lSources.get(iSource)));
        }
    }

    /**
     * Loads the targets from OMR into the targets list.
     */
    protected void loadTargetsFromOMR(OMRAdapter omr, FeatureMap mdoFM)
            throws RemoteException, MdException {
        List lTargets = mdoFM.getFeatureTargets();
        for (int iTarget = 0; iTarget < lTargets.size(); iTarget++) {
            addTarget((IColumn) omr.acquireObject((Column) lTargets.get(iTarget)));
        }
    }

    protected void loadExpressionFromOMR(OMRAdapter omr, FeatureMap mdoFM)
            throws RemoteException, MdException {
        Text mdoExpression = mdoFM.getSourceCode();
        // Only source code stored as a TextStore becomes an expression; otherwise the mapping is
        // left without a new one.
        if ((mdoExpression != null) && mdoExpression.getCMetadataType().equalsIgnoreCase("TextStore")) {
            ITextExpression exp = getObjectFactory().createTextExpression(mdoExpression.getFQID());
            // The expression is set on the mapping before it is anchored and loaded, so this
            // mapping listens to it during the load.
            setExpression(exp);
            // link the expression to this mapping's metadata object before loading it
            exp.setExpressionAnchor(mdoFM);
            exp.loadFromOMR(omr);
        }
    }

    @Override
    public String getOMRType() {
        return "FeatureMap";
    }

    @Override
    public Map getOMRLoadTemplateMap() {
        Map map = super.getOMRLoadTemplateMap();
        // This expects the superclass map to already hold a list for FeatureMap; the TextStore
        // list is created if absent.
        List lAssociations = (List) map.get(getOMRType());
        lAssociations.add("FeatureSources");
        lAssociations.add("FeatureTargets");
        lAssociations.add("SourceCode");
        lAssociations.add("SubstitutionVariables");
        lAssociations = (List) map.get("TextStore");
        if (lAssociations == null) {
            lAssociations = new ArrayList();
            map.put("TextStore", lAssociations);
        }
        lAssociations.add("PropertySets");
        return map;
    }

    /**
     * Dumps information about this mapping to the specified stream.
     */
    @Override
    public void dump(PrintStream strm) {
        StringBuffer sb = new StringBuffer();
        sb.append(getID());
        sb.append(":");
        // Output looks like "id:1to1:a,b->c". With no sources, the character deleted below is the
        // ':' separator, giving "id:1to1->c".
        sb.append(("ONETOONE".equals(m_sType) ? "1to1" :
                ("DERIVED".equals(m_sType) ? "Derived" : m_sType)));
        sb.append(":");
        for (int iSource = 0; iSource < m_lSources.size(); iSource++) {
            IColumn source = (IColumn) m_lSources.get(iSource);
            sb.append(source + ",");
        }
        // Removes the trailing comma after the last source.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("->");
        for (int iTarget = 0; iTarget < m_lTargets.size(); iTarget++) {
            IColumn target = (IColumn) m_lTargets.get(iTarget);
            sb.append(target + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        strm.println(sb.toString());
    }
    // ---------- Undoable support ----------

    // Undoables follow the "command" pattern
    // for each helper method (i.e. setType()) the undoable variant
    // must be a separate class that knows how to invoke the helper
    // please note that the undoables know *all* the data they need
    // in order to perform their operation on undo() and redo()

    private class AddSourceUndoable extends AbstractUndoableEdit {
        private int m_iSource;
        private IColumn m_column;

        public AddSourceUndoable(int iSource, IColumn column) {
            m_iSource = iSource;
            m_column = column;
        }

        @Override
        public void undo() {
            super.undo();
            // Undo removes by column (first occurrence). Redo re-adds at the recorded index.
            BaseMapping.this.removeSource(m_column);
        }

        @Override
        public void redo() {
            super.redo();
            BaseMapping.this.addSource(m_iSource, m_column);
        }

        @Override
        public void die() {
            super.die();
            m_column = null;
        }
    }

    private class RemoveSourceUndoable extends AbstractUndoableEdit {
        private int m_iSource;
        private IColumn m_column;

        public RemoveSourceUndoable(int iSource, IColumn column) {
            m_iSource = iSource;
            m_column = column;
        }

        @Override
        public void undo() {
            super.undo();
            // Reinserts at the index the source had before removal.
            BaseMapping.this.addSource(m_iSource, m_column);
        }

        @Override
        public void redo() {
            super.redo();
            BaseMapping.this.removeSource(m_column);
        }

        @Override
        public void die() {
            super.die();
            m_column = null;
        }
    }

    private class AddTargetUndoable extends AbstractUndoableEdit {
        private int m_iTarget;
        private IColumn m_column;

        public AddTargetUndoable(int iTarget, IColumn column) {
            m_iTarget = iTarget;
            m_column = column;
        }

        @Override
        public void undo() {
            super.undo();
            BaseMapping.this.removeTarget(m_column);
        }

        @Override
        public void redo() {
            super.redo();
            BaseMapping.this.addTarget(m_iTarget, m_column);
        }

        @Override
        public void die() {
            super.die();
            m_column = null;
        }
    }

    private class RemoveTargetUndoable extends AbstractUndoableEdit {
        private int m_iTarget;
        private IColumn m_column;

        public RemoveTargetUndoable(int iTarget, IColumn column) {
            m_iTarget = iTarget;
            m_column = column;
        }

        @Override
        public void undo() {
            super.undo();
            // Reinserts at the index the target had before removal.
            BaseMapping.this.addTarget(m_iTarget, m_column);
        }

        @Override
        public void redo() {
            super.redo();
            BaseMapping.this.removeTarget(m_column);
        }

        @Override
        public void die() {
            super.die();
            m_column = null;
        }
    }

    private class SetTypeUndoable extends AbstractUndoableEdit {
        private String m_sOldType;
        private String m_sNewType;

        public SetTypeUndoable(String sOldType, String sNewType) {
            m_sOldType = sOldType;
            m_sNewType = sNewType;
        }

        @Override
        public void undo() {
            super.undo();
            BaseMapping.this.setTypeImpl(m_sOldType);
        }

        @Override
        public void redo() {
            super.redo();
            BaseMapping.this.setTypeImpl(m_sNewType);
        }
    }

    private class SetExpressionUndoable extends AbstractUndoableEdit {
        private IExpression m_oldExpression;
        private IExpression m_newExpression;

        public SetExpressionUndoable(IExpression oldExpression, IExpression newExpression) {
            m_oldExpression = oldExpression;
            m_newExpression = newExpression;
        }

        @Override
        public void undo() {
            super.undo();
            BaseMapping.this.setExpression(m_oldExpression);
        }

        @Override
        public void redo() {
            super.redo();
            BaseMapping.this.setExpression(m_newExpression);
        }
    }

    private class SetReplacingUndoable extends AbstractUndoableEdit {
        private boolean m_bSetOnUndo;

        public SetReplacingUndoable(boolean bSetOnUndo) {
            m_bSetOnUndo = bSetOnUndo;
        }

        @Override
        public void undo() {
            super.undo();
            // Writes the field directly, so the flag changes without recording another undo edit.
            BaseMapping.this.m_bReplacing = m_bSetOnUndo;
        }

        @Override
        public void redo() {
            super.redo();
            BaseMapping.this.m_bReplacing = !m_bSetOnUndo;
        }
    }

    /**
     * Tests whether this mapping needs to be generated for the given source table. Derived mappings always
     * need it; one-to-one mappings need it when the target column differs from the source column.
     *
     * @param quoting     boolean (true) to indicate quoting on
     * @param sourceTable ITable entity being mapped
     * @return boolean (true) to indicate mapping is needed
     */
    @Override
    public boolean isMappingNeeded(boolean quoting, ITable sourceTable) {
        // DERIVED mappings always need generation. ONETOONE mappings need it only when the given
        // table supplies one of the sources.
        if ("DERIVED".equals(getType())) {
            return true;
        }
        if ("ONETOONE".equals(getType())) {
            IColumn sourceColumn = findSourceTableColumnInMapping(sourceTable);
            if (sourceColumn != null) {
                // Assumes at least one target. Only the first target is compared.
                IColumn targetColumn = getTargets()[0];

                return isMappingRename(quoting, sourceTable) ||
                        targetColumn.getLength() != sourceColumn.getLength() ||
                        !("".equals(targetColumn.getFormat()) || targetColumn.equalsFormat(sourceColumn)) ||
                        !("".equals(targetColumn.getInformat()) || targetColumn.equalsInformat(sourceColumn)) ||
                        !("".equals(targetColumn.getDescription()) || targetColumn.equalsLabel(sourceColumn));

            }
        }
        return false;
    }


    /**
     * Returns the source table column contained within the mapping.
     *
     * @param sourceTable ITable to check against the mapping columns
     * @return IColumn for the sourceTable column defined in the mapping.
     * Otherwise, return null since the source table isn't used in the mapping
     */
    @Override
    public IColumn findSourceTableColumnInMapping(ITable sourceTable) {
        IColumn sourceColumn = null;
        IColumn[] sources = getSources();
        for (int i = 0; i < sources.length; i++) {
            // Tables are compared by identity, and the first matching source in list order wins.
            if (sources[i].getTable() == sourceTable) {
                sourceColumn = sources[i];
                break;
            }
        }
        return sourceColumn;
    }


    /**
     * Identify if the mapping is renaming the target column from the
     * source table column defined in a source to target mapping.
     *
     * @param quoting     boolean (true) to indicate quoting on
     * @param sourceTable ITable entity being mapped
     * @return boolean (true) to indicate mapping is just renaming the source table
     * column to a different name that is used for the target column
     */
    @Override
    public boolean isMappingRename(boolean quoting, ITable sourceTable) {
        boolean rename = false;

        // Identify if the mapping is a one to one column mapping where
        // the column itself is renamed or its length changes.

        if ("ONETOONE".equals(getType())) {
            IColumn sourceColumn = findSourceTableColumnInMapping(sourceTable);
            if (sourceColumn != null) {
                IColumn targetColumn = getTargets()[0];

                // Without quoting, names are compared in upper case, so "id" and "ID" are not a
                // rename. With quoting they are.
                String sName = quoting ? sourceColumn.getName() :
                        sourceColumn.getName().toUpperCase();
                String tName = quoting ? targetColumn.getName() :
                        targetColumn.getName().toUpperCase();
                // A length difference counts only when the target has a positive length. For
                // example, source 8 and target 0 is not a rename.
                rename = !sName.equals(tName) ||
                        (targetColumn.getLength() != sourceColumn.getLength() && targetColumn.getLength() > 0);
            }
        }
        return rename;
    }

}
