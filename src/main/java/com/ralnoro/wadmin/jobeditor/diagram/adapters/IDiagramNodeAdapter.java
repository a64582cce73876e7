package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import java.awt.Window;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.workspace.WAPropertyTab;

/**
 * Shows a model object as a diagram node: its names, icons and indicator buttons, its ports
 * and which objects may connect to them, its context menu items, properties dialog and details
 * panel, and the default and delete actions of its node.
 */
public interface IDiagramNodeAdapter
{
    IObject getObject();

    String getName();

    String getTitleText();

    String getToolTipText();

    /** The icon of the size (16 or 24). */
    Icon getIcon(int iSize);

    /** The icon of the size with the object's decorations. */
    Icon getDecoratedIcon(int iSize);

    String getNodeType();

    String getNodeTypeDescription();

    /** The indicator buttons (PFDButtons) of the node. */
    List getIndicatorButtons();

    IPortDescription[] getInputPortDescriptions();

    IPortDescription[] getOutputPortDescriptions();

    /** The input port the object is connected to, or -1. */
    int getInputPortIndex(IObject obj);

    int getOutputPortIndex(IObject obj);

    boolean connectToInput(IObject obj, int iPort);

    boolean connectToOutput(IObject obj, int iPort);

    boolean disconnectFromInput(IObject obj, int iPort);

    boolean disconnectFromOutput(IObject obj, int iPort);

    boolean isValidConnectToInput(IObject obj, int iPort);

    boolean isValidConnectToOutput(IObject obj, int iPort);

    /** Why the object may not connect to the input port, or null. */
    String getInvalidConnectInputMessage(IObject obj, int iPort);

    String getInvalidConnectOutputMessage(IObject obj, int iPort);

    JMenuItem[] getPopupMenuItems();

    void addContextMenuItems(JPopupMenu mnuPopup);

    /** Shows the object's properties; returns the dialog's return value (1 after OK). */
    int showPropertiesDialog(Window wdwParent);

    /** The panel with the node's details (its columns ...), or null. */
    WAPropertyTab getNodeDetailsPanel();

    Action getDefaultAction();

    void setDefaultAction(Action actDefault);

    Action getDeleteAction();

    void setDeleteAction(Action actDelete);
}
