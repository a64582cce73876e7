package com.ralnoro.wadmin.visuals.common.enhancededitor;

import java.awt.Graphics;

/** Draws a mark on a token (e.g. a zigzag under an error). */
public interface Decorator {
	void drawDecorator(Graphics graphics, Token t, int x, int y, int width, int height);
}
