/*
 * A PhysicalTablePromptModel that adds nothing beyond its own copy. Both the constructor and the
 * copy pass through every checked exception that the parent constructor throws.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The option model of a table as a transform uses it (its transform table options), owned by
 * the transform.
 */
public class TransformTablePromptModel extends PhysicalTablePromptModel {

	public TransformTablePromptModel(IModel model, IObject owner) throws IOException, ParserConfigurationException,
			SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException,
			ServiceException {
		super(model, owner);
	}

	protected IPromptModel copyObject(IObject newOwner) throws IOException, ParserConfigurationException,
			SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException {
		// The copy is again a TransformTablePromptModel on the same IModel, read through getModel;
		// only the owner changes.
		return new TransformTablePromptModel(getModel(), newOwner);
	}
}
