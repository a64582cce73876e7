/*
 * Maps each Hive token group to a render style, built once in the constructor from two numbers per
 * group. getRenderByToken looks up the style by the group stored on a token. Groups with no entry
 * fall back to the DEFAULT group's style.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.hive;

import com.ralnoro.wadmin.visuals.common.enhancededitor.Render;
import com.ralnoro.wadmin.visuals.common.enhancededitor.RenderProvider;
import com.ralnoro.wadmin.visuals.common.enhancededitor.Token;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedRender;

import java.util.HashMap;

/**
 * HiveRenderProvider is the render provider used by HiveSyntaxEditor, in which
 * we should define the styles of every token, like Text color, back ground
 * color and font styles
 * 
 *
 */
public class HiveRenderProvider implements RenderProvider {
	/**
	 * Map from Group Id to Render Style
	 */
	private HashMap<Integer, Render> renders = new HashMap<Integer, Render>();

	public HiveRenderProvider() {
		// The DEFAULT entry must stay in the map: getRenderByToken falls back to it, and without
		// it lookups of unmapped groups would return null.
		Render defautlReder = new EnhancedRender(0x000000, 0);
		renders.put(HiveTokenGroup.DEFAULT.value, defautlReder);
		renders.put(HiveTokenGroup.OPERATOR.value, new EnhancedRender(0x000000, 0));
		renders.put(HiveTokenGroup.DELIMITER.value, new EnhancedRender(0x000000, 1));
		renders.put(HiveTokenGroup.IDENTIFIER.value, new EnhancedRender(0x000000, 0));
		renders.put(HiveTokenGroup.NUMBER.value, new EnhancedRender(0x008080, 1));
		renders.put(HiveTokenGroup.OPERATOR2.value, new EnhancedRender(0x999999, 0));
		renders.put(HiveTokenGroup.COMMENT.value, new EnhancedRender(0x008000, 0));
		// Paired groups such as COMMENT and COMMENT2, or REGEX and REGEX2, share the first
		// argument here and differ only in the second.
		renders.put(HiveTokenGroup.COMMENT2.value,  new EnhancedRender(0x008000, 3));
		renders.put(HiveTokenGroup.KEYWORD.value, new EnhancedRender(0x000080, 1));
		renders.put(HiveTokenGroup.KEYWORD2.value, new EnhancedRender(0x0000FF, 0));
		renders.put(HiveTokenGroup.STRING.value,new EnhancedRender(0x800080, 0));
		renders.put(HiveTokenGroup.STRING2.value, new EnhancedRender(0x800080, 0));
		renders.put(HiveTokenGroup.REGEX.value, new EnhancedRender(0xCC6600, 0));
		renders.put(HiveTokenGroup.REGEX2.value, new EnhancedRender(0xCC6600, 3));
		renders.put(HiveTokenGroup.TYPE.value, new EnhancedRender(0x000000, 1));
		renders.put(HiveTokenGroup.TYPE2.value, new EnhancedRender(0x000000, 2));
		renders.put(HiveTokenGroup.TYPE3.value, new EnhancedRender(0x000000, 3));
		renders.put(HiveTokenGroup.WARNING.value, new EnhancedRender(0xCC0000, 0));
		// If two groups ever share the same value, the later put replaces the earlier style, since
		// the map is keyed by that value alone.
		renders.put(HiveTokenGroup.ERROR.value, new EnhancedRender(0xCC0000, 3));
	}

	@Override
	public Render getRenderByToken(Token token) {
		// The cast means this provider accepts only HiveToken instances, such as those HiveLexer
		// produces; any other Token type throws a ClassCastException.
		HiveToken t = (HiveToken) token;
		int key = t.group;
		// A token whose group has no entry is given the DEFAULT style, so this method returns a
		// style for every group while the DEFAULT entry exists.
		if (!renders.containsKey(key)) {
			key = HiveTokenGroup.DEFAULT.value;	
		}

		return renders.get(key);
	}
}
