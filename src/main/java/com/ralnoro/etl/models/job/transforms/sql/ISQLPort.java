/*
 * Describes a port of an SQL transform: an object, the object that contains it, and the side of a
 * join it connects to.
 */
package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;

/**
 * A port of an SQL transform.
 */
public interface ISQLPort extends IPersistableObject
{
    IObject getObject();

    IObject getObjectContainer();

    String getJoinSide();

    void setObjectContainer(IObject objectContainer);

    void setJoinSide(String sSide);

    void setObject(IObject object);
}
