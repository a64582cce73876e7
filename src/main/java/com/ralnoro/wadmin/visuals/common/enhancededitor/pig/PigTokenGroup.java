/*
 * Names the integer token types of AbstractCodeLexer, so that code can compare a token's group
 * with a named value, as the Pig editor kit does for ERROR and WARNING and PigToken does for
 * DEFAULT.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.pig;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.AbstractCodeLexer;

/** The groups of Pig tokens; each value is the token type the Pig code lexer gives them. */
public enum PigTokenGroup {
	DEFAULT(AbstractCodeLexer.DEFAULT), OPERATOR(AbstractCodeLexer.OPERATOR), DELIMITER(AbstractCodeLexer.DELIMITER),
	IDENTIFIER(AbstractCodeLexer.IDENTIFIER), NUMBER(AbstractCodeLexer.NUMBER), OPERATOR2(AbstractCodeLexer.OPERATOR2),
	COMMENT(AbstractCodeLexer.COMMENT), COMMENT2(AbstractCodeLexer.COMMENT2), KEYWORD(AbstractCodeLexer.KEYWORD),
	KEYWORD2(AbstractCodeLexer.KEYWORD2), STRING(AbstractCodeLexer.STRING), STRING2(AbstractCodeLexer.STRING2),
	REGEX(AbstractCodeLexer.REGEX), REGEX2(AbstractCodeLexer.REGEX2), TYPE(AbstractCodeLexer.TYPE),
	TYPE2(AbstractCodeLexer.TYPE2), TYPE3(AbstractCodeLexer.TYPE3), WARNING(AbstractCodeLexer.WARNING),
	/**
	 * PigToken gives an end-of-file token the DEFAULT group.
	 */
	ERROR(AbstractCodeLexer.ERROR), COLUMNINDEX(AbstractCodeLexer.COLUMNINDEX);

	/**
	 * Token.group holds this raw int rather than the enum constant, so comparisons must use value.
	 */
	public final int value;

	private PigTokenGroup(int value) {
		this.value = value;
	}
}
