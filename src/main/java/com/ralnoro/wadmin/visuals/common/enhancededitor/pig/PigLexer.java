package com.ralnoro.wadmin.visuals.common.enhancededitor.pig;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Lexer;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.List;

import javax.swing.text.Segment;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;

public class PigLexer implements Lexer {

	public void parse(Segment segment, int ofst, List<Token> tokens) {
		PigCodeLexer l = null;
		try {
			// ANTLR token positions count from the segment's first character.
			ANTLRStringStream input = new ANTLRStringStream(segment.toString());
			l = new PigCodeLexer(input);
			CommonTokenStream tokensInStrem = new CommonTokenStream(l);
			tokensInStrem.fill(); // the stream lexes only when asked; getTokens returns what it has
			// fill lexed the whole segment; the loop wraps each token as a PigToken.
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
