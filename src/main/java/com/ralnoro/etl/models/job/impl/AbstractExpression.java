/*
 * Keeps one flag of an expression, whether it is written in SQL syntax, and makes each real change
 * to it fire a model change event and, when undo is supported, record an edit. The edit's undo and
 * redo call the same setter, so restoring a value goes through the same event path.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.job.IExpression;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base of the expressions (text expressions, operands, case statements): it keeps whether the
 * expression is written in SQL syntax (where it goes into a query) or in DATA step syntax.
 */
public abstract class AbstractExpression extends AbstractPersistableObject implements IExpression
{
    private boolean m_bUseSQLSyntax;

    public AbstractExpression(String sID, IModel model)
    {
        super(sID, model);
    }

    public boolean isUseSQLSyntax()
    {
        return m_bUseSQLSyntax;
    }

    public void setUseSQLSyntax(boolean bUseSQLSyntax)
    {
        // An unchanged value returns early, so no event is fired and no edit is recorded for a
        // no-op.
        if (bUseSQLSyntax == m_bUseSQLSyntax)
        {
            return;
        }
        m_bUseSQLSyntax = bUseSQLSyntax;
        fireModelChangedEvent("Expression:UseSQLSyntaxChanged", Boolean.valueOf(bUseSQLSyntax));
        if (isUndoSupported())
        {
            // The value did change, so the old one is the opposite of the new: setting true
            // records old false and new true.
            undoableEditHappened(new SetUseSQLSyntaxUndoable(!bUseSQLSyntax, bUseSQLSyntax));
        }
    }

    private class SetUseSQLSyntaxUndoable extends AbstractUndoableEdit
    {
        private boolean m_bOld;
        private boolean m_bNew;

        SetUseSQLSyntaxUndoable(boolean bOld, boolean bNew)
        {
            m_bOld = bOld;
            m_bNew = bNew;
        }

        public void undo()
        {
            super.undo();
            // Undo and redo go back through the setter, so listeners hear the restored value as an
            // ordinary change event.
            setUseSQLSyntax(m_bOld);
        }

        public void redo()
        {
            super.redo();
            setUseSQLSyntax(m_bNew);
        }
    }
}
