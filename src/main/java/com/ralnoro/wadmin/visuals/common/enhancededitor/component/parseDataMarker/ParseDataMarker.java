package com.ralnoro.wadmin.visuals.common.enhancededitor.component.parseDataMarker;

import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;
import com.ralnoro.wadmin.visuals.common.enhancededitor.component.MarkerButton;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

/** Marker of an error or warning on its line: a coloured dot; the tip names the line and the text found. */
public class ParseDataMarker extends MarkerButton {
	public ParseDataMarker(EnhancedDocument doc, ParseData info, final Color color) {
		lineIndex = info.getLine();
		setIcon(new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(color);
				g.fillOval(x, y, 8, 8);
			}

			public int getIconWidth() {
				return 8;
			}

			public int getIconHeight() {
				return 8;
			}
		});
		String text = "";
		try {
			int end = doc.getDefaultRootElement().getElement(lineIndex).getEndOffset() - 1;
			text = doc.getText(info.getTokenStartIndex(), Math.max(0, Math.min(end, doc.getLength()) - info.getTokenStartIndex()));
		} catch (BadLocationException e) {
			// no text in the tip
		}
		setToolTipText(info.getType() + " at line " + (lineIndex + 1) + ": " + text.trim());
	}
}
