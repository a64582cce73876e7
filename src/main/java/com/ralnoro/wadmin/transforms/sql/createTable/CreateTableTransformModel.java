/*
 * Models a transform that builds one target table or view from an SQL join query, on top of the
 * inherited query, pass-through, debug and SPDS settings. It adds five options of its own
 * (bulk-load flag, bulk-load options, pass-through type options, target table options and storage
 * options). Each setter ignores an equal value, records an undoable edit when undo is supported,
 * then fires a model event. The inner prompt model copies these values into prompts. Its model
 * listener pushes later model events into the prompts while prompt listening is off, and its
 * prompt listener pushes user edits back through the setters inside one compound undo. saveToOMR
 * and loadFromOMR persist the same fields under fixed property names, and getGeneratedCode writes
 * the PROC SQL step, adjusting the pass-through flags for the run and restoring them in a finally
 * block.
 */
package com.ralnoro.wadmin.transforms.sql.createTable;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.WAdminResource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Extends the SQL join model, so the query (m_query), data sources and targets, pass-through,
 * debug, inobs/outobs, buffer size, threads and SPDS options used below are all inherited state.
 */
public class CreateTableTransformModel extends SQLJoinTransformModel {
	/**
	 * The class and role identifiers hold the same string; TRANSFORMATION_ROLE_NAME is the text
	 * written into the classifier map on save.
	 */
	public static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.sql.createTable.CreateTable";
	public static final String TRANSFORMATION_ROLE = "com.ralnoro.wadmin.transforms.sql.createTable.CreateTable";
	public static final String TRANSFORMATION_ROLE_NAME = "SQL Create Table";	
	
	/**
	 * Returned by getAbsoluteName as a fixed name, independent of the name the user gives the
	 * transform.
	 */
	private static final String ARM_DISPLAY_NAME = "SQLCreateTable";

	/**
	 * Each of these keys serves twice: as the property name saved to and loaded from the
	 * classifier map, and as the prompt name in the option model, so renaming one breaks both
	 * paths.
	 */
	private static final String PROPERTY_NAME_BULKLOAD = "BULKLOAD";
	private static final String PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS = "BULKLOAD_OPTIONS";
	private static final String PROPERTY_NAME_TYPEOPTIONS = "TYPE_OPTIONS";
	private static final String PROPERTY_NAME_TARGET_TABLE_OPTIONS = "TARGET_TABLE_OPTIONS";
	private static final String PROPERTY_NAME_STORAGE_OPTIONS_ADDED = "STORAGE_OPTIONS_ADDED";

	//variable to indicate if we are collecting diagnostics
	private static final String COLLECT_DIAGNOSTICS = "ETLS_DIAGNOSTICS";
	/**
	 * Resolved against the plugin class; it supplies the display name and the join-condition text
	 * reported by getReasonsIncomplete.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(CreateTableTransformPlugin.class);
	
	//Event names exclusive to CreateTableTransform use the class name
	//to prefix so as to not get mixed up with events from other model classes
	//that happen to use the same type.
	protected static final String BULK_LOAD_CHANGED = "CreateTableTransformModel:BulkLoadChanged";
	protected static final String BULK_LOAD_OPTIONS_CHANGED = "CreateTableTransformModel:BulkLoadOptionssChanged";
	protected static final String TARGET_PASS_THRU_TYPE_OPTIONS_CHANGED = "CreateTableTransformModel:TypeOptionsChanged";
	protected static final String TARGET_TABLE_OPTIONS_CHANGED = "CreateTableTransformModel:TargetTableOptionsChanged";

	/**
	 * The target libray storage options added by the user.

	 */
	protected static final String STORAGE_OPTIONS_ADDED_CHANGED = "CreateTableTransformModel:TargetStorageOptionsAddedChanged";

	//first some setup variables
	private boolean m_bBulkLoad = false;
	/**
	 * The option strings start as empty strings because each setter calls equals on the current
	 * value, and loadFromOMR also uses "" as the default for a missing property.
	 */
	private String m_sBulkLoadOptions = "";
	private String m_sTargetPassThruTypeOptions = "";
	private String m_sTargetPassThruTargetTableOptions = "";
	private String m_sStorageOptions = "";

	public CreateTableTransformModel(String sid, IModel model)
	{
	   // Passes the id and the owning model straight to the SQL join model; no option fields are
	   // loaded here.
	   super(sid, model);
	}

	protected String getTransformClass()
	{
		// Used by the superclass when it identifies this transform; it matches getTransformTypeID.
		return TRANSFORMATION_CLASS;
	}

	protected String getTransformRole()
	{
		return TRANSFORMATION_ROLE;
	}
	

	public String getAbsoluteName()
	{
		// Returns the constant rather than a user-editable name.
		return ARM_DISPLAY_NAME;
	}

	public static String getTransformTypeID()
	{
		// Static so the type id can be read without an instance; it is the same string
		// getTransformClass returns.
		return TRANSFORMATION_CLASS;
	}
	  
	/**
	 * Determine the "pretty" name for the transformation which
	 * is shown to the user.
	 */
	public String getDisplayType()
	{
		// getDefaultName reads the same bundle key, so the default name and the display type are
		// always the same text.
		return bundle.getString("CreateTable.Name.txt");
	}

	/** 
	 * Determine the default "pretty" name for the transformation.
	 */
	protected String getDefaultName()
	{
		return bundle.getString("CreateTable.Name.txt");
	}

	/**
	 * Set the properties of the ClassifierMap from the model.
	 */
	public void saveToOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		// When nothing has changed the method returns before anything is written, including the
		// superclass state.
		if (!isChanged()) return;
		super.saveToOMR(omr);
		// After the superclass has written its part, the classifier map is fetched again so the
		// role name can be set on it.
		ClassifierMap mdoCM = this.getClassifierMapObject(omr);
		mdoCM.setTransformRole(TRANSFORMATION_ROLE_NAME);

		// Each field goes under the property key that loadFromOMR reads back, with the same
		// boolean or string type.
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_BULKLOAD, this.isBulkload());
		saveStringOptionToOMR(omr, PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, this.getBulkLoadOptions());
		saveStringOptionToOMR(omr, PROPERTY_NAME_TYPEOPTIONS, this.getTargetPassThruTypeOptions());
		saveStringOptionToOMR(omr, PROPERTY_NAME_TARGET_TABLE_OPTIONS, this.getTargetPassThruTargetTableOptions());		
		saveStringOptionToOMR(omr, PROPERTY_NAME_STORAGE_OPTIONS_ADDED, this.getStorageOptions());
		// Cleared only after every write succeeds; if any write throws, the flag stays set and the
		// next save retries.
		setChanged(false);
	}

	/**
	 * Initialize the model based on the information saved in 
	 * the supporting classifier map.
	 */
	public void loadFromOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		// The superclass loads first, so the setters below act on a loaded model; a saved bulk
		// load of true therefore also calls setPassThru(false), overriding a pass-through value
		// the superclass just loaded.
		super.loadFromOMR(omr);
		this.setBulkLoad(this.loadBooleanOptionFromOMR(omr, PROPERTY_NAME_BULKLOAD, false));
		setBulkLoadOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, ""));
		setTargetPassThruTypeOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_TYPEOPTIONS, ""));
		setTargetPassThruTargetTableOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_TARGET_TABLE_OPTIONS, ""));	
		setStorageOptions(loadStringOptionFromOMR(omr, PROPERTY_NAME_STORAGE_OPTIONS_ADDED, ""));
		// The setters above fire change events; resetting the flag afterwards stops the freshly
		// loaded values from counting as unsaved edits.
		setChanged(false);
	}

	protected IPromptModel createOptionModel()
	throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		// The diagnostics prompt is hidden only when the option model defines it; a null lookup
		// leaves the model unchanged.
		IPromptModel model = new cCreateTableOptionModel(this);
		IPromptDefinitionValue collDefinition = model.getPromptDefinitionValue(COLLECT_DIAGNOSTICS);
		if (collDefinition != null)
			collDefinition.setHidden(true);
		return model;
	}

	/**
	 * A non-static inner class: besides the transform passed in, its methods reach the enclosing
	 * model through CreateTableTransformModel.this.
	 */
	protected class cCreateTableOptionModel extends BaseDataTransformPromptModel
	{
		public cCreateTableOptionModel(CreateTableTransformModel transform) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
		{
			super(transform.getModel(), transform);
			// The direct-exec prompt is made visible and given the default from
			// getDefaultDBIDirectExecValue, which a subclass can override; nothing happens if the
			// prompt is missing.
			IPromptDefinitionValue dbiDefinition = this.getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC");
			if (dbiDefinition != null)
			{
				dbiDefinition.setHidden(false);
				dbiDefinition.setDefaultValue(CreateTableTransformModel.this.getDefaultDBIDirectExecValue());
			}
		}

		protected PromptGroupInterface getPromptGroup()
		throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
		{
			PromptGroupInterface grp = super.getPromptGroup();
			// The template XML is loaded relative to the plugin class and combined with the
			// inherited group, with the template passed first.
			PromptGroupInterface templateGroup = createPromptGroup(CreateTableTransformPlugin.class.getResource("res/Options_CreateTable_Template.xml"));
			return combinePromptGroups(templateGroup, grp);
		}

		protected void setValuesFromModel()
		throws RemoteException, MdException, ServiceException, ServerConnectionException
		{
			// Superclass values are set first; booleans become "YES" or "NO", matching the
			// equals("YES") test in the prompt listener, which turns any other text into false.
			super.setValuesFromModel();
			// The owner is the transform passed to the constructor, so this cast holds for prompt
			// models built by createOptionModel.
			CreateTableTransformModel transform = (CreateTableTransformModel)this.getOwner();
			setOptionValue(PROPERTY_NAME_BULKLOAD, transform.isBulkload()?"YES":"NO");
			setOptionValue(PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, transform.getBulkLoadOptions());
			setOptionValue("DEBUG", transform.isDebug()?"YES":"NO");
			setOptionValue("inobs", transform.getMaxInputRows());
			setOptionValue("outobs", transform.getMaxOutputRows());
			setOptionValue("buffersize", transform.getBufferSize());
			setOptionValue("threads", transform.getThreads());
			setOptionValue("ADDITIONALSQLOPTIONS", transform.getSQLOptions());
			setOptionValue("AdditionalSPDSOptions", transform.getSPDSOptions());
			setOptionValue("PASSTHRU", transform.isPassThru()?"YES":"NO");
			setOptionValue("TARGETPASSTHRU", transform.isTargetPassThru()?"YES":"NO");
			setOptionValue(PROPERTY_NAME_TYPEOPTIONS, transform.getTargetPassThruTypeOptions());
			setOptionValue(PROPERTY_NAME_TARGET_TABLE_OPTIONS, transform.getTargetPassThruTargetTableOptions());
			setOptionValue(PROPERTY_NAME_STORAGE_OPTIONS_ADDED, transform.getStorageOptions());
			setOptionValue("preTargetPassthruAction", transform.getPreTargetPassThruAction());
		}

		protected IModelListener createModelListener()
		{
			// The listener returned here keeps prompts in step when the model changes outside the
			// dialog, for example on undo.
			return new cCreateTableModelChangeListener();
		}

		public IPromptValueChangeListener createChangeListener()
		{
			// The listener returned here carries user edits in the prompts back into the model.
			return new SetCreateTableTransfomrValueChangedListener((CreateTableTransformModel)this.getOwner(), this);
		}

		// Listen for changes to the transform and update the
		// prompt model.
		private class cCreateTableModelChangeListener extends BaseDataTransformModelListener
		{
			public cCreateTableModelChangeListener()
			{
				// Binds the listener to the owning transform and to this prompt model, which
				// modelChanged relies on.
				super(cCreateTableOptionModel.this.getOwner(), cCreateTableOptionModel.this);
			}

			public void modelChanged(ModelEvent ev)
			{
				// Events from other model objects are ignored, so only changes to this transform
				// update the prompts.
				if (ev.getModelObject() != this.getModelObject())
					return;

				super.modelChanged(ev);

				// Prompt listening is turned off while prompt values are written, so the prompt
				// listener does not push them back into the model and start a loop; the finally
				// block turns it on again even after an exception.
				getPromptModel().setListeningForChanges(false);
				// Types are matched against this class's constants and against literal strings for
				// inherited settings; a type that matches no branch changes no prompt, so a
				// literal that differs from the event name actually fired leaves its prompt stale.
				String type = ev.getType();
				try
				{
					if (type.equals(BULK_LOAD_CHANGED))
					{
						cCreateTableOptionModel.this.setOptionValue(PROPERTY_NAME_BULKLOAD, CreateTableTransformModel.this.isBulkload()?"YES":"NO");
					}
					else if (type.equals(BULK_LOAD_OPTIONS_CHANGED))
					{
						cCreateTableOptionModel.this.setOptionValue(PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS, CreateTableTransformModel.this.getBulkLoadOptions());
					}
					else if (type.equals("SQLJoinTransformModel:DebugChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("DEBUG", CreateTableTransformModel.this.isDebug()?"YES":"NO");
					}
					else if (type.equals("SQLJoinTransformModel:InObsChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("inobs", CreateTableTransformModel.this.getMaxInputRows());
					}
					else if (type.equals("SQLJoinTransformModel:OutobsChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("outobs", CreateTableTransformModel.this.getMaxOutputRows());
					}
					else if (type.equals("SQLJoinTransformModel:BufferSizeChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("buffersize", CreateTableTransformModel.this.getBufferSize());
					}
					else if (type.equals("SQLJoinTransformModel:ThreadsChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("threads", CreateTableTransformModel.this.getThreads());
					}
					else if (type.equals("SQLJoinTransformModel:SqlOptionsChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("ADDITIONALSQLOPTIONS", CreateTableTransformModel.this.getSQLOptions());
					}
					else if (type.equals("SQLJoinTransformModel:AdditionalSpdsOptionsChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("AdditionalSPDSOptions", CreateTableTransformModel.this.getSPDSOptions());
					}
					else if (type.equals("SQLJoinTransformModel:PassThroughChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("PASSTHRU", CreateTableTransformModel.this.isPassThru()?"YES":"NO");
					}
					else if (type.equals("SQLJoinTransformModel:TargetPassThroughChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("TARGETPASSTHRU", CreateTableTransformModel.this.isTargetPassThru()?"YES":"NO");
					}
					else if (type.equals(TARGET_PASS_THRU_TYPE_OPTIONS_CHANGED))
					{
						
						cCreateTableOptionModel.this.setOptionValue(PROPERTY_NAME_TYPEOPTIONS, CreateTableTransformModel.this.getTargetPassThruTypeOptions());
					}
					else if (type.equals(TARGET_TABLE_OPTIONS_CHANGED))
					{
						
						cCreateTableOptionModel.this.setOptionValue(PROPERTY_NAME_TARGET_TABLE_OPTIONS, CreateTableTransformModel.this.getTargetPassThruTargetTableOptions());
					}
					else if (type.equals(STORAGE_OPTIONS_ADDED_CHANGED))
					{
						cCreateTableOptionModel.this.setOptionValue(PROPERTY_NAME_STORAGE_OPTIONS_ADDED, CreateTableTransformModel.this.getStorageOptions());
					}
					else if (type.equals("SQLJoinTransformModel:TargetPassThroughActionChanged"))
					{
						cCreateTableOptionModel.this.setOptionValue("preTargetPassthruAction", CreateTableTransformModel.this.getPreTargetPassThruAction());					
					}
				}
				catch(RemoteException exc)
				{
					// Failures are only logged and not rethrown, so a failed update leaves that
					// prompt at its old value.
					ModelLogger.getDefaultLogger().error("RemoteException", exc);
				}
				catch(MdException exc)
				{
					ModelLogger.getDefaultLogger().error("MdException", exc);
				}
				catch(ServerConnectionException exc)
				{
					ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
				}
				catch(ServiceException exc)
				{
					ModelLogger.getDefaultLogger().error("ServiceException", exc);
				}
				finally
				{
					getPromptModel().setListeningForChanges(true);
				}
			}
		}

		private class SetCreateTableTransfomrValueChangedListener extends BaseDataTransformValueChangedListener
		{
			/**
			 * Takes the transform and the prompt model that the inherited listener uses, including
			 * the m_model read below.
			 */
			public SetCreateTableTransfomrValueChangedListener(CreateTableTransformModel transformModel, IPromptModel promptModel)
			{
				super(transformModel, promptModel);
			}

			public void promptValueChanged(PromptValueChangeEventInterface event)
			{
				// This is the state set by the model listener while it writes prompts, so those
				// programmatic writes never come back here.
				if (!isListeningForChanges())
					return;

				// One compound undoable wraps the inherited handling and the setter call, so a
				// setter that triggers further changes (bulk load switching pass-through off)
				// undoes as one step.
				getOwner().getModel().startCompoundUndoable();
				try
				{
					super.promptValueChanged(event);
					PromptDefinitionInterface def = event.getPromptDefinition();
					String optionName = def.getPromptName();
					// The value is read from the prompt model by name rather than from the event,
					// and null is turned into "" so the equals and toString calls below have a
					// value to work on.
					Object value = m_model.getOptionValue(def.getPromptName());
					if (value == null)
						value = "";

					// Worked case: the user picks "YES" for BULKLOAD, so setBulkLoad(true) records
					// its edit, fires BULK_LOAD_CHANGED and calls setPassThru(false), all inside
					// the compound edit opened above; a name that matches no branch changes
					// nothing here.
					if (optionName.equals(PROPERTY_NAME_BULKLOAD))
						CreateTableTransformModel.this.setBulkLoad(value.equals("YES"));
					else if (optionName.equals(PROPERTY_NAME_ADDITIONAL_BULKLOAD_OPTIONS))
						CreateTableTransformModel.this.setBulkLoadOptions(value.toString());
					else if (optionName.equals("DEBUG"))
						CreateTableTransformModel.this.setIsDebug(value.equals("YES"));
					else if (optionName.equals("inobs"))
						CreateTableTransformModel.this.setMaxInputRows(value.toString());
					else if (optionName.equals("outobs"))
						CreateTableTransformModel.this.setMaxOutputRows(value.toString());
					else if (optionName.equals("buffersize"))
						CreateTableTransformModel.this.setBufferSize(value.toString());
					else if (optionName.equals("threads"))
						CreateTableTransformModel.this.setThreads(value.toString());					
					else if (optionName.equals("ADDITIONALSQLOPTIONS"))
						CreateTableTransformModel.this.setSQLOptions(value.toString());
					else if (optionName.equals("AdditionalSPDSOptions"))
						CreateTableTransformModel.this.setSPDSOptions(value.toString());
					else if (optionName.equals("PASSTHRU"))
						CreateTableTransformModel.this.setPassThru(value.equals("YES"));
					else if (optionName.equals("TARGETPASSTHRU"))
						CreateTableTransformModel.this.setTargetPassThru(value.equals("YES"));	
					else if (optionName.equals(PROPERTY_NAME_TYPEOPTIONS))
						CreateTableTransformModel.this.setTargetPassThruTypeOptions(value.toString());
					else if (optionName.equals(PROPERTY_NAME_TARGET_TABLE_OPTIONS))
						CreateTableTransformModel.this.setTargetPassThruTargetTableOptions(value.toString());					
					else if (optionName.equals(PROPERTY_NAME_STORAGE_OPTIONS_ADDED))
						CreateTableTransformModel.this.setStorageOptions(value.toString());					
					else if (optionName.equals("preTargetPassthruAction"))
						CreateTableTransformModel.this.setPreTargetPassThruAction(value.toString());	
				}
				finally
				{
					// The compound edit is always closed, even if a setter throws; listening is
					// then re-enabled on the transform's prompt model, and this prompt model is
					// marked changed.
					getOwner().getModel().endCompoundUndoable();
					CreateTableTransformModel.this.getPromptModel().setListeningForChanges(true);
					cCreateTableOptionModel.this.setChanged(true);
				}
			}
		}
	}

	
	/**
	 * Each undoable edit holds the old and new values and replays them through the public setter,
	 * so undo and redo fire the same change events and the prompts update through the model
	 * listener.
	 */
	private class SetPassThruTypeOptionsUndoable extends AbstractUndoableEdit
	{
		private String m_oldPassThruTypeOptions;
		private String m_newPassThruTypeOptions;

		public SetPassThruTypeOptionsUndoable(String oldPassThruTypeOptions, String newPassThruTypeOptions)
		{
			m_oldPassThruTypeOptions = oldPassThruTypeOptions;
			m_newPassThruTypeOptions = newPassThruTypeOptions;
		}

		public void undo()
		{
			// AbstractUndoableEdit.undo throws CannotUndoException when the edit cannot be undone,
			// so the setter only runs for a valid undo.
			super.undo();
			setTargetPassThruTypeOptions(m_oldPassThruTypeOptions);
		}

		public void redo()
		{
			super.redo();
			setTargetPassThruTypeOptions(m_newPassThruTypeOptions);
		}
	}

	/**
	 * Same pattern as the type-options edit, for the target table options string.
	 */
	private class SetTargetPassThruTargetTableOptionsUndoable extends AbstractUndoableEdit
	{
		private String m_oldTargetTableOptions;
		private String m_newTargetTableOptions;

		public SetTargetPassThruTargetTableOptionsUndoable(String oldTargetTableOptions, String newTargetTableOptions)
		{
			m_oldTargetTableOptions = oldTargetTableOptions;
			m_newTargetTableOptions = newTargetTableOptions;
		}

		public void undo()
		{
			super.undo();
			setTargetPassThruTargetTableOptions(m_oldTargetTableOptions);
		}

		public void redo()
		{
			super.redo();
			setTargetPassThruTargetTableOptions(m_newTargetTableOptions);
		}
	}
	
	/**
	 * Same pattern, for the storage options string.
	 */
	private class SetStorageOptionsUndoable extends AbstractUndoableEdit
	{
		private String m_oldStorageOptions;
		private String m_newStorageOptions;

		public SetStorageOptionsUndoable(String oldStorageOptions, String newStorageOptions)
		{
			m_oldStorageOptions = oldStorageOptions;
			m_newStorageOptions = newStorageOptions;
		}

		public void undo()
		{
			super.undo();
			setStorageOptions(m_oldStorageOptions);
		}

		public void redo()
		{
			super.redo();
			setStorageOptions(m_newStorageOptions);
		}
	}

	/**
	 * Replays the bulk-load flag; redoing or undoing to true goes through setBulkLoad, which also
	 * turns pass-through off.
	 */
	private class SetBulkLoadUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldBulkLoad;
		private boolean m_newBulkLoad;

		public SetBulkLoadUndoable(boolean oldBulkLoad, boolean newBulkLoad)
		{
			m_oldBulkLoad = oldBulkLoad;
			m_newBulkLoad = newBulkLoad;
		}

		public void undo()
		{
			super.undo();
			setBulkLoad(m_oldBulkLoad);
		}

		public void redo()
		{
			super.redo();
			setBulkLoad(m_newBulkLoad);
		}
	}

	/**
	 * Same pattern, for the bulk-load options string.
	 */
	private class SetBulkLoadOptionsUndoable extends AbstractUndoableEdit
	{
		private String m_oldBulkLoadOptions;
		private String m_newBulkLoadOptions;

		public SetBulkLoadOptionsUndoable(String oldBulkLoadOptions, String newBulkLoadOptions)
		{
			m_oldBulkLoadOptions = oldBulkLoadOptions;
			m_newBulkLoadOptions = newBulkLoadOptions;
		}

		public void undo()
		{
			super.undo();
			setBulkLoadOptions(m_oldBulkLoadOptions);
		}

		public void redo()
		{
			super.redo();
			setBulkLoadOptions(m_newBulkLoadOptions);
		}
	}

	/**
	 * Completes the generated code.
	 * @param codeSegment the code segment that represents this transform
	 *   and all of its sub-transforms and table writes.
	 * @param validateCode true if we are just validating the code.
	 * @return the code segment.
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean validateCode)
	throws RemoteException, CodegenException, MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		// Inherited generation runs first; everything below is appended to the same segment.
		getSuperGeneratedCode(codeSegment, validateCode);

		// The first data target must exist and be a physical table, or this line throws an array
		// index or cast exception.
		IPhysicalTable targetTable = (IPhysicalTable)this.getDataTargets()[0];
		
		boolean targetIsView = targetTable.isView();

		boolean isDebug = isDebug();
		// Any value other than "systemdefault", compared ignoring case, counts as a parallel join
		// option; "SYSTEMDEFAULT" gives false.
		boolean isSPDSParallelJoin = !"systemdefault".equalsIgnoreCase(getSPDSParallelJoin());
		boolean passthru = isPassThru();
		boolean targetTableIsPassthru = isTargetPassThru();
		// True when any SPDS-related setting is active; these empty tests use untrimmed strings,
		// unlike the trimmed tests in the PROC SQL statement below.
		boolean hasSPDSOptions = 
			(isDebug ||  
		    isSPDSParallelJoin ||
		    !"".equals(getSPDSOptions()) ||
		    !"".equals(getMaxInputRows()) ||
		    !"".equals(getMaxOutputRows()) 
	        );
		// The two flags captured above are put back in the finally block, so the adjustments below
		// last only for this run.
		try
		{
			// Pass-through stays on only when it is enabled, and target pass-through only when
			// pass-through is still on and target pass-through is enabled; from here on, target
			// pass-through implies pass-through.
			if (passthru)
				this.setPassThru(this.isPassThruEnabled());
			
			if (targetTableIsPassthru)
				this.setTargetPassThru(this.isPassThru() && this.isTargetPassThruEnabled());			
	
			// The target-preparation macro is emitted only for real code with target pass-through
			// into a table, which is the case where the statement below is an insert rather than a
			// create.
			if (!validateCode && isTargetPassThru() && !targetIsView)
			{
				codeSegment.addSourceCode("%macro etls_prepare_target();");
				codeSegment.newLine();
				codeSegment.indent();
	
				// With the "delete" action the table is deleted, recreated without an existence
				// check and etls_tableExist is set to 0; with any other action an existence test
				// and a create call are emitted, followed by a %else %do block that deletes every
				// row.
				if ("delete".equals(getPreTargetPassThruAction()))
				{
					genTableDelete(codeSegment, targetTable);	
					targetTable.getDBMSType().create(codeSegment, targetTable, false, false, false, false, "", null);
					codeSegment.addSourceCode("%let etls_tableExist = 0;");
					codeSegment.newLine(2);
				}
				else
				{	
					targetTable.genTableExist(codeSegment);
					targetTable.getDBMSType().create(codeSegment, targetTable, true, false, false, false, "", this);
					codeSegment.addSourceCode("%else;");
					codeSegment.newLine();
					codeSegment.addSourceCode("%do;");
					codeSegment.newLine();
					codeSegment.indent();
					targetTable.getDBMSType().deleteAllRows(codeSegment, targetTable, true);
					codeSegment.unIndent();
					codeSegment.addSourceCode("%end;");
					codeSegment.newLine(2);
				}
				codeSegment.unIndent();
				codeSegment.addSourceCode("%mend etls_prepare_target;");
				codeSegment.newLine();
				codeSegment.addSourceCode("%etls_prepare_target;");
				codeSegment.newLine(2);
			}
	
			// Without target pass-through, or when the target is a view, the target is deleted
			// before the create statement builds it again; validation skips this so the real
			// target is left alone.
			if (!isTargetPassThru() || targetIsView)
			{
				if (!validateCode)
					genTableDelete(codeSegment, targetTable);
			}
	
			if (isDebug)
			{
				// The current trace and timer options are stored in macro variables so the options
				// statement after quit can restore them.
				codeSegment.addSourceCode("%let etls_sasTrace = %sysfunc(getoption(sastrace));");
				codeSegment.newLine();				
				codeSegment.addSourceCode("%let etls_fullSTimer = %sysfunc(getoption(fullstimer));");
				codeSegment.newLine();
				codeSegment.addSourceCode("%let etls_sqlIpTrace = %sysfunc(getoption(sql_ip_trace));");
				codeSegment.newLine();
				codeSegment.genDebugOptionCode();	
			}
			
			//SPDS options are passed through the spdssqlr macro variable when pass-through is off
			if (!validateCode && !this.isPassThru() && this.isSPDSQuery() && hasSPDSOptions)
			{
				codeSegment.addSourceCode("%let spdssqlr = ");
				if (isDebug)		
				{
					codeSegment.addSourceCode(" _method");		
				}
	
				if (isSPDSParallelJoin)
				{
					codeSegment.addSourceCode(" ");
					codeSegment.addSourceCode(getSPDSParallelJoin());
				}
				if (!("".equals(getMaxInputRows())))
				{
					codeSegment.addSourceCode(" inobs = ");
					codeSegment.addSourceCode(getMaxInputRows());
				}
				if (!("".equals(getMaxOutputRows())))
				{
					codeSegment.addSourceCode(" outobs = ");
					codeSegment.addSourceCode(getMaxOutputRows());
				}
				if (!("".equals(getSPDSOptions())))
				{
					codeSegment.newLine();
					codeSegment.indent();
					codeSegment.addSourceCode(getSPDSOptions());
					codeSegment.newLine();
					codeSegment.unIndent();
				}
				codeSegment.addSourceCode(";");
				codeSegment.newLine(2);				
			}
			else if (!validateCode && !this.isPassThru() && this.isSPDSQuery() && !hasSPDSOptions)			
			{		
				codeSegment.addSourceCode("%let spdssqlr = ;");
				codeSegment.newLine(2);
			}
	
			// Each statement option goes on its own indented line; noexec is added when validating
			// so PROC SQL checks the query without running it.
			codeSegment.addSourceCode("proc sql");
			if (validateCode)
			{
				codeSegment.newLine();				
				codeSegment.indent();
				codeSegment.addSourceCode("noexec");
				codeSegment.unIndent();
			}
			if (isDebug)
			{
				codeSegment.newLine();				
				codeSegment.indent();
				codeSegment.addSourceCode("_method");
				codeSegment.unIndent();
			}
			// Trimmed tests here mean a value of spaces adds no option, although the untrimmed
			// SPDS check above still counts it.
			if (!("".equals(getMaxInputRows().trim())))
			{
				codeSegment.newLine();				
				codeSegment.indent();
				codeSegment.addSourceCode("inobs = ");
				codeSegment.addSourceCode(getMaxInputRows());
				codeSegment.unIndent();
			}
			if (!("".equals(getMaxOutputRows().trim())))
			{
				codeSegment.newLine();				
				codeSegment.indent();
				codeSegment.addSourceCode("outobs = ");
				codeSegment.addSourceCode(getMaxOutputRows());
				codeSegment.unIndent();
			}
			if (!("".equals(getBufferSize().trim())))
			{
				codeSegment.newLine();				
				codeSegment.indent();
				codeSegment.addSourceCode("buffersize = ");
				codeSegment.addSourceCode(getBufferSize());
				codeSegment.unIndent();
			}
			// Any value other than "systemdefault" is written verbatim, so the stored threads
			// value must itself be valid option text.
			if (!("systemdefault".equalsIgnoreCase(getThreads())))
			{
				codeSegment.newLine();
				codeSegment.indent();
				codeSegment.addSourceCode(this.getThreads());
				codeSegment.unIndent();
			}			
			if (getSQLOptions().trim().length() > 0)
			{
				codeSegment.newLine();
				codeSegment.indent();
				codeSegment.addSourceCode(this.getSQLOptions());
				codeSegment.unIndent();
			}
			// Ends the PROC SQL statement that began with "proc sql"; the connect and query
			// statements follow it.
			codeSegment.newLine();	
			codeSegment.addSourceCode(";");
			codeSegment.newLine();
			// The first data source is read unchecked; a null element is allowed and guarded
			// below, but an empty source list throws.
			IPhysicalTable sourceTable = (IPhysicalTable)(this.getDataSources()[0]);
			// Connection happens only with pass-through, and is paired with the commit and
			// disconnect emitted after the query.
			if (sourceTable != null && isPassThru())
				sourceTable.getDBMSType().genConnect(codeSegment, sourceTable);
			// With pass-through, SPDS settings go into a reset statement inside an execute block
			// instead of the spdssqlr variable, which is only set without pass-through, so each
			// run uses exactly one of the two routes.
			if ((sourceTable != null) && (this.isPassThru()) && ((this.isSPDSQuery())) && hasSPDSOptions)
			{
				sourceTable.getDBMSType().genExecuteBegin(codeSegment, sourceTable, "");
				codeSegment.addSourceCode("reset");
				codeSegment.newLine();
				codeSegment.indent();				
				if (isDebug)					
				{
					codeSegment.addSourceCode(" _method");
					codeSegment.newLine();
				}
	
				if (isSPDSParallelJoin)
				{
					codeSegment.addSourceCode(" ");
					codeSegment.addSourceCode(getSPDSParallelJoin());
					codeSegment.newLine();
				}
				if (!("".equals(getMaxInputRows())))
				{
					codeSegment.addSourceCode(" inobs = ");
					codeSegment.addSourceCode(getMaxInputRows());
					codeSegment.newLine();
				}
				if (!("".equals(getMaxOutputRows())))
				{
					codeSegment.addSourceCode(" outobs = ");
					codeSegment.addSourceCode(getMaxOutputRows());
					codeSegment.newLine();
				}
				if (!("".equals(getSPDSOptions())))
				{
					codeSegment.addSourceCode(" ");
					codeSegment.addSourceCode(getSPDSOptions());
					codeSegment.newLine();
				}				
				codeSegment.unIndent();
				sourceTable.getDBMSType().genExecuteEnd(codeSegment, sourceTable, "");				
			}			                                              
			
			// Create syntax unless target pass-through writes to a table; with target pass-through
			// the table was prepared above, so rows are inserted into it, while a view is always
			// created.
			final boolean useCreateSyntax = !isTargetPassThru() || targetTable.isView();

			// This uses sourceTable without a null check, so target pass-through relies on the
			// first data source being present.
			if (this.isTargetPassThru())
				sourceTable.getDBMSType().genExecuteBegin(codeSegment, sourceTable, "");
			
			if (useCreateSyntax)
			{
				codeSegment.addSourceCode("create");
				codeSegment.addSourceCode(targetIsView?" view ":" table ");
			}
			else
			{
				codeSegment.addSourceCode("insert into ");
			}
			

			// When validating, a unique work table under the target's libref stands in for the
			// name, so the real target is never referenced; otherwise the full name is quoted as
			// needed, depending on target pass-through.
			String targetName = !validateCode 
			    ? targetTable.getFullNameQuotedAsNeeded(codeSegment, this.isTargetPassThru())				
				: targetTable.getLibref(codeSegment.getCurrentServer()) + "." + codeSegment.getUniqueWorkTableName();
							
			codeSegment.addSourceCode(targetName);
			      
			String sBulkLoad = "";
			String sBulkLoadOptions = "";
			//no bulkload options for views
			if (useCreateSyntax  && !targetTable.isView() && this.isBulkload())
			{
				sBulkLoad = "bulkload = yes" + "\n";
				if (this.getBulkLoadOptions().trim().length() > 0)
					sBulkLoadOptions = "bl_options = "+ this.getBulkLoadOptions().trim() + "\n";
			}

			// Target options from the query are merged with the target table's option object for
			// the current server, after the bulk-load text.
			StringBuffer targetOptions = m_query.getTargetTableOptions();

			ITransformTableOptions targetOptionModel = getTableOptionObject(targetTable, false);

			String targetDataOptions = 
				sBulkLoad + 
				sBulkLoadOptions + 
				targetOptionModel.getTableOptions(false, "", targetOptions.toString(), codeSegment.getCurrentServer());
			  	        
			// Without target pass-through, a non-empty option string is wrapped in parentheses
			// after the target name; with bulk load on and no other options this gives "(bulkload
			// = yes)" spread over indented lines.
			if (!isTargetPassThru() && (targetOptions != null) && (targetDataOptions.length() > 0))
			{
				codeSegment.newLine();
				codeSegment.addSourceCode("(");
				codeSegment.indent();				
				codeSegment.newLine();
				codeSegment.addSourceCode(targetDataOptions);
				codeSegment.unIndent();
				codeSegment.newLine();
				codeSegment.addSourceCode(")");
			}
			else if (this.isTargetPassThru())		
			{
				PhysicalTablePromptModelCollection optionModel = targetOptionModel.getOptionModel();
	
				if (optionModel != null)
				{
					IPromptDefinitionValue definition = optionModel.findDefinition("AdditionalOptions");
					if (definition != null)
					{
						try
						{
							
							codeSegment.addSourceCode(optionModel.getOptionsString(new IPromptDefinitionValue[] { definition }, null, null ));							
						}
						catch(ServerConnectionException exc)
						{
							throw new ServerException(exc);
						} 
						catch (ServiceException exc)
						{
							throw new ServerException(exc);
						}									
					}
				}
			}
			
			// An insert goes straight into the query, so " as" is added only after create table or
			// create view.
			if (useCreateSyntax)
				codeSegment.addSourceCode(" as");
			codeSegment.newLine();
			// The query writes its own code, told whether pass-through is active.
			this.getQuery().getGeneratedCode(codeSegment, this.isPassThru());
	
			
	
			//storage options go after the query
			if (
					useCreateSyntax
				&& 	targetIsView
				&& 	this.isPassThru()
				&& 	this.isTargetPassThru()
				&&	this.getStorageOptions().trim().length() > 0
			)
				codeSegment.addSourceCode(" " + this.getStorageOptions().trim());
		
			// Closes the execute block opened for target pass-through; because target pass-through
			// implies pass-through here, this matches the begin call whenever the source table is
			// present.
			if ((this.isPassThru()) && (this.isTargetPassThru()) && (sourceTable != null))
			{
				codeSegment.newLine();
				sourceTable.getDBMSType().genExecuteEnd(codeSegment, sourceTable, "");
			}
	
			// Commit and disconnect close the connection opened after the PROC SQL statement.
			if (this.isPassThru() && (sourceTable != null) )
			{
				sourceTable.getDBMSType().genExecuteCommit(codeSegment, sourceTable, "");
				sourceTable.getDBMSType().genDisconnect(codeSegment, sourceTable);
			}		
	
			// Only without pass-through is the create or insert statement ended with a semicolon
			// here.
			if (!this.isPassThru())
			{			
				codeSegment.addSourceCode(";");			
				codeSegment.newLine();
			}	
	
			codeSegment.unIndent();
			codeSegment.addSourceCode("quit;");
			codeSegment.newLine(2);
			// Push-down macro code is added after the quit, outside the PROC SQL step.
			codeSegment.genPushDownMacroCode();		
	
			if (isDebug)
			{
				// Restores the options saved before the step, and only runs when they were saved.
				codeSegment.addSourceCode("options sql_ip_trace = &etls_sqlIpTrace sastrace = \"&etls_sasTrace\" &etls_fullSTimer ;");
				codeSegment.newLine(2);
			}
	
			// Reports the return code of the PROC SQL step through the macro variable sqlrc.
			codeSegment.genRCSetCall("&sqlrc");
			// Indexes are rebuilt in a macro only for real code with the "delete" pre-action on a
			// table, not a view, whose type reports indexes.
			if (this.isGenerateIndexesOnTargetTables() && !validateCode)
			{
				IDBMSType targetType = targetTable.getDBMSType();
				if (("delete".equals(getPreTargetPassThruAction())) && !targetIsView && targetType.hasIndexes(targetTable))
				{
					codeSegment.addSourceCode("%macro etls_complete_target();");
					codeSegment.newLine();
					codeSegment.indent();
					targetType.createIndexes2(codeSegment, targetTable, null, "");
					codeSegment.unIndent();
					codeSegment.addSourceCode("%mend etls_complete_target;");
					codeSegment.newLine();
					codeSegment.addSourceCode("%etls_complete_target;");
					codeSegment.newLine(2);
				}
			}
		}
		finally
		{
			// Runs even when generation throws, so the temporary pass-through adjustments never
			// persist in the model; fixMovedTables then runs for the same reason.
			this.setPassThru(passthru);
			this.setTargetPassThru(targetTableIsPassthru);
			fixMovedTables();
		}
		return codeSegment;
	}

	/**
	 * @return Returns the bulkload.
	 */
	public boolean isBulkload()
	{
		return m_bBulkLoad;
	}

	/**
	 * @return Returns the bulkLoadOptions.
	 */
	public String getBulkLoadOptions()
	{
		return m_sBulkLoadOptions;
	}

	/**
	 * @return Returns the target pass through type options.
	 */
	public String getTargetPassThruTypeOptions()
	{
		return m_sTargetPassThruTypeOptions;
	}

	/**
	 * @return Returns the target pass through target table options.
	 */
	public String getTargetPassThruTargetTableOptions() 
	{		
		return m_sTargetPassThruTargetTableOptions;
	}	
	
	/**
	 * Returns the storage options for the target libray assigned by the user
	 */
	public String getStorageOptions()
	{
		return m_sStorageOptions;
	}


	
	/**
	 * @param sTargetPassThruTypeOptions
	 * 			- new type options.
	 */
	public void setTargetPassThruTypeOptions(String sTargetPassThruTypeOptions)
	{
		// The equality check stops repeated sets from adding undo entries or events; the edit is
		// recorded before the assignment to capture the old value, and the event fires after it so
		// listeners read the new one.
		if (!m_sTargetPassThruTypeOptions.equals(sTargetPassThruTypeOptions))
		{
			if (this.isUndoSupported())
				this.undoableEditHappened(new SetPassThruTypeOptionsUndoable(m_sTargetPassThruTypeOptions, sTargetPassThruTypeOptions));
			m_sTargetPassThruTypeOptions = sTargetPassThruTypeOptions;
			fireModelChangedEvent(TARGET_PASS_THRU_TYPE_OPTIONS_CHANGED, null);
		}
	}

	/**
	 * @param sTargetPassThruTargetTableOptions
	 * 			- new target table options.
	 */
	public void setTargetPassThruTargetTableOptions(String sTargetPassThruTargetTableOptions)
	{
		// Same guard, undo and event order as the type-options setter, for the target table
		// options.
		if (!m_sTargetPassThruTargetTableOptions.equals(sTargetPassThruTargetTableOptions))
		{
			if (this.isUndoSupported())
				this.undoableEditHappened(new SetTargetPassThruTargetTableOptionsUndoable(m_sTargetPassThruTargetTableOptions, sTargetPassThruTargetTableOptions));
			m_sTargetPassThruTargetTableOptions = sTargetPassThruTargetTableOptions;
			fireModelChangedEvent(TARGET_TABLE_OPTIONS_CHANGED, null);
		}
	}
	/**
	 * Sets the storage options for the target table
	 */
	public void setStorageOptions(String sStorageOptions)
	{
		// Same guard, undo and event order, for the storage options shown after a pass-through
		// view query.
		if (!m_sStorageOptions.equals(sStorageOptions))
		{
			if (this.isUndoSupported())
				this.undoableEditHappened(new SetStorageOptionsUndoable(m_sStorageOptions, sStorageOptions));
			m_sStorageOptions = sStorageOptions;
			fireModelChangedEvent(STORAGE_OPTIONS_ADDED_CHANGED, null);
		}
	}

	public void addDefaultSettings() throws MdException, RemoteException
	{
		// A new transform starts with one input and a new work table as its target, then loads
		// condition-action templates.
		addInput();
		addNewWorkTable();
		// load defaults 1st time in.
		loadConditionActionSetTemplatesFromOMR();
	}

	/**
	 * @param bBulkLoad The bulkload to set.
	 */
	public void setBulkLoad(boolean bBulkLoad)
	{
		// Bulk load and pass-through exclude each other: setBulkLoad(true) calls
		// setPassThru(false), which finds pass-through off and stops, so the two setters cannot
		// recurse endlessly; turning bulk load off leaves pass-through as it is.
		if (m_bBulkLoad != bBulkLoad)
		{
			if (this.isUndoSupported())
				this.undoableEditHappened(new SetBulkLoadUndoable(m_bBulkLoad, bBulkLoad));
			m_bBulkLoad = bBulkLoad;
			fireModelChangedEvent(BULK_LOAD_CHANGED, null);
			if (m_bBulkLoad)
				this.setPassThru(false);
		}
	}

	/**
	 * @see com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel#setPassThru(boolean)
	 */
	public void setPassThru(boolean bPassThru)
	{
		// The guard uses the inherited state; after the superclass call the state is read again,
		// so bulk load is cleared only when pass-through really turned on, and setBulkLoad(false)
		// then ends the chain because bulk load is already false or becomes false.
		if (this.isPassThru() != bPassThru)
		{
			super.setPassThru(bPassThru);
			if (this.isPassThru())
				this.setBulkLoad(false);
		}
	}

	/**
	 * @param sBulkLoadOptions The bulkLoadOptions to set.
	 */
	public void setBulkLoadOptions(String sBulkLoadOptions)
	{
		// Same guard, undo and event order as the other string setters.
		if (!m_sBulkLoadOptions.equals(sBulkLoadOptions))
		{
			if (this.isUndoSupported())
				this.undoableEditHappened(new SetBulkLoadOptionsUndoable(m_sBulkLoadOptions, sBulkLoadOptions));
			m_sBulkLoadOptions = sBulkLoadOptions;
			fireModelChangedEvent(BULK_LOAD_OPTIONS_CHANGED, null);
		}
	}

	protected String getDefaultDBIDirectExecValue()
	{
	  // Used as the default of the direct-exec prompt in the option model's constructor.
	  return "DBIDIRECTEXEC";
	}

	protected void preRemoveDataTarget(IDataObject target)
	{
		// After superclass handling, ORDER BY and GROUP BY columns whose table is the removed
		// target (compared by identity) are dropped.
		super.preRemoveDataTarget(target);

		if (m_query.getOrderBy() != null)
		{
			ISortColumn[] aSortCols = m_query.getOrderBy().getSortColumns();

			// The loop walks the array fetched before any removals, and a clause left with no
			// columns is removed from the query.
			for (int i = 0; i < aSortCols.length; i++)
			{
			   ITable table = aSortCols[i].getColumn().getTable();

			   if (table == target)
				  m_query.getOrderBy().removeSortColumn(aSortCols[i]);
			}

			if (m_query.getOrderBy().getSortColumns().length <= 0)
				m_query.removeClause(m_query.getOrderBy());
		}

		if (m_query.getGroupBy() != null)
		{
			ISortColumn[] aSortCols = m_query.getGroupBy().getSortColumns();

			for (int i = 0; i < aSortCols.length; i++)
			{
			   ITable table = aSortCols[i].getColumn().getTable();

			   if (table == target)
				  m_query.getGroupBy().removeSortColumn(aSortCols[i]);
			}

			if (m_query.getGroupBy().getSortColumns().length <= 0)
				m_query.removeClause(m_query.getGroupBy());
		}

	}

	
	public List getReasonsIncomplete()
	{
		// Starts from the reasons of the superclass's own superclass route; with user-written code
		// nothing more is checked.
		List lReasons = super.getSuperReasonsIncomplete();
        
        if (!this.isUsingUserWrittenCode())
	    {
	      // If the query is not complete, collect the reasons.
	      if (!m_query.isComplete())
	      {
	      	
	      	ISQLSource source = m_query.getSourceOfFrom();
	      	
	      	// Only a FROM source that is a join is walked; each join must also be a boolean
	      	// expression container or the cast below throws.
	      	if(source instanceof IJoin)
	      	{
	      		List expressionsList = new ArrayList();
	      		
	      		IJoin temp = (IJoin) source;
	      		
	      		// addJoin fills the list with nested joins from the deepest first, and the top
	      		// join is added last.
	      		addJoin(expressionsList, temp);
	      		
	      		expressionsList.add(temp);
	      		
	      		// The labelled break leaves both loops at the first incomplete expression, so at
	      		// most one join-condition reason is added however many joins are incomplete.
	      		joins:
	      		for(int index = 0; index < expressionsList.size(); index++)
	      		{
	      			IJoin expression = (IJoin)expressionsList.get(index);
	      			
	      			IBooleanExpression[] boolExpressions = ((IBooleanExpressionContainer)expression).getBooleanExpressions();
	      			
	      			if( boolExpressions != null && boolExpressions.length > 0 )
	      			{
	      				
	      				for( int i = 0; i < boolExpressions.length; i++ )
	      				{	
	      					if(!boolExpressions[i].isComplete())
	      					{
	      						lReasons.add(bundle.getString("JoinCondition.ReasonIncomplete.txt"));
	      						break joins;
	      					}
	      				}
	      			}	      			
	      		}
	      	}	      	
	      	
			// The query's own reasons are added whenever it is incomplete, whether or not a join
			// reason was found.
			lReasons.addAll(m_query.getReasonsIncomplete());	  
			
	      }
	    }

    
		return lReasons;
	}
	
	/**
	 * Recursion follows the right side when it is a join and otherwise the left, so when both
	 * sides are joins only the right subtree is listed; each nested join is added after its own
	 * children.
	 */
	private void addJoin(List list, IJoin temp)
	{
		if(temp.getRightSide() != null && (temp.getRightSide() instanceof IJoin)){
  			IJoin tempJoin = (IJoin)temp.getRightSide();
  			
  			addJoin(list, (IJoin)temp.getRightSide()); 			
  			
  			list.add(tempJoin);
  		}else if(temp.getLeftSide() != null && (temp.getLeftSide() instanceof IJoin)){
  			IJoin tempJoin = (IJoin)temp.getLeftSide();
  			
  			addJoin(list, (IJoin)temp.getLeftSide());
  			
  			list.add(tempJoin);
  		}
  		
  		// As a side effect, a direct source table whose alias is the empty string gets the table
  		// name from getTableName(false) as its alias; a null alias is left alone.
  		if(temp.getLeftSide() != null && (temp.getLeftSide() instanceof ISourceTable)){
  			ISourceTable tempSourceTable = (ISourceTable)temp.getLeftSide();
  			if(tempSourceTable.getAliasName() != null && tempSourceTable.getAliasName().length() == 0){
  				tempSourceTable.setAliasName(tempSourceTable.getAliasedTable().getTableName(false));
  			}
  		}
  		
  		// Same alias filling for the right side, so both sides of every join that is visited get a
  		// non-empty alias.
  		if(temp.getRightSide() != null && (temp.getRightSide() instanceof ISourceTable)){
  			ISourceTable tempSourceTable = (ISourceTable)temp.getRightSide();
  			if(tempSourceTable.getAliasName() != null && tempSourceTable.getAliasName().length() == 0){
  				tempSourceTable.setAliasName(tempSourceTable.getAliasedTable().getTableName(false));
  			}
  		}
  		
	}
}
