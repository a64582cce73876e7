/*
 * Holds three fixed-width reading flags (pad column values, truncover, overlap) for an external
 * file and moves them to and from the OMR as child properties of the file's FIXEDWIDTH structure
 * property. Each setter records an undoable edit when undo is supported, then fires a
 * model-changed event, and the inner undo classes replay those setters. loadFromOMR reads the
 * children by name and keeps their IDs so that saveToOMR can reuse them instead of creating new
 * ones. updateIDs remaps the kept IDs, and saveToOMR does nothing unless the object is marked
 * changed.
 */
package com.ralnoro.etl.models.data.externalfile.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.externalfile.IFixedWidthExternalFile;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;

import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Fixed-width IExternalTable
 */
public class FixedWidthExternalFile extends AbstractStructuredExternalFile implements IFixedWidthExternalFile
{
	private boolean m_bPadColumnValues;	
	private boolean m_bTruncover;	
	private boolean m_bOverlap;	
	
	/**
	 * ID returned by getFQID for the PAD child property. It stays empty until a load finds that
	 * child or a save creates it, and a non-empty value is reused by saveToOMR; the two fields
	 * below work the same way for TRUNCOVER and OVERLAP.
	 */
	private String m_sPadColumnValuesID = "";
	private String m_sTruncoverID = "";
	private String m_sOverlapID = "";
	
	
	public FixedWidthExternalFile(String id, IModel model)
    {
		super(id, model);
	}


	// IFixedWidthExternalFile
	// --------------------------------------------------------------	
	public void setPadColumnValuesEnabled(boolean bEnable)
	{
		// An equal value returns early, so a no-op call records no undo edit and fires no event.
		if (m_bPadColumnValues == bEnable) return;
				
		// The edit is built before the field is assigned so it still captures the previous value.
		if (isUndoSupported()) 
			undoableEditHappened(new SetPadColumnValuesEnabledUndoable(m_bPadColumnValues, bEnable));
		
		m_bPadColumnValues = bEnable;
		fireModelChangedEvent("ExternalTable:PadColumnValuesChanged", null);
	}

	public boolean isPadColumnValuesEnabled()
	{
		return m_bPadColumnValues;
	}

	public void setTruncoverEnabled(boolean bEnable)
	{
		if (m_bTruncover == bEnable) return;
				
		if (isUndoSupported()) 
			undoableEditHappened(new SetTruncoverEnabledUndoable(m_bTruncover, bEnable));
		
		m_bTruncover = bEnable;
		fireModelChangedEvent("ExternalTable:TruncoverChanged", null);		
	}

	public boolean isTruncoverEnabled()
	{
		return m_bTruncover;
	}
	
	public void setOverlapEnabled(boolean bEnable)
	{
		if (m_bOverlap == bEnable) return;
				
		if (isUndoSupported()) 
			undoableEditHappened(new SetOverlapEnabledUndoable(m_bOverlap, bEnable));
		
		m_bOverlap = bEnable;
		fireModelChangedEvent("ExternalTable:OverlapChanged", null);		
	}

	public boolean isOverlapEnabled()
	{
		return m_bOverlap;
	}

   
    /*
     * For Fixed Width External File we need to 
     * also load the FIXEDWIDTH EXTENDED PROPERTY
     */
	
	/**
	 * Called when the object needs to load from the OMR
	 * 
	 * @param repository the OMR 
	 * @exception RemoteException
	 */ 
	public void loadFromOMR(OMRAdapter repository) throws MdException, RemoteException
	{
        // Common properties are loaded by the superclass first; the fixed-width flags are layered
        // on top.
        super.loadFromOMR(repository);

        File mdoFile = (File)repository.acquireOMRObject(this);

        // EFI_File_Structure DELIMITED/FIXEDWIDTH
        
        // get the FIXEDWIDTH properties
       
        Property mdoProperty = findProperty(repository, mdoFile, "EFI_FILE_STRUCTURE", "FIXEDWIDTH", 32);
        
        // The children of the FIXEDWIDTH property carry the PAD, TRUNCOVER and OVERLAP entries,
        // matched by name ignoring case; other names are skipped.
        AssociationList mdoFixedWidthProperties = mdoProperty.getProperties();
        
        // These record which children were seen, so the flags for absent ones can be reset to
        // false after the loop.
        boolean bFoundPad = false;
        boolean bFoundTruncover = false;
        boolean bFoundOverlap = false;
        
        
        // look for PAD and get Enabled Value / Add the for "id"
        if(!mdoFixedWidthProperties.isEmpty())
        {
        	for(int i=0; i<mdoFixedWidthProperties.size(); i++)
        	{
	        
        		Property mdoFixedWidthProperty = (Property) mdoFixedWidthProperties.get(i);
        		String mdoPropertyName = mdoFixedWidthProperty.getName();
        		if(mdoPropertyName.equalsIgnoreCase("PAD"))
        		{
        			bFoundPad = true;
        			String propVal = mdoFixedWidthProperty.getDefaultValue();
        			// An empty default value enables the flag. Otherwise Boolean.valueOf gives
        			// true only for "true" in any case, so "TRUE" enables the flag while "yes" or
        			// "1" disables it.
        			if(propVal.length() == 0)
        			{
        				setPadColumnValuesEnabled(true);
        			}
        			else
        			{
        				setPadColumnValuesEnabled(Boolean.valueOf(propVal).booleanValue());	
        			}
        			// The ID is kept so a later save overwrites this same property rather than
        			// adding another.
        			m_sPadColumnValuesID = mdoFixedWidthProperty.getFQID();
        		}
        		else if(mdoPropertyName.equalsIgnoreCase("TRUNCOVER"))
        		{
        			bFoundTruncover = true;
        			String propVal = mdoFixedWidthProperty.getDefaultValue();
        			if(propVal.length() == 0)
        			{
        				setTruncoverEnabled(true);
        			}
        			else
        			{
        				setTruncoverEnabled(Boolean.valueOf(propVal).booleanValue());	
        			}
        			m_sTruncoverID = mdoFixedWidthProperty.getFQID();
        		}
        		else if(mdoPropertyName.equalsIgnoreCase("OVERLAP"))
        		{
        			bFoundOverlap = true;
        			String propVal = mdoFixedWidthProperty.getDefaultValue();
        			if(propVal.length() == 0)
        			{
        				setOverlapEnabled(true);
        			}
        			else
        			{
        				setOverlapEnabled(Boolean.valueOf(propVal).booleanValue());	
        			}
        			m_sOverlapID = mdoFixedWidthProperty.getFQID();
        		}
        	}//for
            // A child missing from a non-empty list counts as disabled. For example, a list
            // holding only PAD leaves TRUNCOVER and OVERLAP false.
            if(!bFoundPad) setPadColumnValuesEnabled(false);
            if(!bFoundTruncover) setTruncoverEnabled(false);
            if(!bFoundOverlap) setOverlapEnabled(false);	
        }//if list not empty
        else
        {
		    // default for newly created file is "Padpart is false for each column; overlap set to false"
		    setPadColumnValuesEnabled(false);
		    setTruncoverEnabled(false);
		    setOverlapEnabled(false);        	
        }
	    
       
	    // The changed state is reset after the setters above have run, so a save straight after a
	    // load returns early at its isChanged check.
	    setChanged(false);	
	}

	/**
	 * Called when the object needs to save to the OMR
	 * 
	 * @param repository the OMR 
	 * @exception RemoteException
	 */ 
	public void saveToOMR(OMRAdapter repository) throws MdException, RemoteException
	{
        // An unchanged object skips the whole save, including the superclass's common properties.
        if (!isChanged()) return;
		
	    // save common properties        
	    super.saveToOMR(repository); 
	    
        File mdoFile = (File)repository.acquireOMRObject(this);
        // The object factory makes a fixed-width file of a File of this public type.
        mdoFile.setPublicType("FixedWidthExternalFile");
		       
        // Set File Type to Fixed Width
        saveStringOptionToOMR(repository, "EFI_FILE_STRUCTURE", "FIXEDWIDTH", "");
	
        // We also need to add the Extended Property
        Property mdoFixedWidthProp = findProperty(repository, mdoFile, "EFI_FILE_STRUCTURE", "FIXEDWIDTH", 0);
		
        // if id exists, best to use it
        // otherwise get a new id
        String sPadColumnValuesID = "";
        // Reuses the ID found at load time or made by an earlier save, so the existing PAD property
        // is overwritten rather than duplicated.
        if(!m_sPadColumnValuesID.equals("") && (m_sPadColumnValuesID.length() != 0))
        	sPadColumnValuesID = m_sPadColumnValuesID;
        
        
        // An empty ID means no property exists yet, so createIDForNewObject supplies one. Storing
        // it back in the field makes repeated saves reuse it.
        if(sPadColumnValuesID.equals(""))
        	sPadColumnValuesID = createIDForNewObject();
        m_sPadColumnValuesID = sPadColumnValuesID;
        
        // Acquire the property out of the OMR
        Property mdoPadProperty = (Property) repository.acquireOMRObject(sPadColumnValuesID, "Property");
        // The name is set on every save because the acquired property may be newly created.
        mdoPadProperty.setName("PAD");
        // The flag is written as the string "true" or "false", which loadFromOMR reads back
        // through Boolean.valueOf.
        if(isPadColumnValuesEnabled())
        {
           mdoPadProperty.setDefaultValue("true");
        }
        else
        {
        	mdoPadProperty.setDefaultValue("false");
        }
        
        // Associate with the File Structure property
        AssociationList mdoAList = mdoFixedWidthProp.getProperties();
        // The child list is cleared and rebuilt with exactly PAD, TRUNCOVER and OVERLAP, in that
        // order. Any other child previously in the list is dropped from the association.
        mdoAList.clear();
        mdoAList.add(mdoPadProperty);
        
        // TRUNCOVER
        String sTruncoverID = "";
        if(!m_sTruncoverID.equals("") && (m_sTruncoverID.length() != 0))
        	sTruncoverID = m_sTruncoverID;
        
        
        if(sTruncoverID.equals(""))
        	sTruncoverID = createIDForNewObject();
        m_sTruncoverID = sTruncoverID;
        
        // Acquire the property out of the OMR
        Property mdoTruncoverProperty = (Property) repository.acquireOMRObject(sTruncoverID, "Property");
        mdoTruncoverProperty.setName("TRUNCOVER");
        if(isTruncoverEnabled())
        {
        	mdoTruncoverProperty.setDefaultValue("true");
        }
        else
        {
        	mdoTruncoverProperty.setDefaultValue("false");
        }
        
        // This is appended after PAD; the list was already cleared above, so no duplicate can
        // remain.
        mdoAList.add(mdoTruncoverProperty);
        
        
        // OVERLAP
        String sOverlapID = "";
        if(!m_sOverlapID.equals("") && (m_sOverlapID.length() != 0))
        	sOverlapID = m_sOverlapID;
        
        
        if(sOverlapID.equals(""))
        	sOverlapID = createIDForNewObject();
        m_sOverlapID = sOverlapID;
        
        // Acquire the property out of the OMR
        Property mdoOverlapProperty = (Property) repository.acquireOMRObject(sOverlapID, "Property");
        mdoOverlapProperty.setName("OVERLAP");
        if(isOverlapEnabled())
        {
        	mdoOverlapProperty.setDefaultValue("true");
        }
        else
        {
        	mdoOverlapProperty.setDefaultValue("false");
        }
        
        mdoAList.add(mdoOverlapProperty);	
	}

	/**
	 * Once the superclass has remapped its own IDs, each kept child ID is passed through
	 * updateSubordinateID with the same map, so later saves point at the remapped properties.
	 */
	public void updateIDs(Map mapIDs)
	{
		super.updateIDs(mapIDs);
		m_sPadColumnValuesID = updateSubordinateID(m_sPadColumnValuesID, mapIDs);
		m_sTruncoverID = updateSubordinateID(m_sTruncoverID, mapIDs);
		m_sOverlapID = updateSubordinateID(m_sOverlapID, mapIDs);
	}
	
	// Undoable events
	// --------------------------------------------------------------	
	private class SetPadColumnValuesEnabledUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldValue;
		private boolean m_newValue;
		
		public SetPadColumnValuesEnabledUndoable(boolean oldValue, boolean newValue)
		{
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		/**
		 * super.undo() runs first so AbstractUndoableEdit can throw CannotUndoException for an
		 * edit that is not undoable before the flag is touched; redo checks the same way.
		 */
		public void undo()
		{
			super.undo();
			FixedWidthExternalFile.this.setPadColumnValuesEnabled(m_oldValue);
		}
		
		public void redo()
		{
			super.redo();
			FixedWidthExternalFile.this.setPadColumnValuesEnabled(m_newValue);
		}
	}

	/**
	 * This is the same replay pattern as the pad edit, applied to the truncover flag.
	 */
	private class SetTruncoverEnabledUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldValue;
		private boolean m_newValue;
		
		public SetTruncoverEnabledUndoable(boolean oldValue, boolean newValue)	
		{
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo()
		{
			super.undo();
			FixedWidthExternalFile.this.setTruncoverEnabled(m_oldValue);
		}
		
		public void redo()
		{
			super.redo();
			FixedWidthExternalFile.this.setTruncoverEnabled(m_newValue);
		}
	}
	
	/**
	 * This is the same replay pattern as the pad edit, applied to the overlap flag.
	 */
	private class SetOverlapEnabledUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldValue;
		private boolean m_newValue;
		
		public SetOverlapEnabledUndoable(boolean oldValue, boolean newValue)	
		{
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo()
		{
			super.undo();
			FixedWidthExternalFile.this.setOverlapEnabled(m_oldValue);
		}
		
		public void redo()
		{
			super.redo();
			FixedWidthExternalFile.this.setOverlapEnabled(m_newValue);
		}
	}
	
}
