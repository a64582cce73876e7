/* Stand-in for the platform's process-flow diagram component: an action of a diagram primitive's menu, with a selected state for style choices. */
package com.ralnoro.graphics.components.pfd.ui.actions;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class PFDAbstractAction extends AbstractAction
{
    /** The action value holding its selected state (kept equal to Action.SELECTED_KEY). */
    public static final String SELECTED = "pfdAbstractAction.selected";

    protected PFDAbstractAction(String sName)
    {
        super(sName);
        setSelected(false);
    }

    public boolean isSelected()
    {
        return Boolean.TRUE.equals(getValue(SELECTED));
    }

    public void setSelected(boolean bSelected)
    {
        putValue(SELECTED, Boolean.valueOf(bSelected));
    }

    /** Keeps SELECTED and Action.SELECTED_KEY (which toggle buttons follow) equal. */
    public void putValue(String sKey, Object value)
    {
        super.putValue(sKey, value);
        if (SELECTED.equals(sKey) && value != null && !value.equals(getValue(Action.SELECTED_KEY)))
            super.putValue(Action.SELECTED_KEY, value);
        else if (Action.SELECTED_KEY.equals(sKey) && value != null && !value.equals(getValue(SELECTED)))
            super.putValue(SELECTED, value);
    }
}
