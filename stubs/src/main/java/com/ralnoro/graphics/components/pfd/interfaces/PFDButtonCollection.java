/* Stand-in for the platform's process-flow diagram component: the indicator buttons of a node. */
package com.ralnoro.graphics.components.pfd.interfaces;

import java.util.List;

import com.ralnoro.graphics.components.pfd.PFDButton;

public interface PFDButtonCollection
{
    void addButton(PFDButton button);

    void removeButton(PFDButton button);

    boolean containsButton(PFDButton button);

    /** The buttons in the order added. */
    List getButtons();
}
