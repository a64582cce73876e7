package com.ralnoro.wadmin.visuals.common.enhancededitor;

/** The factories an enhanced editor kit offers; a language's kit overrides the ones it changes. */
public interface IEnhancedEditorKit {
	Lexer createLexer();

	RenderProvider createRenderProvider();

	DecoratorProvider createDecoratorProvider();

	SectionsParser createSectionParser();

	Parser createParser();

	CompletionInfoProvider createCompletionInfoProvider();
}
