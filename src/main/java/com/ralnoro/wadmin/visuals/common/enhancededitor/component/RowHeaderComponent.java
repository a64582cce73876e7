/*
 * Gutter base that tracks the document's SectionsInfo and the editor caret, and repaints when
 * sections update. installDocument moves its section listener from the old SectionsInfo to the new
 * one, so only the current document's updates reach it. Document edits are handled later on the
 * event thread. Width and component refresh run only when the editor's preferred height has
 * changed.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.SectionUpdateListener;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.SectionUpdatedEvent;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.SectionsInfo;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;

public class RowHeaderComponent extends EhancedComponent implements
        SectionUpdateListener, CaretListener {
    protected SectionsInfo sectionsInfo;

    protected int lastHeight;

    public RowHeaderComponent() {
        setBackground(Color.WHITE);
    }

    @Override
    public void install(JEditorPane editor) {
        super.install(editor);
        // The caret listener is added on top of the base listeners, and deinstall removes it
        // again.
        this.editor.addCaretListener(this);
    }

    @Override
    public void deinstall() {
        super.deinstall();
        // sectionsInfo must be non-null here, which holds only if install ran with an
        // EnhancedDocument.
        sectionsInfo.removeSectionUpdatedListener(this);
        editor.removeCaretListener(this);
    }

    @Override
    public void sectionUpdated(SectionUpdatedEvent event) {
        repaint();
    }

    public void sectionChanged() {
        repaint();
    }

    @Override
    public void caretUpdate(CaretEvent e) {
    }

    @Override
    protected void installDocument(Document doc) {
        super.installDocument(doc);
        // The editor's document must be an EnhancedDocument, or this.doc is null here.
        if (sectionsInfo != null) {
            sectionsInfo.removeSectionUpdatedListener(this);
        }
        sectionsInfo = this.doc.getSectionsInfo();
        sectionsInfo.addSectionUpdatedListener(this);
        setPreferredWidth();
        repaint();
    }

    @Override
    protected void documentChanged() {
        // Deferred with invokeLater, so the height check runs after the current document event has
        // finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int preferredHeight = editor.getPreferredSize().height;
                // lastHeight starts at 0, so the first edit always refreshes. After that, typing
                // within a line leaves the height unchanged and nothing happens, while adding a
                // line changes the height and triggers the refresh.
                if(lastHeight != preferredHeight) {
                    setPreferredWidth();
                    updateComponent();
                    repaint();
                    lastHeight = preferredHeight;
                }
            }
        });
    }

    /**
     * Empty hook that subclasses override; it runs only when the editor's height changes.
     */
    protected void updateComponent() {
    }
}
