package com.ralnoro.wadmin.visuals.common.enhancededitor.hive;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import org.antlr.runtime.CommonToken;

/** A token of Hive code made from the Hive code lexer's token; its group is the ANTLR token type. */
public class HiveToken extends Token {
	public HiveToken(CommonToken t) {
		boolean eof = t.getType() == org.antlr.runtime.Token.EOF;
		startIndex = t.getStartIndex();
		length = eof ? 0 : t.getStopIndex() - t.getStartIndex() + 1;
		lineIndex = t.getLine() - 1;
		text = eof ? "" : t.getText();
		group = eof ? HiveTokenGroup.DEFAULT.value : t.getType();
	}
}
