package com.ralnoro.wadmin.visuals.common;

import javax.swing.undo.AbstractUndoableEdit;

import com.ralnoro.etl.models.IModel;

/** Helpers of the screens over models. */
public class ModelUIUtilities
{
    /**
     * The edit recorded after a change that was written to the repository at once (a data
     * object's properties): it cannot be undone, so undo stops there and does not take back
     * edits made before it.
     */
    public static class UnableToUndoUndoable extends AbstractUndoableEdit
    {
        private final IModel m_model;

        public UnableToUndoUndoable(IModel model)
        {
            m_model = model;
        }

        public IModel getModel()
        {
            return m_model;
        }

        public boolean canUndo()
        {
            return false;
        }

        public boolean canRedo()
        {
            return false;
        }
    }
}
