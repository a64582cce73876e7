/*
 * Base panel for editor add-ons that follows a JEditorPane and its current document. install
 * records the editor, copies its font and registers for the editor's property changes and the
 * document's edits; deinstall removes both listeners. Every document edit goes to documentChanged.
 * Every property change whose new value is a Font goes to setPreferredWidth followed by repaint.
 * Both hooks are empty here, for subclasses to fill.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class EhancedComponent extends JPanel implements DocumentListener,
        PropertyChangeListener, EnhancedEditorComponent {
    protected JEditorPane editor;
    protected EnhancedDocument doc;
    
    @Override
    public void install(JEditorPane editor) {
        this.editor = editor;
        setFont(editor.getFont());
        this.editor.addPropertyChangeListener(this);
        installDocument(editor.getDocument());
    }

    protected void installDocument(Document doc) {
        // The doc field changes only for an EnhancedDocument. A plain document still gets the
        // listener, but doc keeps its earlier value, which is null at first.
        if(doc instanceof EnhancedDocument) {
            this.doc = (EnhancedDocument) doc;
        }
        doc.addDocumentListener(this);
    }

    protected void deinstallDocument(Document doc) {
        doc.removeDocumentListener(this);
    }

    @Override
    public void deinstall() {
        editor.removePropertyChangeListener(this);
        deinstallDocument(editor.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        documentChanged();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        documentChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        documentChanged();
    }

    protected void documentChanged() {
    }

    protected void setPreferredWidth() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // On a document swap the old document is always deinstalled. The new one is installed only
        // if it is an EnhancedDocument, so a plain replacement gets no listener.
        if(evt.getPropertyName().equals("document")) {
            if(evt.getOldValue() instanceof Document) {
                deinstallDocument((Document)evt.getOldValue());
            }
            
            if(evt.getNewValue() instanceof EnhancedDocument) {
                EnhancedDocument doc = (EnhancedDocument)evt.getNewValue();
                installDocument(doc);
            }
        } else if(evt.getNewValue() instanceof Font) {
            setPreferredWidth();
            repaint();
        }
    }
}
