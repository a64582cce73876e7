package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Section;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.List;

/**
 * The default sections: a statement runs from its first token to its ";" (or to the next statement
 * when a token starts one while another is open), brackets open nested sections, and a comment
 * over several lines is a section of its own.
 */
public class EnhancedSectionsParser extends AbstractSectionsParser {
	private boolean statementStart;

	@Override
	public boolean parseSections(List<Token> tokens, List<Section> sections) {
		statementStart = true;
		return super.parseSections(tokens, sections);
	}

	@Override
	protected boolean isSectionToken(Token token) {
		String t = token.text;
		if (t == null || t.length() == 0 || token.length == 0) {
			return false;
		}
		if (isComment(t)) {
			return t.indexOf('\n') >= 0;
		}
		return statementStart || t.equals("(") || t.equals(")") || t.equals(";");
	}

	@Override
	protected SectionWordStatus getWordStatus(Token token) {
		String t = token.text;
		if (isComment(t)) {
			return SectionWordStatus.WHOLE_SECTION;
		}
		if (t.equals(";")) {
			statementStart = true;
			// a ";" with no open statement closes nothing
			return startTokens.isEmpty() ? SectionWordStatus.IGNORE_START : SectionWordStatus.START_MATCH;
		}
		if (t.equals(")")) {
			return startTokens.isEmpty() ? SectionWordStatus.IGNORE_START : SectionWordStatus.START_MATCH;
		}
		if (statementStart) {
			statementStart = false;
			return t.equals("(") ? SectionWordStatus.SUBSECTION_START : SectionWordStatus.SECTION_START;
		}
		return SectionWordStatus.SUBSECTION_START;
	}

	private static boolean isComment(String t) {
		return t.startsWith("--") || t.startsWith("/*");
	}
}
