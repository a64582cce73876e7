package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** Line arithmetic on a document (lines count from 0). */
public class EditorUtils {
	public static int getLineCount(JTextComponent editor) {
		return editor.getDocument().getDefaultRootElement().getElementCount();
	}

	public static int getLineIndex(Document doc, int offset) {
		return doc.getDefaultRootElement().getElementIndex(offset);
	}

	/** The offset of the line's last character before its line break. */
	public static int getEndOffsetOfLine(Document doc, int lineIndex) {
		Element root = doc.getDefaultRootElement();
		Element line = root.getElement(Math.max(0, Math.min(lineIndex, root.getElementCount() - 1)));
		return line.getEndOffset() - 1;
	}
}
