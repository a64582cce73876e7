package com.ralnoro.workspace;

/** A hidden column holding the object a row stands for. */
public class WsObjectTableColumn extends WsAbstractTableColumn
{
    public WsObjectTableColumn()
    {
        setMinWidth(0);
        setPreferredWidth(0);
        setMaxWidth(0);
    }

    public boolean isHidden()
    {
        return true;
    }
}
