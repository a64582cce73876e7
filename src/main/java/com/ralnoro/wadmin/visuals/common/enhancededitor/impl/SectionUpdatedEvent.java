package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import java.util.EventObject;

/** The sections of a document or their folding changed; the source is the SectionsInfo. */
public class SectionUpdatedEvent extends EventObject {
	public SectionUpdatedEvent(Object source) {
		super(source);
	}
}
