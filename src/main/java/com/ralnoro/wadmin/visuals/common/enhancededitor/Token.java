package com.ralnoro.wadmin.visuals.common.enhancededitor;

/**
 * A piece of the document found by a lexer: where it starts (document offset), how long it is,
 * the 0-based line it starts on, its text and its group (the kind of token, as the lexer's token
 * type).
 */
public class Token {
	public int startIndex;
	public int length;
	public int lineIndex;
	public String text;
	public int group;

	/** The offset just after the token. */
	public int end() {
		return startIndex + length;
	}
}
