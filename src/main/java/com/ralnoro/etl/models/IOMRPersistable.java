package com.ralnoro.etl.models;

import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * An object that loads itself from, saves itself to and deletes itself from the metadata
 * repository through an OMRAdapter.
 */
public interface IOMRPersistable
{
	/** The identifier of the object in the repository. */
	String getID();

	/** The repository type of the object, e.g. "PhysicalTable". */
	String getOMRType();

	/** The associations to read along with the object, by repository type; null for none. */
	Map getOMRLoadTemplateMap();

	void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException;

	void saveToOMR(OMRAdapter omr) throws MdException, RemoteException;

	void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException;
}
