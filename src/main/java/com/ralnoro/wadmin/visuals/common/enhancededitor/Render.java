package com.ralnoro.wadmin.visuals.common.enhancededitor;

import java.awt.Color;
import java.awt.Font;

/** How a token is drawn: its colour and the font derived from the editor's font. */
public interface Render {
	Color getColor();

	Font getFont(Font base);
}
