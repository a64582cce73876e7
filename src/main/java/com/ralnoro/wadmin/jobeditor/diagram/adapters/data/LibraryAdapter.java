package com.ralnoro.wadmin.jobeditor.diagram.adapters.data;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.job.transforms.LibraryContentsTransformModel;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.app.AppPropertiesDialogFactory;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IPortDescription;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.ISourceInvalidMessage;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.PortDescriptionFactory;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Window;

import javax.swing.Icon;

/**
 * Diagram node for an ILibrary with one input and one output port. Client libraries get their own
 * message when connected to a library contents transform.
 */
public class LibraryAdapter extends AbstractDataAdapter implements ISourceInvalidMessage {
	private static final WAdminResource bundle = WAdminResource.getBundle(LibraryAdapter.class);

	/********************************************/
	/** Port description for the input data */
	/********************************************/
	private static final IPortDescription INPUT_DATA_PORT = PortDescriptionFactory.getInstance()
			.createInputPortDescriptionForDataObject("Library", 1);

	/********************************************/
	/** Port description for the output data */
	/********************************************/
	private static final IPortDescription OUTPUT_DATA_PORT = PortDescriptionFactory.getInstance()
			.createOutputPortDescriptionForDataObject("Library");

	/********************************************/
	/** constant to represent the port collection for this source data node */
	/********************************************/
	private static final IPortDescription[] INPUT_PORTS = { INPUT_DATA_PORT };
	/**
	 * Each array holds a single description, matching the only port index, 0, that
	 * AbstractDataAdapter accepts.
	 */
	private static final IPortDescription[] OUTPUT_PORTS = { OUTPUT_DATA_PORT };

	/********************************************/
	/** the icons for the Library, used to display this node */
	/********************************************/
	private static final Icon ICON_SMALL = AppIconFactory.getInstance().getIconForPublicType(
			"Library", 16);
	/**
	 * Both icon sizes are loaded once when the class initialises and are shared by every instance.
	 */
	private static final Icon ICON_MEDIUM = AppIconFactory.getInstance().getIconForPublicType(
			"Library", 24);

	/********************************************/
	/** the Library that this adapter represents. */
	/********************************************/
	private ILibrary m_library;

	/********************************************/
	/** Creates a new <code>LibraryAdapter</code>. */
	/********************************************/
	public LibraryAdapter(ILibrary library) {
		super(library);
		// Kept with its own type for the client-library check and the properties dialog.
		m_library = library;
	}// LibraryAdapter

	/**********************/
	/* D I A G R A M***/
	/**********************/

	/** {@inheritDoc} */
	public IPortDescription[] getInputPortDescriptions() {
		// The same static array goes to every caller, so callers must not modify it.
		return INPUT_PORTS;
	}// getInputPortDescriptions

	/** {@inheritDoc} */
	public IPortDescription[] getOutputPortDescriptions() {
		return OUTPUT_PORTS;
	}// getOutputPortDescriptions

	/**********************/
	/* M E T A D A T A***/
	/**********************/

	/**
	 * Gets the icon of the specified size (16 or 24) for this node.
	 */
	@Override
	public Icon getIcon(int size) {
		Icon image = null;
		// Only 16 and 24 are supported. Any other size throws.
		if (size == 16) {
			image = ICON_SMALL;
		} else if (size == 24) {
			image = ICON_MEDIUM;
		} else {
			throw new IllegalArgumentException("unable to load icon of size " + size + " for " + getName());
		}

		return image;
	}// getIcon

	/**********************/
	/* U I***/
	/**********************/

	/**
	 * Not supported, since this class overrides <code>showPropertiesDialog</code>.
	 */
	@Override
	protected WAPropertyTab[] getPropertyTabs() {
		// Always throws, because the dialog comes from the factory.
		throw new UnsupportedOperationException(
				"This method is not supported because this class overrides the showPropertiesDialog method");
	}// getPropertyTabs

	/** {@inheritDoc} */
	@Override
	public int showPropertiesDialog(Window wdwParent) {
		// The factory picks the dialog for the library, and its result is returned unchanged.
		return AppPropertiesDialogFactory.getInstance().showPropertiesDialog(wdwParent, m_library);
	}// showPropertiesDialog

	/**
	 * Gets the error message for when a connection from this data node's output port to the
	 * specified target is invalid.
	 * 
	 * @param source
	 *            the target that is being connected from this data node's output port
	 * @param nPort
	 *            the index of the port
	 */
	@Override
	public String getInvalidConnectOutputMessage(IObject source, int nPort) {
		// Despite its name, source is the connection target here. Both conditions must hold for
		// the client message. Every other case, the port included, gets the general message.
		if ((m_library.isClientLibrary() && source instanceof LibraryContentsTransformModel)) {
			return bundle.getString("LibraryAdapter.ClientInvalidOutputMessage.txt");
		} else {
			return bundle.getString("LibraryAdapter.InvalidOutputMessage.txt");
		}
	}// getInvalidConnectOutputMessage

	/**
	 * Gets the error message for when a connection between the specified source and this data
	 * node's input port is invalid.
	 * 
	 * @param target
	 *            the source that is being connected to this data node's input port
	 * @param nPort
	 *            the index of the port
	 */
	@Override
	public String getInvalidConnectInputMessage(IObject target, int nPort) {
		// The same message is returned whatever the source and port.
		return bundle.getString("LibraryAdapter.InvalidInputMessage.txt");
	}// getInvalidConnectInputMessage
}
