package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import java.util.EventListener;

/** Told when a document's errors and warnings were found anew. */
public interface ParseDataUpdateListener extends EventListener {
	void parseDataUpdated(ParseDataUpdatedEvent event);
}
