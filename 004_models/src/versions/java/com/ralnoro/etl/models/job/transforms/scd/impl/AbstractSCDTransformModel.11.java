/*
 * Keeps the option prompts of an SCD loader transform and the transform's own settings in step, in
 * both directions. The option model builds its prompts from a bundled template merged with the
 * base loader group, then copies each transform setting into its named option. A model listener
 * pushes single settings back into the options when a matching change event arrives, and turns the
 * prompt model's listening flag off while it writes. A prompt listener does the reverse: it writes
 * an edited option into the transform as one compound undoable step. Yes/no settings travel as the
 * strings "YES" and "NO".
 */
package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.impl.BaseLoaderModelListener;
import com.ralnoro.etl.models.job.impl.BaseLoaderPromptModel;
import com.ralnoro.etl.models.job.impl.BaseLoaderTransformValueChangedListener;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Shared base for SCD loader transforms; its nested option model reads and writes the getters and
 * setters of the enclosing instance.
 */
public abstract class AbstractSCDTransformModel 
	extends AbstractLoaderTransform
	implements ISCDTransformModel
{
	
	// start nested SCD option model class
	protected class cSCDOptionModel
		extends BaseLoaderPromptModel
		implements IPromptModel
	{
		/**
		 * Passes the enclosing transform's model, and the transform itself as owner; later code
		 * casts getOwner() back to AbstractSCDTransformModel on that basis.
		 */
		public cSCDOptionModel()
			throws IOException, ParserConfigurationException, SAXException,
				FileNotFoundException, ServerConnectionException, ServiceException,
				MdException
		{
			super(AbstractSCDTransformModel.this.getModel(), AbstractSCDTransformModel.this);
		}
		
		/**
		 * The resource is resolved relative to the package of cSCDOptionModel. The SCD template
		 * group goes first and the base loader group second when they are combined.
		 */
		protected PromptGroupInterface getPromptGroup()
			throws IOException, ParserConfigurationException, SAXException,
				FileNotFoundException
		{
			PromptGroupInterface grp = super.getPromptGroup();
			PromptGroupInterface grp1 = 
				createPromptGroup(cSCDOptionModel.class.getResource("res/Options_SCD2Loader_Template.xml") );
			return (combinePromptGroups(grp1, grp));
		}
		
		/**
		 * Base values are set first, then each SCD option by prompt name. Booleans become strings,
		 * so isUseBulkload() returning true sets "Bulkload" to "YES".
		 */
		protected void setValuesFromModel()
			throws RemoteException, MdException, ServiceException,
				ServerConnectionException
		{
			super.setValuesFromModel();
			AbstractSCDTransformModel transform = (AbstractSCDTransformModel) getOwner();
			setOptionValue("XrefTableName", transform.getXrefTableName() );
			setOptionValue("FMTTypeForDate", transform.getDateFormatType() );
			setOptionValue("SaveWorkTables", transform.getTempTableLibref() );
			setOptionValue("CloseRecsNotInSource", transform.isCloseRecsNotInSource() ? "YES" : "NO");
			setOptionValue("SQLOptions", transform.getSQLOptions() );
			setOptionValue("SQLPassThru", transform.isSQLPassthru() ? "YES" : "NO");
			setOptionValue("UploadLibrary", transform.getUploadLibrary() );
			setOptionValue("MultiUpdatesPerDay", transform.isMultiUpdatesPerDayAllowed() ? "YES" : "NO" );
			setOptionValue("TempTblIndex", transform.isIndexAddedToUpdateTempTable() ? "YES" : "NO");
			setOptionValue("UseIndexIfReadingSasds", transform.isUseIndexIfReadingSasds() ? "YES" : "NO");
			setOptionValue("Bulkload", transform.isUseBulkload() ? "YES" : "NO");
		}
		
		/**
		 * Returns a fresh listener on each call; it reacts to transform model events.
		 */
		protected IModelListener createModelListener()
		{
			return (new cSCDModelChangeListener() );
		}
		
		/**
		 * Returns a fresh listener on each call; it reacts to prompt edits and writes them to the
		 * owning transform.
		 */
		public IPromptValueChangeListener createChangeListener()
		{
			return (new SCDTransformValueChangedListener((AbstractSCDTransformModel)getOwner(), this) );
		}

		// start option model listener
		private class cSCDModelChangeListener
			extends BaseLoaderModelListener
		{
			public cSCDModelChangeListener()
			{
				super( (ILoaderTransform) cSCDOptionModel.this.getOwner(), cSCDOptionModel.this);
			}
			
			/**
			 * Events for any other model object are ignored before the base handler runs. Event
			 * types not listed below change no option, but the base handler has still run for
			 * them.
			 */
			public void modelChanged( ModelEvent ev)
			{
				if ( ev.getModelObject() != getModelObject() )
					return;
				super.modelChanged(ev);
				// Listening stays off while options are written, and the finally block turns it
				// back on even if a setter throws.
				getPromptModel().setListeningForChanges(false);
				String type = ev.getType();
				try {
				// Each branch re-reads the current value from the transform rather than from the
				// event, so only the event type matters.
				if ( type.equals("SCDTransform:XrefTableChanged")) {
					cSCDOptionModel.this.setOptionValue("XrefTableName", 
						AbstractSCDTransformModel.this.getXrefTableName() );					
				}
				else if ( type.equals ("SCDTransform:DateFormatTypeChanged")) {
					cSCDOptionModel.this.setOptionValue("FMTTypeForDate", 
						AbstractSCDTransformModel.this.getDateFormatType() );
				}
				else if ( type.equals("SCDTransform:SQLOptionsChanged")) {
					cSCDOptionModel.this.setOptionValue("SQLOptions", 
						AbstractSCDTransformModel.this.getSQLOptions() );
				}
				else if ( type.equals("SCDTransform:UseSQLPassthruChanged")) {
					cSCDOptionModel.this.setOptionValue("SQLPassThru", 
						AbstractSCDTransformModel.this.isSQLPassthru() ? "YES" : "NO");
				}
				else if ( type.equals("SCDTransform:TempTableLibrefChanged")) {
					cSCDOptionModel.this.setOptionValue("SaveWorkTables", 
						AbstractSCDTransformModel.this.getTempTableLibref() );
				}
				else if ( type.equals("SCDTransform:CloseRecsNotInSourceChanged")) {
					cSCDOptionModel.this.setOptionValue("CloseRecsNotInSource", 
						AbstractSCDTransformModel.this.isCloseRecsNotInSource() ? "YES" : "NO");
				}
				else if ( type.equals("SCDTransformModel.UploadLibraryChanged")) {
					cSCDOptionModel.this.setOptionValue("UploadLibrary", 
						AbstractSCDTransformModel.this.getUploadLibrary() );
				}
				else if ( type.equals("SCDTransform:TempUpdateTableIndexChnaged")) {
					cSCDOptionModel.this.setOptionValue("TempTblIndex", 
						AbstractSCDTransformModel.this.isIndexAddedToUpdateTempTable() ? "YES" : "NO");
				}
				else if ( type.equals("SCDTransform:MultiUpdatesPerDayAllowedChanged")) {
					cSCDOptionModel.this.setOptionValue("MultiUpdatesPerDay", 
						AbstractSCDTransformModel.this.isMultiUpdatesPerDayAllowed() ? "YES" : "NO") ;
				}
				else if ( type.equals("SCDTransformModel.UsePermXrefIndexIfSasdsChanged")) {
					cSCDOptionModel.this.setOptionValue("UseIndexIfReadingSasds", 
						AbstractSCDTransformModel.this.isUseIndexIfReadingSasds() ? "YES" : "NO");
				}
				else if ( type.equals("SCDTransform:UseBulkloadChanged")) {
					cSCDOptionModel.this.setOptionValue("Bulkload", 
						AbstractSCDTransformModel.this.isUseBulkload() ? "YES" : "NO");
				}
				} catch (RemoteException exc ) {
					ModelLogger.getDefaultLogger().error("RemoteException", exc);
				}
				catch (MdException exc) {
					ModelLogger.getDefaultLogger().error("MdException", exc);
				}
				catch (ServerConnectionException exc) {
					ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
				}
				catch (ServiceException exc) {
					ModelLogger.getDefaultLogger().error("ServiceException", exc);
				}
				finally  {
					getPromptModel().setListeningForChanges(true);
				}
			}
		}
		// end option model listener
		
		
		// start prompt change listener
		private class SCDTransformValueChangedListener
			extends BaseLoaderTransformValueChangedListener
		{
			public SCDTransformValueChangedListener( ILoaderTransform transformModel,
				IPromptModel promptModel) 
			{
				super( transformModel, promptModel);
			}
			
			/**
			 * The compound undoable opened here is always closed in the finally block, including
			 * when the base handler or a setter throws.
			 */
			public void promptValueChanged(PromptValueChangeEventInterface event)
			{
				// only respond while listening for changes.
				if ( ! isListeningForChanges() )
					return;
				// update the transform as one undoable step
				getOwner().getModel().startCompoundUndoable();
				try {
				
				super.promptValueChanged(event);
				// The new value is read from m_model by prompt name, not from the event, so it
				// reflects what the option model currently holds.
				PromptDefinitionInterface def = event.getPromptDefinition();
				String optionName = def.getPromptName();
				Object value = m_model.getOptionValue(def.getPromptName() );
				// Null becomes "" so that toString() and equals() below cannot throw. For a yes/no
				// option, null then gives "".equals("YES") == false, which turns the setting off.
				if ( value == null )
					value = "";
				// Unknown prompt names fall through with no transform change; only the base
				// handler has acted.
				if ( optionName.equals("XrefTableName") ) {
					AbstractSCDTransformModel.this.setXrefTableName(value.toString() );
				}
				else if ( optionName.equals("FMTTypeForDate")) {
					AbstractSCDTransformModel.this.setDateFormatType(value.toString() );
				}
				else if ( optionName.equals("SQLOptions")) {
					AbstractSCDTransformModel.this.setSQLOptions(value.toString() );
				}
				else if ( optionName.equals("SQLPassThru")) {
					// Only the exact string "YES" means true; any other value, including "yes" or
					// "", sets false.
					AbstractSCDTransformModel.this.setUseSQLPassthru ( value.equals("YES") );
				}
				else if ( optionName.equals("SaveWorkTables")) {
					AbstractSCDTransformModel.this.setTempTableLibref(value.toString() );
				}
				else if ( optionName.equals("CloseRecsNotInSource")) {
					AbstractSCDTransformModel.this.setCloseRecsNotInSource(value.equals("YES"));
				}
				else if ( optionName.equals("UploadLibrary")) {
					// Any value that is not an ILibrary, including the "" substituted for null,
					// clears the upload library.
					if ( value instanceof ILibrary )
						AbstractSCDTransformModel.this.setUploadLibrary((ILibrary)value);
					else
						AbstractSCDTransformModel.this.setUploadLibrary((ILibrary)null);
				}
				else if ( optionName.equals("MultiUpdatesPerDay")) {
					AbstractSCDTransformModel.this.setMultiUpdatesPerDayAllowed(value.equals("YES"));
				}
				else if ( optionName.equals("TempTblIndex")) {
					AbstractSCDTransformModel.this.setIndexAddedToUpdateTempTable(value.equals("YES"));
				}
				else if ( optionName.equals("UseIndexIfReadingSasds")) {
					AbstractSCDTransformModel.this.setUseIndexIfReadingSasds(value.equals("YES"));
				}
				else if ( optionName.equals("Bulkload")) {
					AbstractSCDTransformModel.this.setUseBulkload(value.equals("YES"));
				}
				}
				finally {
					getOwner().getModel().endCompoundUndoable();
				}
			}
		
		}
		// end prompt change listener
	}
	// end nested SCD option model class
}
