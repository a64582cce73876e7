package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Model for the XML Writer.
 */
public class XMLWriterTransformModel extends AbstractDataTransform
{
  // OMR transformation class.
  // This value is case-sensitive.
  private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.xmlwriter.XMLWriter";

  // Transformation role specifies transformation category.
  private static final String TRANSFORMATION_ROLE = "XMLWriter:HIDE";

  private static final String ARM_DISPLAY_NAME = "XMLWriter";
  /**
   * The model event type fired when the additional options change.
   */
  public static final String ADDITIONAL_XML_OPTIONS_CHANGED = "XMLWriterTransformModel:AdditionalXMLOptionsChanged";

  /**
   * The name of the options property in the OMR.
   */
  public static final String PROPERTY_NAME_ADDITIONAL_XML_OPTIONS = "AdditionalOptions";

  /**
   * Options string.
   */
  private String m_sAdditionalXMLOptions;

  /**
   * Model for the XML Writer.
   *
   * @param sID
   *          ID for the object.
   * @param model
   *          Model this object belongs to.
   */
  public XMLWriterTransformModel(String sID, IModel model)
  {
    super(sID, model);
    // Condition-action set ids are registered when the object is built, so they exist before any
    // templates are loaded from OMR.
    createConditionActionSetTemplates();
  }

  @Override
  public void loadFromOMR(OMRAdapter omr) throws RemoteException, MdException
  {
    super.loadFromOMR(omr);
    // and now load the options
    // Get the options
    String sOption = loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_ADDITIONAL_XML_OPTIONS, "", 2);
    // A missing property comes back as null, which the setter would reject, so it is stored as "".
    if (sOption == null)
    {
      setAdditionalXMLOptions("");
    }
    else
    {
      setAdditionalXMLOptions(sOption);
    }
    // Setting the loaded value goes through the setter. This clears the changed flag so that a
    // freshly loaded object does not count as modified.
    setChanged(false);
  }

  @Override
  public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
  {
    // Nothing is written, not even the base class properties, unless something changed since the
    // last load or save.
    if (!isChanged())
    {
      return;
    }
    super.saveToOMR(omr);

    savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_ADDITIONAL_XML_OPTIONS, PROPERTY_NAME_ADDITIONAL_XML_OPTIONS, "OPTIONS", getAdditionalXMLOptions(), 12, 2);
    // Cleared after saving so that a second save with no edits writes nothing.
    setChanged(false);
  } // saveToOMR

  /* (non-Javadoc)
   * 
   * @see com.ralnoro.etl.models.job.impl.AbstractTransformModel#getTransformTypeID() */
  public static String getTransformTypeID()
  {
    // This static accessor returns the same constant as getTransformClass, so both always report
    // the same OMR class.
    return TRANSFORMATION_CLASS;
  }

  /* (non-Javadoc)
   * 
   * @see com.ralnoro.etl.models.job.impl.AbstractTransformModel#getTransformRole() */
  protected String getTransformRole()
  {
    return TRANSFORMATION_ROLE;
  }

  /* (non-Javadoc)
   * 
   * @see com.ralnoro.etl.models.job.impl.AbstractTransformModel#getTransformClass() */
  @Override
  protected String getTransformClass()
  {
    return TRANSFORMATION_CLASS;
  }

  @Override
  protected String getDefaultName()
  {
    return RB.getStringResource("XMLWriterTransformModel.Name.txt");
  }

  @Override
  public String getDisplayType()
  {
    return RB.getStringResource("XMLWriterTransformModel.DisplayType.txt");
  }

  /*
   * (non-Javadoc)
   * @see com.ralnoro.etl.models.job.impl.AbstractTransformModel#getAbsoluteName()
   */
  @Override
  public String getAbsoluteName()
  {
    // Returns a fixed name rather than the localized name used by getDefaultName.
    return ARM_DISPLAY_NAME;
  }

  @Override
  public void addDefaultSettings() throws MdException, RemoteException
  {
    // The only default settings for this transform are the condition-action set templates.
    loadConditionActionSetTemplatesFromOMR();
  }

  /**
   * Gets additional data set options to be used for the target table.
   *
   * @return Additional options.
   */
  public String getAdditionalXMLOptions()
  {
    // Normalises a null field to "" on first read, so this getter never returns null.
    if (null == m_sAdditionalXMLOptions)
    {
      m_sAdditionalXMLOptions = "";
    }
    return m_sAdditionalXMLOptions;
  }

  /**
   * Defines condition-action sets that are used by this transformation.  
   */
  protected void createConditionActionSetTemplates()
  {
      getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
      getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
  }

  /**
   * Sets additional data set options to be used for the target table.
   *
   * @param sOptions
   *          Additional data set options to be used for the target table.
   */
  public void setAdditionalXMLOptions(String sOptions)
  {
    if (sOptions == null)
    {
      throw new IllegalArgumentException("null is not allowed for additional file options");
    }
    // The lookup through the getter also turns a null field into "", so the undo entry made below
    // never records null as its old value, and undoing cannot hit the null check above. An equal
    // value returns here without an undo entry or an event.
    if (getAdditionalXMLOptions().equals(sOptions))
    {
      return;
    }

    if (isUndoSupported())
    {
      undoableEditHappened(new SetAdditionalXMLOptionsUndoable(this.m_sAdditionalXMLOptions, sOptions));
    }
    m_sAdditionalXMLOptions = sOptions;
    // The event is fired only after the field is updated, because listeners read the new value
    // through the getter.
    fireModelChangedEvent(ADDITIONAL_XML_OPTIONS_CHANGED, m_sAdditionalXMLOptions);
  }

  /**
   * Indicates whether this transform supports adding new Work tables.
   *
   * @return true if work table addition is supported
   */
  public boolean isAddWorkTableAvailable()
  {
    // Kept consistent with addNewWorkTable, which always throws.
    return false;
  }

  /**
   * Adds a new work table to this transform. Not supported for the XML writer.
   *
   * @return A new IWorkTable object.
   */
  public IWorkTable addNewWorkTable()
  {
    // Callers are expected to check isAddWorkTableAvailable, which returns false, before calling
    // this.
    throw new UnsupportedOperationException("XML writer does not support work tables");
  }

  /**
   * Overridden JobElement method.
   *
   * @param codeSegment
   *          The ICodeSegment to add the code to.
   *
   * @return Modified code segment.
   *
   * @throws CodegenException
   *            If there is more than one source.
   * @throws MdException
   *            If unable to get data or server.
   * @throws RemoteException
   *            If unable to get data or server.
   * @throws BadServerDefinitionException
   *            If unable to get data or server.
   * @throws BadLibraryDefinitionException
   *            If unable to get data or server.
   * @throws ServerException
   *            If unable to get data or server.
   */
  protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException,
      MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
  {
    super.getGeneratedCode(codeSegment);

    // this object should always have 1 data sources and 1 target
    IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
    // This assumes at least one source and one target, and that both are physical tables. The
    // multiple-source check further down runs only after these casts.
    IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];

    // Save last table. If the next transform following this transform needs it, it will 
    // use the table name saved in this macro variable. No need to update job status here since
    // each transform will take care of updating job status. 
    codeSegment.addSourceCode("%global etls_lastTable;\n").addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");

    // macro begins here
    codeSegment.addSectionComment(RB.getStringResource("SPDSTableLoaderTransformModel.DefineMacro.msg.notrans")).addSourceCode("\n");
    codeSegment.addSourceCode("%macro etls_xmlwriter;\n\n").indent();
    
    // create macro var for any options specified on the source of the table
    String dsOptions = source.getTableOptions(false);
    if (dsOptions != null &&
        dsOptions.length() > 0)
    {
      // %nrquote keeps characters in the source options, such as & and %, from being resolved when
      // the macro variable is set.
      codeSegment.addSourceCode("%let etls_tableOptions = %nrquote(").addSourceCode(dsOptions).addSourceCode(");\n\n");
    }
    else
    {
      // The variable is always defined, even with no options, so later references to
      // &etls_tableOptions resolve to nothing.
      codeSegment.addSourceCode("%let etls_tableOptions = ;\n\n");
    }

    IDataObject[] sources = getDataSources();
    
    // only one source is supported
    int numSources = sources.length;
    if (numSources > 1)
    {
      // Only sources[0] is used to generate code, so more than one input is rejected.
      throw new CodegenException(RB.getStringResource("DBMSSTORE.MultipleInputs.msg.txt"), this);
    }

    // For optimizing code, we need to figure out whether
    // a) Mapping actually needed.
    // b) Target is a view.
    // These will allow us to put less code in the macro etls_xmlwriter.

    // Determine if Mapping is needed 
    boolean isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), source, target);

    // create the mapping step that reads from the current last table into a unique work table.
    String mappingStepOutputName = "";
    // Mapping is generated only when isMappingNeeded says so. Otherwise the data step reads the
    // last table directly.
    if (isMappingNeeded)
    {
      // A unique work table name keeps the mapping output from clashing with other tables in the
      // job.
      mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);
      getOrdinaryMappingCode(codeSegment, source, target, mappingStepOutputName, "&etls_lastTable", "&etls_tableOptions", null, true, true, false);
      // make the mapping step output the source table for the next step
      codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
      // reset table options for the last table since we used them above
      codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
    }
    
    // The target's own options come first, then a space, then the additional options. For example,
    // "A" and "B" give "A B". When both are empty, the data step gets "(   )".
    StringBuffer targetTableOptions = new StringBuffer(target.getTableOptions(false) == null ? "" : target.getTableOptions(false));
    targetTableOptions.append(" ");
    targetTableOptions.append(getAdditionalXMLOptions());

    String tableName = target.getFullNameQuotedAsNeeded(codeSegment);

    // Dataset options
    codeSegment.addSourceCode("data ").addSourceCode(tableName)
        .addSourceCode("( ").addSourceCode(targetTableOptions.toString())
      .addSourceCode(" ) ");

    codeSegment.addSourceCode(";\n");
    
    // This reads the mapping output when mapping ran. Otherwise it reads the table saved from
    // SYSLAST before the macro was defined.
    codeSegment.indent().addSourceCode("set ").addSourceCode("&etls_lastTable").addSourceCode(!isMappingNeeded && dsOptions != null && dsOptions.length() > 0 ? "(&etls_tableOptions)" : "").addSourceCode(";\n");
    codeSegment.unIndent().addSourceCode("run; \n\n");
    
    // delete mapping step output work table, if any
    if (isMappingNeeded && !target.isView())
    {
      // The mapping work table is dropped only when the target is not a view, because a view would
      // still read from it when used.
      codeSegment.genTableDelete(mappingStepOutputName);
    }
    
    if (getJob().isSendJobStatusEnabled())
    {
      codeSegment.genJobStatusUpdateAfter(target);
    }
    // This unIndent matches the indent after %macro. The macro is defined and then invoked
    // straight away.
    codeSegment.unIndent().addSourceCode("%mend etls_xmlwriter;\n").addSourceCode("%etls_xmlwriter;\n\n");
    
    // add conditional code here
    target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, target);
    target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, target);
    target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, target);
    
    return codeSegment;
  }
  
  /**
   * Creates a new OptionModel. Child classes should override to create a different OptionModel.
   *
   * @return prompt model instance
   */
  protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException,
      SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
  {
    return new cXMLWriterOptionModel();
  }

  /**
   * This inner class acts as a PromptModel between the GUI representation and the model. It will be
   * passed to a PromptValueChangeListener that is created as part of this model that will listen
   * for changes on this object and cause the model properties changed event to be fired.
   */
  protected class cXMLWriterOptionModel extends BaseDataTransformPromptModel implements
      IPromptModel
  {
    /**
     * Constructor. Creates prompts and populates them with initial values.
     *
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws FileNotFoundException
     * @throws ServerConnectionException
     * @throws ServiceException
     * @throws MdException
     */
    public cXMLWriterOptionModel() throws IOException, ParserConfigurationException,
        SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
    {
      super(XMLWriterTransformModel.this.getModel(), XMLWriterTransformModel.this);
    }

    /*
     * (non-Javadoc)
     * @see com.ralnoro.etl.models.prompts.impl.AbstractPromptModel#getPromptGroup()
     */
    @Override
    protected PromptGroupInterface getPromptGroup() throws IOException,
        ParserConfigurationException, SAXException, FileNotFoundException
    {
      PromptGroupInterface grp1 = super.getPromptGroup();
      // we create XML writer option model using a template
      PromptGroupInterface grp = createPromptGroup(cXMLWriterOptionModel.class.getResource(
          "res/Options_XMLWriter_Template.xml"));
      // The XML writer template prompts are combined with the prompt group inherited from the base
      // prompt model.
      return combinePromptGroups(grp, grp1);
    }

    /**
     * Helper method for setting up the prompt values from the DataTransform being represented.
     * Override to set up different property names.
     * <p>
     * This method can also be called to reset the prompt values.
     * </p>
     */
    protected void setValuesFromModel() throws RemoteException, MdException, ServiceException,
        ServerConnectionException
    {
      super.setValuesFromModel();

      // cast the owner to XMLWriterTransformModel type
      XMLWriterTransformModel transform = (XMLWriterTransformModel)getOwner();

      // This runs after the base values are set, so the additional options prompt reflects the
      // owner's current value.
      setOptionValue(PROPERTY_NAME_ADDITIONAL_XML_OPTIONS, transform.getAdditionalXMLOptions());
    }

    /**
     * Used to register the model change listener for this prompt model.
     *
     * @return the model change listener
     */
    protected IModelListener createModelListener()
    {
      return new cXMLWriterModelChangeListener();
    }

    /**
     * Create a change listener for the new {@link XMLWriterTransformModel}
     * option prompt model.  This is necessary to overcome the anonymous inner class 
     * access issue that is present when you don't define the type.  The underlying 
     * prompt framework must define the type as returned by the {@link IPromptModel} 
     * object (in <code>getOwner()</code>).
     * 
     * @return the prompt value change listener
     */
    public IPromptValueChangeListener createChangeListener()
    {
      // The owner is cast because the listener needs the concrete transform type to reach
      // setAdditionalXMLOptions.
      return new XMLWriterTransformValueChangedListener((XMLWriterTransformModel)getOwner(), this);
    }

    /**
     * This inner class listens to changes coming in from the model and feeds them into
     * this prompt.
     */
    private class cXMLWriterModelChangeListener extends BaseDataTransformModelListener
    {
      /**
       * Constructor
       */
      public cXMLWriterModelChangeListener()
      {
        super(cXMLWriterOptionModel.this.getOwner(), cXMLWriterOptionModel.this);
      }

      /**
       * This method gets fired when the model fires an event to say that something has changed.
       *
       * @param ev
       *          Model Event object.
       */
      public void modelChanged(ModelEvent ev)
      {
        // Check that this event is intended for us, ie is coming from the model
        // that we are supposed to be listening to.
        if (ev.getModelObject() != getModelObject())
        {
          return;
        }

        // The base class sees every event from this model object before the XML-options-specific
        // handling below.
        super.modelChanged(ev);

        // The prompt is muted while the model's value is copied into it, so that copy is not
        // written back into the model as a new change. The finally block turns listening back on
        // even when setting the value fails.
        getPromptModel().setListeningForChanges(false);

        String type = ev.getType();

        try
        {
          // Only the additional options event is mapped here. Other event types are left to the
          // base listener.
          if (type.equals(XMLWriterTransformModel.ADDITIONAL_XML_OPTIONS_CHANGED))
          {
            cXMLWriterOptionModel.this.setOptionValue(PROPERTY_NAME_ADDITIONAL_XML_OPTIONS,
                XMLWriterTransformModel.this.getAdditionalXMLOptions());
          }
        }
        catch (RemoteException exc)
        {
          ModelLogger.getDefaultLogger().error("RemoteException", exc);
        }
        catch (MdException exc)
        {
          ModelLogger.getDefaultLogger().error("MdException", exc);
        }
        catch (ServerConnectionException exc)
        {
          ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
        }
        catch (ServiceException exc)
        {
          ModelLogger.getDefaultLogger().error("ServiceException", exc);
        }
        finally
        {
          getPromptModel().setListeningForChanges(true);
        }
      }
    }

    /**
     * Listens to changes coming in from the prompt and feeds them into the model.
     */
    private class XMLWriterTransformValueChangedListener extends BaseDataTransformValueChangedListener
    {
      /**
       * Constructor.
       *
       * @param transformModel
       *          The Data Transform object we are going to update with new values.
       * @param promptModel
       *          The data options prompt model associated with the transform model.
       */
      public XMLWriterTransformValueChangedListener(XMLWriterTransformModel transformModel, IPromptModel promptModel)
      {
        super(transformModel, promptModel);
      }

      /**
       * Called when a prompt has a new value set. We cast the new value to an appropriate type and
       * insert that value into our responsible model's attribute.
       *
       * @param event
       *          Prompt value changed event object.
       */
      public void promptValueChanged(PromptValueChangeEventInterface event)
      {
        // Changes that arrive while the prompt is muted by the model listener are ignored.
        if (!isListeningForChanges())
        {
          return;
        }

        // Opens one compound undoable so the base class handling and the options setter below undo
        // as a single step. The finally block always closes it, even if either call throws.
        getOwner().getModel().startCompoundUndoable();

        try
        {
          super.promptValueChanged(event);

          PromptDefinitionInterface def = event.getPromptDefinition();
          String optionName = def.getPromptName();
          Object value = m_model.getOptionValue(def.getPromptName());

          // Handle the case of an empty options prompt. It
          // will be null ... we want it to be empty string.
          if (value == null)
          {
            // setAdditionalXMLOptions rejects null, so an emptied prompt is stored as an empty
            // string instead.
            value = "";
          }

          // Only the additional options prompt is copied into this model here. Other prompts are
          // handled by the base class call above.
          if (optionName.equals(PROPERTY_NAME_ADDITIONAL_XML_OPTIONS))
          {
            XMLWriterTransformModel.this.setAdditionalXMLOptions(value.toString());
          }
        }
        finally
        {
          getOwner().getModel().endCompoundUndoable();
        }
      }
    }
  }

  /**
   * Keeps undoable/redoable modifications to Additional XML Options.
   */
  private class SetAdditionalXMLOptionsUndoable extends AbstractUndoableEdit
  {
    /**
     * Old value of the Options property.
     */
    private String m_sOldOptions;

    /**
     * New value of the Options property.
     */
    private String m_sNewOptions;

    /**
     * Constructor.
     *
     * @param oldOptions
     *          Old value of the Options property.
     * @param newOptions
     *          New value of the Options property.
     */
    public SetAdditionalXMLOptionsUndoable(String oldOptions, String newOptions)
    {
      m_sOldOptions = oldOptions;
      m_sNewOptions = newOptions;
    }

    /**
     * Restore previous value of the Options property when undoing the change.
     */
    public void undo()
    {
      super.undo();

      // Goes back through the setter, so the model changed event also fires on undo.
      setAdditionalXMLOptions(m_sOldOptions);
    }

    /**
     * Restore new value of the Options property when redoing the change.
     */
    public void redo()
    {
      super.redo();
      // Reapplies the new value through the setter, so listeners see the redo as an ordinary
      // change.
      setAdditionalXMLOptions(m_sNewOptions);
    }
  }
}
