/* Stand-in for the platform's process-flow diagram component: told of the diagram view's changes. */
package com.ralnoro.graphics.components.pfd;

import java.util.EventListener;

public interface PFDViewListener extends EventListener
{
    void viewChanged(PFDViewEvent ev);
}
