package com.ralnoro.etl.models.data.externalfile;

/**
 * An external file whose fields have fixed widths.
 */
public interface IFixedWidthExternalFile extends IStructuredExternalFile
{
}
