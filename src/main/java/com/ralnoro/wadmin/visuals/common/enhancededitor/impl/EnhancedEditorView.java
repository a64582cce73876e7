/*
 * Replaces PlainView's line layout with one that skips the lines of collapsed sections. row maps a
 * document line to its shown row and hidden tells which lines are folded; both feed the preferred
 * span, line and caret rectangles, hit testing and painting. Painting walks the tokens of each
 * shown line, drawing gaps in the editor's font and colour and tokens through the render provider.
 * It then draws a decorator under any token whose start offset has parse data. Section changes
 * reach the view through the listener that setParent registers.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.DecoratorProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Render;
import com.ralnoro.wadmin.visuals.common.enhancededitor.RenderProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.PlainView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * View of an enhanced document: each token is drawn in its render's colour and font, errors and
 * warnings get their decorator under the token, and the hidden lines of collapsed sections are
 * left out (the rows below move up).
 */
public class EnhancedEditorView extends PlainView implements SectionUpdateListener {
	private RenderProvider renderProvider;
	private DecoratorProvider decoratorProvider;
	/**
	 * Null when the document is not an EnhancedDocument; row and hidden then treat every line as
	 * shown at its own row.
	 */
	private SectionsInfo sectionsInfo;

	public EnhancedEditorView(Element element, RenderProvider renderProvider, DecoratorProvider decoratorProvider) {
		super(element);
		this.renderProvider = renderProvider;
		this.decoratorProvider = decoratorProvider;
	}

	/**
	 * Registers with the sections info when the view gets a parent and unregisters when it loses
	 * it, so a discarded view stops receiving section updates.
	 */
	@Override
	public void setParent(View parent) {
		Document doc = getDocument();
		if (doc instanceof EnhancedDocument) {
			SectionsInfo si = ((EnhancedDocument) doc).getSectionsInfo();
			if (parent != null) {
				sectionsInfo = si;
				si.addSectionUpdatedListener(this);
			} else {
				si.removeSectionUpdatedListener(this);
			}
		}
		super.setParent(parent);
	}

	/**
	 * Folding changes the view's height and row positions, so preferenceChanged makes the text
	 * component lay out again. invokeLater runs the relayout and repaint on the Swing event
	 * thread.
	 */
	public void sectionUpdated(SectionUpdatedEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				preferenceChanged(null, true, true);
				Container c = getContainer();
				if (c != null) {
					c.repaint();
				}
			}
		});
	}

	private FontMetrics metrics() {
		Container c = getContainer();
		return c.getFontMetrics(c.getFont());
	}

	private int row(int line) {
		return sectionsInfo == null ? line : sectionsInfo.getViewLineNumber(line);
	}

	private boolean hidden(int line) {
		return sectionsInfo != null && sectionsInfo.isLineInCollpase(line);
	}

	@Override
	public float getPreferredSpan(int axis) {
		float span = super.getPreferredSpan(axis);
		if (axis == View.Y_AXIS) {
			int lines = getElement().getElementCount();
			// The shown row of the line count is the view's height in rows. For example, with no
			// sections, 10 lines and a 16-pixel font height give 160.
			return row(lines) * metrics().getHeight();
		}
		return span;
	}

	@Override
	protected Rectangle lineToRect(Shape a, int line) {
		Rectangle r = super.lineToRect(a, line);
		int h = metrics().getHeight();
		Rectangle alloc = a.getBounds();
		r.y = alloc.y + row(line) * h;
		// A hidden line keeps its row position but takes no height.
		r.height = hidden(line) ? 0 : h;
		return r;
	}

	@Override
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		Shape s = super.modelToView(pos, a, b);
		Rectangle r = s.getBounds();
		int line = getElement().getElementIndex(pos);
		// Keeps the base view's x and width and moves the y to the line's folded row.
		r.y = a.getBounds().y + row(line) * metrics().getHeight();
		return r;
	}

	@Override
	public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
		Rectangle alloc = a.getBounds();
		int h = metrics().getHeight();
		// For example, fy 40 with the allocation at y 0 and 16-pixel rows gives row 2, which the
		// sections info maps back to a document line.
		int r = Math.max(0, ((int) fy - alloc.y) / h);
		int line = sectionsInfo == null ? r : sectionsInfo.getModelLine(r);
		int count = getElement().getElementCount();
		if (line >= count) {
			// A point below the last shown row maps to the end of the document.
			bias[0] = Position.Bias.Forward;
			return getDocument().getLength();
		}
		// the base view finds the offset in a line from its own (unfolded) row
		return super.viewToModel(fx, alloc.y + line * h + h / 2, a, bias);
	}

	@Override
	public void paint(Graphics g, Shape a) {
		JTextComponent host = (JTextComponent) getContainer();
		Rectangle alloc = a.getBounds();
		Rectangle clip = g.getClipBounds();
		FontMetrics fm = metrics();
		int h = fm.getHeight();
		Element root = getElement();
		Document doc = getDocument();
		Highlighter hl = host.getHighlighter();
		// Maps a token start offset to its parse data type. When two entries share a start offset,
		// the later one wins.
		Map<Integer, String> marks = new HashMap<Integer, String>();
		if (doc instanceof EnhancedDocument) {
			for (ParseData d : ((EnhancedDocument) doc).getParseData().getInfo()) {
				marks.put(d.getTokenStartIndex(), d.getType());
			}
		}
		// Counts only shown lines, so each drawn line sits right under the previous shown one.
		int row = 0;
		for (int line = 0; line < root.getElementCount(); line++) {
			if (hidden(line)) {
				continue;
			}
			int y = alloc.y + row * h;
			row++;
			// Lines outside the clip are skipped only after the row count has moved on, so the
			// lines below keep their places.
			if (clip != null && (y + h < clip.y || y > clip.y + clip.height)) {
				continue;
			}
			Element el = root.getElement(line);
			// Highlights such as the selection are painted before the text, so they lie behind it.
			if (hl instanceof LayeredHighlighter) {
				((LayeredHighlighter) hl).paintLayeredHighlights(g, el.getStartOffset(), el.getEndOffset(), a, host, this);
			}
			drawTokens(g, host, doc, el, alloc.x, y + fm.getAscent(), marks);
		}
	}

	private void drawTokens(Graphics g, JTextComponent host, Document doc, Element el, int x0, int y,
			Map<Integer, String> marks) {
		int p0 = el.getStartOffset();
		// Subtracting one drops the line break; the cap keeps the last line within the document
		// length.
		int p1 = Math.min(el.getEndOffset() - 1, doc.getLength());
		Font base = host.getFont();
		Color fg = host.getForeground();
		Iterator<Token> it = doc instanceof EnhancedDocument ? ((EnhancedDocument) doc).getTokens(p0, p1)
				: new java.util.ArrayList<Token>().iterator();
		int p = p0;
		int x = x0;
		try {
			// Alternates gaps and tokens. For example, "SELECT x" draws SELECT (offsets 0 to 6) in
			// its render, the space (6 to 7) in the editor's font and colour, then x (7 to 8).
			// Token parts outside p..p1 are cut off. Once the tokens run out, the rest of the line
			// is drawn plain and p reaches p1.
			while (p < p1) {
				Token t = it.hasNext() ? it.next() : null;
				int ts = t == null ? p1 : Math.max(p, t.startIndex);
				int te = t == null ? p1 : Math.min(p1, t.end());
				if (ts > p) {
					x = draw(g, base, fg, doc, p, Math.min(ts, p1), x, y, x0);
				}
				if (t != null && te > ts) {
					Render r = renderProvider.getRenderByToken(t);
					int xs = x;
					x = draw(g, r.getFont(base), r.getColor(), doc, ts, te, x, y, x0);
					String type = marks.get(t.startIndex);
					if (type != null) {
						// The decorator gets the token's drawn x and width and the full row
						// height.
						decoratorProvider.getDecorator(type).drawDecorator(g, t, xs, y, x - xs, metrics().getHeight());
					}
				}
				// A token ending at or before p leaves p unchanged while the iterator moves on, so
				// the loop still ends when the tokens run out.
				p = Math.max(p, t == null ? p1 : te);
			}
		} catch (BadLocationException e) {
			// the line changed under the paint; the next paint draws it
		}
	}

	/**
	 * Returns the x just after the drawn text. Tabs are expanded by this view, with p0 as the
	 * text's document offset.
	 */
	private int draw(Graphics g, Font font, Color color, Document doc, int p0, int p1, int x, int y, int x0)
			throws BadLocationException {
		Segment s = new Segment();
		doc.getText(p0, p1 - p0, s);
		g.setFont(font);
		g.setColor(color);
		return Utilities.drawTabbedText(s, x, y, g, this, p0);
	}
}
