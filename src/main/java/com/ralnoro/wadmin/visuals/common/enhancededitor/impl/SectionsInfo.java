package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Section;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * The foldable sections of a document and which are collapsed. A collapsed section shows its first
 * line only; its other lines are hidden. Collapsed sections stay collapsed when the sections are
 * parsed anew (matched by id, the start line).
 */
public class SectionsInfo {
	private List<Section> topSections = new ArrayList<Section>();
	private boolean[] hidden = new boolean[0];
	private EventListenerList listeners = new EventListenerList();

	public void setTopSections(List<Section> sections, int lineCount) {
		Set<Integer> collapsed = new HashSet<Integer>();
		collectCollapsed(topSections, collapsed);
		topSections = sections;
		restoreCollapsed(topSections, collapsed);
		hidden = new boolean[lineCount];
		update();
	}

	public List<Section> getTopSections() {
		return topSections;
	}

	public void changeSectionCollapse(int id) {
		Section s = find(topSections, id);
		if (s != null) {
			setSectionCollapse(id, !s.isCollapse);
		}
	}

	public void setSectionCollapse(int id, boolean collapse) {
		setCollapse(topSections, id, collapse);
		update();
	}

	/** True when the line is hidden inside a collapsed section. */
	public boolean isLineInCollpase(int line) {
		return line >= 0 && line < hidden.length && hidden[line];
	}

	/** The count-th shown line before the given line (0 when there is none). */
	public int getPreviousTopLevelLine(int line, int count) {
		for (int i = line - 1; i >= 0; i--) {
			if (!isLineInCollpase(i) && --count == 0) {
				return i;
			}
		}
		return 0;
	}

	/** The row at which a line is shown: the number of shown lines before it. */
	public int getViewLineNumber(int line) {
		int row = 0;
		for (int i = 0; i < line && i < hidden.length; i++) {
			if (!hidden[i]) {
				row++;
			}
		}
		if (line > hidden.length) {
			row += line - hidden.length;
		}
		return row;
	}

	/** The line shown at a row. */
	public int getModelLine(int row) {
		int shown = -1;
		for (int i = 0; i < hidden.length; i++) {
			if (!hidden[i] && ++shown == row) {
				return i;
			}
		}
		return hidden.length + row - shown - 1;
	}

	/** The number of shown lines of a section, its first and last line included. */
	public int getVisableLineCount(Section section) {
		int n = 0;
		for (int i = section.startLine; i <= section.endLine; i++) {
			if (!isLineInCollpase(i)) {
				n++;
			}
		}
		return n;
	}

	public void addSectionUpdatedListener(SectionUpdateListener l) {
		listeners.add(SectionUpdateListener.class, l);
	}

	public void removeSectionUpdatedListener(SectionUpdateListener l) {
		listeners.remove(SectionUpdateListener.class, l);
	}

	private void update() {
		java.util.Arrays.fill(hidden, false);
		hide(topSections);
		SectionUpdatedEvent ev = new SectionUpdatedEvent(this);
		for (SectionUpdateListener l : listeners.getListeners(SectionUpdateListener.class)) {
			l.sectionUpdated(ev);
		}
	}

	private void hide(List<Section> sections) {
		if (sections == null) {
			return;
		}
		for (Section s : sections) {
			if (s.isCollapse) {
				for (int i = s.startLine + 1; i <= s.endLine && i < hidden.length; i++) {
					hidden[i] = true;
				}
			}
			hide(s.subSection);
		}
	}

	private static Section find(List<Section> sections, int id) {
		if (sections != null) {
			for (Section s : sections) {
				if (s.id == id) {
					return s;
				}
				Section f = find(s.subSection, id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void setCollapse(List<Section> sections, int id, boolean collapse) {
		if (sections != null) {
			for (Section s : sections) {
				if (s.id == id) {
					s.isCollapse = collapse;
				}
				setCollapse(s.subSection, id, collapse);
			}
		}
	}

	private static void collectCollapsed(List<Section> sections, Set<Integer> ids) {
		if (sections != null) {
			for (Section s : sections) {
				if (s.isCollapse) {
					ids.add(s.id);
				}
				collectCollapsed(s.subSection, ids);
			}
		}
	}

	private static void restoreCollapsed(List<Section> sections, Set<Integer> ids) {
		if (sections != null) {
			for (Section s : sections) {
				s.isCollapse = ids.contains(s.id);
				restoreCollapsed(s.subSection, ids);
			}
		}
	}
}
