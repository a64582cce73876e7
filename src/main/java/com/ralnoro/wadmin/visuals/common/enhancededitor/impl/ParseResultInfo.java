/*
 * Holds the errors and warnings last found in a document and notifies every registered listener
 * each time a new list is set.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/** The errors and warnings last found in a document, with listeners told of each new result. */
public class ParseResultInfo {
	private List<ParseData> infos = new ArrayList<ParseData>();
	private EventListenerList listeners = new EventListenerList();

	public void setParseData(List<ParseData> infos) {
		// A null list becomes an empty one, so getInfo never returns null; any other list is kept
		// as passed, not copied.
		this.infos = infos == null ? new ArrayList<ParseData>() : infos;
		ParseDataUpdatedEvent ev = new ParseDataUpdatedEvent(this);
		// Listeners run on the calling thread after the list is replaced, so a listener calling
		// getInfo sees the new list.
		for (ParseDataUpdateListener l : listeners.getListeners(ParseDataUpdateListener.class)) {
			l.parseDataUpdated(ev);
		}
	}

	public List<ParseData> getInfo() {
		return infos;
	}

	public void addParseDataUpdatedListener(ParseDataUpdateListener l) {
		listeners.add(ParseDataUpdateListener.class, l);
	}
}
