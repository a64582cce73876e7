package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.ArrayList;
import java.util.List;

/** The tokens of the last successful lex of a document. */
public class TokenMapInfo {
	private List<Token> tokens = new ArrayList<Token>();

	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
	}
}
