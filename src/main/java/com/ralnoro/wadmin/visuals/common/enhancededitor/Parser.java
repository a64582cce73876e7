package com.ralnoro.wadmin.visuals.common.enhancededitor;

import java.util.List;

/** Finds errors and warnings in a document's tokens. */
public interface Parser {
	List<ParseData> parse(List<Token> tokens);
}
