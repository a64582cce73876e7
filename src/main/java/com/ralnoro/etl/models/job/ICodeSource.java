/*
 * Declares a persistable source of code text. Its getter and setter may throw ServerException, it
 * can report whether it is complete and why not, and it is saved to and deleted from the
 * repository through an OMRAdapter.
 */
package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * An object that gives source code.
 */
public interface ICodeSource extends IPersistableObject
{
    String getCode() throws ServerException;

    void setCode(String sCode) throws ServerException;

    boolean isComplete();

    List getReasonsIncomplete();

    void deleteFromOMR(OMRAdapter omr) throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException;

    /**
     * Takes a raw Map, so the key and value types are left to the implementation.
     */
    void updateIDs(Map mapIDs);

    void saveToOMR(OMRAdapter omrAdapter) throws MdException, RemoteException;
}
