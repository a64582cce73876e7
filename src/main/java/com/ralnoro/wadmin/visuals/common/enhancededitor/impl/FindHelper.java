package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Finds and replaces text in an editor pane, from the caret, forward or backward. */
public class FindHelper {
	private EnhancedEditorPane pane;
	private String findString = "";
	private String replaceString = "";
	private boolean caseSensitive;
	private boolean forward = true;
	private boolean wholeWord;

	public FindHelper(EnhancedEditorPane pane) {
		this.pane = pane;
	}

	public void setFindString(String s) {
		findString = s;
	}

	public void setReplaceString(String s) {
		replaceString = s;
	}

	public void setCaseSensitive(boolean b) {
		caseSensitive = b;
	}

	public void setForward(boolean b) {
		forward = b;
	}

	public void setWholeWord(boolean b) {
		wholeWord = b;
	}

	/** Selects the next match after (or before) the selection; false when there is none. */
	public boolean findNext() {
		int from = forward ? pane.getSelectionEnd() : pane.getSelectionStart() - 1;
		int at = find(getText(), from);
		if (at < 0) {
			return false;
		}
		pane.select(at, at + findString.length());
		return true;
	}

	/** Replaces the selection if it is a match, then finds the next; false when nothing was replaced or found. */
	public boolean replace() {
		String sel = pane.getSelectedText();
		if (sel != null && matches(sel)) {
			pane.replaceSelection(replaceString);
			if (!forward) {
				pane.setCaretPosition(pane.getCaretPosition() - replaceString.length());
			}
			findNext();
			return true;
		}
		return findNext();
	}

	/** Replaces every match in the document; returns how many. */
	public int replaceAll() {
		int n = 0;
		boolean fwd = forward;
		forward = true;
		pane.setCaretPosition(0);
		while (findNext()) {
			pane.replaceSelection(replaceString);
			n++;
		}
		forward = fwd;
		return n;
	}

	private boolean matches(String s) {
		return caseSensitive ? s.equals(findString) : s.equalsIgnoreCase(findString);
	}

	private String getText() {
		Document doc = pane.getDocument();
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	private int find(String text, int from) {
		if (findString.length() == 0) {
			return -1;
		}
		String t = caseSensitive ? text : text.toLowerCase();
		String f = caseSensitive ? findString : findString.toLowerCase();
		int at = forward ? t.indexOf(f, from) : t.lastIndexOf(f, from);
		while (at >= 0 && wholeWord && !isWord(text, at, f.length())) {
			at = forward ? t.indexOf(f, at + 1) : t.lastIndexOf(f, at - 1);
		}
		return at;
	}

	private static boolean isWord(String text, int at, int len) {
		return (at == 0 || !Character.isLetterOrDigit(text.charAt(at - 1)) && text.charAt(at - 1) != '_')
				&& (at + len >= text.length() || !Character.isLetterOrDigit(text.charAt(at + len)) && text.charAt(at + len) != '_');
	}
}
