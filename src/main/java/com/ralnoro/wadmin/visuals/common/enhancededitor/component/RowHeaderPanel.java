package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import com.ralnoro.wadmin.visuals.common.enhancededitor.component.parseDataMarker.ParseDataMarkerPanel;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * RowHeaderPanel is Panel set as RowHeaderView of 
 * Scroll, it is composited by FoldingMarkerPanel,ParseDataMarkerPanel(if parser just exists),
 * LineNumberPanel.
 * 
 *
 */
public class RowHeaderPanel extends JPanel implements EnhancedEditorComponent {
	private FoldingMarkerPanel foldingMarker = new FoldingMarkerPanel();
	private LineNumberPanel lineNumPanel = new LineNumberPanel();
	private ParseDataMarkerPanel parseDataMarker = new ParseDataMarkerPanel();
	
	public RowHeaderPanel() {
		this.setLayout(new BorderLayout());

		// Left to right: parse markers, line numbers, folding markers.
		add(parseDataMarker, BorderLayout.WEST);
		add(lineNumPanel, BorderLayout.CENTER);
		add(foldingMarker, BorderLayout.EAST);

		// The parse-data column stays hidden unless install finds an EnhancedDocument that has a
		// parser.
		parseDataMarker.setVisible(false);
	}

	
	/**
	 * Get Editor's scrollPane
	 * @param editorPane
	 * @return
	 */
	public JScrollPane getScrollPane(JTextComponent editorPane) {
		// Walks every ancestor, not only the direct parent, so a viewport or other wrapper between
		// the editor and the scroll pane is skipped. Returns null when no ancestor is a
		// JScrollPane.
		Container p = editorPane.getParent();

		while (p != null) {
			if (p instanceof JScrollPane) {
				return (JScrollPane) p;
			}

			p = p.getParent();
		}

		return null;
	}

	/**
	 * Installs the child panels on the editor and sets this panel as the row
	 * header view of the editor's scroll pane. The ParseDataMarker is shown
	 * only if the document has a parser.
	 */
	public void install(JEditorPane editor) {
		Document doc = editor.getDocument();

		if (doc instanceof EnhancedDocument) {
			EnhancedDocument ed = (EnhancedDocument) doc;

			if (ed.ParserExist()) {
				parseDataMarker.setVisible(true);
			}
		}

		// All three children are installed even when the parse-data column stays hidden.
		foldingMarker.install(editor);
		lineNumPanel.install(editor);
		parseDataMarker.install(editor);

		JScrollPane sp = getScrollPane(editor);
		// The editor must already be placed inside a JScrollPane when install is called.
		sp.setRowHeaderView(this);
	}

	/**
	 * Deinstalls the child panels.
	 */
	public void deinstall() {
		foldingMarker.deinstall();
		lineNumPanel.deinstall();
		parseDataMarker.deinstall();
	}

	/**
	 * Change the visible of lineNumberPanel, if isVisable is true, draw the
	 * LineNumberPanel, or make the invisible
	 * 
	 * @param isVisable
	 */
	public void setLineNumberVisible(boolean isVisable) {
		lineNumPanel.setVisible(isVisable);
	}
}
