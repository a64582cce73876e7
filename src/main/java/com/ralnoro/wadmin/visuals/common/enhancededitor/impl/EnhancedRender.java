package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Render;

import java.awt.Color;
import java.awt.Font;

/** A render of one colour (0xRRGGBB) and font style (Font.PLAIN, BOLD, ITALIC or BOLD|ITALIC). */
public class EnhancedRender implements Render {
	private Color color;
	private int style;

	public EnhancedRender() {
		this(0x000000, Font.PLAIN);
	}

	public EnhancedRender(int color, int style) {
		this.color = new Color(color);
		this.style = style;
	}

	public Color getColor() {
		return color;
	}

	public Font getFont(Font base) {
		return base.getStyle() == style ? base : base.deriveFont(style);
	}
}
