package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Decorator;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * AbstractDecorator is designed for use the decorator implementations of other parts of
 * the enhanced editor.
 * It draws a zigzag line under a token in the color given by subclasses.
 * 
 *
 */
public abstract class AbstractDecorator implements Decorator {

	// each dot occupy 2 pixels
	private final static int MINLENGTH = 2;

	@Override
	/**
	 * Param x is the x position of the token to be decorated, and param y is its y position, width 
	 * means how many pixels needed to draw graphic item of token.
	 * Based on the color of subclasses, this method would rend the specialized decorate image on graphics.
	 */
	public void drawDecorator(Graphics graphics, Token t, int x, int y,
			int width, int height) {
		// Needs a Graphics2D to draw Line2D segments.
		Graphics2D g2 = (Graphics2D) graphics;
		// The color is set on the caller's Graphics and is not restored.
		graphics.setColor(getColor());
		List<Point> ps = generatePoints(x, y, width);
		int size = ps.size();

		// A width of 2 or less gives at most one point, so nothing is drawn.
		if (size > 1) {
			Point lastPoint = ps.get(0);
			Point cPoint = null;
			for (int i = 1; i < size; i++) {
				cPoint = ps.get(i);
				g2.draw(new Line2D.Float(lastPoint, cPoint));
				lastPoint = cPoint;
			}
		}

	}

	/**
	 * Generate real points to be decorated based on the x
	 * position, y position and width of the token to be decorated.
	 * For each dot, it occupies 2 pixels.
	 * @param x
	 * @param y
	 * @param width
	 * @return
	 */
	private List<Point> generatePoints(int x, int y, int width) {
		List<Point> result = new ArrayList<Point>();
		for (int i = 0; i < width; i += MINLENGTH) {
			// The y value alternates between y+2 and y+4 every 2 pixels. Example, x=0 and width=7:
			// (0,y+2), (2,y+4), (4,y+2), (6,y+4).
			result.add(new Point(x + i, y + MINLENGTH + (i / MINLENGTH % 2)
					* MINLENGTH));
		}

		return result;
	}
	
	/**
	 * Get the color which is to be set to decorator.
	 * @return
	 */
	protected abstract Color getColor();

}
