/*
 * Collects the document's tokens that start with a letter and extend the typed prefix, ignoring
 * case. Each match is offered as a completion holding only its remaining characters.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.CompletionInfo;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/** Offers the words of the document that start with the text typed before the caret. */
public class EnhancedCompletionInfoProvider extends AbstractCompletionProvider {
	@Override
	protected void populateInfors(EnhancedDocument doc, String str, int postion, List<CompletionInfo> infos) {
		// The case-insensitive order sorts the words and also drops case variants: of "SELECT" and
		// "select", only the first one met is kept.
		TreeSet<String> words = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		Iterator<Token> it = doc.getTokens(0, doc.getLength());
		while (it.hasNext()) {
			Token t = it.next();
			// The token must be longer than the prefix, so the prefix itself is never offered. For
			// example, the prefix "sel" and the token "SELECT" yield the completion "ECT". An
			// empty prefix matches every token that starts with a letter.
			if (t.text != null && t.text.length() > str.length() && Character.isLetter(t.text.charAt(0))
					&& t.text.regionMatches(true, 0, str, 0, str.length())) {
				words.add(t.text);
			}
		}
		for (String w : words) {
			infos.add(new CompletionInfo(w.substring(str.length())));
		}
	}
}
