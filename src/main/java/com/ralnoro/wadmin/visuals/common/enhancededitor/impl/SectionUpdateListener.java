package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import java.util.EventListener;

/** Told when the sections of a document or their folding change. */
public interface SectionUpdateListener extends EventListener {
	void sectionUpdated(SectionUpdatedEvent event);
}
