package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A name and value pair attached to an object (extended attribute).
 */
public interface IExtendedAttribute extends IPersistableObject
{
    String getValue();

    void setValue(String sValue);

    /** Takes the name and value of the given attribute. */
    void copy(IExtendedAttribute attr);
}
