package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * A plug-in that creates data objects and the objects kept under its transforms (set statements,
 * where clauses ...). The object factory asks each loaded plug-in of this kind.
 */
public interface DataObjectFactoryPluginInterface
{
    /** True when the plug-in creates objects of this public type (or subordinate name). */
    boolean isDataObjectSupported(String sPublicType);

    IDataObject createDataObject(String sPublicType, String sID, IModel model);

    /** Creates the model object for a repository object the plug-in supports; null otherwise. */
    IPersistableObject createSubordinateObject(Root mdo, IModel model) throws MdException, RemoteException;

    /** Associations to add to the load template, by repository type; null for none. */
    Map getLoadFromOMRTemplateMap();
}
