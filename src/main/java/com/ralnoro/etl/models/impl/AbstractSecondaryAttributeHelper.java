package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IObject;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Keeps the attribute of a secondary object that names its primary (a column's table, a key's
 * table): setting it removes the object from the old primary (removeFrom) and adds it to the new
 * one (addTo). The value is set first, and the calls back from the primaries' lists while this
 * happens are ignored.
 */
public abstract class AbstractSecondaryAttributeHelper
{
    private AbstractPersistableObject m_owner;
    private IObject m_primary;
    private boolean m_bSetting;

    public AbstractSecondaryAttributeHelper(AbstractPersistableObject owner)
    {
        m_owner = owner;
    }

    /** Adds the owner to the primary's list. */
    protected abstract void addTo(IObject primary);

    /** Removes the owner from the primary's list. */
    protected abstract void removeFrom(IObject primary);

    public IObject get()
    {
        return m_primary;
    }

    public void set(IObject primary)
    {
        // While the lists are updated, their hooks set the attribute again (to null when the
        // owner leaves the old primary); those calls must not undo the value being set.
        if (primary == m_primary || m_bSetting)
        {
            return;
        }
        IObject old = m_primary;
        m_bSetting = true;
        m_owner.startCompoundUndoable();
        try
        {
            m_primary = primary;
            if (m_owner.isUndoSupported())
            {
                m_owner.undoableEditHappened(new SetUndoable(old, primary));
            }
            if (old != null)
            {
                removeFrom(old);
            }
            if (primary != null)
            {
                addTo(primary);
            }
            m_owner.fireModelChangedEvent("Object:PrimaryChanged", primary, old);
        }
        finally
        {
            m_bSetting = false;
            m_owner.endCompoundUndoable();
        }
    }

    /** Restores the value only: the primary lists undo their own changes. */
    private class SetUndoable extends AbstractUndoableEdit
    {
        private IObject m_old;
        private IObject m_new;

        SetUndoable(IObject old, IObject newPrimary)
        {
            m_old = old;
            m_new = newPrimary;
        }

        public void undo()
        {
            super.undo();
            m_primary = m_old;
        }

        public void redo()
        {
            super.redo();
            m_primary = m_new;
        }
    }
}
