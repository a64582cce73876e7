package com.ralnoro.etl.models.data.externalfile;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A COBOL copybook giving the layout of an external file.
 */
public interface ICobolCopybook extends IPersistableObject
{
}
