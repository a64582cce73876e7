package com.ralnoro.etl.models.data.dbmstypes;

/**
 * This type inherits all behavior from SQLSVRType without change.
 */
public class OLEDBSQLSVRPCType extends SQLSVRType {}
