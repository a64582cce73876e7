package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import java.awt.Color;

/** Orange zigzag under a warning. */
public class WarningDecorator extends AbstractDecorator {
	protected Color getColor() {
		return new Color(0xFF9900);
	}
}
