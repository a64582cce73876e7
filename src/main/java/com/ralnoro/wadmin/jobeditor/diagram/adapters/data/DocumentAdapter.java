package com.ralnoro.wadmin.jobeditor.diagram.adapters.data;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDocument;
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
 * Diagram node for an IDocument with one input and one output port. Its properties come from the
 * shared properties dialog factory.
 */
public class DocumentAdapter extends AbstractDataAdapter implements ISourceInvalidMessage {
	private static final WAdminResource bundle = WAdminResource.getBundle(DocumentAdapter.class);

	/********************************************/
	/** Port description for the input data */
	/********************************************/
	private static final IPortDescription INPUT_DATA_PORT = PortDescriptionFactory.getInstance()
			.createInputPortDescriptionForDataObject("Document", 1);

	/********************************************/
	/** Port description for the output data */
	/********************************************/
	private static final IPortDescription OUTPUT_DATA_PORT = PortDescriptionFactory.getInstance()
			.createOutputPortDescriptionForDataObject("Document");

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
	/** the icons for the Document, used to display this node */
	/********************************************/
	private static final Icon ICON_SMALL = AppIconFactory.getInstance().getIconForPublicType(
			"Document", 16);
	/**
	 * Both icon sizes are loaded once when the class initialises and are shared by every instance.
	 */
	private static final Icon ICON_MEDIUM = AppIconFactory.getInstance().getIconForPublicType(
			"Document", 24);

	/********************************************/
	/** the Document that this adapter represents. */
	/********************************************/
	private IDocument m_document;

	/********************************************/
	/** Creates a new DocumentAdapter. */
	/********************************************/
	public DocumentAdapter(IDocument document) {
		super(document);
		// Kept with its own type so the properties dialog receives the document itself.
		m_document = document;
	}// DocumentAdapter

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
		// Only 16 and 24 are supported. Any other size, such as 32, throws.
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
		// Always throws, because the dialog comes from the factory instead of from tabs.
		throw new UnsupportedOperationException(
				"This method is not supported because this class overrides the showPropertiesDialog method");
	}// getPropertyTabs

	/** {@inheritDoc} */
	@Override
	public int showPropertiesDialog(Window wdwParent) {
		// The factory picks the dialog for the document, and its result is returned unchanged.
		return AppPropertiesDialogFactory.getInstance().showPropertiesDialog(wdwParent, m_document);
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
		// The same message is returned whatever the target and port.
		return bundle.getString("DocumentAdapter.InvalidOutputMessage.txt");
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
		return bundle.getString("DocumentAdapter.InvalidInputMessage.txt");
	}// getInvalidConnectInputMessage
}
