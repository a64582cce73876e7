package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.CompletionInfoProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Lexer;
import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Parser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Section;
import com.ralnoro.wadmin.visuals.common.enhancededitor.SectionsParser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * EnhancedDocument extends PlainDocument, it can provide tokenIterator, which
 * seek tokens by their positions.
 * 
 *
 */
public class EnhancedDocument extends PlainDocument {
	private EnhancedEditorUndoManager m_UndoManager = new EnhancedEditorUndoManager();
	private Lexer lexer;
	private List<Token> tokens;
	private TokenMapInfo tokenMapInfo;

	private Parser parser;
	private ParseResultInfo parseData;
	private SectionsParser sectionsParser;
	private SectionsInfo sectionsInfo;
	private CompletionInfoProvider compInfoProvider;

	public EnhancedDocument(Lexer lexer, SectionsParser sectionsParser,
			Parser parser, CompletionInfoProvider compInfoProvider) {
		this.lexer = lexer;
		this.sectionsParser = sectionsParser;
		// sectionsParser must be non-null. parser may be null, in which case parse() is skipped
		// and ParserExist returns false.
		sectionsParser.setDocument(this);
		this.parser = parser;
		this.compInfoProvider = compInfoProvider;

		this.sectionsInfo = new SectionsInfo();
		this.tokenMapInfo = new TokenMapInfo();
		this.parseData = new ParseResultInfo();
	}

	/**
	 * Lex document according to the defined lex parser, it will parse out a
	 * serial of tokens
	 * 
	 */
	private void lex() {
		// Initial capacity assumes about one token per 10 characters, e.g. 50 for a 500-character
		// document.
		List<Token> toks = new ArrayList<Token>(getLength() / 10);

		try {
			Segment seg = new Segment();
			getText(0, getLength(), seg);
			lexer.parse(seg, 0, toks);

			tokenMapInfo.setTokens(toks); // Will not be null
		} catch (BadLocationException ex) {
			return;
		} finally {
			// Runs even on BadLocationException, so tokens becomes a list after the first lex and
			// is never left null. tokenMapInfo is updated only on success.
			tokens = toks;
		}
	}

	/**
	 * Consume the parseData after lexing, to compile various data, such as
	 * error or warning. then these data can be display on proper position of line.
	 */
	private void parse() {
		if (parser != null) {
			List<ParseData> infos = parser.parse(tokens);
			parseData.setParseData(infos);
		}
	}
	/**
	 * parseSections is to get the various sections that can be folded.
	 */
	private void parseSections() {
		List<Section> tl = new ArrayList<Section>();
		sectionsParser.parseSections(tokens, tl);
		
		// The element count of the root is the number of lines.
		sectionsInfo.setTopSections(tl, getDefaultRootElement().getElementCount());
	}

	/**
	 * Record changes into UndoEdit
	 * 
	 * @param e
	 */
	private final void addEdit(DocumentEvent e) {
		EnhancedEditorUndoManager undoManager = getUndoManager();
		// Adds the edit to the list
		if (undoManager != null && e instanceof UndoableEdit) {
			EnhancedEditorDocumentEvent event = new EnhancedEditorDocumentEvent(
					e);
			undoManager.addEdit(event);
		}
	}

	public EnhancedEditorUndoManager getUndoManager() {
		return m_UndoManager;
	}

	@Override
	protected void fireChangedUpdate(DocumentEvent e) {
		addEdit(e);
		// Syntax data is rebuilt before listeners are notified, so they see tokens, sections and
		// parse data that match the edit.
		updateSyntax();
		super.fireChangedUpdate(e);
	}

	@Override
	protected void fireInsertUpdate(DocumentEvent e) {
		addEdit(e);
		updateSyntax();
		super.fireInsertUpdate(e);
	}

	@Override
	protected void fireRemoveUpdate(DocumentEvent e) {
		addEdit(e);
		updateSyntax();
		super.fireRemoveUpdate(e);
	}

	/**
	 * update the content of document, including lex, parseSections folding flags, and do compilings.
	 */
	private void updateSyntax() {
		// lex must run first, because parseSections and parse both read the new token list.
		lex();
		parseSections();
		parse();
	}

	/**
	 * The iterator reads the tokens field on every call, so relexing during iteration switches it
	 * to the new list.
	 */
	public Iterator<Token> getTokens(int start, int end) {
		return new TokenIterator(start, end);
	}

	/**
	 * Iterates the tokens of the document that lie between a start and an end offset.
	 *
	 */
	class TokenIterator implements ListIterator<Token> {

		int start;
		int end;

		int ndx = 0;

		private TokenIterator(int start, int end) {
			this.start = start;
			this.end = end;

			if (tokens == null || tokens.isEmpty()) {
				return;
			}

			while (ndx < tokens.size()) {
				// Skips tokens ending before start. A token ending exactly at start is kept, so a
				// caret just after a word still finds that word.
				if (tokens.get(ndx).end() >= start) {
					break;
				}

				ndx++;
			}
		}

		public boolean hasNext() {
			if (tokens == null) {
				return false;
			}

			if (ndx >= tokens.size()) {
				return false;
			}

			Token t = tokens.get(ndx);

			// The end is exclusive and the tokens are taken in start order. Iteration stops at the
			// first token starting at or beyond end.
			if (t.startIndex >= end) {
				return false;
			}

			return true;
		}

		public Token next() {
			return tokens.get(ndx++);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public boolean hasPrevious() {
			if (tokens == null) {
				return false;
			}

			if (ndx <= 0) {
				return false;
			}

			Token t = tokens.get(ndx - 1);

			if (t.end() <= start) {
				return false;
			}

			return true;
		}

		public Token previous() {
			return tokens.get(--ndx);
		}

		public int nextIndex() {
			return ndx;
		}

		public int previousIndex() {
			return ndx - 1;
		}

		public void set(Token e) {
			throw new UnsupportedOperationException();
		}

		public void add(Token e) {
			throw new UnsupportedOperationException();
		}
	}

	public ParseResultInfo getParseData() {
		return parseData;
	}

	public SectionsInfo getSectionsInfo() {
		return sectionsInfo;
	}

	public TokenMapInfo getTokenMapInfo() {
		return this.tokenMapInfo;
	}

	public CompletionInfoProvider getInfoProvider() {
		return compInfoProvider;
	}

	/**
	 * True only when a parser was given to the constructor.
	 */
	public boolean ParserExist() {
		return parser != null;
	}

}
