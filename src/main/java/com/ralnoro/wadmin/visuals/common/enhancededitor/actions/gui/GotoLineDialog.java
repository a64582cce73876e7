/*
 * Shows a spinner of 1-based line numbers and a Go button that moves the editor pane to the chosen
 * line. The spinner's maximum follows the line count. The dialog listens to the current document
 * for edits and to the pane for a replaced document, moves its document listener to the new
 * document and recounts the lines. setEditorPane wires these listeners and sets the first maximum,
 * so it must be called before Go is used.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.actions.gui;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EditorUtils;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedEditorPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class GotoLineDialog extends EnhancedEditorDialog implements DocumentListener, PropertyChangeListener {
    private SpinnerNumberModel model;
    private JSpinner lineField;
    private JButton btnGo;
    private Action actGo;

    public GotoLineDialog() {
        setTitle("Goto Line");
        initWidget();
        layoutWidget();
    }

    private void initWidget() {
        // Value 1, minimum 1 and maximum 1 until a pane is set. The step of 10 makes each spinner
        // arrow press move ten lines.
        model = new SpinnerNumberModel(1, 1, 1, 10);
        lineField = new JSpinner(model);
        actGo = new GoAction();
        btnGo = new JButton(actGo);
    }

    private void layoutWidget() {
        setLayout(new GridBagLayout());

        add(new JLabel("Goto:"),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));

        add(lineField,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 1, 1));

        add(btnGo,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
    }

    public void go() {
        // The spinner is 1-based and gotoLine takes a 0-based index, so a spinner value of 5 goes
        // to index 4.
        int lineIndex = model.getNumber().intValue() - 1;
        pane.gotoLine(lineIndex);
    }

    @Override
    public void setEditorPane(EnhancedEditorPane pane) {
        super.setEditorPane(pane);
        // Listens for edits on the current document and for document swaps on the pane, then sets
        // the maximum right away so the spinner is bounded before the first edit.
        this.pane.getDocument().addDocumentListener(this);
        this.pane.addPropertyChangeListener(this);
        updateMaxLine();
    }

    private class GoAction extends AbstractAction {
        public GoAction() {
            super("Go");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            go();
        }
    }

    /**
     * Each kind of document change triggers a full recount of the lines.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateMaxLine();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
       updateMaxLine();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateMaxLine();
    }

    private void updateMaxLine() {
        if(pane != null) {
            int maxLine = EditorUtils.getLineCount(pane);
            model.setMaximum(maxLine);
        } else {
            model.setMaximum(1);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The old document of any type loses this listener. The new document gets the listener
        // only if it is an EnhancedDocument. The maximum is recomputed in both cases.
        if(evt.getPropertyName().equals("document")) {
            if(evt.getOldValue() instanceof Document) {
                ((Document)evt.getOldValue()).removeDocumentListener(this);
            }

            if(evt.getNewValue() instanceof EnhancedDocument) {
                ((Document)evt.getNewValue()).addDocumentListener(this);
            }
            updateMaxLine();
        }
    }
}
