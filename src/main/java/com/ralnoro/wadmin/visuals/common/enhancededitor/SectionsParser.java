package com.ralnoro.wadmin.visuals.common.enhancededitor;

import java.util.List;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;

/** Finds the foldable sections of a document from its tokens. */
public interface SectionsParser {
	void setDocument(EnhancedDocument enhancedDocument);

	boolean parseSections(List<Token> tokens, List<Section> sections);
}
