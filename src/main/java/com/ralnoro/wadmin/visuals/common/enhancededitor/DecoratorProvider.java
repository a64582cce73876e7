package com.ralnoro.wadmin.visuals.common.enhancededitor;

/** Gives the decorator of a parse data type ("Error", "Warning"). */
public interface DecoratorProvider {
	Decorator getDecorator(String type);
}
