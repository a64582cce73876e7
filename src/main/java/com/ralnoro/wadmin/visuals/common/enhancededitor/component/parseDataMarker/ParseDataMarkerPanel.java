/*
 * Shows error and warning markers beside the editor's lines. Once installed, it listens for
 * parse-data updates from the document, keeps the newest list, and asks the base component to
 * rebuild its markers, which calls createMarkers to turn each entry into one marker.
 */
package com.ralnoro.wadmin.visuals.common.enhancededitor.component.parseDataMarker;

import com.ralnoro.wadmin.visuals.common.enhancededitor.ParseData;
import com.ralnoro.wadmin.visuals.common.enhancededitor.component.RowMarkerComponent;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.ErrorInfo;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.ParseDataUpdateListener;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.ParseDataUpdatedEvent;
import com.ralnoro.wadmin.visuals.common.enhancededitor.impl.WarningInfo;

import java.awt.Component;
import java.util.List;

import javax.swing.JEditorPane;

/**
 * ParseDataMarker Panel, it is designed to show Errors or warnings in proper place of line.
 * 
 *
 */
public class ParseDataMarkerPanel extends RowMarkerComponent implements ParseDataUpdateListener{
	
	/**
	 * Stays null until the first update event, so no markers are built before the document has
	 * parsed once.
	 */
	private List<ParseData> infos;
	
	@Override
	protected void createMarkers(List<Component>  markerItems){
		if(infos != null){
			for(ParseData  item : infos){
				// Entries are chosen by their type string, and any other type gets no marker; an
				// entry typed "Error" must be an ErrorInfo, or the cast fails.
				if(item.getType().equals("Error")){
					markerItems.add(new ErrorMarker(doc,(ErrorInfo)item));
				}
				else if(item.getType().equals("Warning"))
					markerItems.add(new WarningMarker(doc,(WarningInfo)item));
			}
		}
	}
	
	
	@Override
	public void install(JEditorPane editor) {
		super.install(editor);
		// This registration is what lets parseDataUpdated refresh the markers whenever the
		// document's parse data changes.
		doc.getParseData().addParseDataUpdatedListener(this);
	}
	
	/**
	 * Respond ParseDataUpdateEvent, if the ParseData is updated
	 */
	public void parseDataUpdated(ParseDataUpdatedEvent event) {
		
		infos = doc.getParseData().getInfo();
		updateComponent();
	}
}
