package com.ralnoro.workspace;

import javax.swing.Action;

/**
 * An action with an on/off state, shown as a check box, radio button or toggle button. The state
 * is the action's Action.SELECTED_KEY value, which the buttons made from the action follow and
 * set: when actionPerformed runs after a click, isSelected already gives the new state.
 */
public abstract class WsAbstractToggleAction extends WsAbstractAction
{
    public WsAbstractToggleAction()
    {
        putValue(Action.SELECTED_KEY, Boolean.FALSE);
    }

    public WsAbstractToggleAction(WAdminResource bundle, String sKeyPrefix, int iStyle)
    {
        super(bundle, sKeyPrefix, iStyle);
        putValue(Action.SELECTED_KEY, Boolean.FALSE);
    }

    public WsAbstractToggleAction(WAdminResource bundle, String sKeyPrefix, boolean bToolBar, boolean bMenu)
    {
        super(bundle, sKeyPrefix, bToolBar, bMenu);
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
