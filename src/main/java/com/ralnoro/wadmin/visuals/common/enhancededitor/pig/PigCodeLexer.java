/*
 * Gives the code lexer it extends the Pig Latin specifics: keyword, built-in function and type
 * names, the characters that open strings, and the rule for tokens starting with $.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.pig;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.AbstractCodeLexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.antlr.runtime.CharStream;

/**
 * ANTLR lexer of Pig Latin: keywords, built-in functions and types by name, '...' strings,
 * -- and slash-star comments, $0 column indexes (COLUMNINDEX) and $name parameters (OPERATOR2).
 */
public class PigCodeLexer extends AbstractCodeLexer {
	/**
	 * Each set is built once, when the class loads, by splitting a space-separated list; every
	 * entry is upper case.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(("AND ALL ANY AS ASC ASSERT BY CACHE CASE CROSS "
			+ "CUBE DEFINE DESC DISTINCT DUMP ELSE END EXPLAIN FILTER FLATTEN FOREACH FULL GENERATE GROUP ILLUSTRATE IF "
			+ "IMPORT INNER INTO IS JOIN LEFT LIMIT LOAD MAPREDUCE NOT NULL ONSCHEMA OR ORDER OUTER PARALLEL PARTITION "
			+ "RANK REGISTER RETURNS RIGHT ROLLUP SAMPLE SET SHIP SPLIT STORE STREAM THEN THROUGH UNION USING WHEN "
			+ "COGROUP OTHERWISE DESCRIBE MATCHES TRUE FALSE").split(" ")));
	private static final Set<String> FUNCTIONS = new HashSet<String>(Arrays.asList(("ABS AVG BAGTOSTRING CEIL CONCAT COUNT COUNT_STAR "
			+ "DIFF FLOOR INDEXOF ISEMPTY LAST_INDEX_OF LCFIRST LOWER MAX MIN PIGSTORAGE TEXTLOADER BINSTORAGE JSONLOADER "
			+ "JSONSTORAGE REGEX_EXTRACT REPLACE ROUND SIZE SQRT STRSPLIT SUBSTRING SUM TOBAG TOKENIZE TOMAP TOP TOTUPLE "
			+ "TRIM UCFIRST UPPER").split(" ")));
	private static final Set<String> TYPES = new HashSet<String>(Arrays.asList(("INT LONG FLOAT DOUBLE BIGINTEGER BIGDECIMAL "
			+ "CHARARRAY BYTEARRAY BOOLEAN DATETIME TUPLE BAG MAP").split(" ")));

	public PigCodeLexer(CharStream input) {
		super(input);
	}

	@Override
	public String getGrammarFileName() {
		return "PigCode.g";
	}

	@Override
	protected Set<String> keywords() {
		return KEYWORDS;
	}

	@Override
	protected Set<String> functions() {
		return FUNCTIONS;
	}

	@Override
	protected Set<String> types() {
		return TYPES;
	}

	@Override
	protected int quoteType(int c) {
		// A single quote gives STRING, a backquote STRING2, and any other character 0.
		return c == '\'' ? STRING : c == '`' ? STRING2 : 0;
	}

	/** $0 (a column by position) or $name (a parameter). */
	@Override
	protected int dollarToken() {
		// After a leading digit only digits are taken, so in "$1abc" the COLUMNINDEX token covers
		// "$1" alone.
		if (Character.isDigit(la(1))) {
			while (Character.isDigit(la(1))) {
				next();
			}
			return COLUMNINDEX;
		}
		// A $ followed by something other than a letter, digit or underscore returns 0 before any
		// next() call.
		if (!Character.isLetter(la(1)) && la(1) != '_') {
			return 0;
		}
		// Letters, digits and underscores may follow the first character, so "$name_1" is one
		// OPERATOR2 token.
		while (Character.isLetterOrDigit(la(1)) || la(1) == '_') {
			next();
		}
		return OPERATOR2;
	}
}
