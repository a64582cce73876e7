package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IGeneratedTransformPort;
import com.ralnoro.etl.models.job.IGeneratedTransformTemplate;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A port of a generated transformation, stored in the repository as an AssociationProperty. It
 * holds at most one table option set, which always follows the current table: setting a table
 * creates a new option set, and clearing the table drops it.
 */
public class BaseGeneratedTransformPort extends AbstractPersistableObject
      implements IGeneratedTransformPort
{
   //~ Instance fields =========================================================

   private IPhysicalTable m_dataObject = null;
   /**
    * The defaults describe an input port with partner "DEFAULT", minimum 1, maximum 1 and not
    * optional.
    */
   private boolean m_bInput = true;
   private String m_strPartnerName = "DEFAULT";
   private int m_intMinimum;
   private int m_intMaximum = 1;
   private boolean m_bOptional;
   private IGeneratedTransformTemplate m_owningTemplate;
   private boolean m_bInUndoOrRedo; /** the table option for this port */
   private ITransformTableOptions m_tableOption;

   //~ Constructors ============================================================

   public BaseGeneratedTransformPort( String sID, IModel model )
   {
      super(sID, model);
      m_intMinimum = 1;
      m_bOptional = false;
      m_bInUndoOrRedo = false;
   }

   //~ Methods =================================================================

   /**
    * Sets the generated transformation template for this port.
    * Note: This is not an undoable operation.
    *
    * @param template the template
    */
   public void setOwningTemplate( IGeneratedTransformTemplate template )
   {
      // The option display name includes the macro, and the macro for a default port depends on
      // this template's port index. The name is refreshed here for that reason.
      m_owningTemplate = template;
      ITransformTableOptions tableOptions = getTransformTableOption();

      if( tableOptions != null )
         tableOptions.setDisplayName(getOptionDisplayName());
   }

   /**
    * Returns the default name for the port.
    *
    * @return The default name for the port.
    */
   public String getDefaultName()
   {
      return RB.getStringResource("BaseGeneratedTransformPort.DefaultName.txt");
   }

   // ****************************************************************************
   // OMR Mapping
   // ****************************************************************************
   public Map getOMRLoadTemplateMap()
   {
      // UsingPrototype is added so a load also brings in the table association that loadFromOMR
      // reads.
      Map      map          = super.getOMRLoadTemplateMap();
      List lAssociation = (List)map.get(getOMRType());

      if( lAssociation == null )
         lAssociation = new ArrayList();

      lAssociation.add("UsingPrototype");
      map.put(getOMRType(), lAssociation);

      return map;
   }

   public Map getOMRCheckOutTemplateMap()
   {
      return null;
   }

   public Map getOMRCopyTemplateMap()
   {
      return null;
   }

   public Map getOMRExportTemplateMap()
   {
      return null;
   }

   public String getOMRType()
   {
      return "AssociationProperty";
   }

   /**
    * Flags whether or not this port has user data associated with it
    * during the job design and development in the Process Designer
    * application. If the port is marked as optional, then the default template code for this port
    * is not included for the transformation.
    *
    * @return true if the port is optional, false otherwise.
    */
   public boolean isOptional()
   {
      return m_bOptional;
   }

   /**
    * Sets the port to optional and not required for data design and development.
    *
    * @param optional true if the port is optional and is not required for
    * data design and development in the Process Designer application. False
    * indicates that the port is must host data during the design of the job.
    */
   public void setOptional( boolean optional )
   {
      if( m_bOptional == optional )
         return;

      if( isUndoSupported() )
         undoableEditHappened(new SetOptionalUndoable(m_bOptional, optional));

      m_bOptional = optional;
      fireModelChangedEvent("IGeneratedTransformPort:OptionalChanged", null);
   }

   /**
    * Indicates whether or not the port is in the middle of an undo
    * or redo operation. In certain undo and redo operations, other
    * objects are created that may result in the model indicating
    * that changes have been made when in fact an undo or redo may
    * be rolling back those creates. One example is the table options
    * for the port. The table on the port and the table option pairs
    * do a good job of keeping in sync with each other to represent
    * a logical entity, but on a database undo or redo, a create
    * of a table may be rolled back and that event causes the table
    * option to be deleted.
    *
    * @return true if the port is in the middle of an undo or redo operation
    */
   public boolean isInUndoOrRedo()
   {
      return m_bInUndoOrRedo;
   }

   /**
    * Gets the table that is associated with this generated transformation port.
    *
    * @return The table that is associated with the port.
    */
   public IPhysicalTable getTable()
   {
      return m_dataObject;
   }

   /**
    * Sets the table that is associated with this generated transformation port.
    * This is an undoable operation.
    *
    * @param dataObject The table to be associated with this generated transformation
    * port.
    */
   public void setTable( IPhysicalTable dataObject )
   {
      // Tables are compared by identity, not equals, so a different instance for the same table
      // still counts as a change and rebuilds the option set.
      if( m_dataObject == dataObject )
         return;

      if( isUndoSupported() )
         undoableEditHappened(new SetTableUndoable(m_dataObject, dataObject));

      IDataObject oldObject = m_dataObject;
      m_dataObject = dataObject;
      // Each table change replaces the option set with a new one, so setTable records two undoable
      // edits when undo is supported: the table edit first, then the option edit from
      // setTransformTableOption.
      setTransformTableOption((m_dataObject != null) ? createTransformTableOption(m_dataObject) : null);
      fireModelChangedEvent("IGeneratedTransformPort:TableChanged", dataObject,
                            oldObject);
   }

   public void updateIDs( Map mapIDs )
   {
      super.updateIDs(mapIDs);

      if( m_tableOption != null )
         m_tableOption.updateIDs(mapIDs);
   }

   public void deleteFromOMR( OMRAdapter omr )
      throws MdException, RemoteException
   {
      // A new port has never been written, so there is nothing to delete. The option set is
      // removed before the port itself.
      if( isNew() )
         return;

      if( m_tableOption != null )
         m_tableOption.deleteFromOMR(omr);

      super.deleteFromOMR(omr);
   }

   /**
    * Deletes the port from the generated transformation.
    * Note: this is NOT  an undoable operation
    */
   public void delete()
   {
      if( m_tableOption != null )
         m_tableOption.delete();

      super.delete();
   }

   public boolean isChanged()
   {
      // Changes to the option set alone make the port count as changed, which lets saveToOMR reach
      // saveTransformTableOptions.
      return super.isChanged() || (m_tableOption != null && m_tableOption.isChanged());
   }

   public void dispose()
   {
      if( m_tableOption != null )
         m_tableOption.dispose();

      super.dispose();
   }

   /**
    * Creates a table option for the provided table. This can be
    * overridden by subclasses to change the type of option that
    * is created/supported.
    *
    * @param table the table
    *
    * @return the transform table option
    */
   protected ITransformTableOptions createTransformTableOption( IPhysicalTable table )
   {
      // The option set gets a fresh ID. Its access type is copied from the input flag at creation
      // time, and setAsInputTemplate does not update it afterwards.
      ITransformTableOptions optionSet = new BaseTransformTableOptions(createIDForNewObject(),
                                                                       getModel());
      optionSet.setOptionTable(table);
      optionSet.setAccessTypeInput(isInputTemplate()); // match
      optionSet.setOwner(this);
      optionSet.setDisplayName(getOptionDisplayName());

      return optionSet;
   }

   /**
    * Returns the set of table options associated with the port.
    * Presently a port is only allowed to support one option
    * set.
    *
    * @return the option set, or null if there is none.
    */
   public ITransformTableOptions getTransformTableOption()
   {
      return m_tableOption;
   }

   /**
    * Sets the set of table options set associated with the port.
    * This set replaces any old table option set that may already exist.
    *
    * @param tableOptions the table options set.
    */
   public void setTransformTableOption( ITransformTableOptions tableOptions )
   {
      if( tableOptions == m_tableOption )
         return;

      // The outgoing option set is queued for deletion so the next save removes it from the
      // repository.
      if( m_tableOption != null )
         addToDeletedObjects(m_tableOption);

      if( isUndoSupported() )
         undoableEditHappened(new SetTransformTableOptionUndoable(m_tableOption, tableOptions));

      m_tableOption = tableOptions;

      if( m_tableOption != null )
      {
         // An option set that comes back through undo may still be queued for deletion. Taking it
         // off that queue keeps a save from deleting an option set that is in use again.
         removeFromDeletedObjects(m_tableOption);
         m_tableOption.setOwner(this);
      }

      fireModelChangedEvent("DataTransform.TransformTableOptionAddded",
                            m_tableOption);
   }

   /**
    * Only the text before the first colon is compared. "DEFAULT:2" is a default port and "SRC:1"
    * is not. A null partner name counts as default.
    */
   public boolean isDefaultTemplate()
   {
      String pName = getPartnerName();
      int    index = pName == null ? -1 : pName.indexOf(":");

      if( index > -1 )
         pName = pName.substring(0, index);

      return ((pName == null) || pName.equals("DEFAULT"));
   }

   /**
    * A non-default port returns the partner name up to the colon, so "SRC:1" gives "SRC". A
    * default port with a template gets a positional name, for example "_INPUT0" or "_OUTPUT1". A
    * default port without a template returns the partner name unchanged, colon suffix included.
    */
   public String getMacro()
   {
      String partnerName = getPartnerName();

      if( !isDefaultTemplate() )
      {
         int iEnd = partnerName.indexOf(":");

         if( iEnd > -1 )
            partnerName = partnerName.substring(0, iEnd);
      }
      else if( m_owningTemplate != null )
      {
         if( isInputTemplate() )
            partnerName = "_INPUT" + m_owningTemplate.getPortIndex(this);
         else
            partnerName = "_OUTPUT" + m_owningTemplate.getPortIndex(this);
      }

      return partnerName;
   }

   public boolean isInputTemplate()
   {
      return m_bInput;
   }

   /**
    * True if input, False if output
    */
   public void setAsInputTemplate( boolean input )
   {
      if( m_bInput == input )
         return;

      if( isUndoSupported() )
         undoableEditHappened(new SetInputUndoable(m_bInput, input));

      m_bInput = input;
      fireModelChangedEvent("IGeneratedTransformPort:InputChanged", null);
   }

   /**
    * Gets the minimum number of required elements.
    */
   public int getMinimum()
   {
      return m_intMinimum;
   }

   /**
    * Sets the minimum number of required tables for this generated transformation port.
    */
   public void setMinimum( int min )
   {
      if( m_intMinimum == min )
         return;

      if( isUndoSupported() )
         undoableEditHappened(new SetMinimumUndoable(m_intMinimum, min));

      m_intMinimum = min;
      fireModelChangedEvent("IGeneratedTransformPort:MinimumChanged", null);
   }

   /**
    * Gets the maximum number of elements.
    */
   public int getMaximum()
   {
      return m_intMaximum;
   }

   /**
    * Sets the maximum number of elements.
    */
   public void setMaximum( int max )
   {
      if( m_intMaximum == max )
         return;

      if( isUndoSupported() )
         undoableEditHappened(new SetMaximumUndoable(m_intMaximum, max));

      m_intMaximum = max;
      fireModelChangedEvent("IGeneratedTransformPort:MaximumChanged", null);
   }

   /** set the partner name for the port
    * @param partnerName the partner name
    */
   public void setPartnerName( String partnerName )
   {
      if( m_strPartnerName.equals(partnerName) )
         return;

      if( isUndoSupported() )
         undoableEditHappened(new SetPartnerNameUndoable(m_strPartnerName,
                                                         partnerName));

      m_strPartnerName = partnerName;
      fireModelChangedEvent("IGeneratedTransformPort:PartnerNameChanged", null);
   }

   /** get the partner name
    * @return String the partner name of the port
    */
   public String getPartnerName()
   {
      return m_strPartnerName;
   }

   /** equals the given generated transform port with this port.
    * @return boolean true if equals
    */
   public boolean equals( IGeneratedTransformPort port )
   {
      // This overloads equals rather than overriding Object.equals, so collections and hashing do
      // not use it. The table is compared by identity. ID, description and option set are not
      // compared.
      boolean equals = false;

      if( port != null )
      {
         equals = (port.getMaximum() == this.getMaximum() &&
                   port.getMinimum() == this.getMinimum() &&
                   port.isOptional() == this.isOptional() &&
                   port.isInputTemplate() == this.isInputTemplate() &&
                   port.getName().equals(this.getName()) &&
                   (port.getPartnerName() == null ? this.getPartnerName() == null
                                                  : port.getPartnerName().equals(this.getPartnerName())) &&
                   port.getTable() == this.getTable());
      }

      return equals;
   }

   /**
    * Returns a copy of the generated transform port
    *
    */
   public IGeneratedTransformPort copy( String containerId )
   {
      // Each setter records its own undoable edit on the new port. setTable also creates the new
      // port's option set; the option set is not copied.
      IGeneratedTransformPort port = getModel().getObjectFactory()
                                               .createNewGeneratedTransformPort(containerId);
      port.setName(this.getName());
      port.setDescription(this.getDescription());
      port.setPartnerName(this.getPartnerName());
      port.setMinimum(this.getMinimum());
      port.setMaximum(this.getMaximum());
      port.setAsInputTemplate(this.isInputTemplate());
      port.setOptional(this.isOptional());
      port.setTable(this.getTable());

      return port;
   }

   /**
    * Copies simple attributes of the ports.
    *
    */
   public IGeneratedTransformPort copySimpleAttributes(
      IGeneratedTransformPort portToCopy )
   {
      // All the setters are grouped so one undo reverts the whole copy. The table and option set
      // are left as they are.
      startCompoundUndoable();

      try
      {
         setName(portToCopy.getName());
         setDescription(portToCopy.getDescription());
         setPartnerName(portToCopy.getPartnerName());
         setMinimum(portToCopy.getMinimum());
         setMaximum(portToCopy.getMaximum());
         setAsInputTemplate(portToCopy.isInputTemplate());
         setOptional(portToCopy.isOptional());
      }
      finally
      {
         endCompoundUndoable();
      }

      return this;
   }

   /**
    * For example, "Source - _INPUT0".
    */
   private String getOptionDisplayName()
   {
      return getName() + " - " + getMacro();
   }

   /**
    * Reads every property set with the TransformTableOptions role. Option sets that do not belong
    * to the current table are deleted and reported as a change, so the next save persists the
    * cleanup. If several sets match, the last one is kept and the earlier ones are queued for
    * deletion.
    */
   protected boolean loadTransformTableOptionsFromOMR( OMRAdapter omr )
      throws MdException, RemoteException
   {
      Root mdAnchor = omr.acquireOMRObject(this);
      boolean changed = false;

      List propertySets   = mdAnchor.getPropertySets();
      for ( int i=0; i<propertySets.size(); i++ )
      {
         PropertySet pSet = (PropertySet)propertySets.get(i);
         if ("TransformTableOptions".equals(pSet.getSetRole()))
         {
            ITransformTableOptions transformOpts = new BaseTransformTableOptions( pSet.getFQID(), getModel());
            transformOpts.setOwner(this);
            transformOpts.loadFromOMR(omr);
            transformOpts.setDisplayName(getOptionDisplayName());

            // keep the options only if they belong to the port's table; otherwise discard them
            if( getTable() == transformOpts.getOptionTable() )
               setTransformTableOption(transformOpts);
            else
            {
               transformOpts.delete();
               changed = true;
            }
         }
      }

      return changed;
   }

   public void loadFromOMR( OMRAdapter omr )
      throws MdException, RemoteException
   {
      super.loadFromOMR(omr);

      AssociationProperty associationProperty = (AssociationProperty)omr.acquireOMRObject(this);

      setPartnerName(associationProperty.getPartnerName());
      // Only the exact metadata type "INPUT" marks an input port; any other value, including case
      // variants, makes it an output.
      setAsInputTemplate(associationProperty.getMetadataType().equals("INPUT"));


      Root mdObj = associationProperty.getUsingPrototype();
      IPhysicalTable table = null;
      // Only PhysicalTable prototypes are accepted. Anything else leaves the table null, and
      // setTable then clears the option set.
      if (mdObj != null && mdObj instanceof PhysicalTable)
         table=(IPhysicalTable)omr.acquireObject(mdObj);

      // setTable runs before the option sets are loaded. The table it sets is what decides which
      // stored option set is kept.
      setTable(table);
      setMinimum(associationProperty.getMinimum());
      setMaximum(associationProperty.getMaximum());
      // An IsRequired value of 0 means optional; saveToOMR writes the inverse.
      setOptional(associationProperty.getIsRequired() == 0);

      boolean changed = loadTransformTableOptionsFromOMR(omr);
      // The setters above mark the port as changed. This resets the flag so it is true only when
      // stale option sets were discarded.
      setChanged(changed);
   }

   public void saveToOMR( OMRAdapter omr )
      throws MdException, RemoteException
   {
      // An unchanged port writes nothing, including its option set. isChanged also covers option
      // changes, so those are not skipped.
      if( !isChanged() )
         return;

      super.saveToOMR(omr);

      AssociationProperty associationProperty = (AssociationProperty)omr.acquireOMRObject(this);

      associationProperty.setPartnerName(getPartnerName());
      associationProperty.setMetadataType(isInputTemplate() ? "INPUT" : "OUTPUT");
      associationProperty.setAssociationName("ClassifierSources");

      IPhysicalTable table = getTable();

      // Clearing the prototypes when there is no table removes a table link left over from an
      // earlier save.
      if( table != null )
         associationProperty.setUsingPrototype(omr.acquireOMRObject(table));
      else
         associationProperty.getUsingPrototypes()
                                   .clear();

      associationProperty.setMinimum(getMinimum());
      associationProperty.setMaximum(getMaximum());
      associationProperty.setIsVisible(1);
      // Maps back to load: optional is 0, required is 1.
      associationProperty.setIsRequired(isOptional() ? 0 : 1);

      saveTransformTableOptions(omr);
      setChanged(false);
   }

   protected void saveTransformTableOptions( OMRAdapter omr )
      throws MdException, RemoteException
   {
      ITransformTableOptions opts = getTransformTableOption();

      if( opts != null )
         opts.saveToOMR(omr);
   }

   //~ Inner Classes ===========================================================

   private class SetPartnerNameUndoable extends AbstractUndoableEdit
   {
      private String m_oldPartnerName;
      private String m_newPartnerName;

      public SetPartnerNameUndoable( String oldPartnerName,
                                     String newPartnerName )
      {
         this.m_oldPartnerName = oldPartnerName;
         this.m_newPartnerName = newPartnerName;
      }

      public void undo()
      {
         // super.undo() runs first so an edit that cannot be undone throws before any state
         // changes.
         super.undo();
         setPartnerName(m_oldPartnerName);
      }

      public void redo()
      {
         super.redo();
         setPartnerName(m_newPartnerName);
      }
   }

   private class SetOptionalUndoable extends AbstractUndoableEdit
   {
      private boolean m_oldOptional;
      private boolean m_newOptional;

      public SetOptionalUndoable( boolean oldOptional, boolean newOptional )
      {
         this.m_oldOptional = oldOptional;
         this.m_newOptional = newOptional;
      }

      public void undo()
      {
         super.undo();
         setOptional(m_oldOptional);
      }

      public void redo()
      {
         super.redo();
         setOptional(m_newOptional);
      }
   }

   private class SetInputUndoable extends AbstractUndoableEdit
   {
      private boolean m_oldInput;
      private boolean m_newInput;

      public SetInputUndoable( boolean oldInput, boolean newInput )
      {
         this.m_oldInput = oldInput;
         this.m_newInput = newInput;
      }

      public void undo()
      {
         super.undo();
         setAsInputTemplate(m_oldInput);
      }

      public void redo()
      {
         super.redo();
         setAsInputTemplate(m_newInput);
      }
   }

   private class SetMinimumUndoable extends AbstractUndoableEdit
   {
      private int m_oldMinimum;
      private int m_newMinimum;

      public SetMinimumUndoable( int oldMinimum, int newMinimum )
      {
         this.m_oldMinimum = oldMinimum;
         this.m_newMinimum = newMinimum;
      }

      public void undo()
      {
         super.undo();
         setMinimum(m_oldMinimum);
      }

      public void redo()
      {
         super.redo();
         setMinimum(m_newMinimum);
      }
   }

   private class SetMaximumUndoable extends AbstractUndoableEdit
   {
      private int m_oldMaximum;
      private int m_newMaximum;

      public SetMaximumUndoable( int oldMaximum, int newMaximum )
      {
         this.m_oldMaximum = oldMaximum;
         this.m_newMaximum = newMaximum;
      }

      public void undo()
      {
         super.undo();
         setMaximum(m_oldMaximum);
      }

      public void redo()
      {
         super.redo();
         setMaximum(m_newMaximum);
      }
   }

   private class SetTableUndoable extends AbstractUndoableEdit
   {
      private IPhysicalTable m_oldTable;
      private IPhysicalTable m_newTable;

      public SetTableUndoable( IPhysicalTable oldTable, IPhysicalTable newTable )
      {
         this.m_oldTable = oldTable;
         this.m_newTable = newTable;
      }

      public void undo()
      {
         // Listeners can check isInUndoOrRedo during this table change. The option set is restored
         // by its own edit. The finally block clears the flag even if undo throws.
         m_bInUndoOrRedo = true;

         try
         {
            super.undo();
            m_dataObject = m_oldTable;
            fireModelChangedEvent("IGeneratedTransformPort:TableChanged", m_oldTable, m_newTable);
         }
         finally
         {
            m_bInUndoOrRedo = false;
         }
      }

      public void redo()
      {
         m_bInUndoOrRedo = true;

         try
         {
            super.redo();
            m_dataObject = m_newTable;
            fireModelChangedEvent("IGeneratedTransformPort:TableChanged", m_newTable, m_oldTable);
         }
         finally
         {
            m_bInUndoOrRedo = false;
         }
      }
   }

   private class SetTransformTableOptionUndoable extends AbstractUndoableEdit
   {
      private ITransformTableOptions m_oldObject;
      private ITransformTableOptions m_newObject;

      public SetTransformTableOptionUndoable( ITransformTableOptions oldObject,
                                              ITransformTableOptions newObject )
      {
         this.m_oldObject = oldObject;
         this.m_newObject = newObject;
      }

      public void undo()
      {
         // This flag is set for the same reason as in SetTableUndoable, so listeners can tell that
         // a rollback is replacing the option set.
         m_bInUndoOrRedo = true;

         try
         {
            super.undo();
            setTransformTableOption(m_oldObject);
         }
         finally
         {
            m_bInUndoOrRedo = false;
         }
      }

      public void redo()
      {
         m_bInUndoOrRedo = true;

         try
         {
            super.redo();
            setTransformTableOption(m_newObject);
         }
         finally
         {
            m_bInUndoOrRedo = false;
         }
      }

      public void die()
      {
         // Releases both option sets once the edit can no longer be undone or redone.
         m_oldObject = m_newObject = null;
         super.die();
      }
   }
}
