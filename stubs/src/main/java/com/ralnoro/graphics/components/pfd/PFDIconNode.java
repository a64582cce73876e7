/* Stand-in for the platform's process-flow diagram component: a node shown as an icon and a title. */
package com.ralnoro.graphics.components.pfd;

import javax.swing.Icon;

public class PFDIconNode extends PFDAbstractNode
{
    public PFDIconNode()
    {
    }

    public PFDIconNode(String sLabel, Icon icon)
    {
        setLabel(sLabel);
        setIcon(icon);
    }
}
