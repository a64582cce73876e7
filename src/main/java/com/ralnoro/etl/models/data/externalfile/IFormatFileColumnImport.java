package com.ralnoro.etl.models.data.externalfile;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * The import of the columns of an external file from a format file.
 */
public interface IFormatFileColumnImport extends IPersistableObject
{
}
