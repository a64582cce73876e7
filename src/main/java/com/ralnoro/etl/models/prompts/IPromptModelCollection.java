package com.ralnoro.etl.models.prompts;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An interface used to represent zero or more PromptModels.
 * In some cases, the objects that need to manage prompt groups
 * across several objects .
 */

public interface IPromptModelCollection {
	/** Method addModel. @param model */
	public void addModel( IPromptModel model, String title, String helpTopic);
	
	/**
	 * Models, titles and help topics are read back by the same index, so the title and help topic
	 * passed here belong to the model at that index.
	 */
	public void insertModel( int index, IPromptModel model, String title, String helpTopic );

	/** Method getModels.
	  * @return IPromptModel[] */
	public IPromptModel[] getModels();
	
	/** @return Array of help topics for prompt wizard; need to be accessed by index */
	public String [] getHelpTopics();
	
	/** @return Array of titles; need to be accessed by index */
	public String [] getTitles();

	/** Method size. @return int */
	public int size();

	/** Method setSaveValuesAsStrings. @param saveValuesAsStrings */
	public void setSaveValuesAsStrings( boolean saveValuesAsStrings );

	/** Method loadFromOMR. @param omr @throws MdException @throws RemoteException */
	public void loadFromOMR( OMRAdapter omr )
		throws MdException, RemoteException;

	/** Method saveToOMR. @param omr @throws RemoteException @throws MdException */
	public void saveToOMR( OMRAdapter omr )
		throws MdException, RemoteException;

	/**
	 * Retrieve the string representation of all prompts for use in macro
	 * creation. e.g. NAME=Value (according to the datatype in the Definition)
	 * If BaseFieldCollection is null, then a NullPointerException is thrown.
	 * 
	 * @param Icg is an ICodeSegment to which Extra Code will be appended.
	 * @return String representation of this gobject.
	 */
	public StringBuffer getOptionsString( ICodeSegment Icg )
		throws RemoteException, MdException, ServerConnectionException,
			   BadLibraryDefinitionException, BadServerDefinitionException,
			   ServiceException, CodegenException, ServerException;

	/**
	 * sPrefix identifies which macro the prompts belong to, as in IPromptModel.getOptionsString.
	 */
	public StringBuffer getOptionsString( ICodeSegment Icg, String sPrefix )
		throws RemoteException, MdException, ServerConnectionException,
			   BadLibraryDefinitionException, BadServerDefinitionException,
			   ServiceException, CodegenException, ServerException;

	/** Method dispose. */
	public void dispose();

	/** Method deleteFromOMR. @param omr @throws RemoteException @throws MdException */
	public void deleteFromOMR( OMRAdapter omr )
		throws RemoteException, MdException;

	/** Method updateIDs. @param idMap */
	public void updateIDs( Map idMap );

	/** Method isChanged. @return boolean */
	public boolean isChanged();

	/**
	 * Copies every model for a new owner. It can throw the same exceptions as IPromptModel.copy.
	 */
	public IPromptModelCollection copy( IObject owner )
		throws IOException, ParserConfigurationException, SAXException,
			   FileNotFoundException, ServerConnectionException,
			   ServiceException, MdException;
}
