/*
 * Base dialog holding the editor pane that subclass actions use; setEditorPane must run before
 * those actions fire.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.actions.gui;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedEditorPane;

import javax.swing.JDialog;

public class EnhancedEditorDialog extends JDialog{
    protected EnhancedEditorPane pane;
    
    public void setEditorPane(EnhancedEditorPane pane) {
        this.pane = pane;
    }
}
