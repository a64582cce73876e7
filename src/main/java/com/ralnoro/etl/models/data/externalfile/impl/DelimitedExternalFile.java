package com.ralnoro.etl.models.data.externalfile.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.externalfile.IDelimitedExternalFile;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.TextStore;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Model of a delimited external file that keeps its delimiter text and reading options in memory,
 * loads and saves them under the EFI_FILE_STRUCTURE "DELIMTER" property, and records undo edits
 * for each change. An empty ID field means no metadata object is known for that value yet, so
 * saving creates a new one.
 */
public class DelimitedExternalFile extends AbstractStructuredExternalFile implements IDelimitedExternalFile
{
  private String m_delimiters = "";
  private String m_overrideDelimiter;
  private boolean m_quotesProtectDelimiters = false;
  private boolean m_skipConsecutiveDelimiters = false;
  private boolean m_multipleRecordsPerLine = false;
  private boolean m_missover = true;
  private boolean m_recordWrapping = false;
  
  private String m_delimitersID;
  private String m_skipConsecutiveDelimitersID;
  private String m_multipleRecordsPerLineID;
  private String m_missoverID;
  private String m_quotesProtectDelimitersID;  
  private String m_overrideDelimiterID;

  /**
   Creates a DelimitedExternalFile with the specified id and model.

   @param  id           A string that uniquely identifies this DelimitedExternalFile.
   @param  model        The model to which this DelimitedExternalFile belongs.
   *
  
   */
  public DelimitedExternalFile(String id, IModel model)
  {
    super(id, model);
    // Empty strings here let the setters and saveToOMR call equals without a null check, and they
    // mark every ID as not yet assigned.
    m_overrideDelimiter = "";
    m_delimitersID = "";
    m_skipConsecutiveDelimitersID = "";
    m_multipleRecordsPerLineID = "";    
    m_missoverID = "";
    m_quotesProtectDelimitersID = "";    
    m_overrideDelimiterID = "";    
  }

  /**
   Returns the delimiter characters to be used when reading from the flat file.

   @return  The delimiter characters.
   *
  
   */
  public String getDelimiters()
  {
    return m_delimiters;
  }
    
  /**
   Sets the delimiter characters to be used when reading from the flat file.

   This method will cause the model to fire a "ExternalTable:DelimitersChanged"
   event.

   @param  delimiters   The delimiter characters.
   *
  
   */
  public void setDelimiters(String delimiters)
  {
    // An unchanged value records no undo edit and fires no event.
    if (m_delimiters.equals(delimiters))
    {
      return;
    }
    
    if (isUndoSupported())
    {
      // The edit is recorded before the field is assigned, so it still captures the old value.
      undoableEditHappened(new SetDelimitersUndoable(m_delimiters, delimiters));
    }
      
    m_delimiters = delimiters;
      
    // Fire an "ExternalTable:DelimitersChanged" event.
    fireModelChangedEvent("ExternalTable:DelimitersChanged", null);
  }


  public String getOverrideDelimiter()
  {
    return m_overrideDelimiter;
  }  
  

  /**
   Returns boolean flag which indicates whether the reader will allow delimiters
   in a character variable if that part of the data value is surrounded by double quotes.

   @return  True if the reader will allow delimiters
            in a character variable if that part of the data value is surrounded by
            double quotes. False otherwise.
   *
  
   */
  public boolean isDelimiterQuotingEnabled()
  {
    return m_quotesProtectDelimiters;
  }
    
  /**
   Sets boolean flag which indicates whether the reader will allow delimiters
   in a character variable if that part of the data value is surrounded by double quotes.

   This method will cause the model to fire a "ExternalTable:DelimiterQuotingChanged"
   event.

   @param  enabled      Set this to true if the reader is to allow delimiters
                        in a character variable if that part of the data value is surrounded by
                        double quotes. Set this to false otherwise.
   *
  
   */
  public void setDelimiterQuotingEnabled(boolean enabled)
  {
    // This early return matters to undo: an edit is recorded only for a real change, so its
    // inverse can be derived from the new value alone.
    if (m_quotesProtectDelimiters == enabled)
    {
      return;
    }
    
    if (isUndoSupported())
    {
      undoableEditHappened(new SetDelimiterQuotingEnabledUndoable(enabled));
    }
    
    m_quotesProtectDelimiters = enabled;
      
    // Fire an "ExternalTable:DelimiterQuotingChanged" event.
    fireModelChangedEvent("ExternalTable:DelimiterQuotingChanged", null);
  }

  /**
   Returns flag which determines whether multiple, consecutive delimiters will be treated 
   as a single delimiter.

   @return  True if multiple, consecutive delimiters will be treated as a 
            single delimiter. False otherwise.
   *
  
   */
  public boolean isConsecutiveDelimiterSkippingEnabled()
  {
    return m_skipConsecutiveDelimiters;
  }  
  /**
   Sets flag which determines whether multiple, consecutive delimiters will be treated as a
   single delimiter.

   This method will cause the model to fire a "ExternalTable:ConsecutiveDelimiterSkippingChanged"
   event.

   @param  enabled      Set this to true if multiple, consecutive delimiters will be treated as a
                        single delimiter. Set this to false otherwise.
   *
  
   */  
  public void setConsecutiveDelimiterSkippingEnabled(boolean enabled)
  {
    if (m_skipConsecutiveDelimiters == enabled)
    {
      return;
    }
    
    if (isUndoSupported())
    {
      undoableEditHappened(new SetConsecutiveDelimiterSkippingEnabledUndoable(enabled));
    }
    
    m_skipConsecutiveDelimiters = enabled;
      
    // Fire an "ExternalTable:ConsecutiveDelimiterSkippingChanged" event.
    fireModelChangedEvent("ExternalTable:ConsecutiveDelimiterSkippingChanged", null);  
  }

  /**
   Returns flag which determines whether multiple records can appear per line (record).

   @return  True if multiple records can appear per line (record).
            False otherwise.
   *
  
   */
  public boolean isMultipleRecordsPerLineEnabled()
  {
    return m_multipleRecordsPerLine;
  }   
  /**
   Sets flag which determines whether multiple records can appear per line (record).

   This method will cause the model to fire a "ExternalTable:MultipleRecordsPerLineChanged"
   event.

   @param  enabled      Set this to true if the multiple records can appear per
                        line (record). Set this to false otherwise.
   *
  
   */  
  public void setMultipleRecordsPerLineEnabled(boolean enabled)
  {
    if (m_multipleRecordsPerLine == enabled)
    {
      return;
    }
    
    if (isUndoSupported())
    {
      undoableEditHappened(new SetMultipleRecordsPerLineEnabledUndoable(enabled));
    }
    
    m_multipleRecordsPerLine = enabled;
      
    // Fire an "ExternalTable:MultipleRecordsPerLineChanged" event.
    fireModelChangedEvent("ExternalTable:MultipleRecordsPerLineChanged", null); 
  } 

  /**
   Returns flag which determines whether data lines (records) can be in wrapped format.

   @return  True if data lines (records) can be in wrapped format.
            False otherwise.
   *
  
   */
  public boolean isRecordWrappingEnabled()
  {
    return m_recordWrapping;
  }   
  /**
   Sets flag which determines whether data lines (records) can be in wrapped format.

   This method will cause the model to fire a "ExternalTable:RecordWrappingChanged"
   event.

   @param  enabled      Set this to true if the data lines (records) can be in
                        wrapped format. Set this to false otherwise.
   *
  
   */  
  public void setRecordWrappingEnabled(boolean enabled)
  {
    if (m_recordWrapping == enabled)
    {
      return;
    }
    
    if (isUndoSupported())
    {
      undoableEditHappened(new SetRecordWrappingEnabledUndoable(enabled));
    }
    
    m_recordWrapping = enabled; 
    // Missover is always kept as the inverse of record wrapping. The defaults (missover true,
    // wrapping false) follow this rule, and it is the only place m_missover changes.
    m_missover = !enabled;  
    // Fire an "ExternalTable:RecordWrappingChanged" event.
    fireModelChangedEvent("ExternalTable:RecordWrappingChanged", null); 
  } 



  /**
   Fill in the DelimitedExternalFile object's data using information that is maintained by the OMR.

   @param  omrAdapter   The OMRAdapter object that was used to create this object.
   @exception com.ralnoro.metadata.remote.MdException if an error occurs communicating with the SAS
                                                  Metadata Server.
   @exception java.rmi.RemoteException if the error occurs communicating with the SAS Metadata
                                       Server. Typically this indicates a network failure
                                       has occurred, and retrying the operation may be
                                       appropriate.
   *
  
   */
  public void loadFromOMR(OMRAdapter omrAdapter) throws MdException, RemoteException
  {
    super.loadFromOMR(omrAdapter);

    File mdoFile = (File)omrAdapter.acquireOMRObject(this);   

    // -- Set Delimiter --

    Property mdoProperty = findProperty(omrAdapter, mdoFile, "EFI_FILE_STRUCTURE", "DELIMTER", 32);   
    m_delimitersID = "";
    List lNotes = mdoProperty.getNotes();
    // Only the first note is read as the delimiter text. Its ID is kept so that saving writes back
    // to the same TextStore.
    if( !lNotes.isEmpty() )
    {
      TextStore mdoDelimiterText = (TextStore) lNotes.get(0);
      m_delimitersID = mdoDelimiterText.getFQID();
      String delimitersValue = mdoDelimiterText.getStoredText();
      // Stored text that is empty, or a missing note, is read as a single space. A loaded
      // delimiter is therefore never the empty string.
      if (delimitersValue.length() == 0)
        delimitersValue = " ";
      setDelimiters(delimitersValue);
    }
    else
      setDelimiters(" ");
    
    // -- Set Delimiter Options --
    AssociationList mdoDelimiterProperties = mdoProperty.getProperties();

    boolean bFoundConsecutive = false;
    boolean bFoundMultiRecords = false;
    boolean bFoundMissover = false;
    boolean bFoundQuotes = false;    
    
    if(!mdoDelimiterProperties.isEmpty())
    {
      for (int i = 0; i < mdoDelimiterProperties.size(); i++)
      {

        Property mdoDelimiterProperty = (Property)mdoDelimiterProperties.get(i);
        String mdoPropertyName= mdoDelimiterProperty.getName();
        if( mdoPropertyName.equalsIgnoreCase("CONSECUTIVEDELIMITERS") )
        {
          bFoundConsecutive = true;
          String propVal = mdoDelimiterProperty.getDefaultValue();
          // An empty value counts as enabled. A non-empty value is enabled only for a
          // case-insensitive "true", so "yes" or "1" give false.
          if ( propVal.length() == 0)
          {
            this.setConsecutiveDelimiterSkippingEnabled(true);
          }
          else
          {
            this.setConsecutiveDelimiterSkippingEnabled(Boolean.valueOf(propVal).booleanValue());
          }
          m_skipConsecutiveDelimitersID = mdoDelimiterProperty.getFQID();
        }
        else if(mdoPropertyName.equalsIgnoreCase("MULTIRECORDSPERLINE"))
        {
          bFoundMultiRecords = true;
          String propVal = mdoDelimiterProperty.getDefaultValue();
          // An empty value counts as enabled. Otherwise Boolean.valueOf applies, so only "true" in
          // any case enables it.
          if ( propVal.length() == 0)
            this.setMultipleRecordsPerLineEnabled(true);
          else
          {
            this.setMultipleRecordsPerLineEnabled(Boolean.valueOf(propVal).booleanValue());
          }
          m_multipleRecordsPerLineID = mdoDelimiterProperty.getFQID();
        }
        else if( mdoPropertyName.equalsIgnoreCase("OVERRIDEDELIMITER") )
        {
          String propVal = mdoDelimiterProperty.getDefaultValue();

          // The override delimiter has no found-flag, so when OVERRIDEDELIMITER is absent the
          // current value is kept.
          this.setOverrideDelimiter(propVal);
          m_overrideDelimiterID = mdoDelimiterProperty.getFQID();
        }
        else if( mdoPropertyName.equalsIgnoreCase("MISSOVER") )
        {
          bFoundMissover = true;
          String propVal = mdoDelimiterProperty.getDefaultValue();
          // An empty MISSOVER value means missover is on, which turns record wrapping off.
          if ( propVal.length() == 0)
          {
            this.setRecordWrappingEnabled(false);
          }
          else
          {

            // The MISSOVER value is the inverse of wrapping, so "true" turns wrapping off. Any
            // text other than a case-insensitive "true" counts as false and turns wrapping on.
            if (Boolean.valueOf(propVal).booleanValue() == true)
              this.setRecordWrappingEnabled(false);
            else
              this.setRecordWrappingEnabled(true);
          }
          m_missoverID = mdoDelimiterProperty.getFQID();
        }
        else if(mdoPropertyName.equalsIgnoreCase("DELIMITERQUOTING"))
        {
          bFoundQuotes = true;
          String propVal = mdoDelimiterProperty.getDefaultValue();
          
          // An empty value counts as enabled. Otherwise only a case-insensitive "true" enables
          // quoting.
          if ( propVal.length() == 0)
            this.setDelimiterQuotingEnabled(true);
          else
            this.setDelimiterQuotingEnabled(Boolean.valueOf(propVal).booleanValue());
          m_quotesProtectDelimitersID = mdoDelimiterProperty.getFQID();
        }
      }
      // Options not found among the child properties are reset. Otherwise a value left over from
      // before this load would stay in effect.
      if (!bFoundConsecutive)
        this.setConsecutiveDelimiterSkippingEnabled(false);
      if (!bFoundMultiRecords)
        this.setMultipleRecordsPerLineEnabled(false);
      // If other options exist but MISSOVER is absent, wrapping is turned on. If there are no
      // options at all, the else branch below turns it off.
      if (!bFoundMissover)
        this.setRecordWrappingEnabled(true); 
      if (!bFoundQuotes)
        this.setDelimiterQuotingEnabled(false);         
    }
    else
    {
      this.setConsecutiveDelimiterSkippingEnabled(false);
      this.setMultipleRecordsPerLineEnabled(false);
      this.setRecordWrappingEnabled(false); 
      this.setDelimiterQuotingEnabled(false); 
    }

    // The setters above run as ordinary edits. Clearing the flag keeps the values just loaded from
    // counting as unsaved changes, and it makes saveToOMR skip this object until something is
    // edited.
    setChanged(false);
}

  /**
   Sets the OVERRIDEDELIMITER option for the table.

   This method will cause the model to fire an "ExternalTable:OverrideDelimiterChanged"
   event.

   @param  overrideDelimiter              The override delimiter value.
   *
  
   */
  public void setOverrideDelimiter(String overrideDelimiter)
  {
    if (m_overrideDelimiter.equals(overrideDelimiter))
    {
      return;
    }
    
    if (isUndoSupported())
    {
      undoableEditHappened(new SetOverrideDelimiterUndoable(m_overrideDelimiter, overrideDelimiter));
    }
    
    m_overrideDelimiter = overrideDelimiter;
      
    // Fire an "ExternalTable:OverrideDelimiterChanged" event.
    fireModelChangedEvent("ExternalTable:OverrideDelimiterChanged", null);
  }  
  
  
  /**
   Save the table's data back to the OMR.

   @param  omrAdapter   The OMRAdapter object that was used to create this object.
   @exception com.ralnoro.metadata.remote.MdException if an error occurs communicating with the SAS
                                                  Metadata Server.
   @exception java.rmi.RemoteException if the error occurs communicating with the SAS Metadata
                                       Server. Typically this indicates a network failure
                                       has occurred, and retrying the operation may be
                                       appropriate.
   *
  
   */
  public void saveToOMR(OMRAdapter omrAdapter) throws MdException, RemoteException
  {
    // Nothing is written, including the superclass data, unless a change has been recorded since
    // the last load or save.
    if (!isChanged()) 
      return; 
    
    // Save the StructuredExternalFile object.
    super.saveToOMR(omrAdapter);

    File mdoFile = (File)omrAdapter.acquireOMRObject(this);   
    // The object factory makes a delimited file of a File of this public type.
    mdoFile.setPublicType("DelimitedExternalFile");

    String sTextStoreID = (m_delimitersID.equals("") || m_delimitersID.length() == 0) ?
            createIDForNewObject() : m_delimitersID;
    m_delimitersID = sTextStoreID;
    // Delimiter Text
    TextStore mdoTS = (TextStore)omrAdapter.acquireOMRObject(sTextStoreID, "TextStore");

    mdoTS.setName("INFILEDELIMITER");
    mdoTS.setStoredText(m_delimiters);
 
    // The option is written before it is looked up below, so findProperty can locate it on a file
    // that never had one.
    saveStringOptionToOMR(omrAdapter, "EFI_FILE_STRUCTURE", "DELIMTER", "");

    Property mdoDelimiterProp = findProperty(omrAdapter, mdoFile, "EFI_FILE_STRUCTURE", "DELIMTER", 0);

    // Update the delimiter text note.
    AssociationList mdoAList = mdoDelimiterProp.getNotes();

    // The notes are cleared first so the property ends up with exactly one note, the delimiter
    // text.
    mdoAList.clear();
    mdoAList.add(mdoTS);

    // Update CONSECUTIVEDELIMITERS property

    String sConsecutivePropertyID = (m_skipConsecutiveDelimitersID.equals("") || m_skipConsecutiveDelimitersID.length() == 0) ?
            createIDForNewObject() : m_skipConsecutiveDelimitersID;
    m_skipConsecutiveDelimitersID = sConsecutivePropertyID;

    Property mdoConsecutiveProperty = (Property)omrAdapter.acquireOMRObject(sConsecutivePropertyID, "Property");
       
    mdoConsecutiveProperty.setName("CONSECUTIVEDELIMITERS");
    if ( this.isConsecutiveDelimiterSkippingEnabled() )
      mdoConsecutiveProperty.setDefaultValue("true");
    else
      mdoConsecutiveProperty.setDefaultValue("false");
 
    mdoAList = mdoDelimiterProp.getProperties();
    // The child property list is cleared only here. Each option after this one is appended to the
    // same list, and together they replace the previous set of options.
    mdoAList.clear();
    mdoAList.add(mdoConsecutiveProperty);

    // Update MULTIRECORDSPERLINE property
    
    String sMultipleRecordsPropertyID = (m_multipleRecordsPerLineID.equals("") || m_multipleRecordsPerLineID.length() == 0) ?
            createIDForNewObject() : m_multipleRecordsPerLineID;
    m_multipleRecordsPerLineID = sMultipleRecordsPropertyID;

    Property mdoMultipleRecordsProperty = (Property)omrAdapter.acquireOMRObject(sMultipleRecordsPropertyID, "Property");
       
    mdoMultipleRecordsProperty.setName("MULTIRECORDSPERLINE");
    if ( this.isMultipleRecordsPerLineEnabled() )
      mdoMultipleRecordsProperty.setDefaultValue("true");
    else
      mdoMultipleRecordsProperty.setDefaultValue("false");
   
    mdoAList.add(mdoMultipleRecordsProperty);    
    
    // Update MISSOVER property
    
    String sMissoverID = (m_missoverID.equals("") || m_missoverID.length() == 0) ?
            createIDForNewObject() : m_missoverID;
    m_missoverID = sMissoverID;
    Property mdoMissoverProperty = (Property)omrAdapter.acquireOMRObject(sMissoverID, "Property");
       
    mdoMissoverProperty.setName("MISSOVER");
    // MISSOVER is saved as the inverse of record wrapping, matching how loadFromOMR reads it.
    if (this.isRecordWrappingEnabled())
      mdoMissoverProperty.setDefaultValue("false");
    else
      mdoMissoverProperty.setDefaultValue("true");
    
    mdoAList.add(mdoMissoverProperty);
    
    // Update OVERRIDEDELIMITER property

    String sOverrideDelimiterID = (m_overrideDelimiterID.equals("") || m_overrideDelimiterID.length() == 0) ?
            createIDForNewObject() : m_overrideDelimiterID;
    m_overrideDelimiterID = sOverrideDelimiterID;
    Property mdoOverrideDelimiterProperty =
      (Property)omrAdapter.acquireOMRObject(sOverrideDelimiterID, "Property");

    mdoOverrideDelimiterProperty.setName("OVERRIDEDELIMITER");
    // When the override delimiter is null, the property keeps whatever default value it already
    // had.
    if (m_overrideDelimiter != null)
      mdoOverrideDelimiterProperty.setDefaultValue(m_overrideDelimiter);

    mdoAList.add(mdoOverrideDelimiterProperty);     
    
    // Update DELIMITERQUOTING property
    
    String sQuotesProtectID = (m_quotesProtectDelimitersID.equals("") || m_quotesProtectDelimitersID.length() == 0) ?
            createIDForNewObject() : m_quotesProtectDelimitersID;
    m_quotesProtectDelimitersID = sQuotesProtectID;
    Property mdoQuotesProtectProperty = (Property)omrAdapter.acquireOMRObject(sQuotesProtectID, "Property");
       
    mdoQuotesProtectProperty.setName("DELIMITERQUOTING");
    if ( this.isDelimiterQuotingEnabled() )
      mdoQuotesProtectProperty.setDefaultValue("true");
    else
      mdoQuotesProtectProperty.setDefaultValue("false");
    mdoAList.add(mdoQuotesProtectProperty);   
  }

  public void updateIDs(Map mapIDs)
  {
    super.updateIDs(mapIDs);
    m_delimitersID = updateSubordinateID(m_delimitersID, mapIDs);
    m_skipConsecutiveDelimitersID = updateSubordinateID(m_skipConsecutiveDelimitersID, mapIDs);
    m_multipleRecordsPerLineID = updateSubordinateID(m_multipleRecordsPerLineID, mapIDs);
    m_missoverID = updateSubordinateID(m_missoverID, mapIDs);
    m_overrideDelimiterID = updateSubordinateID(m_overrideDelimiterID, mapIDs);
    m_quotesProtectDelimitersID = updateSubordinateID(m_quotesProtectDelimitersID, mapIDs);
  }



  /**
   * Undo edit that replays setDelimiters with the old or new delimiter text.
   */
  private class SetDelimitersUndoable extends AbstractUndoableEdit
  {
    private String m_oldValue;
    private String m_newValue;
    
    public SetDelimitersUndoable(String oldValue, String newValue)
    {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    public void undo()
    {
      super.undo();
      
      setDelimiters(m_oldValue);
    }
    
    public void redo()
    {
      super.redo();
      
      setDelimiters(m_newValue);
    }
  }

  /**
   * Undo edit that replays setOverrideDelimiter with the old or new value.
   */
  private class SetOverrideDelimiterUndoable extends AbstractUndoableEdit
  {
    private String m_oldValue;
    private String m_newValue;
    
    public SetOverrideDelimiterUndoable(String oldValue, String newValue)
    {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }
    
    public void undo()
    {
      super.undo();
      
      setOverrideDelimiter(m_oldValue);
    }
    
    public void redo()
    {
      super.redo();
      
      setOverrideDelimiter(m_newValue);
    }
  }

  private class SetDelimiterQuotingEnabledUndoable extends AbstractUndoableEdit
  {
    private boolean m_enabled;
    
    public SetDelimiterQuotingEnabledUndoable(boolean enabled)
    {
      m_enabled = enabled;
    }
    
    public void undo()
    {
      super.undo();
      
      setDelimiterQuotingEnabled(!m_enabled);
    }
    
    public void redo()
    {
      super.redo();
      
      setDelimiterQuotingEnabled(m_enabled);
    }
  }
  
  private class SetConsecutiveDelimiterSkippingEnabledUndoable extends AbstractUndoableEdit
  {
    private boolean m_enabled;
    
    public SetConsecutiveDelimiterSkippingEnabledUndoable(boolean enabled)
    {
      m_enabled = enabled;
    }
    
    public void undo()
    {
      super.undo();
      
      setConsecutiveDelimiterSkippingEnabled(!m_enabled);
    }
    
    public void redo()
    {
      super.redo();
      
      setConsecutiveDelimiterSkippingEnabled(m_enabled);
    }
  }
  
    private class SetMultipleRecordsPerLineEnabledUndoable extends AbstractUndoableEdit
  {
    private boolean m_enabled;
    
    public SetMultipleRecordsPerLineEnabledUndoable(boolean enabled)
    {
      m_enabled = enabled;
    }
    
    public void undo()
    {
      super.undo();
      
      setMultipleRecordsPerLineEnabled(!m_enabled);
    }
    
    public void redo()
    {
      super.redo();
      
      setMultipleRecordsPerLineEnabled(m_enabled);
    }
  }

    private class SetRecordWrappingEnabledUndoable extends AbstractUndoableEdit
  {
    private boolean m_enabled;
    
    public SetRecordWrappingEnabledUndoable(boolean enabled)
    {
      m_enabled = enabled;
    }
    
    public void undo()
    {
      super.undo();
      
      setRecordWrappingEnabled(!m_enabled);
    }
    
    public void redo()
    {
      super.redo();
      
      setRecordWrappingEnabled(m_enabled);
    }
  }


}
