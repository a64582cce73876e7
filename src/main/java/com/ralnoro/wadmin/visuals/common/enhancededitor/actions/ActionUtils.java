/*
 * Binds five Ctrl key strokes on an editor pane to actions through the pane's focused input map
 * and its action map. The find/replace and go-to-line actions each keep their dialog in a field of
 * their own anonymous action, so each pane passed to addActions gets its own dialogs, made on the
 * first key press and reused after that. Undo and redo reach the EnhancedDocument's undo manager
 * and do nothing for other documents. Completion installs one CompletionComponent per pane and
 * opens it just under the caret.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.actions;

import com.ralnoro.wadmin.visuals.common.enhancededitor.actions.gui.EnhancedEditorDialog;
import com.ralnoro.wadmin.visuals.common.enhancededitor.actions.gui.FindReplaceDialog;
import com.ralnoro.wadmin.visuals.common.enhancededitor.actions.gui.GotoLineDialog;
import com.ralnoro.wadmin.visuals.common.enhancededitor.component.CompletionComponent;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedEditorPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoManager;

/**
 * The editor's keys: Ctrl+F find and replace, Ctrl+L go to line, Ctrl+Z undo, Ctrl+Y redo and
 * Ctrl+Space completion. Each pane gets its own dialogs, made on first use.
 */
public class ActionUtils {
	public static final String FIND_REPLACE = "enhanced-find-replace";
	public static final String GOTO_LINE = "enhanced-goto-line";
	public static final String UNDO = "enhanced-undo";
	public static final String REDO = "enhanced-redo";
	public static final String COMPLETION = "enhanced-completion";

	/**
	 * Each call makes fresh actions and stores them under the same names. A second call on a pane
	 * therefore replaces its actions and drops any dialogs they held.
	 */
	public static void addActions(final EnhancedEditorPane pane) {
		bind(pane, KeyEvent.VK_F, FIND_REPLACE, new AbstractAction() {
			private FindReplaceDialog dlg;

			public void actionPerformed(ActionEvent e) {
				if (dlg == null) {
					dlg = new FindReplaceDialog();
				}
				show(dlg, pane);
			}
		});
		bind(pane, KeyEvent.VK_L, GOTO_LINE, new AbstractAction() {
			private GotoLineDialog dlg;

			public void actionPerformed(ActionEvent e) {
				if (dlg == null) {
					dlg = new GotoLineDialog();
				}
				show(dlg, pane);
			}
		});
		bind(pane, KeyEvent.VK_Z, UNDO, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				UndoManager um = undoManager(pane);
				// canUndo is checked first because UndoManager.undo throws CannotUndoException
				// when nothing is left to undo; redo below does the same with canRedo.
				if (um != null && um.canUndo()) {
					um.undo();
				}
			}
		});
		bind(pane, KeyEvent.VK_Y, REDO, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				UndoManager um = undoManager(pane);
				if (um != null && um.canRedo()) {
					um.redo();
				}
			}
		});
		bind(pane, KeyEvent.VK_SPACE, COMPLETION, new AbstractAction() {
			private CompletionComponent completion;

			public void actionPerformed(ActionEvent e) {
				if (!(pane.getDocument() instanceof EnhancedDocument)) {
					return;
				}
				// The popup is made and installed on the pane only on the first Ctrl+Space, then
				// reused for later presses.
				if (completion == null) {
					completion = new CompletionComponent();
					completion.install(pane);
				}
				try {
					int pos = pane.getCaretPosition();
					Rectangle r = pane.modelToView(pos);
					// The bottom-left corner of the caret's rectangle, so the list opens just
					// under the current line. It is converted to screen coordinates because the
					// popup is placed on the screen.
					Point p = new Point(r.x, r.y + r.height);
					SwingUtilities.convertPointToScreen(p, pane);
					completion.show(p, pos);
				} catch (BadLocationException ex) {
					// caret outside the text: no completion
				}
			}
		});
	}

	private static void bind(JComponent c, int key, String name, AbstractAction action) {
		c.getInputMap().put(KeyStroke.getKeyStroke(key, InputEvent.CTRL_MASK), name);
		c.getActionMap().put(name, action);
	}

	private static void show(EnhancedEditorDialog dlg, EnhancedEditorPane pane) {
		// A dialog is not displayable before its first pack or after it is disposed. Only then are
		// the pane, size and position set, so a dialog that was only hidden reopens where the user
		// left it.
		if (!dlg.isDisplayable()) {
			dlg.setEditorPane(pane);
			dlg.pack();
			dlg.setLocationRelativeTo(pane);
		}
		dlg.setVisible(true);
	}

	private static UndoManager undoManager(EnhancedEditorPane pane) {
		return pane.getDocument() instanceof EnhancedDocument ? ((EnhancedDocument) pane.getDocument()).getUndoManager() : null;
	}
}
