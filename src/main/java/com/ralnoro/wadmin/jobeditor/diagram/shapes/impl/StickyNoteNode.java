package com.ralnoro.wadmin.jobeditor.diagram.shapes.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.etl.models.job.IDesignTimeModel;
import com.ralnoro.graphics.components.pfd.PFDNote;
import com.ralnoro.graphics.components.pfd.ui.actions.PFDAbstractAction;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.wadmin.jobeditor.diagram.IPFDModel;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramStickyNote;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class represents a sticky note. It extends PFDNote.
 */
public class StickyNoteNode extends PFDNote implements IDiagramStickyNote {
	
	private String m_name;
	private String m_sId;
	private String m_sOldText;
	private int m_iUndoableCounter = 0;
	private boolean m_bFirstTime = true;
	private boolean m_bSettingText = false;
	private FocusListener m_lsnrTextPane;
	
	/**
	 * This constructor is for us if the user just wants to create a new sticky note.
	 */
	public StickyNoteNode() {
		// Every new note gets a fresh GUID. Notes loaded from XML keep their saved NodeId instead.
		m_sId = GUID.newGUID();
		
		initializeListeners();
		
		// This is the baseline for the first text undoable, so undoing that edit restores the
		// starting text.
		setOldTextForUndoable(getText());
	}

	/**
	 * This constructor creates a StickyNoteNode from an xml template.
	 * 
	 * @param lAttributes List - A list of the attributes.
	 * @param lValues List - A list of the values of the attributes.
	 */
	protected StickyNoteNode(List lAttributes, List lValues) {
		int iX = 0;
		int iY = 0;
		
		for (int iCounter = 0; iCounter < lAttributes.size(); iCounter++) {
			String sAttribute = (String) lAttributes.get(iCounter);
			String sValue = (String) lValues.get(iCounter);
	
			if (sAttribute.equalsIgnoreCase("NodeId")) {
				setId(sValue);
			} else if (sAttribute.equalsIgnoreCase("PositionX")) {
				iX = Integer.parseInt(sValue);
			} else if (sAttribute.equalsIgnoreCase("PositionY")) {
				iY = Integer.parseInt(sValue);
			} else if (sAttribute.equalsIgnoreCase("Expanded")) {
				// The Expanded element holds the collapsed flag, because writeToXML stores
				// isCollapsed() under it. The reader and the writer must change together.
				setCollapsed(Boolean.parseBoolean(sValue));
			} else if (sAttribute.equalsIgnoreCase("Style")) {
				setNoteStyleContext(sValue);
			} else if (sAttribute.equalsIgnoreCase("Text")) {
				setText(sValue);
			}
		}
		
		// Text and style are applied before initializeListeners runs, so loading a note does not
		// feed the typing-undo listener. The loaded text becomes the undo baseline.
		setOldTextForUndoable(getText());
		
		// Spot 1 is the location that writeToXML reads back.
		setSpotLocation(1, new Point(iX, iY));
		
		initializeListeners();
	}
	
	/**
	 * Set the id of the sticky note.
	 * @param sId String - The id.
	 */
	private void setId(String sId) {
		m_sId = sId;
	}
	
	/**
	 * Set the name of the sticky note.
	 */
	public void setName(String name) {
		m_name = name;
	}
	
	/**
	 * Return the name of the sticky note.
	 */
	public String getName() {
		return m_name;
	}
	
	/**
	 * Overrides the setNoteStyleContext(String) method of PFDNote
	 * so that an undoable can be created.
	 */
	public void setNoteStyleContext(String styleContext) {
		// The undoable is recorded before super changes the style, so getNoteStyleContext still
		// returns the old value. Nothing is recorded when there is no model, no object model, or
		// undo is not supported.
		if (getModel() != null && ((IPFDModel)getModel()).getObjectModel() != null && ((IPFDModel)getModel()).getObjectModel().isUndoSupported()) {
			((IPFDModel)getModel()).getObjectModel().undoableEditHappened(new SetNoteStyleUndoable(getNoteStyleContext(), styleContext));
		}
		
		super.setNoteStyleContext(styleContext);
	}
	
	/**
	 * Return the id of the sticky note. 
	 * @return String
	 */
	public String getId() {
		return m_sId;
	}
	
	/**
	 * Return the old text to be used when creating the undoable for a change of text.
	 * @return String
	 */
	private String getOldTextForUndoable() {
		return m_sOldText;
	}
	
	/**
	 * Set the old text to be used when creating the undoable for a change of text.
	 * @param sOldText String - The old text.
	 */
	private void setOldTextForUndoable(String sOldText) {
		m_sOldText = sOldText;
	}
	
	/**
	 * The document listener groups typing into text undoables, and the focus listener records
	 * whatever group is still pending. Both share m_iUndoableCounter and m_sOldText.
	 */
	private void initializeListeners() {
		Document doc = getTextPane().getDocument();
		DocumentUndoableEditListener edit = new DocumentUndoableEditListener();
		
		doc.addUndoableEditListener(edit);
		
		m_lsnrTextPane = new TextPaneFocusListener();
		// This goes through the addFocusListener override below, so it lands on the text pane.
		addFocusListener(m_lsnrTextPane);
	}
	
	/**
	 * Returns the same menu as PFDNote, minus the items bound to ACTION_CUT or ACTION_COPY.
	 * Entries that are not JMenuItems are kept.
	 */
	public List getMenuItems() {
		List listActions = super.getMenuItems();
		List newMenuItems = new ArrayList();
		
		// Items are removed from a copy so the loop's indexes into listActions stay valid. The
		// super list is then refilled in place and returned.
		newMenuItems.addAll(listActions);
		
		int iCount = 0;

		for (iCount = 0; iCount < listActions.size(); iCount++) {
			if (listActions.get(iCount) instanceof JMenuItem) {
				if (((JMenuItem)listActions.get(iCount)).getAction() == getAction("ACTION_CUT") || ((JMenuItem)listActions.get(iCount)).getAction() == getAction("ACTION_COPY")) {
					newMenuItems.remove(listActions.get(iCount));
				}
			}
		}
		
		listActions.clear();
		listActions.addAll(newMenuItems);
		
		return listActions;
		
	}
	
	/**
	 * Write this sticky note to an xml string buffer. 
	 * @return String - The xml.
	 */
	public String writeToXML(IDesignTimeModel job) {
		StringBuffer sbXML = new StringBuffer();
		
		sbXML.append("<StickyNoteNode>");
		
		sbXML.append("<NodeId>");
		sbXML.append(getId());
		sbXML.append("</NodeId>");
		
		Point point = getSpotLocation(1, null);
		
		sbXML.append("<PositionX>");
		sbXML.append(String.valueOf(point.x));
		sbXML.append("</PositionX>");
		
		sbXML.append("<PositionY>");
		sbXML.append(String.valueOf(point.y));
		sbXML.append("</PositionY>");
		
		sbXML.append("<Expanded>");
		sbXML.append(String.valueOf(isCollapsed()));
		sbXML.append("</Expanded>");
		
		sbXML.append("<Style>");
		sbXML.append(getNoteStyleContext());
		sbXML.append("</Style>");
		
		// A null or empty text writes no Text element, so reloading leaves the note with its
		// default text.
		if (getText() != null && !getText().equalsIgnoreCase("")) {
			sbXML.append("<Text>");
			sbXML.append(MetadataUtil.cleanStringForXML(getText()));
			sbXML.append("</Text>");
		}
		
		sbXML.append("</StickyNoteNode>");
				
		return sbXML.toString();
	}
	
	private class SetNoteStyleUndoable	extends			AbstractUndoableEdit {
		
		private String m_oldStyle;
		private String m_newStyle;
		
		public SetNoteStyleUndoable(String oldStyle, String newStyle) {
			m_oldStyle = oldStyle;
			m_newStyle = newStyle;
		}
		
		public void undo() {		
			// super.undo() runs first because it throws when this edit cannot be undone, before
			// any style is touched.
			super.undo();
			
			PFDAbstractAction oldAction = getStyleAction(m_oldStyle);
			oldAction.setSelected(true);
			StickyNoteNode.super.setNoteStyleContext(m_oldStyle);
		}
		
		public void redo() {		
			super.redo();
			
			PFDAbstractAction newAction = getStyleAction(m_newStyle);
			newAction.setSelected(true);
			StickyNoteNode.super.setNoteStyleContext(m_newStyle);
		}
	}
	
	private class SetTextUndoable	extends			AbstractUndoableEdit {
		
		private String m_oldText;
		private String m_newText;
		
		public SetTextUndoable(String oldText, String newText) {
			m_oldText = oldText;
			m_newText = newText;
		}
		
		public void undo() {		
			super.undo();
			
			restoreText(m_oldText);
		}
		
		public void redo() {		
			super.redo();

			restoreText(m_newText);
		}

		/** Sets the text without recording it as typing; the next typing starts from it. */
		private void restoreText(String text) {
			m_bSettingText = true;
			try {
				StickyNoteNode.this.setText(text);
			} finally {
				m_bSettingText = false;
			}
			setOldTextForUndoable(getText());
		}
	}
	
	class DocumentUndoableEditListener implements UndoableEditListener {
        public void undoableEditHappened(UndoableEditEvent e) {
			//The undoable edit event seems to be called everytime a letter is
        	//typed.  To prevent lots of little undoable edits from creating a
        	//bad user experience, only actually create an undoable edit every 25
        	//keyups or when the text pane loses focus.  To get the first edit,
        	//an undoable is created the first time the event is called.
        	
        	if (m_bSettingText) {
        		return;
        	}
        	
        	if (m_bFirstTime) {
	        	((IPFDModel)getModel()).getObjectModel().undoableEditHappened(new SetTextUndoable(getOldTextForUndoable(), getText()));
        		setOldTextForUndoable(getText());
        		m_bFirstTime = false;
        		
        		System.out.println("first time");
        	} else {
        		// After each record the counter runs from 0 to 25, so a group spans 26 events: 25
        		// increments, then the 26th records and resets. m_bFirstTime is never set back, so
        		// only the note's very first event is recorded on its own.
        		if (m_iUndoableCounter < 25) {
        			m_iUndoableCounter++;
        		} else {
        			System.out.println("25 time");
        			((IPFDModel)getModel()).getObjectModel().undoableEditHappened(new SetTextUndoable(getOldTextForUndoable(), getText()));
        			setOldTextForUndoable(getText());
        			m_iUndoableCounter = 0;
        		}
        	}
        }
    }
	
	/**
	 * Focus listeners added to the note are attached to its text pane, where typing takes focus.
	 */
	public void addFocusListener(FocusListener f) {
		getTextPane().addFocusListener(f);
	}
	
	private class TextPaneFocusListener implements FocusListener {
		public void focusGained(FocusEvent arg0) {
		}

		public void focusLost(FocusEvent arg0) {
			// This records only when events are pending since the last record. Resetting the
			// counter keeps a second focus loss from recording an edit with identical old and new
			// text.
			if (m_iUndoableCounter > 0) {
				System.out.println("focus time");
				((IPFDModel)getModel()).getObjectModel().undoableEditHappened(new SetTextUndoable(getOldTextForUndoable(), getText()));
	        	setOldTextForUndoable(getText());
	        	m_iUndoableCounter = 0;
			}	
		}
		
	}
}
