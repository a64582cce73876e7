/*
 * Contract for editor add-ons: install attaches to a pane, deinstall detaches.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import javax.swing.JEditorPane;

public interface EnhancedEditorComponent {
    void install(JEditorPane editor);
    void deinstall();
}
