/*
 * A narrow, unlabelled column whose cells hold icons: 20 pixels wide by preference, never wider
 * than 24.
 */
package com.ralnoro.workspace;

import javax.swing.Icon;

/** A narrow column showing an icon. */
public class WsIconTableColumn extends WsAbstractTableColumn
{
    public WsIconTableColumn()
    {
        setPreferredWidth(20);
        setMaxWidth(24);
        setHeaderValue("");
    }

    public Class getColumnClass()
    {
        return Icon.class;
    }
}
