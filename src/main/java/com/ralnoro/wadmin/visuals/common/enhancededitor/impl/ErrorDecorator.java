package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import java.awt.Color;

/** Red zigzag under an error. */
public class ErrorDecorator extends AbstractDecorator {
	protected Color getColor() {
		return Color.RED;
	}
}
