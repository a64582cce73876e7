/*
 * Inherits all EXCELType behaviour unchanged; the class body is empty.
 */
package com.ralnoro.etl.models.data.dbmstypes;

public class OLEDBEXCELType extends EXCELType
{
}
