package com.ralnoro.wadmin.visuals.common.enhancededitor.hive;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Lexer;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Parser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.RenderProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedEditorKit;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.LexicalErrorParser;

/** The enhanced editor kit of Hive code: the Hive lexer's tokens and colours, and its errors and warnings. */
public class HiveEditorKit extends EnhancedEditorKit {
	@Override
	public Lexer createLexer() {
		return new HiveLexer();
	}

	@Override
	public RenderProvider createRenderProvider() {
		return new HiveRenderProvider();
	}

	@Override
	public Parser createParser() {
		return new LexicalErrorParser(HiveTokenGroup.ERROR.value, HiveTokenGroup.WARNING.value);
	}
}
