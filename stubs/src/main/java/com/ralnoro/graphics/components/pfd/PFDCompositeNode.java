/* Stand-in for the platform's process-flow diagram component: a node of a table (icon, title, and optionally its columns). */
package com.ralnoro.graphics.components.pfd;

public class PFDCompositeNode extends PFDIconNode
{
    public PFDCompositeNode()
    {
        setSize(120, 50);
    }
}
