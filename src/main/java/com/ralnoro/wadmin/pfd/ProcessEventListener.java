package com.ralnoro.wadmin.pfd;

import com.ralnoro.metadata.remote.CMetadata;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A transformation plug-in told when one of its steps is added to a process flow or an object of it deleted. */
public interface ProcessEventListener extends ChangeListener
{
    void onAdd(ChangeEvent e);

    void onDelete(ChangeEvent e, CMetadata object);
}
