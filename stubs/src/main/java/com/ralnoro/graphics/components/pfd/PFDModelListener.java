/* Stand-in for the platform's process-flow diagram component: told of the diagram model's changes. */
package com.ralnoro.graphics.components.pfd;

import java.util.EventListener;

public interface PFDModelListener extends EventListener
{
    void modelChanged(PFDModelEvent ev);
}
