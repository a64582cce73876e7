/*
 * A ParseDataMarker for a WarningInfo, with an orange dot; the tooltip text and the line come from
 * the base class.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component.parseDataMarker;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.WarningInfo;

import java.awt.Color;

/** Orange marker of a warning. */
public class WarningMarker extends ParseDataMarker {
	public WarningMarker(EnhancedDocument doc, WarningInfo info) {
		super(doc, info, new Color(0xFF9900));
	}
}
