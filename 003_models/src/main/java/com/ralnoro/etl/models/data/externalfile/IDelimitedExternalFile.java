package com.ralnoro.etl.models.data.externalfile;

/**
 * An external file whose fields are delimited.
 */
public interface IDelimitedExternalFile extends IStructuredExternalFile
{
}
