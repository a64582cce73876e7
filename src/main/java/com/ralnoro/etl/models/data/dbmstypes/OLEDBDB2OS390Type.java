/*
 * Inherits all DB2OS390Type behaviour unchanged; it adds no members.
 */
package com.ralnoro.etl.models.data.dbmstypes;

public class OLEDBDB2OS390Type extends DB2OS390Type {}
