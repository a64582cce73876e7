/*
 * Adds nothing to ORACLEType; its constructor only calls the parent's.
 */
package com.ralnoro.etl.models.data.dbmstypes;

public class OLEDBORACLEType extends ORACLEType
{
  public OLEDBORACLEType()
  {
  	super();
  }
}
