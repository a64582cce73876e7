package com.ralnoro.workspace;

import javax.swing.JTextField;

/** The designer's text field. */
public class WATextField extends JTextField
{
    public WATextField()
    {
    }

    public WATextField(int iColumns)
    {
        super(iColumns);
    }
}
