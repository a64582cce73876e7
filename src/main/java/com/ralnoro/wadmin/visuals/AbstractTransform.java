package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.visuals.util.XMLCommandEvent;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Base of the palette transformations that need no more than the plain behaviour: m_class names
 * the plug-in class (stored in its steps' Class property, the transform class); nothing to set up or clean up, no
 * commands, no popup menu, no copy template; a drop always goes ahead; every step can run.
 */
public abstract class AbstractTransform implements TransformInterface {
	protected String m_class = getClass().getName();

	public void initPlugin() {
	}

	public void dispose() {
	}

	public String getXMLPopupMenu() {
		return null;
	}

	public void processCommand(XMLCommandEvent e) {
	}

	public boolean isRunnable(CMetadata step) {
		return true;
	}

	public String getCopyXML() {
		return null;
	}

	public boolean onBeforeDrop(MdObjectStore store) {
		return true;
	}

	public boolean onAfterDrop(MdObjectStore store) {
		return true;
	}

	public String getTransformClass() {
		return m_class;
	}
}
