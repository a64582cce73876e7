package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import java.util.EventObject;

/** A document's errors and warnings were found anew; the source is the ParseResultInfo. */
public class ParseDataUpdatedEvent extends EventObject {
	public ParseDataUpdatedEvent(Object source) {
		super(source);
	}
}
