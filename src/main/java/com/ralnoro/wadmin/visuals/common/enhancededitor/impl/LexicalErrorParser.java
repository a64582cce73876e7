package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Parser;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Errors and warnings of a language's code: the tokens its lexer typed as errors or warnings, a
 * closing bracket with no opening one (error) and an opening bracket never closed (warning).
 */
public class LexicalErrorParser implements Parser {
	private int errorGroup;
	private int warningGroup;

	public LexicalErrorParser(int errorGroup, int warningGroup) {
		this.errorGroup = errorGroup;
		this.warningGroup = warningGroup;
	}

	public List<ParseData> parse(List<Token> tokens) {
		List<ParseData> info = new ArrayList<ParseData>();
		Stack<Token> open = new Stack<Token>();
		for (Token t : tokens) {
			if (t.group == errorGroup) {
				info.add(new ErrorInfo(t.startIndex, t.lineIndex));
			} else if (t.group == warningGroup) {
				info.add(new WarningInfo(t.startIndex, t.lineIndex));
			} else if ("(".equals(t.text)) {
				open.push(t);
			} else if (")".equals(t.text)) {
				if (open.isEmpty()) {
					info.add(new ErrorInfo(t.startIndex, t.lineIndex));
				} else {
					open.pop();
				}
			}
		}
		for (Token t : open) {
			info.add(new WarningInfo(t.startIndex, t.lineIndex));
		}
		return info;
	}
}
