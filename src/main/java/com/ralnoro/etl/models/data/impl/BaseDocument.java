package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.metadata.OMRDocument;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 *
 * This class is the default implementation of <code>IDocument</code>
 * for a document that is accessed via a URI.
 *
 **/
public class BaseDocument extends AbstractDataObject
    implements IDocument
{

	private String m_sURI;

	public BaseDocument(String sID, IModel model)
	{
		super(sID,model);
        // Starts as an empty string so setURI can compare with equals.
        m_sURI = "";
	}

	public void setURI(String sURI)
	{
		// Null is rejected so the URI never becomes null. A null URI read in loadFromOMR therefore
		// throws here.
		if (sURI == null)
		{
			throw new IllegalArgumentException("sURI can not be null");
		}
		if (m_sURI.equals(sURI))
		{
			return;
		}

    	if (isUndoSupported())
		{
			undoableEditHappened(new SetURIUndoable(m_sURI, sURI));
		}
		m_sURI = sURI;
		// This event passes null rather than the new URI.
		fireModelChangedEvent("Document:URIChanged", null);
	}

	public String getURI()
	{
		return m_sURI;
	}

//OMR

	/**
     * Obtain the OMR type that this object should be stored as in the OMR.
     */
    public String getOMRType()
    {
        return "Document";
    }


	/**
     * Obtain the public type of this object.
	 */
	public String getPublicType()
	{
		return "Document";
	}

	/**
     * Returns the latest architecture version number used for this object.
     *
     * @return the latest architecture version number used for this object.
     */
    public UsageVersion getArchitectureVersionNumber()
    {
        // Reports the current OMRDocument version as this object's architecture version.
        return OMRDocument.CURRENT_VERSION;
    }

	/**
     * Persists the contents of <code>this</code> object into the OMR.
     * <p>
     * @param omr   the OMRAdapter to save to
     * @throws MdException,RemoteException
     */
    public void saveToOMR(OMRAdapter omr)
            throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException
    {
        // An unchanged document writes nothing to OMR.
        if (!isChanged())
            return;

        super.saveToOMR(omr);

        Document mdo = (Document)omr.acquireOMRObject(this);
        mdo.setURI(getURI());

        // Cleared only after the URI has been written.
        setChanged(false);
    }

    /**
     * Loads the contents of this object from the specified OMRAdapter.
     * <p>
     * @param omr  the OMRAdapter to load from
     * @throws MdException,RemoteException
     */
    public void loadFromOMR(OMRAdapter omr)
        throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException
    {
        super.loadFromOMR(omr);

        Document mdo = (Document)omr.acquireOMRObject(this);
        setURI(mdo.getURI());

        // Cleared after loading so that the setURI call above does not leave the document marked
        // as changed.
        setChanged(false);
    }

	/**
     * obtain a Map that identifies the set of associations that need to be
     * loaded in order to checkout this object.
     * <p>
     * @return the map of associations
     */
    public Map getOMRCheckOutTemplateMap()
    {
        return null;
    }

	/**
     * obtain a Map that identifies the set of associations that need to be
     * loaded in order to copy this object.
     * <p>
     * @return the map of associations
	 */
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}


	/**
     * obtain a Map that identifies the set of associations that need to be
     * loaded in order to export this object.
     * <p>
     * @return the map of associations
	 */
	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	//UNDO
	private class SetURIUndoable extends AbstractUndoableEdit
	{
		private String m_sOldURI;
		private String m_sNewURI;

		public SetURIUndoable(String sOldURI, String sNewURI)
		{
			m_sOldURI = sOldURI;
			m_sNewURI = sNewURI;
		}

		/**
		 * Undo and redo call setURI, so the URI change event fires again.
		 */
		public void undo()
		{
			super.undo();
			BaseDocument.this.setURI(m_sOldURI);
		}

		public void redo()
		{
			super.redo();
			BaseDocument.this.setURI(m_sNewURI);
		}
	}

}
