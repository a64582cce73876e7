package com.ralnoro.wadmin.visuals.common.enhancededitor.pig;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Lexer;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.io.StringBufferInputStream;
import java.util.List;

import javax.swing.text.Segment;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;

public class PigLexer implements Lexer {

	public void parse(Segment segment, int ofst, List<Token> tokens) {
		PigCodeLexer l = null;
		try {
			// ANTLR token positions count from the segment's first character.
			ANTLRInputStream input = new ANTLRInputStream(new StringBufferInputStream(segment.toString()));
			l = new PigCodeLexer(input);
			CommonTokenStream tokensInStrem = new CommonTokenStream(l);
			// getTokens lexes the whole segment before the loop wraps each token as a PigToken.
			java.util.List tokenStreamList = tokensInStrem.getTokens();
			for (int i = 0; i < tokenStreamList.size(); i++) {
				CommonToken antlrToken = (CommonToken) tokenStreamList.get(i);
				Token s = new PigToken(antlrToken);
				tokens.add(s);
			}

		} catch (Exception e) {
			// Any failure is only printed, and tokens keeps whatever was appended before it.
			e.printStackTrace();
		}
	}
}
