package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.AbstractObjectAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Base class for implementing an <code>INodeAdapter</code> on 
 * a transform that should be treated as a control flow transform.
 */
public abstract class AbstractControlTransformAdapter extends AbstractObjectAdapter
	implements IControlTransformNodeAdapter
{
	/** resource bundle to get various resources from */
	private static final WAdminResource bundle =
		WAdminResource.getBundle(AbstractControlTransformAdapter.class);

	/** default table types */
	protected static final String[] DEFAULT_TABLE_TYPES =
		{ "PhysicalTable",
			"WorkTable" }
	 ;

	/**
	 * The default input control port.
	 */
	protected static final IPortDescription DEFAULT_INPUT_CONTROL_PORT =
		PortDescriptionFactory
			.getInstance()
			.createControlInputPortDescriptionForTransform();

	/**
	 * The default control output port.
	 */
	protected static final IPortDescription DEFAULT_OUTPUT_CONTROL_PORT =
		PortDescriptionFactory
			.getInstance()
			.createControlOutputPortDescriptionForTransform();

	/**
	 * The input ports.
	 */
	private static final IPortDescription[] INPUT_PORTS =
		{ DEFAULT_INPUT_CONTROL_PORT };

	/**
	 * The output ports.
	 */
	private static final IPortDescription[] OUTPUT_PORTS =
		{ DEFAULT_OUTPUT_CONTROL_PORT };

	/**
	 * The associated <code>ITransform</code>.
	 */
	private ITransform m_transform;

	/**
	 * Creates the node adapter given the <code>ITransform</code>.
	 * @param transform
	 */
	public AbstractControlTransformAdapter(ITransform transform)
	{
		super(transform);
		m_transform = transform;
	}

	/**
	 * Returns the <code>ITransform</code>.
	 */
	public ITransform getTransform()
	{
		return m_transform;
	}

	/**
	 * @see INodeAdapter#getInputPortDescriptions()
	 */
	public IPortDescription[] getInputPortDescriptions()
	{
		// Returns the shared static array itself, holding only the control port, so writing into
		// it would change the ports of every adapter of this kind.
		return INPUT_PORTS;
	}

	/**
	 * Returns the port descriptions for the outputs.
	 * @see INodeAdapter#getOutputPortDescriptions()
	 */
	public IPortDescription[] getOutputPortDescriptions()
	{
		return OUTPUT_PORTS;
	}

	/**
	 * @see IControlTransformNodeAdapter#connectToInput(IObject,int)
	 */
	public boolean connectToInput(IObject object, int inPin)
	{
		// Pin 0 is the control port, which this method never connects and rejects with an
		// exception; any other pin is ignored and reports false.
		if (inPin == 0)
		{
			throw new IllegalArgumentException(
				"connect to control port not supported");
		}
		return false;
	}

	/**
	 * @see IControlTransformNodeAdapter#connectToOutput(IObject,int)
	 */
	public boolean connectToOutput(IObject object, int outPin)
	{
		if (outPin == 0)
		{
			throw new IllegalArgumentException(
				"connect to control port not supported");
		}
		return false;
	}

	/**
	 * @see IControlTransformNodeAdapter#disconnectFromInput(IObject, int)
	 */
	public boolean disconnectFromInput(IObject object, int inPin)
	{
		// Follows the same pin rule as connectToInput, including its exception message.
		if (inPin == 0)
		{
			throw new IllegalArgumentException(
				"connect to control port not supported");
		}
		return false;
	}

	/**
	 * @see IControlTransformNodeAdapter#disconnectFromOutput(IObject, int)
	 */
	public boolean disconnectFromOutput(IObject object, int outPin)
	{
		if (outPin == 0)
		{
			throw new IllegalArgumentException(
				"connect to control port not supported");
		}
		return false;
	}

	/**
	 * Always true for every control transform unless a subclass overrides it.
	 */
	public boolean isAutomaticAddToControlFlow()
	{
		return true;
	}

	/**
	 * Returns true if the given port index on the <code>IN</code> side of the
	 * flow is valid for connecting with the given <code>IObject</code>. Only
	 * the control port (index 0) accepts connections, and only from an
	 * <code>ITransform</code>.
	 *
	 * @param pinObject the other object
	 * @param pin index of the pin.
	 */
	public boolean isValidConnectToInput(IObject pinObject, int pin)
	{
		// Pin 0 is reported valid here even though connectToInput throws for pin 0.
		if (pin == 0 && pinObject instanceof ITransform)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the given port index on the <code>OUT</code> side of the flow is
	 * valid for connecting with the given <code>pinObject</code> object. Only
	 * the control port (index 0) accepts connections, and only to an
	 * <code>ITransform</code>.
	 *
	 * @param pinObject the other object
	 * @param pin index of the pin.
	 */
	public boolean isValidConnectToOutput(IObject pinObject, int pin)
	{
		if (pin == 0 && pinObject instanceof ITransform)
		{
			return true;
		}
		return false;
	}

	/**
	 * @see INodeAdapter#addInputPortDescription(Object)
	 */
	public IPortDescription addInputPortDescription(Object additionalInfo)
	{
		// The port set is fixed at one control port per side, so no port is ever added and null is
		// returned.
		return null;
	}

	/**
	 * @see INodeAdapter#addOutputPortDescription(Object)
	 */
	public IPortDescription addOutputPortDescription(Object additionalInfo)
	{
		return null;
	}

	/**
	 * @see INodeAdapter#deleteInputPort(Object)
	 */
	public int deleteInputPort(Object additionalInfo)
	{
		// -1 reports that no port was deleted.
		return -1;
	}

	/**
	 * @see INodeAdapter#deleteOutputPort(Object)
	 */
	public int deleteOutputPort(Object additionalInfo)
	{
		return -1;
	}

	/**
	 * @see INodeAdapter#updateInputPort(Object)
	 */
	public List updateInputPort(Object additionalInfo)
	{
		return null;
	}

	/**
	 * @see INodeAdapter#updateOutputPort(Object)
	 */
	public List updateOutputPort(Object additionalInfo)
	{
		return null;
	}

	/**
	 * @see ICommonAdapter#getPopupMenuItems()
	 */
	public final JMenuItem[] getPopupMenuItems()
	{
		// Final, so no subclass can supply popup items, and callers get null rather than an empty
		// array.
		return null;
	}

	/**
	 * @see INodeAdapter#addContextMenuItems
	 */
	public void addContextMenuItems(JPopupMenu popupMenu)
	{
		return;
	}

	/**
	 * @see INodeAdapter#updateIndicatorButtons()
	 */
	public void updateIndicatorButtons()
	{
		return;
	}

	/**
	 * @see INodeAdapter#getNodeType()
	 */
	public String getNodeType()
	{
		// Both the node type and its description are the object's name.
		return getName();
	}

	/**
	 * @see INodeAdapter#getNodeTypeDescription()
	 */
	public String getNodeTypeDescription()
	{
		return getName();
	}

	public WAPropertyTab getNodeDetailsPanel()
	{
		return null;
	}

	/**
	 * @see INodeAdapter#getInputPortIndex(IObject)
	 */
	public int getInputPortIndex(IObject associatedObject)
	{
		// Returns -1 for any object, so no object maps to a port index here.
		return -1;
	}

	/**
	 * @see INodeAdapter#getOutputPortIndex(IObject)
	 */
	public int getOutputPortIndex(IObject associatedObject)
	{
		return -1;
	}
}
