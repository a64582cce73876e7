package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;

/**
 * AbstractParseInfo implements basic methods of the parseInfo,it is abstract
 * class, so it should only be extended by other subclasses.
 * 
 *
 */
public abstract class AbstractParseInfo implements ParseData {
	protected int tokenID;
	protected int line;

	public AbstractParseInfo(int tokenID, int line) {
		this.tokenID = tokenID;
		this.line = line;
	}

	/**
	 * Returns the tokenID passed to the constructor.
	 */
	public int getTokenStartIndex() {
		return tokenID;
	}

	public int getLine() {
		return line;
	}

	/**
	 * ParseDataMarkerPanel and EnhancedDecoratorProvider match on the values "Error" and
	 * "Warning".
	 */
	public abstract String getType();
}
