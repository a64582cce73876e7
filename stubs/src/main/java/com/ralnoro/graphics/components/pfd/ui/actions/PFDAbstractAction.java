/* Stand-in for the platform's process-flow diagram component: an action of a diagram primitive's menu, with a selected state for style choices. */
package com.ralnoro.graphics.components.pfd.ui.actions;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class PFDAbstractAction extends AbstractAction
{
    protected PFDAbstractAction(String sName)
    {
        super(sName);
        putValue(Action.SELECTED_KEY, Boolean.FALSE);
    }

    public boolean isSelected()
    {
        return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
    }

    public void setSelected(boolean bSelected)
    {
        putValue(Action.SELECTED_KEY, Boolean.valueOf(bSelected));
    }
}
