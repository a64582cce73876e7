package com.ralnoro.wadmin.jobeditor.diagram.adapters.decorators;

import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.ISimpleObjectDecorator;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * Concrete implementation of the <code>ISimpleObjectDecorator</code> 
 * interface used to changed the icons of any 
 * <code>IPhysicalTable</code> web streams.
 */
public class WebStreamIconDecorator implements ISimpleObjectDecorator
{
	/** the resource bundle to get various resources from */
	private static final WAdminResource bundle =
		WAdminResource.getBundle(WebStreamIconDecorator.class);

	/**
	 * Determines if the physical table passed in is
	 * an actual table or a web stream.
	 * @param table to check if it's a web stream.
	 * @return true if the table is a physical table that is a web stream
	 */
	protected boolean isWebStreamTable(ITable table)
	{
		// The type is checked again here, so this helper works with any ITable; a table that is
		// not an IPhysicalTable is never a web stream.
		if (table instanceof IPhysicalTable)
		{
			return ((IPhysicalTable) table).isWebStream();
		}
		else
		{
			return false;
		}
	}

	/** 
	 * If the <code>SimpleObject</code> object passed in
	 *  is an <code>IPhysicalTable</code> and 
	 * is an web stream, adapts the icon to show the 
	 * icon for a web stream.
	 * @param icon The icon to adapt.
	 * @param simpleObject The object to base changes off of.
	 */
	public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
	{
		// Null and every object that is not an IPhysicalTable fail this check, leaving the icon
		// unchanged and returning false.
		if (simpleObject instanceof IPhysicalTable
			&& isWebStreamTable((IPhysicalTable) simpleObject))
		{
			// Uses the same south-east corner as the view decoration.
			icon.setSEDecoration(bundle.getIcon("Decorator.WebStream.image"));
			return true;
		}
		return false;
	}
}
