/*
 * Models a responsible party (a name and a responsibility that defaults to "OWNER") whose name and
 * responsibility can be edited only while the object is new; description, user properties, delete,
 * XML streaming, repository deletion and most template maps throw UnsupportedOperationException.
 * saveToOMR either writes the current name and role onto the existing remote object or, when
 * changed, obtains a repository party for that name and responsibility and takes its FQID as the
 * local ID. loadFromOMR prefers the first linked person's name and falls back to the party's own
 * name for an empty role.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.BaseObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IResponsibleParty;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.ResponsibleParty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseResponsibleParty extends BaseObject implements
		IResponsibleParty {

	/**
	 * loadFromOMR overwrites this default with the remote role, or with the party's name when the
	 * role is empty.
	 */
	private String m_sResponsibility = "OWNER"; //$NON-NLS-1$

	public BaseResponsibleParty(String sID, IModel model) {
		super(sID, model);
	}

	/**
	 * loadFromOMR calls super.setName directly so that loading works on objects that are not new.
	 */
	public void setName(String sName) {
		if (isNew())
			super.setName(sName);
		else
			throw new UnsupportedOperationException("The name of a responsible party can only be changed while it is a new object."); //$NON-NLS-1$
	}
	
	public void setDescription(String sDescription) {
		throw new UnsupportedOperationException("The description of a responsible party can not be set."); //$NON-NLS-1$
	}
	
	public void setUserProperty(String sName, String sValue) {
		throw new UnsupportedOperationException("A user property can not be set on a responsible party."); //$NON-NLS-1$
	}
	
	public void removeUserProperty(String sName) {
		throw new UnsupportedOperationException("A user property can not be removed from a responsible party."); //$NON-NLS-1$
	}
	
	/**
	 * Checks run in order: not new throws, then null or empty throws, then an equal value returns
	 * before any edit or event.
	 */
	public void setResponsibility(String sResponsibility) {
		if (isNew()) {
			if (sResponsibility == null)
				throw new IllegalArgumentException("The responsibility must not be null"); //$NON-NLS-1$
			if (sResponsibility.length() == 0)
				throw new IllegalArgumentException("The responsibility must not be an empty string"); //$NON-NLS-1$
			if (m_sResponsibility.equals(sResponsibility))
				return;
			if (isUndoSupported())
				undoableEditHappened( new SetResponsibilityUndoable(m_sResponsibility,sResponsibility) );
			m_sResponsibility = sResponsibility;
			fireModelChangedEvent("ResponsibleParty:ResponsibilityChanged",null); //$NON-NLS-1$
		} else
			throw new UnsupportedOperationException("The responsibility of a responsible party can only be changed while it is a new object."); //$NON-NLS-1$
	}
	
	public String getResponsibility() {
		return m_sResponsibility;
	}

	public void delete() {
		throw new UnsupportedOperationException("Delete"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IAdaptable#saveXMLToStream(java.io.OutputStream)
	 */
	public void saveXMLToStream(OutputStream strm) throws IOException {
		throw new UnsupportedOperationException("saveXMLToStream not implemented"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IAdaptable#loadXMLFromStream(java.io.InputStream)
	 */
	public void loadXMLFromStream(InputStream strm) throws IOException {
		throw new UnsupportedOperationException("loadXMLFromStream not implemented"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// When nothing changed, no lookup happens; the current name and role are written onto the
		// remote object that the adapter acquires for this party.
		if (!isChanged()) {
			ResponsibleParty mdoRP = (ResponsibleParty) omr.acquireOMRObject(this);
			mdoRP.setName(getName(),2);
			mdoRP.setRole(m_sResponsibility,2);
			return;
		}
		MdOMIUtil util = omr.getOMRFactory().getOMIUtil();
		// The party returned for this name and responsibility supplies the FQID that replaces the
		// local ID, and the changed flag is then cleared.
		ResponsibleParty mdoRP = util.getResponsibleParty( omr.getOMRStore(), getName(), m_sResponsibility );
		// Update the ID
		setID( mdoRP.getFQID() );
		setChanged(false);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#getOMRType()
	 */
	public String getOMRType() {
		return "ResponsibleParty"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#getOMRLoadTemplateMap()
	 */
	public Map getOMRLoadTemplateMap() {
		// Only the Persons association is requested, which is what loadFromOMR reads through
		// getPersons.
		List lAssociations = new ArrayList();
		lAssociations.add("Persons"); //$NON-NLS-1$
		Map map = new HashMap();
		map.put("ResponsibleParty", lAssociations); //$NON-NLS-1$
		return map;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		ResponsibleParty mdoRP = (ResponsibleParty) omr.acquireOMRObject(this);
		// Get the name from the Person
		List lPersons = mdoRP.getPersons();
		String sName;
		if (lPersons.isEmpty())
			sName = mdoRP.getName();
		else {
			sName = ( (Identity) lPersons.get(0) ).getName();
		}
		super.setName(sName);
		String sRole = mdoRP.getRole();
		// The field is assigned directly, so loading records no undo edit and fires no event.
		if (sRole.length() == 0)
			m_sResponsibility = mdoRP.getName();
		else
			m_sResponsibility = sRole;
		setChanged(false);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#deleteFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		throw new UnsupportedOperationException("A ResponsibleParty can not be deleted"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#getOMRCopyTemplateMap()
	 */
	public Map getOMRCopyTemplateMap() {
		throw new UnsupportedOperationException("getOMRCopyTemplateMap not implemented"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#getOMRExportTemplateMap()
	 */
	public Map getOMRExportTemplateMap() {
		throw new UnsupportedOperationException("getOMRExportTemplateMap not implemented"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractRemoteObject#getOMRCheckOutTemplateMap()
	 */
	public Map getOMRCheckOutTemplateMap() {
		throw new UnsupportedOperationException("getOMRCheckOutTemplateMap not implemented"); //$NON-NLS-1$
	}

	/**
	 * mapIDs is looked up by the current ID; objects that are not new, and IDs missing from the
	 * map, keep their ID.
	 */
	public void updateIDs(Map mapIDs) {
		// Only new objects can have their ID replaced
		if (!isNew())
			return;
		// Take the new ID if one was assigned
		String sNewID = (String) mapIDs.get(getID());
		if (sNewID != null)
			setID(sNewID);
	}

	/**
	 * Returns null rather than an empty list, so callers must handle null.
	 */
	public List getRefreshObjects() {
		return null;
	}

	/**
	 * Undoable block
	 */
	private class SetResponsibilityUndoable extends AbstractUndoableEdit {
		/**
		 * Replays through setResponsibility, so once the object is no longer new, undo and redo
		 * throw UnsupportedOperationException.
		 */
		private String m_sOldResponsibility;
		private String m_sNewResponsibility;

		public SetResponsibilityUndoable(String sOldResponsibility, String sNewResponsibility) {
			m_sOldResponsibility = sOldResponsibility;
			m_sNewResponsibility = sNewResponsibility;
		}
		
		public void undo() {
			super.undo();
			setResponsibility(m_sOldResponsibility);
		}
		
		public void redo() {
			super.redo();
			setResponsibility(m_sNewResponsibility);
		}
	}


}
