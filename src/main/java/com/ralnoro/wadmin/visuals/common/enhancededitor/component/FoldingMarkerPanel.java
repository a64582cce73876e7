/*
 * Folding gutter that draws a bracket beside each expanded section and builds one FoldingButton
 * per section, including subsections. Painting walks sectionsInfo from the top sections down and
 * skips collapsed sections along with their subsections. Marker creation visits every section at
 * every depth. When the caret moves onto a collapsed line, the section whose id
 * getPreviousTopLevelLine returns is expanded.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Section;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EditorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.event.CaretEvent;

public class FoldingMarkerPanel extends RowMarkerComponent {
    public FoldingMarkerPanel() {
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawSectionLines(g, sectionsInfo.getTopSections());
    }

    private void drawSectionLines(Graphics g, List<Section> sectionItems) {
        if (sectionItems == null) {
            return;
        }

        g.setColor(Color.LIGHT_GRAY);

        int lh = getRowHeight();
        for (Section section : sectionItems) {
            if (!section.isCollapse) {
                // The line sits at the panel's centre, shifted 2 px per classification level; with
                // width 20 and classification 2, x is 14.
                int x = getWidth() / 2;
                x += section.classfication * 2;

                int startY = sectionsInfo.getViewLineNumber(section.startLine)
                        * lh + (lh / 2) + 6;
                int endY = startY
                        + sectionsInfo.getVisableLineCount(section) * lh
                        - (lh);

                g.drawLine(x, startY, x, endY);
                g.drawLine(x, endY, 3 * getWidth() / 4, endY);

                drawSectionLines(g, section.subSection);
            }
        }
    }

    @Override
    protected void createMarkers(List<Component> markerItems) {
        createMarkersImpl(sectionsInfo.getTopSections(), markerItems);
    }

    private void createMarkersImpl(List<Section> sectionItems,
            List<Component> markerItems) {
        if (sectionItems != null) {
            for (Section section : sectionItems) {
                markerItems.add(new FoldingButton(doc, section));
                createMarkersImpl(section.subSection, markerItems);
            }
        }
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        // The caret offset is turned into a line index so it can be checked against the collapsed
        // ranges.
        int currentLine = EditorUtils.getLineIndex(doc, editor.getCaretPosition());
        if (sectionsInfo.isLineInCollpase(currentLine)) {
            int sectionid = sectionsInfo.getPreviousTopLevelLine(currentLine, 1);
            sectionsInfo.setSectionCollapse(sectionid, false);
        }
    }
}
