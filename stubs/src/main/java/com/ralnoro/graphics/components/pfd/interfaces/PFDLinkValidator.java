/* Stand-in for the platform's process-flow diagram component: decides whether a link may join two ports, and why not. */
package com.ralnoro.graphics.components.pfd.interfaces;

import com.ralnoro.graphics.components.pfd.PFDAbstractNode;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDPort;

public interface PFDLinkValidator
{
    boolean validateLink(PFDLink link, PFDPort from, PFDPort to);

    /** The message telling the user why the link is refused, or null. */
    String getInvalidLinkMessage(PFDLink link, PFDAbstractNode fromNode, PFDPort fromPort, PFDAbstractNode toNode,
                                 PFDPort toPort);
}
