package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.SectionUpdatedEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Row header column holding one marker per line (folding buttons, error markers): the markers are
 * made anew when the document or its sections change and placed at their line's row; markers of
 * hidden lines are not shown.
 */
public abstract class RowMarkerComponent extends RowHeaderComponent {
	private static final int WIDTH = 14;

	public RowMarkerComponent() {
		setLayout(null);
	}

	protected abstract void createMarkers(List<Component> markerItems);

	protected int getRowHeight() {
		return editor.getFontMetrics(editor.getFont()).getHeight();
	}

	@Override
	protected void setPreferredWidth() {
		setPreferredSize(new Dimension(WIDTH, editor == null ? 0 : editor.getPreferredSize().height));
		revalidate();
	}

	@Override
	public void sectionUpdated(SectionUpdatedEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateComponent();
				repaint();
			}
		});
	}

	@Override
	protected void updateComponent() {
		removeAll();
		if (editor == null || doc == null) {
			return;
		}
		setPreferredWidth();
		List<Component> markers = new ArrayList<Component>();
		createMarkers(markers);
		int h = getRowHeight();
		int top = editor.getInsets().top;
		for (Component c : markers) {
			int line = ((MarkerComponent) c).getLineIndex();
			if (sectionsInfo.isLineInCollpase(line)) {
				continue;
			}
			c.setBounds(0, top + sectionsInfo.getViewLineNumber(line) * h, WIDTH, h);
			add(c);
		}
		revalidate();
		repaint();
	}
}
