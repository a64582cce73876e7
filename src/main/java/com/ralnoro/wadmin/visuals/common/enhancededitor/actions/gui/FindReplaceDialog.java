/*
 * Builds a find/replace dialog in which each search or replace button copies the current find
 * text, replace text, case, whole-word and direction settings into the pane's FindHelper and then
 * runs one step on it. Because the settings are read at click time, edits to the fields take
 * effect only on the next button press. Find Next and Replace report a miss in the info label and
 * clear it on success. Cancel only hides the dialog, so the field values and options stay for the
 * next time it is shown.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.actions.gui;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.FindHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindReplaceDialog extends EnhancedEditorDialog{
    private JLabel infoLabel;
    private JTextField findField;
    private JTextField replaceField;

    private JButton btnFindNext;
    private JButton btnReplace;
    private JButton btnReplaceFind;
    private JButton btnCancle;

    private JCheckBox cbCaseSensitive;
    private JCheckBox cbWholeWord;

    private JRadioButton rbtnForward;
    private JRadioButton rbtnBackward;

    /**
     * initWidget must run before layoutWidget, because layoutWidget adds the components that
     * initWidget creates.
     */
    public FindReplaceDialog() {
        setTitle("Find Replace");
        initWidget();
        layoutWidget();
    }

    private void initWidget() {
        infoLabel = new JLabel();
        findField = new JTextField();
        findField.setEditable(true);
        replaceField = new JTextField();
        replaceField.setEditable(true);

        btnFindNext = new JButton(new FindNextAction());
        btnReplace = new JButton(new ReplaceAction());
        btnReplaceFind = new JButton(new ReplaceAllAction());
        btnCancle = new JButton(new CancleAction());

        cbCaseSensitive = new JCheckBox("Case Sensitive");
        cbWholeWord = new JCheckBox("Whole Word");

        // The group makes Forward and Backward exclusive, and Forward starts selected, so
        // getHelper passes forward=true until the user picks Backward.
        ButtonGroup directionGrp = new ButtonGroup();
        rbtnBackward = new JRadioButton("Backward");
        rbtnForward = new JRadioButton("Forward");
        rbtnForward.setSelected(true);
        directionGrp.add(rbtnBackward);
        directionGrp.add(rbtnForward);
    }

    private void layoutWidget() {
        JPanel contentPanel = new JPanel();
        // GridLayout(0, 1) gives a single column with one equal-height row per added panel: the
        // fields, direction, options and the info label.
        contentPanel.setLayout(new GridLayout(0, 1));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        // One constraints object is reused: it starts at column 0 with west anchor and no fill for
        // the labels, and is then changed for the text fields.
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 1, 1);
        fieldsPanel.add(new JLabel("Find:"), c);
        c.gridy = 1;
        fieldsPanel.add(new JLabel("Replace:"), c);
        // Fields go in column 1, span three columns and stretch horizontally. gridy is reset to 0
        // so the find field lines up with the "Find:" label.
        c.gridx = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        fieldsPanel.add(findField, c);
        c.gridy = 1;
        fieldsPanel.add(replaceField, c);

        contentPanel.add(fieldsPanel);

        JPanel directionPanel = new JPanel(new GridLayout(0, 1));
        directionPanel.setBorder(BorderFactory.createTitledBorder("Direction"));
        directionPanel.add(rbtnForward);
        directionPanel.add(rbtnBackward);
        contentPanel.add(directionPanel);

        JPanel optionsPanel = new JPanel(new GridLayout(0, 1));
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        optionsPanel.add(cbCaseSensitive);
        optionsPanel.add(cbWholeWord);
        contentPanel.add(optionsPanel);

        contentPanel.add(infoLabel);

        JPanel btnsPanel = new JPanel();
        // A 2x2 grid filled row by row, giving FindNext and Replace on top and ReplaceAll and
        // Cancle below.
        btnsPanel.setLayout(new GridLayout(2, 2));
        btnsPanel.add(btnFindNext);
        btnsPanel.add(btnReplace);
        btnsPanel.add(btnReplaceFind);
        btnsPanel.add(btnCancle);

        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        add(btnsPanel, BorderLayout.SOUTH);
    }

    /**
     * Hides rather than disposes, so the dialog can be shown again with its state intact.
     */
    public void cancle() {
        setVisible(false);
    }

    private class ReplaceAction extends AbstractAction {
        public ReplaceAction() {
            super("Replace");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A true result clears any earlier "Not found" message, and false sets it.
            if(getHelper().replace()) {
                infoLabel.setText("");
            } else {
                infoLabel.setText("Not found");
            }
        }
    }

    private class FindNextAction extends AbstractAction {
        public FindNextAction() {
            super("FindNext");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if(getHelper().findNext()) {
                infoLabel.setText("");
            } else {
                infoLabel.setText("Not found");
            }
        }
    }

    private class ReplaceAllAction extends AbstractAction {
        public ReplaceAllAction() {
            super("ReplaceAll");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The result of replaceAll is not checked, so the info label keeps whatever it showed
            // before.
            getHelper().replaceAll();
        }
    }

    private class CancleAction extends AbstractAction {
        public CancleAction() {
            super("Cancle");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cancle();
        }
    }

    /**
     * Returns the pane's helper after pushing all five settings into it on each call. The pane
     * must already be set through setEditorPane.
     */
    private FindHelper getHelper() {
        FindHelper helper = pane.getFindHelper();

        helper.setFindString(findField.getText());
        helper.setReplaceString(replaceField.getText());
        helper.setCaseSensitive(cbCaseSensitive.isSelected());
        helper.setForward(rbtnForward.isSelected());
        helper.setWholeWord(cbWholeWord.isSelected());

        return helper;
    }
}
