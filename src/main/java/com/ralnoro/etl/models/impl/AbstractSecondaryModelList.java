package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The list of the secondary side of a two-way relation (the transforms that read or write a data
 * object): adding an object calls addTo, which records the relation on the primary side too;
 * removing it calls removeFrom. An object already in the list is not added twice. Each change is
 * an undoable edit of the primary's model; undo and redo change only this list, as the primary's
 * own list undoes its side.
 */
public abstract class AbstractSecondaryModelList extends ArrayList
{
    public AbstractSecondaryModelList()
    {
        super();
    }

    /** Records the relation on the primary object. */
    protected abstract void addTo(Object primary);

    /** Removes the relation from the primary object. */
    protected abstract void removeFrom(Object primary);

    private static IModel modelOf(Object primary)
    {
        return primary instanceof IPersistableObject ? ((IPersistableObject) primary).getModel() : null;
    }

    public boolean add(Object primary)
    {
        if (contains(primary))
        {
            return false;
        }
        IModel model = modelOf(primary);
        if (model != null)
        {
            model.startCompoundUndoable();
        }
        try
        {
            super.add(primary);
            if (model != null && model.isUndoSupported())
            {
                model.undoableEditHappened(new ChangeUndoable(size() - 1, primary, true));
            }
            addTo(primary);
        }
        finally
        {
            if (model != null)
            {
                model.endCompoundUndoable();
            }
        }
        return true;
    }

    public boolean remove(Object primary)
    {
        int index = indexOf(primary);
        if (index < 0)
        {
            return false;
        }
        IModel model = modelOf(primary);
        if (model != null)
        {
            model.startCompoundUndoable();
        }
        try
        {
            super.remove(index);
            if (model != null && model.isUndoSupported())
            {
                model.undoableEditHappened(new ChangeUndoable(index, primary, false));
            }
            removeFrom(primary);
        }
        finally
        {
            if (model != null)
            {
                model.endCompoundUndoable();
            }
        }
        return true;
    }

    private void rawAdd(int index, Object primary)
    {
        super.add(Math.min(index, size()), primary);
    }

    private void rawRemove(Object primary)
    {
        int index = indexOf(primary);
        if (index >= 0)
        {
            super.remove(index);
        }
    }

    /** Undoes or redoes an add or a remove of this list only. */
    private class ChangeUndoable extends AbstractUndoableEdit
    {
        private int m_index;
        private Object m_primary;
        private boolean m_bAdd;

        ChangeUndoable(int index, Object primary, boolean bAdd)
        {
            m_index = index;
            m_primary = primary;
            m_bAdd = bAdd;
        }

        public void undo()
        {
            super.undo();
            if (m_bAdd)
            {
                rawRemove(m_primary);
            }
            else
            {
                rawAdd(m_index, m_primary);
            }
        }

        public void redo()
        {
            super.redo();
            if (m_bAdd)
            {
                rawAdd(m_index, m_primary);
            }
            else
            {
                rawRemove(m_primary);
            }
        }
    }
}
