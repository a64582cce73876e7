/* Stand-in for the platform's process-flow diagram component: the scroll pane around a diagram view. */
package com.ralnoro.graphics.components.pfd;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class PFDScrollView extends JScrollPane
{
    public PFDScrollView(JComponent view)
    {
        super(view);
        getVerticalScrollBar().setUnitIncrement(16);
        getHorizontalScrollBar().setUnitIncrement(16);
    }
}
