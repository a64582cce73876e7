/*
 * Maps each PigToken's group number to a Render built in the constructor, so all tokens of one
 * group share a single Render instance. Lookup falls back to the DEFAULT group's Render when a
 * group has no entry.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.pig;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Render;
import com.ralnoro.wadmin.visuals.common.enhancededitor.RenderProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedRender;

import java.util.HashMap;

public class PigRenderProvider implements RenderProvider {

	/**
	 * Keyed by PigTokenGroup values; it is filled once in the constructor and only read after
	 * that.
	 */
	private HashMap<Integer, Render> renders = new HashMap<Integer, Render>();

	public PigRenderProvider() {
		// getRenderByToken falls back to the DEFAULT entry, so without it an unmapped group would
		// get null.
		Render defautlReder = new EnhancedRender(0, 0);
		renders.put(PigTokenGroup.DEFAULT.value, defautlReder);
		renders.put(PigTokenGroup.OPERATOR.value, new EnhancedRender(0, 0));
		renders.put(PigTokenGroup.DELIMITER.value, new EnhancedRender(0, 1));
		renders.put(PigTokenGroup.IDENTIFIER.value, new EnhancedRender(0, 0));
		renders.put(PigTokenGroup.NUMBER.value, new EnhancedRender(0x008080, 1));
		renders.put(PigTokenGroup.OPERATOR2.value, new EnhancedRender(0x773344, 0));
		renders.put(PigTokenGroup.COLUMNINDEX.value, new EnhancedRender(0xFF0000, 0));
		
		renders.put(PigTokenGroup.COMMENT.value, new EnhancedRender(0x008000, 0));
		renders.put(PigTokenGroup.COMMENT2.value, new EnhancedRender(0x008000, 0));
		renders.put(PigTokenGroup.KEYWORD.value, new EnhancedRender(0x000080, 1));
		renders.put(PigTokenGroup.KEYWORD2.value, new EnhancedRender(0x0000FF, 0));
		renders.put(PigTokenGroup.STRING.value, new EnhancedRender(0x800080, 0));
		renders.put(PigTokenGroup.STRING2.value, new EnhancedRender(0x800080, 1));
		renders.put(PigTokenGroup.REGEX.value, new EnhancedRender(0xCC6600, 0));
		renders.put(PigTokenGroup.REGEX2.value, new EnhancedRender(0xCC6600, 3));
		renders.put(PigTokenGroup.TYPE.value, new EnhancedRender(0x000000, 1));
		renders.put(PigTokenGroup.TYPE2.value, new EnhancedRender(0x000000, 2));
		renders.put(PigTokenGroup.TYPE3.value, new EnhancedRender(0x000000, 3));
		
		// WARNING and ERROR share the first argument and differ only in the second.
		renders.put(PigTokenGroup.WARNING.value, new EnhancedRender(0xCC0000, 0));
		renders.put(PigTokenGroup.ERROR.value, new EnhancedRender(0xCC0000, 3));
	}

	/**
	 * The token must be a PigToken; any other Token type fails the cast with a ClassCastException.
	 * A group with no entry here gets the DEFAULT Render rather than null.
	 */
	public Render getRenderByToken(Token token) {
		PigToken t = (PigToken) token;
		int key = t.group;
		if (!renders.containsKey(key)) {
			key = PigTokenGroup.DEFAULT.value;
		}
		return renders.get(key);
	}
}
