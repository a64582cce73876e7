package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.IObject;

/**
 * A property set of extended attributes.
 */
public interface IExtendedAttributesPropertySet extends IObject
{
    IExtendedAttribute[] getExtendedAttributes();
}
