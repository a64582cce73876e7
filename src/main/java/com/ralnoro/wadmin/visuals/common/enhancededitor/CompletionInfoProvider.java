package com.ralnoro.wadmin.visuals.common.enhancededitor;

import java.util.List;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;

/** Gives the completions offered at a position of a document. */
public interface CompletionInfoProvider {
	List<CompletionInfo> getCompletionInfos(EnhancedDocument doc, int postion);
}
