/*
 * Draws the 1-based number of every line that is not hidden by a collapsed section, right-aligned
 * in the column. Each number goes at the row the sections info gives for its line. The numbers
 * stay those of the document, while the rows of folded lines close up.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** Row header column with the (1-based) number of each shown line. */
public class LineNumberPanel extends RowHeaderComponent {
	public LineNumberPanel() {
		setForeground(Color.GRAY);
	}

	@Override
	protected void setPreferredWidth() {
		if (editor == null) {
			return;
		}
		FontMetrics fm = getFontMetrics(editor.getFont());
		int digits = String.valueOf(editor.getDocument().getDefaultRootElement().getElementCount()).length();
		// Leaves room for at least two digits plus 8 pixels. For example, 150 lines give 3 digits,
		// and with a 7-pixel '0' the width is 29.
		setPreferredSize(new Dimension(fm.charWidth('0') * Math.max(2, digits) + 8, editor.getPreferredSize().height));
		revalidate();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (editor == null) {
			return;
		}
		g.setFont(editor.getFont());
		FontMetrics fm = g.getFontMetrics();
		int h = fm.getHeight();
		int top = editor.getInsets().top;
		int lines = editor.getDocument().getDefaultRootElement().getElementCount();
		g.setColor(getForeground());
		for (int line = 0; line < lines; line++) {
			if (sectionsInfo != null && sectionsInfo.isLineInCollpase(line)) {
				continue;
			}
			int row = sectionsInfo == null ? line : sectionsInfo.getViewLineNumber(line);
			String s = String.valueOf(line + 1);
			// The right edge sits 4 pixels in. The baseline is the row's top plus the font ascent,
			// matching the editor's own rows.
			g.drawString(s, getWidth() - 4 - fm.stringWidth(s), top + row * h + fm.getAscent());
		}
	}
}
