package com.ralnoro.wadmin.visuals.common.enhancededitor.pig;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import org.antlr.runtime.CommonToken;

/** A token of Pig code made from the Pig code lexer's token; its group is the ANTLR token type. */
public class PigToken extends Token {
	public PigToken(CommonToken t) {
		boolean eof = t.getType() == org.antlr.runtime.Token.EOF;
		startIndex = t.getStartIndex();
		length = eof ? 0 : t.getStopIndex() - t.getStartIndex() + 1;
		lineIndex = t.getLine() - 1;
		text = eof ? "" : t.getText();
		group = eof ? PigTokenGroup.DEFAULT.value : t.getType();
	}
}
