package com.ralnoro.workspace;

import javax.swing.undo.UndoManager;

/**
 * The undo manager of a panel or property dialog: the edits made in its fields, undone and
 * redone in order.
 */
public class WAUndoManager extends UndoManager
{
}
