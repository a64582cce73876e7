package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.actions.ActionUtils;
import com.ralnoro.wadmin.visuals.common.enhancededitor.component.RowHeaderPanel;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.Element;

@SuppressWarnings("serial")
public class EnhancedEditorPane extends JEditorPane {

	private FindHelper findHelper;
	private RowHeaderPanel rowHeaderPanel;

	public EnhancedEditorPane() {
		ActionUtils.addActions(this);
		setFont(new Font("Courier New", Font.PLAIN, 12));
		findHelper = new FindHelper(this);
	}

	/**
	 * Must run before setLineNumberVisible, which uses the panel created here.
	 */
	public void pack() {
		rowHeaderPanel = new RowHeaderPanel();
		rowHeaderPanel.install(this);
	}

	public FindHelper getFindHelper() {
		return findHelper;
	}

	/**
	 * Select the line specified</br> if line index < 0 then select the first line</br> if line index is out off the
	 * document, then select the end line of the document.
	 * 
	 * @param lineIndex
	 */
	public void gotoLine(int lineIndex) {
		Document doc = getDocument();
		// Clamp the top first and then the bottom, so the index ends up in 0..lineCount-1. In a
		// 10-line document, 50 becomes 9 and -3 becomes 0.
		lineIndex = Math.min(lineIndex, EditorUtils.getLineCount(this) - 1);
		lineIndex = Math.max(0, lineIndex);
		Element ele = doc.getDefaultRootElement().getElement(lineIndex);
		// select current line
		setSelectionStart(ele.getStartOffset());
		// The end offset includes the line break, so subtracting one leaves it out of the
		// selection.
		setSelectionEnd(ele.getEndOffset() - 1);
	}

	public void setLineNumberVisible(boolean isVisable) {
		rowHeaderPanel.setLineNumberVisible(isVisable);
	}
}
