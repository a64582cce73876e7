package com.ralnoro.wadmin.jobeditor.diagram.adapters.decorators;

import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.ISimpleObjectDecorator;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * Concrete implementation of the <code>ISimpleObjectDecorator</code> 
 * interface used to changed the icons of any <code>ITable</code> views.
 */
public class ViewIconDecorator implements ISimpleObjectDecorator
{
	/** the resource bundle to get various resources from */
	private static final WAdminResource bundle =
		WAdminResource.getBundle(ViewIconDecorator.class);

	/**
	 * Determines if the table passed in is an actual table or a view.
	 * @param table to check if it's a view.
	 * @return true if the table is a work table that is a view
	 */
	protected boolean isView(ITable table)
	{
		// Only an IWorkTable can report being a view; every other ITable counts as not a view.
		if (table instanceof IWorkTable)
		{
			return ((IWorkTable) table).isView();
		}
		else
		{
			return false;
		}
	}

	/** 
	 * If the <code>SimpleObject</code> object passed in 
	 * is an <code>ITable</code> and 
	 * is an views, adapts the icon to show the 
	 * icon for a view.
	 * @param icon The icon to adapt.
	 * @param simpleObject The object to base changes off of.
	 */
	public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
	{
		// A null or non-table object fails the type check, so the icon is left unchanged and false
		// is returned.
		if (simpleObject instanceof ITable && isView((ITable) simpleObject))
		{
			// Shares the south-east corner with the web stream decoration.
			icon.setSEDecoration(bundle.getIcon("Decorator.View.image"));
			return true;
		}
		return false;
	}
}
