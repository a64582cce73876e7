package com.ralnoro.wadmin.pfd;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A transformation plug-in told before one of its steps is deleted from a process flow. */
public interface ProcessDetailEventListener extends ChangeListener
{
    void onBeforeDelete(ChangeEvent e);
}
