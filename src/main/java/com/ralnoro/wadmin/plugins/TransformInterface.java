package com.ralnoro.wadmin.plugins;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.visuals.util.XMLCommandEvent;

/**
 * A transformation of the process designer's palette, loaded by class name. It names itself and
 * its palette category, gives the metadata XML template of a new step (and the XML to copy and
 * remove one), says where it may be dropped, and shows a step's properties.
 */
public interface TransformInterface
{
    /** Drop targets (getValidDropTargets): the empty canvas of a job. */
    Integer CANVAS = Integer.valueOf(1);
    /** A template (a table slot) of another step. */
    Integer TEMPLATE = Integer.valueOf(2);
    /** A link between two nodes. */
    Integer LINK = Integer.valueOf(3);
    /** A node of the diagram. */
    Integer NODE = Integer.valueOf(4);
    /** A table. */
    Integer TABLE = Integer.valueOf(5);
    /** A template on the output side only. */
    Integer TEMPLATE_OUTPUT_ONLY = Integer.valueOf(6);
    /** A link, on its input side only. */
    Integer LINK_INPUT_ONLY = Integer.valueOf(7);
    /** A link, on its output side only. */
    Integer LINK_OUTPUT_ONLY = Integer.valueOf(8);

    void initPlugin();

    void dispose();

    String getName();

    Icon getIcon();

    String getToolTip();

    String getCategory();

    String getDescription();

    /** The XML template of the TransformationStep a drop creates. */
    String getXML();

    String getCopyXML();

    String getRemoveXML();

    /** The drop targets (the Integer constants above). */
    ArrayList getValidDropTargets();

    JInternalFrame displayProperties(CMetadata metadataObject);

    /** The class name stored in a step's metadata to find this transformation again. */
    String getTransformClass();

    /** The XML of the step's popup menu, or null. */
    String getXMLPopupMenu();

    /** A command of the XML popup menu was chosen. */
    void processCommand(XMLCommandEvent e);

    boolean isRunnable(CMetadata step);

    /** Before a drop adds the template to the store; false cancels the drop. */
    boolean onBeforeDrop(MdObjectStore store);

    boolean onAfterDrop(MdObjectStore store);
}
