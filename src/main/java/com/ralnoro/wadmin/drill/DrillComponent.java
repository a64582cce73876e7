package com.ralnoro.wadmin.drill;

import javax.swing.JComponent;

/** What a drill opens: a component to show, with its title. */
public interface DrillComponent
{
    String getTitle();

    JComponent getComponent();
}
