package com.ralnoro.wadmin.visuals.common;

import com.ralnoro.workspace.WsUndoManager;

/**
 * The undo manager of a model's edits while a dialog edits the model: it keeps every edit of the
 * session (no limit), so that on OK they can go to the model's own manager as one edit, or all
 * be undone on Cancel.
 */
public class ModelUndoManager extends WsUndoManager
{
    public ModelUndoManager()
    {
        setLimit(Integer.MAX_VALUE);
    }
}
