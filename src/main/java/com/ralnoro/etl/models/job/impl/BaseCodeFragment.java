/*
 * Holds a block of code text together with a text role and type, and persists the three fields in
 * a metadata TextStore. setCode turns null into an empty string, ignores unchanged text, records
 * undo and fires a CodeChanged event. saveToOMR writes the fields only when the object has
 * changed. loadFromOMR reads them back and then clears the change flag that those setters raised.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeFragment;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TextStore;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseCodeFragment extends AbstractPersistableObject implements ICodeFragment
{
	/**
	 * This field is never null, because setCode stores an empty string in place of null.
	 */
	private String m_sCode = "";
	private String m_sTextRole = "SAS code";
	private String m_sTextType = "SAS";

	public BaseCodeFragment(String sID, IModel model)
	{
		super(sID, model);
	}

	public String getTextRole()
	{
		return m_sTextRole;
	}

	public void setTextRole(String textRole)
	{
		m_sTextRole = textRole;
	}

	public String getTextType()
	{
		return m_sTextType;
	}

	public void setTextType(String textType)
	{
		m_sTextType = textType;
	}

	public String getOMRType()
	{
		return "TextStore";
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
    	if (!isChanged())
    		return;

		super.saveToOMR(omr);

		TextStore mdoCode = (TextStore) omr.acquireOMRObject(this);
		mdoCode.setTextRole(getTextRole());
		mdoCode.setTextType(getTextType());
		mdoCode.setStoredText(m_sCode);		

        setChanged(false);
	}

	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);

		TextStore mdoCode = (TextStore)(omr.acquireOMRObject(this));
		setCode(mdoCode.getStoredText());
		setTextRole(mdoCode.getTextRole());
		// The role and type set here replace the defaults, and the change flag they raise is
		// cleared below.
		setTextType(mdoCode.getTextType());	// Replaces the default type

        setChanged(false);
	}

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCopyTemplateMap()
     */
    public Map getOMRCopyTemplateMap()
    {
        // None of the three template maps is supplied; each getter returns null.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRExportTemplateMap()
     */
    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCheckOutTemplateMap()
     */
    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }
	
	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ICodeSource#setCode(java.lang.String)
	 */
	public void setCode(String sCode)
	{
		// Mapping null to an empty string keeps equals and the stored text free of null, so
		// setting null on empty code does nothing and fires no event.
		if (sCode == null)
			sCode = "";
		if (m_sCode.equals(sCode))
			return;

		if (isUndoSupported())
		{
			// The edit captures the old and new text before the assignment, so undo can restore
			// the previous value.
			undoableEditHappened(new SetCodeUndoable(m_sCode, sCode));
			m_sCode = sCode;
		}
		else
		{
			m_sCode = sCode;
		}

		fireModelChangedEvent("CodeSource:CodeChanged", null);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.ICodeSource#getCode()
	 */
	public String getCode()
	{
		return m_sCode;
	}

	private class SetCodeUndoable extends AbstractUndoableEdit
	{
		private String m_oldCode;
		private String m_newCode;

		public SetCodeUndoable(String oldCode, String newCode)
		{
			m_oldCode = oldCode;
			m_newCode = newCode;
		}

		public void undo()
		{
			super.undo();
			// Undo and redo go back through setCode, so they fire the same CodeChanged event.
			setCode(m_oldCode);
		}

		public void redo()
		{
			super.redo();
			setCode(m_newCode);
		}
	}
}
