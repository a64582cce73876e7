package com.ralnoro.wadmin.visuals.common.enhancededitor.hive;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Lexer;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.List;

import javax.swing.text.Segment;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.CommonTokenStream;

/**
 * HiveLexer, according to compile  grammar  files of ANTLR, this class is used
 * to parse the input HIve Scripts into a list of tokens. Such tokens can be
 * used in other components in the enhanced editor.
 * 
 *
 */
public class HiveLexer implements Lexer {


	@Override
	/**
	 *  parse input segment into a set of HiveToken, HiveTokens are created
	 *  according to the values produced buy Antlr lexer.
	 */
	public void parse(Segment segment, int ofst, List<Token> tokens) {
		HiveCodeLexer l = null;
		try {
			ANTLRStringStream input = new ANTLRStringStream(segment.toString());    
			l = new HiveCodeLexer(input);
			CommonTokenStream tokensInStrem = new CommonTokenStream(l);  
			tokensInStrem.fill(); // the stream lexes only when asked; getTokens returns what it has
			List tokenStreamList = tokensInStrem.getTokens(); 
			for(int i=0;i<tokenStreamList.size();i++){
				CommonToken antlrToken = (CommonToken) tokenStreamList.get(i);
				// Each ANTLR token becomes exactly one HiveToken, in stream order.
				Token s = new HiveToken(antlrToken);
				tokens.add(s);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}	

}
