package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

import java.util.Map;

/**
 * Base of the model objects that are not kept in the repository as objects of their own (a sort
 * column, a port, a mappings container ...): they save through their owner. They have the id,
 * name, events and undo of the persistable objects; their repository hooks do nothing.
 */
public abstract class BaseObject extends AbstractPersistableObject
{
    public BaseObject(String sID, IModel model)
    {
        super(sID, model);
    }

    public String getOMRType()
    {
        return null;
    }

    public Map getOMRLoadTemplateMap()
    {
        return null;
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
    }
}
