/*
 * A ParseDataMarker whose dot is red; its tooltip and its line placement come from the base
 * marker.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component.parseDataMarker;

import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.EnhancedDocument;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.ErrorInfo;

import java.awt.Color;

/** Red marker of an error. */
public class ErrorMarker extends ParseDataMarker {
	public ErrorMarker(EnhancedDocument doc, ErrorInfo info) {
		super(doc, info, Color.RED);
	}
}
