/*
 * Gutter button that toggles one folding section of an EnhancedDocument. A click asks the
 * document's sections info to flip the section's collapse state by id, then refreshes the icon and
 * tooltip from section.isCollapse. While the section is collapsed the tooltip lists the text of
 * its hidden lines; while it is expanded there is no tooltip.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Section;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;

public class FoldingButton extends MarkerButton {
    private Section section;
    private EnhancedDocument doc;
    private ImageIcon expandIcon;
    private ImageIcon collapseIcon;

    public FoldingButton(EnhancedDocument doc, Section section) {
        this.doc = doc;
        setAction(new FoldingAction());
        this.section = section;
        // The marker reports the section's first line as its line index.
        lineIndex = this.section.startLine;

        expandIcon = createImageIcon("res/Expand.gif", null);
        collapseIcon = createImageIcon("res/Collapse.gif", null);

        updateIcon();
        updateTooltip();
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected ImageIcon createImageIcon(String path, String description) {
        // The path is resolved relative to this class's package. A missing resource gives a null
        // icon, so the button shows no image.
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            return null;
        }
    }

    private void updateTooltip() {
            if (section.isCollapse) {
                StringBuffer content = new StringBuffer();

                for(int i = section.startLine; i < section.endLine; i++) {
                    Segment segment = new Segment();

                    Element elem = doc.getDefaultRootElement().getElement(i);
                    int startOffset = elem.getStartOffset();
                    int endOffset = elem.getEndOffset();

                    try {
                        doc.getText(startOffset, endOffset - startOffset, segment);
                    } catch (BadLocationException e) {
                    }

                    content.append(segment.toString());
                    content.append("\n");
                }

                setToolTipText(content.toString());
                setToolTipText(content.toString());
            } else {
                setToolTipText(null);
            }
    }

    private void updateIcon() {
        if (section.isCollapse) {
            // A collapsed section shows the expand icon and an expanded one shows the collapse
            // icon, so the icon shows what a click will do.
            setIcon(expandIcon);
        } else {
            setIcon(collapseIcon);
        }
    }

    class FoldingAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            doc.getSectionsInfo().changeSectionCollapse(section.id);
            updateIcon();
            updateTooltip();
        }
    }

}
