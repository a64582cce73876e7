/*
 * Gutter marker contract: reports the line index it belongs to.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component;

public interface MarkerComponent {
    int getLineIndex();
}
