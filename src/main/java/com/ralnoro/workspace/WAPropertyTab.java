package com.ralnoro.workspace;

/**
 * A tab of a property dialog or tabbed panel: a WAPanel whose name (setName) is the tab's title.
 */
public class WAPropertyTab extends WAPanel
{
    public WAPropertyTab()
    {
    }

    /** The tab's title. */
    public String getTitle()
    {
        return getName();
    }
}
