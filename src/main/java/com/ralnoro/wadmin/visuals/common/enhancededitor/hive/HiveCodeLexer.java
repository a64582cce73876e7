/*
 * Gives AbstractCodeLexer, which does the scanning, the Hive word lists, quote characters and
 * ${...} handling. The base lexer upper-cases each word and looks it up in the keyword set, then
 * the function set, then the type set. A word found in two sets, such as IF, therefore becomes a
 * KEYWORD.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.hive;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.AbstractCodeLexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.antlr.runtime.CharStream;

/**
 * ANTLR lexer of HiveQL: keywords, built-in functions and types by name, '...' strings (STRING),
 * "..." strings (STRING2), `names`, -- comments and ${var} substitutions (OPERATOR2).
 */
public class HiveCodeLexer extends AbstractCodeLexer {
	/**
	 * Upper-case only, since the base lexer upper-cases each word before looking it up.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(("ADD ALL ALTER AND ANALYZE AS ASC BETWEEN "
			+ "BUCKETS BY CASCADE CASE CLUSTER CLUSTERED COLLECTION COLUMNS COMMENT COMPUTE CREATE CROSS DATABASE DATABASES "
			+ "DEFINED DELIMITED DESC DESCRIBE DISTINCT DISTRIBUTE DROP ELSE END ESCAPED EXISTS EXPLAIN EXTERNAL FALSE "
			+ "FIELDS FIRST FORMAT FROM FULL FUNCTION GROUP HAVING IF IN INPATH INSERT INTERSECT INTO IS ITEMS JOIN KEYS "
			+ "LATERAL LEFT LIKE LIMIT LINES LOAD LOCAL LOCATION MAP NOT NULL OF ON OR ORDER OUT OUTER OVERWRITE "
			+ "PARTITION PARTITIONED PARTITIONS PERCENT REDUCE RENAME REPLACE RIGHT RLIKE REGEXP ROW SCHEMA SELECT SEMI "
			+ "SERDE SERDEPROPERTIES SET SHOW SORT SORTED STORED TABLE TABLES TABLESAMPLE TBLPROPERTIES TEMPORARY TERMINATED "
			+ "THEN TO TRANSFORM TRUE TRUNCATE UNION USE USING VIEW WHEN WHERE WITH TEXTFILE SEQUENCEFILE RCFILE ORC PARQUET").split(" ")));
	private static final Set<String> FUNCTIONS = new HashSet<String>(Arrays.asList(("ABS AVG CAST COALESCE CONCAT CONCAT_WS COUNT "
			+ "DATE_ADD DATE_SUB DATEDIFF DAY EXPLODE FLOOR CEIL FROM_UNIXTIME GET_JSON_OBJECT HOUR IF INSTR LENGTH LOWER "
			+ "LCASE LTRIM MAX MIN MINUTE MONTH NVL REGEXP_EXTRACT REGEXP_REPLACE ROUND RTRIM SIZE SPLIT SUBSTR SUBSTRING SUM "
			+ "TO_DATE TRIM UNIX_TIMESTAMP UPPER UCASE YEAR ROW_NUMBER RANK DENSE_RANK COLLECT_SET COLLECT_LIST").split(" ")));
	private static final Set<String> TYPES = new HashSet<String>(Arrays.asList(("TINYINT SMALLINT INT INTEGER BIGINT FLOAT DOUBLE "
			+ "DECIMAL BOOLEAN STRING VARCHAR CHAR TIMESTAMP DATE BINARY ARRAY STRUCT UNIONTYPE").split(" ")));

	public HiveCodeLexer(CharStream input) {
		super(input);
	}

	@Override
	public String getGrammarFileName() {
		return "HiveCode.g";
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
		// A backtick-quoted name becomes an IDENTIFIER token when it is closed. An unclosed one,
		// like an unclosed string, stays an ERROR token in the base lexer.
		return c == '\'' ? STRING : c == '"' ? STRING2 : c == '`' ? IDENTIFIER : 0;
	}

	/** ${name} or ${hiveconf:name}: a variable substitution. */
	@Override
	protected int dollarToken() {
		// The base lexer has already consumed the '$'. Returning 0 when no '{' follows makes it
		// turn the lone '$' into an ERROR token.
		if (la(1) != '{') {
			return 0;
		}
		// The name may not span lines. For example, "${hiveconf:x}" becomes one OPERATOR2 token of
		// 13 characters, while "${x" followed by a line break becomes an ERROR token covering
		// "${x".
		while (la(1) != CharStream.EOF && la(1) != '}' && la(1) != '\n') {
			next();
		}
		if (la(1) != '}') {
			return ERROR;
		}
		next();
		return OPERATOR2;
	}
}
