package com.ralnoro.workspace;

import java.util.Vector;

import javax.swing.JComboBox;

/** The designer's combo box; made editable or not, over an array or vector of items. */
public class WAComboBox extends JComboBox
{
    public WAComboBox()
    {
    }

    public WAComboBox(boolean bEditable)
    {
        setEditable(bEditable);
    }

    public WAComboBox(Object[] aItems)
    {
        super(aItems);
    }

    public WAComboBox(Vector vItems)
    {
        super(vItems);
    }
}
