package com.ralnoro.wadmin.pfd;

import com.ralnoro.graphics.components.pfd.PFDModel;
import com.ralnoro.graphics.components.pfd.PFDView;
import com.ralnoro.metadata.remote.CMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel of the process flow diagram built over native metadata objects: it shows the
 * WAPFDNodes and WAPFDLinks of its model for the job active on it, and keeps its links so
 * that their ports follow the flow direction.
 */
public class PFDPanel extends PFDView {

  /**
   * The flow direction of the diagrams: 0 west to east, 1 north to south, 2 east to west,
   * 3 south to north. The diagrams flow from west to east.
   */
  private static final int LAYOUT_DIRECTION = 0;

  private final CMetadata m_activeJob;
  private final List m_links = new ArrayList();
  private boolean m_bDataChanged = false;

  /**
   * Initializes a new panel.
   * @param model The diagram model the panel shows.
   * @param activeJob The job active on the panel.
   */
  public PFDPanel(PFDModel model, CMetadata activeJob) {
    super(model);
    m_activeJob = activeJob;
  } //constructor

  /**
   * Get the flow direction of the diagrams (0 west to east, 1 north to south, 2 east to west,
   * 3 south to north).
   */
  public static int getLayoutDirection() {
    return LAYOUT_DIRECTION;
  } //getLayoutDirection

  /**
   * Get the job active on this panel.
   */
  public CMetadata getActiveJob() {
    return m_activeJob;
  } //getActiveJob

  /**
   * Add a link to this panel.
   */
  public void addLink(WAPFDLink link) {
    m_links.add(link);
  } //addLink

  /**
   * Remove a link from this panel.
   */
  public void removeLink(WAPFDLink link) {
    m_links.remove(link);
  } //removeLink

  /**
   * Remove a node from this panel: the panel's links from or to it go with it.
   */
  public void removeNode(WAPFDNodeInterface node) {
    for (int i = m_links.size() - 1; i >= 0; i--) {
      WAPFDLink link = (WAPFDLink) m_links.get(i);
      if (link.getWAFromNode() == node || link.getWAToNode() == node) {
        m_links.remove(i);
      }
    }
  } //removeNode

  /**
   * Join every link of this panel that has both its nodes again to the sides of the nodes that
   * the flow direction names.
   */
  public void forceFlowDirectionChange() {
    for (int i = 0; i < m_links.size(); i++) {
      WAPFDLink link = (WAPFDLink) m_links.get(i);
      if (link.getWAFromNode() != null && link.getWAToNode() != null) {
        link.updateFromPort();
        link.updateToPort();
      }
    }
  } //forceFlowDirectionChange

  /**
   * Mark the diagram changed (or saved); listeners of the "dataChanged" property are told.
   */
  public void setDataChanged(boolean bChanged) {
    boolean bOld = m_bDataChanged;
    m_bDataChanged = bChanged;
    firePropertyChange("dataChanged", bOld, bChanged);
  } //setDataChanged

}
