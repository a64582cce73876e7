package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * A part of the SQL model (statement, clause, table): it belongs to a model and moves its data
 * between the model and the metadata store.
 */
public interface SQLObjectInterface
{
    SQLModel getSQLModel();

    void setSQLModel(SQLModel model);

    /** Reads the part from the metadata store. */
    void moveDataToModel() throws MdException, RemoteException;

    /** Writes the part to the metadata store. */
    void moveDataToStore() throws MdException, RemoteException;
}
