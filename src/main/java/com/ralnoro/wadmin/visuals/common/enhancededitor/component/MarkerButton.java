/*
 * Flat, borderless, transparent button base for gutter markers, exposing a line index.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

import javax.swing.JButton;

public class MarkerButton extends JButton implements MarkerComponent{
    /**
     * Set by subclasses; it stays 0 if none is assigned.
     */
    protected int lineIndex;

    public MarkerButton() {
        setFocusPainted(false);
        setBorderPainted(false);
        setRolloverEnabled(true);
        setOpaque(false);
        setContentAreaFilled(false);
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
