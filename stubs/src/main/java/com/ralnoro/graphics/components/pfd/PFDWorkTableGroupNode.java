/* Stand-in for the platform's process-flow diagram component: a transformation node with its work tables (output ports). */
package com.ralnoro.graphics.components.pfd;

public class PFDWorkTableGroupNode extends PFDIconNode
{
    public PFDWorkTableGroupNode()
    {
        setSize(130, 60);
    }
}
