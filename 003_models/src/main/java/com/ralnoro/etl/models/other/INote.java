package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IComplexPersistableObject;

/**
 * A note (documentation text) attached to an object.
 */
public interface INote extends IComplexPersistableObject
{
    String getText();
}
