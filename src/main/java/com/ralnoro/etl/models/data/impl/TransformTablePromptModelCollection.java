/*
 * Builds a collection of transform-location prompt models, one for each model in a physical-table
 * collection and in the same order. Each new model receives a copy of the source prompt group, the
 * source access type and the TransformTable location. Values set explicitly in the source are
 * copied by name before swapValuesToDefaultValues runs. A checked exception is logged and ends the
 * loop, so the collection keeps the models added up to that point.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.Workspace;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Collection of TransformTablePromptModel objects.
 * 
 */
public class TransformTablePromptModelCollection extends PhysicalTablePromptModelCollection {

	/**
	 * Creates a collection of TransformTablePromptModel objects from an existing collection of PhysicalTablePromptModel objects.
     * 
	 * @param owner - the owner that the new model will belong to
	 * @param ptCollection - the PhysicalTablePromptModelCollection that will be copied
	 */
	public TransformTablePromptModelCollection( IObject owner, PhysicalTablePromptModelCollection ptCollection ) {
		// Help topics and titles are indexed in parallel with getTableModels.
		try {
			PhysicalTablePromptModel[] models = ptCollection.getTableModels();
			for( int i = 0; i < models.length; i++ ) {
				// The owner must implement IPersistableObject, or the cast throws
				// ClassCastException.
				TransformTablePromptModel newModel = new TransformTablePromptModel( ((IPersistableObject) owner).getModel(), owner );
				// add same prompt group
				newModel.setPromptGroup( PromptUtils.copyPromptGroup( Workspace.getWorkspace().getUserContext(), models[i].getPromptGroupObject() ) );
				// set access type to same as old model
				newModel.setAccessType( models[i].getAccessType() );
				// set location
				newModel.setLocation( PhysicalTablePromptModel.LOCATION_TRANSFORM );
				// copy over values
				IPromptDefinitionValue[] definitions = models[i].getPromptDefinitionValues();
				for( int j = 0; j < definitions.length; j++ ) {
					// Only values set explicitly, not defaults, are copied. Names missing from the
					// new model's group are skipped.
					if( definitions[j].isValueSetNotIncludingDefault() ) {
						IPromptDefinitionValue newdef = newModel.getPromptDefinitionValue( definitions[j].getName() );
						if( newdef != null ) {
							newdef.setValue( definitions[j].getValue() );
						}
					}
				}
				newModel.swapValuesToDefaultValues();
				// Index i picks the matching help topic and title for this model.
				addModel( newModel, ptCollection.getHelpTopics()[i], ptCollection.getTitles()[i] );
			}
		} catch( FileNotFoundException e ) {
			ModelLogger.getDefaultLogger().error( "FileNotFoundException", e );
		} catch( ServerConnectionException e ) {
			ModelLogger.getDefaultLogger().error( "ServerConnectionException", e );
		} catch( ServiceException e ) {
			ModelLogger.getDefaultLogger().error( "ServiceException", e );
		} catch( IOException e ) {
			ModelLogger.getDefaultLogger().error( "IOException", e );
		} catch( ParserConfigurationException e ) {
			ModelLogger.getDefaultLogger().error( "ParserConfigurationException", e );
		} catch( SAXException e ) {
			ModelLogger.getDefaultLogger().error( "SAXException", e );
		} catch( MdException e ) {
			ModelLogger.getDefaultLogger().error( "MdException", e );
		}
	}

}
