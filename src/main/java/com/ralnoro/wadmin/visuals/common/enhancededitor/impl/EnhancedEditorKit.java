/*
 * Swing editor kit that wires documents and views to pluggable parts. createDefaultDocument hands
 * a lexer, sections parser, parser and completion provider to a new EnhancedDocument. The kit is
 * also its own view factory, so each element gets an EnhancedEditorView with fresh render and
 * decorator providers. All factory methods are public and overridable.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.CompletionInfoProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.DecoratorProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.IEnhancedEditorKit;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Lexer;
import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Parser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Render;
import com.ralnoro.wadmin.visuals.common.enhancededitor.RenderProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.SectionsParser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class EnhancedEditorKit extends DefaultEditorKit implements ViewFactory, IEnhancedEditorKit {

	@Override
	public Document createDefaultDocument() {
		return new EnhancedDocument(createLexer(), createSectionParser(), createParser(), createCompletionInfoProvider());
	}

	public Lexer createLexer() {
		// The returned lexer adds no tokens to the list it is given.
		return new Lexer() {
			public void parse(Segment segment, int ofst, List<Token> tokens) {
				// bypass lexer
			}
		};
	}

	public RenderProvider createRenderProvider() {
		// Every token, of any kind, gets a newly built EnhancedRender, so no Render is shared
		// between tokens.
		return new RenderProvider() {
			public Render getRenderByToken(Token token) {
				return new EnhancedRender();
			}
		};
	}

	public DecoratorProvider createDecoratorProvider() {
		return new EnhancedDecoratorProvider();
	}

	public SectionsParser createSectionParser() {
		return new EnhancedSectionsParser();
	}

	public Parser createParser() {
		return new Parser() {
			// Picks tokens with a time-seeded generator and marks one error per 15 tokens and one
			// warning per 20, rounding down. With 45 tokens that gives 3 errors and 2 warnings. A
			// token may be picked more than once, fewer than 15 tokens yield no errors, and an
			// empty list returns an empty result.
			public List<ParseData> parse(List<Token> tokens) {
				List<ParseData> info = new ArrayList<ParseData>();
				if (!tokens.isEmpty()) {
					int size = tokens.size();
					int errorCount = size / 15;
					int warningCount = size / 20;
					Random rand = new Random(System.currentTimeMillis());
	
					Token t;
					for (int i = 0; i < errorCount; i++) {
						t = tokens.get(Math.abs(rand.nextInt()) % size);
						info.add(new ErrorInfo(t.startIndex, t.lineIndex));
					}
					for (int i = 0; i < warningCount; i++) {
						t = tokens.get(Math.abs(rand.nextInt()) % size);
						info.add(new WarningInfo(t.startIndex, t.lineIndex));
					}
				}
				return info;
			}
		};
	}

	@Override
	public ViewFactory getViewFactory() {
		return this;
	}

	/**
	 * Swing calls this for each element that needs a view, and each call builds new render and
	 * decorator providers.
	 */
	public View create(Element element) {
		return new EnhancedEditorView(element, createRenderProvider(), createDecoratorProvider());
	}

	public CompletionInfoProvider createCompletionInfoProvider() {
		return new EnhancedCompletionInfoProvider();
	}
}
