/*
 * Links a format file, the source, to the external file it describes, the target, as a
 * ClassifierMap metadata object. Loading reads only the first transformation source and, if a
 * source exists, the first target. Saving replaces both association lists with one entry each and
 * sets the transform role from the target's type. setSource records an undo edit and fires a
 * change event, but setTarget does neither. Deletion and ID updates pass through to the source
 * only, never to the target.
 */
package com.ralnoro.etl.models.data.externalfile.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.externalfile.IFormatFileColumnImport;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseFormatFileColumnImport extends AbstractPersistableObject implements IFormatFileColumnImport
{
	/**
	 * The format file; saveToOMR casts its metadata object to File.
	 */
	private IPersistableObject m_source;
	/**
	 * Its class decides the transform role written on save.
	 */
	private IPersistableObject m_target;

	public BaseFormatFileColumnImport(String strObjectID,
			IModel modelParent)
	{
		super(strObjectID, modelParent);
	}
	
	public IPersistableObject getSource()
	{
		return m_source;
	}

	/**
	 * Returns early when both old and new are null, or when the old value equals the new one. The
	 * edit captures the old value before it is overwritten, and the event fires only after
	 * assignment.
	 */
	public void setSource(IPersistableObject source)
	{
		if (m_source == null && source == null) return;
		if (m_source != null && m_source.equals(source)) return;

		if (isUndoSupported()) undoableEditHappened(new SetSourceUndoable(m_source, source));
		
		m_source = source;

		fireModelChangedEvent("FormatFileImport:FormatFileChanged",null);
	}
	
	public IPersistableObject getTarget()
	{
		return m_target;
	}
	
	/**
	 * Assigns directly, with no equality check, no undo edit and no event.
	 */
	public void setTarget(IPersistableObject target)
	{
		m_target = target;
	}
	
	/**
	 * undo and redo both go through setSource, so the change event fires again. Whether a further
	 * edit is recorded depends on isUndoSupported at that moment.
	 */
	private class SetSourceUndoable extends AbstractUndoableEdit
	{
		private IPersistableObject m_oldSource;
		private IPersistableObject m_newSource;
		
		public SetSourceUndoable(IPersistableObject oldSource, IPersistableObject newSource)
		{
			this.m_oldSource = oldSource;
			this.m_newSource = newSource;
		}
		
		public void undo()
		{
			// super.undo comes first, so an edit that cannot be undone throws before the source
			// changes.
			super.undo();
			setSource(m_oldSource);
		}

		public void redo()
		{
			super.redo();
			setSource(m_newSource);
		}
	}
	
	public void loadFromOMR(OMRAdapter adapterOMR) throws RemoteException,
			MdException
	{
		super.loadFromOMR(adapterOMR);
		ClassifierMap mdoCM = (ClassifierMap)adapterOMR.acquireOMRObject(this);
		
		List lTransformationSources = mdoCM.getTransformationSources();
		// An empty source list leaves both fields untouched, even if targets exist.
		if (!lTransformationSources.isEmpty())
		{
			Root mdoCMTransfSource = (Root)lTransformationSources.get(0);

			m_source = (IPersistableObject)adapterOMR.acquireObject(mdoCMTransfSource);

			List lTransformationTargets = mdoCM.getTransformationTargets();
			if (!lTransformationTargets.isEmpty())
			{
				Root mdoCMTransfTarget = (Root)lTransformationTargets.get(0);
				
				if (mdoCMTransfTarget != null) m_target = (IPersistableObject)adapterOMR.acquireObject(mdoCMTransfTarget);
			}
		}
	}
	
	public void saveToOMR(OMRAdapter adapterOMR) throws MdException, RemoteException
	{
		// Unchanged objects write nothing at all.
		if (isChanged() == false)
		{
			return;
		}
		super.saveToOMR(adapterOMR);

		ClassifierMap mdoCM = (ClassifierMap)adapterOMR.acquireOMRObject(this);

		// A null target or any class other than AbstractStructuredExternalFile gives the role
		// "CobolFormatFile".
		if (m_target instanceof AbstractStructuredExternalFile == true)
		{
			mdoCM.setTransformRole("FormatFile");
		}
		else
		{
			mdoCM.setTransformRole("CobolFormatFile");
		}
		
		List lTransformationSources = mdoCM.getTransformationSources();
		// Clearing before adding leaves exactly one source after each save. The source is saved
		// before its metadata object is fetched and linked.
		lTransformationSources.clear();
		m_source.saveToOMR(adapterOMR);
		File mdoFile = (File)adapterOMR.acquireOMRObject(m_source);
		lTransformationSources.add(mdoFile);
		
		List lTransformationTargets = mdoCM.getTransformationTargets();
		lTransformationTargets.clear();
		m_target.saveToOMR(adapterOMR);
		Root mdoCMTarget = adapterOMR.acquireOMRObject(m_target);
		lTransformationTargets.add(mdoCMTarget);

	}
	
	public void deleteFromOMR(OMRAdapter adapterOMR) throws MdException, RemoteException
	{
		// New objects were never stored, so nothing is deleted. For stored objects, the source is
		// removed before this object.
		if(isNew()) return;
		if(m_source != null) m_source.deleteFromOMR(adapterOMR);
		super.deleteFromOMR(adapterOMR);
	}

	public void updateIDs(Map mapIDs)
	{
		// Only the source gets the new IDs; the target is not updated.
		super.updateIDs(mapIDs);

		if (m_source != null)
		{
			m_source.updateIDs(mapIDs);
		}
	}

	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCheckOutTemplateMap()
	 */
	public Map getOMRCheckOutTemplateMap()
	{
		// Null is returned for this template, and for the copy and export templates below.
		return null;
	}
	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCopyTemplateMap()
	 */
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}
	/**
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRExportTemplateMap()
	 */
	public Map getOMRExportTemplateMap()
	{
		return null;
	}
	
	public String getOMRType()
	{
		return("ClassifierMap");
	}
	
	public Map getOMRLoadTemplateMap()
	{
		// Adds both transformation associations under "ClassifierMap", creating the list if
		// needed, so loadFromOMR can read sources and targets.
		Map mapOMR = super.getOMRLoadTemplateMap();
		List lAssociations = (List)mapOMR.get(getOMRType());

		if(lAssociations == null)
		{
			lAssociations = new ArrayList();
			lAssociations.add( "TransformationTargets");
			lAssociations.add( "TransformationSources");
			mapOMR.put(getOMRType(),lAssociations);
		}
		else
		{
			lAssociations.add( "TransformationTargets");
			lAssociations.add( "TransformationSources");
		}
		return mapOMR;
	}

}
