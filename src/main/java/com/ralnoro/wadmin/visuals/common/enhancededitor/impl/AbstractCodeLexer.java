package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import java.util.Set;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;

/**
 * Base of the Hive and Pig code lexers: one ANTLR token per word, number, string, comment,
 * operator or delimiter, typed by its group; white space is skipped. An unterminated string or
 * quoted name and a character the language does not have are ERROR tokens, an unterminated
 * block comment a WARNING token.
 */
public abstract class AbstractCodeLexer extends org.antlr.runtime.Lexer {
	public static final int DEFAULT = 4;
	public static final int OPERATOR = 5;
	public static final int DELIMITER = 6;
	public static final int IDENTIFIER = 7;
	public static final int NUMBER = 8;
	public static final int OPERATOR2 = 9;
	public static final int COMMENT = 10;
	public static final int COMMENT2 = 11;
	public static final int KEYWORD = 12;
	public static final int KEYWORD2 = 13;
	public static final int STRING = 14;
	public static final int STRING2 = 15;
	public static final int REGEX = 16;
	public static final int REGEX2 = 17;
	public static final int TYPE = 18;
	public static final int TYPE2 = 19;
	public static final int TYPE3 = 20;
	public static final int WARNING = 21;
	public static final int ERROR = 22;
	public static final int COLUMNINDEX = 23;

	protected AbstractCodeLexer(CharStream input) {
		super(input);
	}

	protected abstract Set<String> keywords();

	protected abstract Set<String> functions();

	protected abstract Set<String> types();

	/** The type of a string quoted with the given character, or 0 when it quotes none. */
	protected abstract int quoteType(int c);

	/** The type of a token starting with "$" (after it), or 0 when the language has none. */
	protected int dollarToken() {
		return 0;
	}

	protected int la(int i) {
		return input.LA(i);
	}

	protected void next() {
		input.consume();
	}

	@Override
	public void mTokens() throws RecognitionException {
		int c = la(1);
		if (Character.isWhitespace(c)) {
			while (la(1) != CharStream.EOF && Character.isWhitespace(la(1))) {
				next();
			}
			skip();
		} else if (c == '-' && la(2) == '-') {
			while (la(1) != CharStream.EOF && la(1) != '\n') {
				next();
			}
			state.type = COMMENT;
		} else if (c == '/' && la(2) == '*') {
			next();
			next();
			state.type = WARNING;
			while (la(1) != CharStream.EOF) {
				if (la(1) == '*' && la(2) == '/') {
					next();
					next();
					state.type = COMMENT2;
					break;
				}
				next();
			}
		} else if (quoteType(c) != 0) {
			state.type = ERROR;
			next();
			while (la(1) != CharStream.EOF && la(1) != '\n') {
				int d = la(1);
				next();
				if (d == '\\' && la(1) != CharStream.EOF) {
					next();
				} else if (d == c) {
					state.type = quoteType(c);
					break;
				}
			}
		} else if (Character.isDigit(c) || c == '.' && Character.isDigit(la(2))) {
			while (Character.isLetterOrDigit(la(1)) || la(1) == '.'
					|| (la(1) == '-' || la(1) == '+') && (input.LA(-1) == 'e' || input.LA(-1) == 'E')) {
				next();
			}
			state.type = NUMBER;
		} else if (Character.isLetter(c) || c == '_') {
			StringBuilder w = new StringBuilder();
			while (Character.isLetterOrDigit(la(1)) || la(1) == '_') {
				w.append((char) la(1));
				next();
			}
			String word = w.toString().toUpperCase();
			state.type = keywords().contains(word) ? KEYWORD : functions().contains(word) ? KEYWORD2
					: types().contains(word) ? TYPE : IDENTIFIER;
		} else if (c == '$') {
			next();
			state.type = dollarToken();
			if (state.type == 0) {
				state.type = ERROR;
			}
		} else if ("(),;.[]{}".indexOf(c) >= 0) {
			next();
			state.type = DELIMITER;
		} else if ("=<>!+-*/%&|^~:#?".indexOf(c) >= 0) {
			next();
			int d = la(1);
			if (d == '=' && "<>!=".indexOf(c) >= 0 || c == '<' && d == '>' || c == d && "|&:".indexOf(c) >= 0) {
				next();
			}
			state.type = OPERATOR;
		} else {
			next();
			state.type = ERROR;
		}
	}
}
