package com.ralnoro.wadmin.visuals.common.enhancededitor.pig;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Lexer;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Parser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.RenderProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedEditorKit;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.LexicalErrorParser;

/** The enhanced editor kit of Pig code: the Pig lexer's tokens and colours, and its errors and warnings. */
public class PigEditorKit extends EnhancedEditorKit {
	@Override
	public Lexer createLexer() {
		return new PigLexer();
	}

	@Override
	public RenderProvider createRenderProvider() {
		return new PigRenderProvider();
	}

	@Override
	public Parser createParser() {
		return new LexicalErrorParser(PigTokenGroup.ERROR.value, PigTokenGroup.WARNING.value);
	}
}
