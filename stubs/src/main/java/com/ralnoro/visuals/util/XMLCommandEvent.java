/* Stand-in for the platform's XML-menu command event: the command string of a menu item built from a plug-in's XML popup menu. */
package com.ralnoro.visuals.util;

import java.util.EventObject;

public class XMLCommandEvent extends EventObject
{
    private final String m_sCommand;

    public XMLCommandEvent(Object source, String sCommand)
    {
        super(source);
        m_sCommand = sCommand;
    }

    public String getCommand()
    {
        return m_sCommand;
    }
}
