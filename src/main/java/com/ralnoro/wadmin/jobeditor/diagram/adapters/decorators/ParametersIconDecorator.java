package com.ralnoro.wadmin.jobeditor.diagram.adapters.decorators;

import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.models.DecoratableIcon;
import com.ralnoro.workspace.models.ISimpleObjectDecorator;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * Concrete implementation of the <code>ISimpleObjectDecorator</code>
 * interface used to change the icon for <code>IParametersContainer</code>
 * objects.
 */
public class ParametersIconDecorator implements ISimpleObjectDecorator
{
	/** the resource bundle to get various resources from */
	private static final WAdminResource bundle =
		WAdminResource.getBundle(ParametersIconDecorator.class);

	/**
	 * Determines if the given parameters container object 
	 * has any parameters.
	 * @param object The parameters container object.
	 */
	protected boolean hasParameters(IParametersContainer object)
	{
		return object.hasParameters();
	}

	/** 
	 * If the <code>SimpleObject</code> object passed in is an
	 * <code>IParametersContainer</code> with parameters, adds the
	 * parameters decoration to the icon.
	 * @param icon The icon to adapt.
	 * @param simpleObject The object to base changes off of.
	 * @return true if the icon was decorated
	 */
	public boolean decorateIcon(DecoratableIcon icon, SimpleObject simpleObject)
	{
		// The type check runs before the cast in hasParameters, so a null or non-container object
		// leaves the icon untouched and returns false.
		if (simpleObject instanceof IParametersContainer
			&& hasParameters((IParametersContainer) simpleObject))
		{
			// Parameters go in the north-west corner, while the view and web stream decorators use
			// the south-east one.
			icon.setNWDecoration(bundle.getIcon("Decorator.Parameters.image"));
			return true;
		}
		return false;
	}
}
