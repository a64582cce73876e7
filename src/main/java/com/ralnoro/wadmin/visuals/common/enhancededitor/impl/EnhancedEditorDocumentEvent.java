package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import javax.swing.event.DocumentEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/** One edit of an enhanced document, kept by its undo manager; undo and redo go to the document's own edit. */
public class EnhancedEditorDocumentEvent extends AbstractUndoableEdit {
	private UndoableEdit edit;

	public EnhancedEditorDocumentEvent(DocumentEvent e) {
		edit = (UndoableEdit) e;
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		edit.undo();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		edit.redo();
	}

	@Override
	public String getPresentationName() {
		return edit.getPresentationName();
	}
}
