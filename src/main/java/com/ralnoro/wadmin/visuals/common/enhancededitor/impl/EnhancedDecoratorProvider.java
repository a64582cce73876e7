package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Decorator;
import com.ralnoro.wadmin.visuals.common.enhancededitor.DecoratorProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.awt.Graphics;
import java.util.HashMap;

/**
 * EnhancedDecoratorProvider is the default provider for get the Decorator
 * according to the type of a token.
 * 
 *
 */

public class EnhancedDecoratorProvider implements DecoratorProvider {
	private HashMap<String, Decorator> map = new HashMap<String, Decorator>();
	private Decorator defaultDecorator;

	public EnhancedDecoratorProvider() {
		// These keys must equal the strings returned by ParseData.getType.
		map.put("Warning", new WarningDecorator());
		map.put("Error", new ErrorDecorator());
		//Do nothing as the default decoration
		defaultDecorator = new Decorator(){

			@Override
			public void drawDecorator(Graphics graphics, Token t, int x, int y,
					int width, int height) {
			
			}	
		};
	}

	@Override
	public Decorator getDecorator(String type) {
		Decorator dd = defaultDecorator;
		if (map.containsKey(type)) {
			dd = map.get(type);
		}

		return dd;
	}
}
