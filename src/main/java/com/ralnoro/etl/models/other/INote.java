package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IComplexPersistableObject;

/**
 * A note (documentation text) attached to an object.
 */
public interface INote extends IComplexPersistableObject
{
    /** The text of the note (HTML). */
    String getText();

    void setText(String sText);
}
