/*
 * Models one sort key of a result set: a column reference plus a direction string that starts as
 * "ascending". Both setters return early when nothing changes, record an undoable edit holding the
 * old and new value if the model supports undo, assign the field, then fire a model-changed event
 * naming what changed. The inner edit classes undo or redo by calling those same setters on the
 * enclosing instance, so reverting goes through the same checks and events.
 */
package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.impl.BaseObject;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Represents a data column used to sort a result set.
 * @see ISortColumn
 */
public class BaseSortColumn extends BaseObject implements ISortColumn {
    //////////////////////////
    // Instance attributes  //
    //////////////////////////
    private IColumn  m_column;
    /**
     * Only "ascending" or "descending", in any letter case, gets stored here; setDirection ignores
     * any other value.
     */
    private String m_sDirection  = "ascending";

    //////////////////////////
    // Instance Methods     //
    //////////////////////////

    /**
     *  Constructor for BaseSortColumn objects.
     */
    public BaseSortColumn(String sID, IModel model) {
        super(sID, model);
    }

    /**
     *  Constructor for BaseSortColumn objects.
     *
     * @param  column  the default Column
     */
    public BaseSortColumn(String sID, IModel model, IColumn column) {
        this(sID, model);
        // Assigned directly, so building with a column records no undo edit and fires no event.
        m_column = column;
    }

    /**
     * {@inheritDoc}
     */
    public void setColumn(IColumn column) {
        // Identity comparison, as in containsColumn; setting the same instance again does nothing
        // and fires no event.
        if (m_column == column) {
            return;
        }

        // The edit is recorded before the field changes so it captures the value being replaced.
        if (isUndoSupported()) {
            undoableEditHappened(new SetColumnUndoable(m_column, column));
        }

        m_column = column;
        fireModelChangedEvent("SortingColumn:ColumnChanged", null);
    }

    /**
     * {@inheritDoc}
     */
    public IColumn getColumn() {
        return m_column;
    }

    /**
     * {@inheritDoc}
     */
    public boolean containsColumn(IColumn column) {
        return m_column == column;
    }

    /**
     * {@inheritDoc}
     */
    public void setDirection(String sDirection) {
        // This check is case-sensitive. With "ascending" stored, setDirection("ASCENDING") does
        // not return here, passes the case-insensitive check below, and is stored as "ASCENDING"
        // with an event fired. A null argument gets past this line and throws NullPointerException
        // at the next check.
        if (m_sDirection.equals(sDirection)) {
            return;
        }

        if (!(sDirection.equalsIgnoreCase("ascending") || sDirection.equalsIgnoreCase("descending"))) {
            ModelLogger.getDefaultLogger().warn("Attempt to set invalid sort order so ignoring for column" +
                                                " Name: " + getName() + " sDirection specified: " + sDirection);
            return;
        }

        if (isUndoSupported()) {
            undoableEditHappened(new SetDirectionUndoable(m_sDirection, sDirection));
        }

        m_sDirection = sDirection;
        fireModelChangedEvent("SortingColumn:DirectionChanged", null);
    }

    /**
     * {@inheritDoc}
     */
    public String getDirection() {
        return m_sDirection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        m_column = null;
    }

    ////////////////////
    // UndoableEdits  //
    ////////////////////
    private class SetDirectionUndoable extends AbstractUndoableEdit {
        private String m_oldDirection;
        private String m_newDirection;

        public SetDirectionUndoable(String oldDirection, String newDirection) {
            m_oldDirection = oldDirection;
            m_newDirection = newDirection;
        }

        @Override
        public void undo() {
            // The base call throws CannotUndoException unless the edit can currently be undone,
            // and marks it undone, before the old direction is reapplied.
            super.undo();
            BaseSortColumn.this.setDirection(m_oldDirection);
        }

        @Override
        public void redo() {
            super.redo();
            BaseSortColumn.this.setDirection(m_newDirection);
        }
    }

    private class SetColumnUndoable extends AbstractUndoableEdit {
        private IColumn m_oldColumn;
        private IColumn m_newColumn;

        public SetColumnUndoable(IColumn oldColumn, IColumn newColumn) {
            m_oldColumn = oldColumn;
            m_newColumn = newColumn;
        }

        @Override
        public void undo() {
            super.undo();
            // Reapplying through setColumn fires the usual column-changed event for listeners.
            BaseSortColumn.this.setColumn(m_oldColumn);
        }

        @Override
        public void redo() {
            super.redo();
            BaseSortColumn.this.setColumn(m_newColumn);
        }
    }
}
