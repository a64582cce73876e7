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
import com.ralnoro.etl.models.job.ITransformTableOptions;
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
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The XMLWriterTransformModel is the model object
 * representing XML Writer. Much of the
 * functionality of this transform is common with
 * other WADMIN transforms and is contained in the
 * superclasses of this class.
 * 
 */
public class XMLWriterTransformModel extends AbstractDataTransform {
	// This is the full class name for the transform.
    /**
     * The class that represents the transform
     */
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.xmlwriter.XMLWriter";

    /**
     * The role name that represents this transform
     */
    private static final String TRANSFORMATION_ROLE = "XMLWriter:HIDE";

    /**
     * The transform name to be used when writing data to an ARM table asset
     */
    private static final String ARM_DISPLAY_NAME = "XMLWriter";

    /**
     * Value to represent a change to the additional xml options property
     */
    public static final String ADDITIONAL_XML_OPTIONS_CHANGED = "XMLWriterTransformModel:AdditionalXMLOptionsChanged";

    /**
     * The property and prompt name used for the additional options
     */
    public static final String PROPERTY_NAME_ADDITIONAL_XML_OPTIONS = "AdditionalOptions";

    /**
     * The options to attach to the xml
     */
    private String m_sAdditionalXMLOptions;
    
    /**
     * Constructor
     * 
     * @param sID
     *            The ID for this model object
     * @param model
     *            The model that owns this model object
     */
    public XMLWriterTransformModel( String sID, IModel model ) {
        super(sID, model);
        // The three condition/action set ids are registered when the object is built, before
        // addDefaultSettings loads their templates.
        createConditionActionSetTemplates();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModelObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    /**
     * Sets properties from a job OMR
     * 
     * @param omr
     *            The OMR to load from
     * @throws MdException
     *             If there is an MD error
     * @throws RemoteException
     *             If there is a remote exception
     */
    public void loadFromOMR( OMRAdapter omr ) throws RemoteException,
            MdException {
        super.loadFromOMR(omr);

        // Load the additional option option.
        String sOption = loadPropertyFromOMR(
                                             omr,
                                             "OPTIONS",
                                             XMLWriterTransformModel.PROPERTY_NAME_ADDITIONAL_XML_OPTIONS,
                                             "", 2);
        // The setter rejects null, so a missing property is stored as an empty string.
        if( sOption == null ) {
            setAdditionalXMLOptions("");
        } else {
            setAdditionalXMLOptions(sOption);
        }
        // Loading is not an edit; the object is left marked unchanged after the setter runs.
        setChanged(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModelObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    /**
     * Saves this object to its OMR.
     * 
     * @param omr
     *            The OMR to save to
     * @throws MdException
     *             If there is an MD error
     * @throws RemoteException
     *             If there is a remote exception
     */
    public void saveToOMR( OMRAdapter omr ) throws MdException, RemoteException {
        // An unchanged object skips the superclass save as well, not only the options property.
        if( !isChanged() ) {
            return;
        }

        super.saveToOMR(omr);

        // Save the additional options
        savePropertyToOMR(
                          omr,
                          "OPTIONS",
                          XMLWriterTransformModel.PROPERTY_NAME_ADDITIONAL_XML_OPTIONS,
                          XMLWriterTransformModel.PROPERTY_NAME_ADDITIONAL_XML_OPTIONS,
                          "OPTIONS",
                          getAdditionalXMLOptions(), 12,
                          2);
        // Saving clears the changed flag, so a second save with no edits does nothing.
        setChanged(false);
    }

    /**
     * Returns the transform type ID. This corresponds to an actual
     * XMLWriterTransformModel class
     * 
     * @return The type ID
     */
    public static String getTransformTypeID() {
        // This is the same value as getTransformClass, available without an instance.
        return TRANSFORMATION_CLASS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.impl.BaseTransformModel#getTransformRole()
     */
    /**
     * @return The role that represents this transform
     */
    protected String getTransformRole() {
        return TRANSFORMATION_ROLE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.impl.BaseTransformModel#getTransformClass()
     */
    /**
     * @return The class that represents this transform
     */
    protected String getTransformClass() {
        return TRANSFORMATION_CLASS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.impl.AbstractModelObject#getDefaultName()
     */
    /**
     * @return The default name for the transform
     */
    protected String getDefaultName() {
        return RB.getStringResource("XMLWriterTransformModel.Name.txt");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IModelObject#getDisplayType()
     */
    /**
     * @return The type of the transform
     */
    public String getDisplayType() {
        return RB.getStringResource("XMLWriterTransformModel.DisplayType.txt");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.TransformDataObject#getAbsoluteName()
     */
    /**
     * @return Returns the name to be used when writing data to an ARM table
     *         asset
     */
    public String getAbsoluteName() {
        // A fixed name is returned, whatever the user has named the transform.
        return ARM_DISPLAY_NAME;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.impl.BaseTransformModel#addDefaultSettings()
     */
    /**
     * Loads the default condition/action set templates.
     * 
     * @throws MdException
     *             If there is an MD error
     * @throws RemoteException
     *             If there is a remote exception
     */
    public void addDefaultSettings() throws MdException, RemoteException {
    	// Call super class to load default condition/action set templates.
    	loadConditionActionSetTemplatesFromOMR();
    }

    /**
     * @return Returns the options appended to the target table options
     */
    public String getAdditionalXMLOptions() {
        // Null is replaced lazily by "", so callers and the equals check in the setter never see
        // null.
        if( m_sAdditionalXMLOptions == null ) {
            m_sAdditionalXMLOptions = "";
        }
        return m_sAdditionalXMLOptions;
    }

    protected void createConditionActionSetTemplates() {
    	// Standard condition/action set objects we are keeping track of for XML Writer.
		getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN");
		getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR");
	}
    /**
     * Sets the additional XML tag options
     * 
     * @param sOptions
     *            The options to set
     */
    public void setAdditionalXMLOptions( String sOptions ) {
        if( sOptions == null ) {
            throw new IllegalArgumentException(
                    "null is not allowed for additional file options");
        }
        // An equal value is a no-op: no undo edit and no event. This also ends the round trip
        // between the model listener and the prompt value listener.
        if( getAdditionalXMLOptions().equals(sOptions) ) {
            return;
        }
        if( isUndoSupported() ) {
            // The old value is never null here, because the getAdditionalXMLOptions call above has
            // already turned null into "". That matters because undo passes it back to the setter,
            // which rejects null.
            undoableEditHappened(new SetAdditionalXMLOptionsUndoable(
                    m_sAdditionalXMLOptions, sOptions));
        }
        // The field is assigned after the undo edit is built, so the edit keeps the previous
        // value.
        m_sAdditionalXMLOptions = sOptions;
        fireModelChangedEvent(XMLWriterTransformModel.ADDITIONAL_XML_OPTIONS_CHANGED,
                              m_sAdditionalXMLOptions);
    }

    /**
     * The XML writer does not support workfiles.
     */
    public boolean isAddWorkTableAvailable() {
        return false;
    }
    
    /**
     * The XML writer does not support workfiles.
     */
    public IWorkTable addNewWorkTable() {
        // Callers are expected to check isAddWorkTableAvailable, which is always false for this
        // transform.
        throw new UnsupportedOperationException(
                "XML writer does not support work tables");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.IJobObject#getGeneratedCode(com.ralnoro.etl.models.job.ICodeSegment)
     */
    /**
     * @param codeSegment
     *            The code segment where code is to be put
     * @return The code segment where code was put
     * @throws CodegenException
     *             If there is a code generation error
     * @throws MdException
     *             If there is an MD exception
     * @throws RemoteException
     *             If there is a remote exception
     * @throws BadServerDefinitionException
     *             If the server definition got bad
     * @throws BadLibraryDefinitionException 
     * @throws ServerException 
     */
    protected ICodeSegment getGeneratedCode( ICodeSegment codeSegment )
            throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException, ServerException {

        super.getGeneratedCode(codeSegment);
        // These casts require at least one source and one target, each an IPhysicalTable. An empty
        // array fails here with an index exception.
        IPhysicalTable source = (IPhysicalTable)getDataSources()[0];
        IPhysicalTable target = (IPhysicalTable)getDataTargets()[0];
        
        // Global macro variable holding the last table written
        codeSegment.addSourceCode("%global etls_lastTable;\n").addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");
        
        // define a macro to hold the code generated by this transform
        codeSegment.addSectionComment(RB.getStringResource("SPDSTableLoaderTransformModel.DefineMacro.msg.notrans")).addSourceCode("\n");
        // The transform code is wrapped in a macro, which is called right after %mend below. The
        // indent opened here is closed by the unIndent before %mend.
        codeSegment.addSourceCode("%macro etls_xmlwriter;\n\n").indent();

		// get the options for this source
		ITransformTableOptions sourceTableOptions = getTableOptionObject(source, true);
		// The returned options string is assumed to be non-null, because length is called on it.
		String sourceOptionsString = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());

		// if there are real options, inject them into macro var
		if (sourceOptionsString.length() > 0) {
			// %nrquote masks characters such as semicolons and ampersands in the options, so they
			// neither end the %let nor get resolved while the macro is defined.
			codeSegment.addSourceCode("%let etls_tableOptions = %nrquote(").addSourceCode(sourceOptionsString).addSourceCode(");\n\n");			
		} else {
			// otherwise reset the macro var
			codeSegment.addSourceCode("%let etls_tableOptions = ;\n\n");
		}

        int numSources;
        IDataObject[] sources = getDataSources();
        numSources = sources.length;
        
        // multiple inputs are not supported
        if (numSources > 1) {
            // More than one source is rejected, since only the first one is read above.
            throw new CodegenException(RB.getStringResource("DBMSSTORE.MultipleInputs.msg.txt"), this);
        }
        
		// Determine if any column mapping is needed, and if so do that before
		// any othertransform
		boolean isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), source, target);
        // This stays empty unless mapping is needed, and it is only used inside the
        // isMappingNeeded branches.
        String mappingStepOutputName = "";

		if ( isMappingNeeded ) {
	        // get the next workfile name
	        mappingStepOutputName = codeSegment.getUniqueWorkTableName( true, 0);
			// invoke the mapping and update the output table name
			getOrdinaryMappingCode(codeSegment, source, target, mappingStepOutputName, "&etls_lastTable", "&etls_tableOptions", null, true, true, false);
	        // update the etls_lastTable to continue evolution of &syslast
			codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
			// The mapping step has already applied the source options through
			// "&etls_tableOptions". They are cleared so the set statement below does not apply
			// them a second time to the mapping output.
			codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
		}

		ITransformTableOptions targetTableOptionsObject = getTableOptionObject(target, false);
        // The target table options come first, then a space, then the additional options. For
        // example, "compress=yes" and "indent=2" give "compress=yes indent=2", while two empty
        // strings give a single space.
        StringBuffer targetTableOptionsStringBuffer = new StringBuffer(targetTableOptionsObject.getTableOptions(codeSegment.getCurrentServer())); 
        targetTableOptionsStringBuffer.append(" ");
        targetTableOptionsStringBuffer.append(getAdditionalXMLOptions());
        String tableName = target.getFullNameQuotedAsNeeded(codeSegment); 
        codeSegment.addSourceCode("data ").addSourceCode(tableName).addSourceCode("( ").
            addSourceCode(targetTableOptionsStringBuffer.toString()).addSourceCode(" ) ");

		codeSegment.addSourceCode(";\n");
		// The period ends the macro variable reference, so the parenthesised options attach to the
		// table name. With no options this emits "set work.x.();", which is why both branches
		// above always define etls_tableOptions.
		codeSegment.indent().addSourceCode("set ").addSourceCode("&etls_lastTable").addSourceCode(".(&etls_tableOptions)").addSourceCode(";\n");
		codeSegment.unIndent().addSourceCode("run; \n\n");
		
		// if there was a mapping, clean up its output
		if ( isMappingNeeded ) {
			// delete the temp table if we created one (i.e. the target was not a view)
			if ( !target.isView() ) {
				// A view target reads the mapping output each time the view is used, so the table
				// is only deleted when the target is a real table.
				codeSegment.genTableDelete(mappingStepOutputName);
			}
		}
		
		// Set the progress value for this step if we sucessfully loaded all the data
		if (getJob().isSendJobStatusEnabled()) {
			// The status update is emitted inside the macro, after the run statement, so it
			// follows the load.
			codeSegment.genJobStatusUpdateAfter(target);
		}
		
		// This closes the indent opened with %macro; the data step's own indent was already closed
		// after run.
		codeSegment.unIndent();
		codeSegment.addSourceCode("%mend etls_xmlwriter;\n");
		// The macro is defined and then called at once, so the generated code runs in this step.
		codeSegment.addSourceCode("%etls_xmlwriter;\n\n");
		
		// The data step ran successfully.  Set a global macro variable we can use for condition handling
        target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, target);

        // Check if the number of badconditions exceed the WARNINGS. Set a global macro variable we can use for condition handling
        target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, target);

        // Check if the number of errorconditions exceed the ERRORS. Set a global macro variable we can use for condition handling
        target.getDBMSType().genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, target);
		
        return codeSegment;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.impl.BaseTransformModel#createOptionModel()
     */
    protected IPromptModel createOptionModel() throws IOException,
            ParserConfigurationException, SAXException, FileNotFoundException,
            ServerConnectionException, ServiceException, MdException {
        return new cXMLWriterOptionModel();
    }

    protected class cXMLWriterOptionModel extends BaseDataTransformPromptModel implements
            IPromptModel {
        
		/**
		 * Constructor, calls the superclass constructor with the promptGroup.
		 * 
		 * @throws ParserConfigurationException
		 * @throws SAXException 
		 * @throws IOException 
		 * @throws MdException 
		 * @throws ServiceException 
		 * @throws ServerConnectionException 
		 * @throws FileNotFoundException 
		 */
        public cXMLWriterOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
            super(XMLWriterTransformModel.this.getModel(), XMLWriterTransformModel.this);
        }

		protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException {
			PromptGroupInterface grp = super.getPromptGroup();
			PromptGroupInterface grp1;
			URL url = cXMLWriterOptionModel.class
					.getResource("res/Options_XMLWriter_Template.xml");
			grp1 = createPromptGroup(url);
			// The XML Writer template group, loaded from a resource relative to this class, is
			// combined with the base prompt group.
			return combinePromptGroups(grp1, grp);
		}
        
        /*
         * (non-Javadoc)
         * 
         * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel#setValuesFromModel()
         */
        protected void setValuesFromModel() throws RemoteException,
                MdException, ServiceException, ServerConnectionException {
            super.setValuesFromModel();
            // The owner is the enclosing transform, passed to the superclass constructor.
            XMLWriterTransformModel transform = (XMLWriterTransformModel)getOwner();
            setOptionValue(
                    XMLWriterTransformModel.PROPERTY_NAME_ADDITIONAL_XML_OPTIONS,
                    transform.getAdditionalXMLOptions());
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel#createModelListener()
         */
        protected IModelListener createModelListener() {
            return new cXMLWriterModelChangeListener();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel#createChangeListener()
         */
        public IPromptValueChangeListener createChangeListener() {
            return new XMLWriterTransformValueChangedListener(
                    (XMLWriterTransformModel)getOwner(), this);
        }

        /**
         * This is the listener for changes made to the
         * XMLWriterTransformModel.
         * 
         */
        private class cXMLWriterModelChangeListener extends
                BaseDataTransformModelListener {
            /**
             * Constructor
             */
            public cXMLWriterModelChangeListener() {
                super(cXMLWriterOptionModel.this.getOwner(),
                        cXMLWriterOptionModel.this);
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener#modelChanged(com.ralnoro.etl.models.impl.ModelEvent)
             */
            public void modelChanged( ModelEvent ev ) {
                // Events for other model objects are ignored.
                if( ev.getModelObject() != getModelObject() ) {
                    return;
                }
                super.modelChanged(ev);
                // Listening is switched off while the prompt is updated from the model, so the
                // prompt's value-changed listener does not write the same value back into the
                // model. The finally block switches it back on after every return path.
                getPromptModel().setListeningForChanges(false);

                final String type = ev.getType();

                try {
                    if( type
                            .equals(XMLWriterTransformModel.ADDITIONAL_XML_OPTIONS_CHANGED) ) {
                        cXMLWriterOptionModel.this.setOptionValue(
                                       XMLWriterTransformModel.PROPERTY_NAME_ADDITIONAL_XML_OPTIONS,
                                       XMLWriterTransformModel.this.getAdditionalXMLOptions());
                    }
                } catch( RemoteException exc ) {
                    // Errors while syncing the prompt are logged, not rethrown. The finally block
                    // still restores listening.
                    ModelLogger.getDefaultLogger().error("RemoteException", exc);
                    return;
                } catch( MdException exc ) {
                    ModelLogger.getDefaultLogger().error("MdException", exc);
                    return;
                } catch (ServerConnectionException exc) {
                    ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
                    return;
				} catch (ServiceException exc) {
	                ModelLogger.getDefaultLogger().error("ServiceException", exc);
	                return;
                } finally {
                    getPromptModel().setListeningForChanges(true);
                }
            }
        }

        /**
         * This class listens for changes made to the transform options in the
         * prompt model.
         * 
         */
        private class XMLWriterTransformValueChangedListener extends
                BaseDataTransformValueChangedListener {

            /**
             * Constructor.
             * 
             * @param transformModel
             *            The transform model
             * @param promptModel
             *            The prompt model
             */
            public XMLWriterTransformValueChangedListener(
                    XMLWriterTransformModel transformModel,
                    IPromptModel promptModel ) {
                super(transformModel, promptModel);
            }

            /*
             * (non-Javadoc)
             * 
             * @see com.ralnoro.prompts.PromptValueChangeListenerInterface#promptValueChanged(com.ralnoro.prompts.PromptValueChangeEventInterface)
             */
            public void promptValueChanged( PromptValueChangeEventInterface event ) {
                // This returns when the change came from the model listener, which turns listening
                // off while it syncs the prompt.
                if( !isListeningForChanges() ) {
                    return;
                }
                // The superclass changes and the setter's undo edit are grouped into one compound
                // undo step. The finally block always closes the group, even when an exception is
                // thrown.
                getOwner().getModel().startCompoundUndoable();
                try {
                    super.promptValueChanged(event);

                    final PromptDefinitionInterface def = event
                            .getPromptDefinition();
                    final String optionName = def.getPromptName();
                    Object value = m_model.getOptionValue(def.getPromptName());
                    // A cleared prompt yields null, but the setter rejects null, so it is stored
                    // as an empty string.
                    if( value == null ) {
                        value = "";
                    }
                    if( optionName
                            .equals(XMLWriterTransformModel.PROPERTY_NAME_ADDITIONAL_XML_OPTIONS) ) {
                        XMLWriterTransformModel.this.setAdditionalXMLOptions(value.toString());
                    } 
                } finally {
                    getOwner().getModel().endCompoundUndoable();
                }
            }
        }

    }
    
    /**
     * This is the class that supports the undoable option for changing the
     * additional xml options.
     * 
     */
    private class SetAdditionalXMLOptionsUndoable extends AbstractUndoableEdit {
        /**
         * The value stored if this change needs to be undone
         */
        private String m_sOldOptions;

        /**
         * The value stored if this change needs to be redone
         */
        private String m_sNewOptions;

        /**
         * Constructor
         * 
         * @param oldOptions
         *            The options before this change
         * @param newOptions
         *            The options after this change
         */
        public SetAdditionalXMLOptionsUndoable( String oldOptions,
                                               String newOptions ) {
            m_sOldOptions = oldOptions;
            m_sNewOptions = newOptions;
        }

        /* (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#undo() */
        /**
         * Undoes the XML options change
         */
        public void undo() {
            super.undo();
            // Undo goes through the setter so that the change event fires and the option prompt is
            // refreshed.
            setAdditionalXMLOptions(m_sOldOptions);
        }

        /* (non-Javadoc)
         * 
         * @see javax.swing.undo.AbstractUndoableEdit#redo() */
        /**
         * Redoes the XML options change
         */
        public void redo() {
            super.redo();
            // Redo also goes through the setter, so listeners see the change again.
            setAdditionalXMLOptions(m_sNewOptions);
        }
    }

}
