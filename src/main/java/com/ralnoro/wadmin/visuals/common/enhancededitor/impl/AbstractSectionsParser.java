package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Section;
import com.ralnoro.wadmin.visuals.common.enhancededitor.SectionsParser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * AbstractSectionsParser is the abstract implementation of SectioncParser, it 
 * define how subclasses should define the start word, ignoring word and ending
 *  word of the section, it also helps to define a section to be a folder section,
 *  while subclasses needn't take care of Parser's process of parsing.
 *  
 *
 */

public abstract class AbstractSectionsParser implements SectionsParser {
	public static enum SectionWordStatus{WHOLE_SECTION,START_MATCH,IGNORE_START,SECTION_START,SUBSECTION_START};
	protected Stack<Token> startTokens = new Stack<Token>();
	protected Stack<List<Section>> subSections = new Stack<List<Section>>();
	protected EnhancedDocument doc;

	public void setDocument(EnhancedDocument enhancedDocument) {
		doc = enhancedDocument;
	}

	/**
	 * Parse tokens to getting sectionsInfo From list of tokens.
	 * 
	 * @param tokens
	 * @return whether section parsing was aborted
	 */
	@Override
	public boolean parseSections(List<Token> tokens, List<Section> sections) {
		// clean before using
		boolean sectionParseAborted = false;
		// Both stacks are reset on every call. The caller's list sits at the bottom of subSections
		// as the top-level bucket.
		startTokens.clear();
		subSections.clear();
		subSections.push(sections);

		for (Token token : tokens) {
			if (!isSectionToken(token)) {
				continue;
			}
			SectionWordStatus startType = getWordStatus(token); 
			if (startType == SectionWordStatus.WHOLE_SECTION) {
				// A single token forms a complete section from its start to its last character. It
				// is added at the current depth and opens nothing.
				popStactToPopSections(startTokens.size(), token);
			} else if (startType == SectionWordStatus.START_MATCH) {
				// Closes the innermost open section, ending it at this token's end.
				popStactToPopSections(token);
			} else if (startType == SectionWordStatus.IGNORE_START) {
				// don't care
			} else {
				// Section start
				if (startType == SectionWordStatus.SECTION_START && !startTokens.isEmpty()) {
					popStactToPopSections(token.lineIndex - 1);
				}

				// SUBSECTION_START reaches here without closing anything, so it nests inside the
				// open section.
				startTokens.push(token);
				subSections.push(new ArrayList<Section>());
			}
		}

		// Sections still open at the end are closed at the last token. The list cannot be empty
		// here, because a start token was pushed from it.
		if (!startTokens.isEmpty()) {
			Token endToken = tokens.get(tokens.size() - 1);
			
			while(!startTokens.isEmpty()){
				popStactToPopSections(endToken);
			}
		}
		
		// every section was added to the caller's list, now the only one left on the stack
		return sectionParseAborted;
	}

	protected abstract SectionWordStatus getWordStatus(Token token);

	protected abstract boolean isSectionToken(Token token);

	private void popStactToPopSections(int size, Token token) {
		Section item = populateSection(startTokens.size(),
				token.startIndex,
				token.lineIndex, token.end(),
				EditorUtils.getLineIndex(doc, token.end() - 1));
		if (item != null) {
			subSections.peek().add(item);
		}
	}

	private void popStactToPopSections(int endLineIndex) {
		popStactToPopSections(EditorUtils.getEndOffsetOfLine(doc, endLineIndex), endLineIndex);
	}

	private void popStactToPopSections(Token endToken) {
		popStactToPopSections(endToken.end(), endToken.lineIndex);
	}

	private void popStactToPopSections(int endIndex, int endLineIndex) {

		Token startToken=startTokens.pop();

		// The level is the depth after the pop, so outermost sections get 0.
		Section item = populateSection(startTokens.size(),startToken.startIndex,startToken.lineIndex,
				endIndex, endLineIndex);

		List<Section> subs = subSections.pop();
		if (item!=null) {
			item.subSection = subs;
			subSections.peek().add(item);
		} else {
			// a dropped one-line section leaves the sections inside it to its parent
			subSections.peek().addAll(subs);
		}
	}

	private Section populateSection(int level, int startIndex,int startLine,
			int endIndex, int endLine) {
		
		// A section that starts and ends on the same line is dropped.
		if(startLine == endLine){
			return null; //One line folding makes no sense
		}
		Section sec = new Section();

		sec.classfication = level;
		sec.startLine = startLine;
		sec.endLine = endLine;
		sec.startIndex = startIndex;
		sec.endIndex = endIndex;
		// The id is the start line, so it is unique only per line.
		sec.id = startLine;

		return sec;
	}
}
