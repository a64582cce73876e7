/*
 * Declares an OLAP schema model object whose public type and metadata type are both "OLAPSchema".
 * It returns null for its architecture version and for the check-out, copy and export template
 * maps. It adds no state or persistence code beyond what the superclass provides.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IOlapSchema;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.util.UsageVersion;

import java.util.Map;

public class BaseOlapSchema extends AbstractComplexPersistableObject implements IOlapSchema
{
	public BaseOlapSchema(String sID, IModel model)
	{
		super(sID, model);
	}

	public UsageVersion getArchitectureVersionNumber()
	{
        return null;
	}

	public String getPublicType() 
	{
		return "OLAPSchema";
	}

	public Map getOMRCheckOutTemplateMap()
	{
        return null;
	}

	public Map getOMRCopyTemplateMap()
	{
        return null;
	}

	public Map getOMRExportTemplateMap()
	{
        return null;
	}

	public String getOMRType()
	{
		return "OLAPSchema";
	}

}
