/*
 * Builds completion suggestions for a caret position. It takes the text from the start of the last
 * token before that position up to the position, then hands it with a fresh list to the subclass's
 * populateInfors to fill.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.CompletionInfo;
import com.ralnoro.wadmin.visuals.common.enhancededitor.CompletionInfoProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;

public abstract class AbstractCompletionProvider implements CompletionInfoProvider {

	@Override
	public List<CompletionInfo> getCompletionInfos(EnhancedDocument doc,int postion) {
		List<CompletionInfo>  infos = new ArrayList<CompletionInfo> ();
		
		String tokenString = getStringFromToken(doc,postion);
		populateInfors(doc,tokenString,postion,infos);
		return infos;
	}
	


	protected String getStringFromToken(EnhancedDocument doc,int postion){
		String str = "";
		// The loop keeps the last token that starts before postion; for "SELECT ta" with the caret
		// at 9, that token starts at 7 and the prefix is "ta". With no tokens the result stays
		// empty.
		Iterator<Token> ts = doc.getTokens(0,postion);
		Token last = null;
		while(ts.hasNext()){
			last = ts.next();
		}
		if(last != null){
			try {
				str = doc.getText(last.startIndex,postion - last.startIndex);
			} catch (BadLocationException e) {
					// fall back to the empty string
			}
		}
		
		return str;
	}
	
	protected abstract  void populateInfors(EnhancedDocument doc,String str,int postion,List<CompletionInfo> infos);
}
