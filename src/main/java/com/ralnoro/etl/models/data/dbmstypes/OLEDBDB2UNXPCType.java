/*
 * Inherits all DB2UNXPCType behaviour unchanged; it adds no members.
 */
package com.ralnoro.etl.models.data.dbmstypes;

public class OLEDBDB2UNXPCType extends DB2UNXPCType {}
