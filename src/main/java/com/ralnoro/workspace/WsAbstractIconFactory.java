package com.ralnoro.workspace;

import javax.swing.Icon;

/** The application's icon factory, as the workspace knows it: the factory the application made last. */
public abstract class WsAbstractIconFactory
{
    private static WsAbstractIconFactory s_instance;

    protected WsAbstractIconFactory()
    {
        s_instance = this;
    }

    public static WsAbstractIconFactory getInstance()
    {
        return s_instance;
    }

    /** The icon of the action id ("Common:Delete"). */
    public abstract Icon getIconForAction(String sActionId);
}
