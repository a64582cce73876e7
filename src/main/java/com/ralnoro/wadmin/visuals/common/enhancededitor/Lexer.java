package com.ralnoro.wadmin.visuals.common.enhancededitor;

import java.util.List;

import javax.swing.text.Segment;

/** Splits a document's text into tokens; ofst is the document offset of the segment's first character. */
public interface Lexer {
	void parse(Segment segment, int ofst, List<Token> tokens);
}
