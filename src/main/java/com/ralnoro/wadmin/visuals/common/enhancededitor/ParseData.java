package com.ralnoro.wadmin.visuals.common.enhancededitor;

/** An error or warning found by a parser: the token it is on (start offset), its line and its type ("Error" or "Warning"). */
public interface ParseData {
	int getTokenStartIndex();

	int getLine();

	String getType();
}
