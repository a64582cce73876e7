package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Undo manager of an enhanced document. Undoing an edit makes the document fire its change again;
 * edits arriving while an undo or redo runs are not kept.
 */
public class EnhancedEditorUndoManager extends UndoManager {
	private boolean busy;

	@Override
	public synchronized boolean addEdit(UndoableEdit anEdit) {
		return !busy && super.addEdit(anEdit);
	}

	@Override
	public synchronized void undo() throws CannotUndoException {
		busy = true;
		try {
			super.undo();
		} finally {
			busy = false;
		}
	}

	@Override
	public synchronized void redo() throws CannotRedoException {
		busy = true;
		try {
			super.redo();
		} finally {
			busy = false;
		}
	}
}
